/*
 * Lets the user link a Dropbox account through the SDK's OAuth2 flow and start uploads from a
 * four-row list. The access token lives in a private preferences file: isLinked reads it,
 * saveLogged writes the SDK's latest token there once the user returns from authentication, and
 * logout clears it. onResume runs saveLogged before IniciaComponentes, so every return to the
 * screen, including the return from the sign-in flow, rebuilds the list with the current link
 * state. The upload rows start ServiceUploadDB after setting the static tipo field, which tells a
 * plain send from a resend of everything.
 */
package com.torvivex.Activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;
import com.torvivex.Adapters.AdapterDropBoxFunc;
import com.torvivex.BancoDados.BD;
import com.torvivex.R;
import com.torvivex.Services.ServiceUploadDB;
import com.torvivex.analytics.AnalyticsAPI;

public class DropBoxActivity extends AppCompatActivity {
    /**
     * Screen name handed to AnalyticsAPI.openScreen on every resume.
     */
    private final String SCREEN = "FREE_DROPBOX_SCREEN";
    /**
     * Name of the private preferences file; the only value this class stores in it is the token.
     */
    private static final String DROPBOX_NAME = "dropbox_prefs";
    /**
     * The same string is both the preference key the token is stored under and the app key passed
     * to Auth.startOAuth2Authentication.
     */
    private static final String ACCESS_KEY_DB = "YOUR_DROPBOX_APP_KEY";
    /**
     * Static so it can be read without an instance. It is false for the send row (position 1) and
     * true for the confirmed resend-all row (position 2), and it is written just before the
     * service is started.
     */
    public static boolean tipo;
    private Resources resources;
    public BD bd;
    public ListView listView;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bd = BD.getInstance(this);
        setContentView(R.layout.layout_activity_drop_box);
        // listView must be assigned here, because onResume then calls IniciaComponentes, which
        // uses it without a null check.
        listView = (ListView) findViewById(R.id.lv_dropbox_funcs);
    }


    //Funções de OAuth2
    public boolean isLinked() {
        // The account counts as linked only when a token is stored and is non-empty. A missing key
        // gives null through the default value, so it reads as unlinked.
        SharedPreferences prefs = getSharedPreferences(DROPBOX_NAME, Context.MODE_PRIVATE);
        String accessToken = prefs.getString(ACCESS_KEY_DB, null);
        return (accessToken != null && accessToken.length() != 0);
    }
    public void saveLogged()
    {
        // Auth.getOAuth2Token returns the token from the most recent finished OAuth2 flow. When it
        // is null, nothing is stored and the list is not redrawn.
        String OAT = Auth.getOAuth2Token();
            if(OAT!=null)
            {SharedPreferences prefs = getSharedPreferences(DROPBOX_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(ACCESS_KEY_DB, OAT);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the isLinked call inside IniciaComponentes already sees the new token.
            edit.apply();
            IniciaComponentes();}

    }
    public void login() {
        // Opens the SDK's authentication screen. No result comes back here; the token is collected
        // later by saveLogged when onResume runs again.
        Auth.startOAuth2Authentication(getApplicationContext(), ACCESS_KEY_DB);
    }
    /**
     * clear() drops every key in this preferences file, so isLinked is false afterwards. The SDK's
     * last OAuth result is dropped too, so the next saveLogged does not store its token again.
     */
    public void logout() {
        com.dropbox.core.android.AuthActivity.result = null;
        SharedPreferences prefs = getSharedPreferences(DROPBOX_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.clear();
        edit.apply();
    }
    //CICLOS DE VIDA
    @Override
    public void onResume() {
        super.onResume();
        // resources is filled here rather than in onCreate, and every dialog and toast handler
        // reads it. Clicks can only happen after onResume, so it is set by the time they run.
        resources = getResources();
        AnalyticsAPI.init(this);
        AnalyticsAPI.openScreen(SCREEN);
        // saveLogged must come first so a token that just arrived is stored before the list is
        // drawn. When a token exists, saveLogged also redraws, so the list is built twice on that
        // path.
        saveLogged();
        IniciaComponentes();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    public static DbxClientV2 getClient(final String token) {
        DbxRequestConfig config = new DbxRequestConfig("");
        // An empty token falls back to the SDK's last OAuth2 result. For example, getClient("")
        // right after authentication uses the same token that saveLogged would store.
        final String accessToken = token.isEmpty()? Auth.getOAuth2Token() : token;
        return  new DbxClientV2(config, accessToken);
    }
    public static FullAccount getAccount(final  DbxClientV2 client){
        FullAccount account = null;
        try {
            // getCurrentAccount makes a network request. On DbxException the stack trace is
            // printed and null is returned, so callers must handle a null account.
            account = client.users().getCurrentAccount();
        } catch (DbxException e) {
            e.printStackTrace();
        }
        return account;
    }

    //LOGIN
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // offline.
        android.net.NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Shown by the send and resend rows when no token is stored. Yes starts login; No only shows a
     * toast.
     */
    public void confirmLogin()
    {
        final android.support.v7.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(resources.getString(R.string.mbuilder_conectar_dropbox));
        builder.setPositiveButton(resources.getString(R.string.mbuilder_sim), new  DialogInterface.OnClickListener() {      //se clicar YES
            public void onClick(DialogInterface dialog, int which) {
                login();
            }

        });
        builder.setNegativeButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener() {      //NO
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(DropBoxActivity.this, resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT).show();
            }
        });
        android.support.v7.app.AlertDialog alerta = builder.create();
        alerta.show();
    }

    //DRAW
    public void IniciaComponentes()
    {

        // Each call builds a new adapter with the current link state and replaces the click
        // listener. Calling it again after a token is saved or after logout therefore refreshes
        // the rows.
        listView.setAdapter(new AdapterDropBoxFunc(this,isLinked(),0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // While offline, every row is blocked, the disconnect row included.
                if (!isNetworkAvailable()) {
                    Toast.makeText(DropBoxActivity.this, resources.getString(R.string.toast_verifica_net), Toast.LENGTH_SHORT).show();
                } else
                {
                    // Positions map to rows: 0 signs in, 1 sends, 2 resends everything after a
                    // confirmation, and 3 disconnects. Any other position is ignored.
                    switch (position) {
                        case 0:
                            AnalyticsAPI.actionScreen("Click","entrar dropbox","linked: ");
                            // When a token is already stored, signing in again only shows a toast.
                            if (isLinked()) {
                                Toast.makeText(DropBoxActivity.this,
                                        resources.getString(R.string.toast_voce_autenticado), Toast.LENGTH_SHORT).show();
                            } else {
                                login(); }
                            break;


                        case 1:
                            AnalyticsAPI.actionScreen("Click","Enviar gravações","linked: ");
                            if(isLinked()) {
                                // enviando_rec is a static flag on the service. While it is set,
                                // this row shows a toast instead of starting a second upload.
                                if(!ServiceUploadDB.enviando_rec)
                                { tipo = false;
                                    Intent serviceUpload = new Intent(getApplicationContext(), ServiceUploadDB.class);
                                    getApplicationContext().startService(serviceUpload); }
                                else
                                {Toast.makeText(DropBoxActivity.this, resources.getString(R.string.toast_aguarde_proc_atual), Toast.LENGTH_SHORT).show();}


                            }
                            else
                            {   confirmLogin();   }
                            break;

                        case 2:
                            AnalyticsAPI.actionScreen("Click","Reenviar gravações","linked: ");
                            if (isLinked()) {
                                // Resend-all asks for confirmation first. The busy check is
                                // repeated inside the Yes handler because an upload may start
                                // while the dialog is open.
                                final AlertDialog.Builder builderEnviarTudo = new AlertDialog.Builder(
                                        DropBoxActivity.this);
                                builderEnviarTudo
                                        .setMessage(resources.getString(R.string.mbuilder_enviar_todas));
                                builderEnviarTudo
                                        .setPositiveButton(resources.getString(R.string.mbuilder_sim),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if(!ServiceUploadDB.enviando_rec)
                                                        {tipo = true;
                                                            Intent serviceUpload = new Intent(getApplicationContext(), ServiceUploadDB.class);
                                                            getApplicationContext().startService(serviceUpload);}
                                                        else
                                                        {
                                                            Toast.makeText(DropBoxActivity.this, resources.getString(R.string.toast_aguarde_proc_atual), Toast.LENGTH_SHORT).show();}
                                                    }
                                                });
                                builderEnviarTudo.setNegativeButton(
                                        resources.getString(R.string.mbuilder_cancelar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                Toast.makeText(DropBoxActivity.this, resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                                android.support.v7.app.AlertDialog alerta = builderEnviarTudo.create();
                                alerta.show();
                            }
                            else
                            {  confirmLogin();
                             }
                            break;

                        case 3:
                            AnalyticsAPI.actionScreen("Click","Sair Dropbox","linked: ");
                            if (isLinked()) {
                                final AlertDialog.Builder builderDesconectar = new AlertDialog.Builder(
                                        DropBoxActivity.this);
                                builderDesconectar.setMessage(resources.getString(R.string.mbuilder_desconectar_dp));
                                builderDesconectar.setPositiveButton(resources.getString(R.string.mbuilder_sim),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                                // logout removes the token, and the redraw that
                                                // follows shows the list as unlinked before the
                                                // toast appears.
                                                logout();
                                                IniciaComponentes();
                                                Toast.makeText(DropBoxActivity.this, resources.getString(R.string.mbuilder_desconectado_dp), Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                                builderDesconectar.setNegativeButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener() {      //NO
                                    public void onClick(DialogInterface dialog, int which) {

                                        Toast.makeText(DropBoxActivity.this, resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                                android.support.v7.app.AlertDialog alerta = builderDesconectar.create();
                                alerta.show();
                            } else {Toast.makeText(DropBoxActivity.this, resources.getString(R.string.toast_voce_nao_conectado_dp), Toast.LENGTH_SHORT).show();}
                            break;

                                default:
                                    break;
                            }
                        }
                        }

        });


    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
