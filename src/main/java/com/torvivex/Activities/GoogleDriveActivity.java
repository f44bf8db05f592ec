/*
 * Manages a Google Drive link with two GoogleApiClient instances: clientGdrive carries Google
 * Sign-In, and clientUpload carries the Drive API, with this activity as its connection listener.
 * Whether the user counts as linked comes only from a boolean in the "Prefs_drive" preferences,
 * which onActivityResult sets after a successful interactive sign-in and signOut clears; conectado
 * holds it in memory. onStart and onResume connect both clients only while that flag is set, and
 * onStart also runs a silent sign-in whose result simply redraws the list. The four list rows sign
 * in, send, resend everything and disconnect, and uploads are handed to ServiceGoogleDrive
 * together with clientUpload and the static tipo field.
 */
package com.torvivex.Activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveFile;
import com.torvivex.Adapters.AdapterDropBoxFunc;
import com.torvivex.BancoDados.BD;
import com.torvivex.R;
import com.torvivex.Services.ServiceGoogleDrive;
import com.torvivex.analytics.AnalyticsAPI;

public class GoogleDriveActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Static so the service side can read it without an instance. It is false for the send row
     * (position 1) and true for the confirmed resend-all row (position 2), and it is written just
     * before startService.
     */
    public static boolean tipo;
    /**
     * Holds the intent last launched for interactive sign-in; only signIn uses it.
     */
    private Intent signInIntent;

    private final String TAG = "Google-Drive";
    /**
     * Request code passed to startResolutionForResult. onActivityResult only matches RC_SIGN_IN,
     * so a resolution result goes no further than super.
     */
    private static final int REQUEST_CODE_RESOLUTION = 1;
    private final String SCREEN = "Free_G.Drive_Screen";
    /**
     * Request code that onActivityResult compares against to recognise the sign-in result.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * In-memory copy of the stored flag. It is reloaded in onResume and changed by a successful
     * sign-in result and by signOut.
     */
    private boolean conectado;
    private Resources resources;
    public BD bd;
    /**
     * Built in configureSignIn_Out. signIn calls that method again, so this instance is replaced
     * before each interactive sign-in.
     */
    public GoogleApiClient clientGdrive;
    /**
     * Drive client that is passed to ServiceGoogleDrive through a static setter. Its connection
     * callbacks come back to this activity.
     */
    public GoogleApiClient clientUpload;
    public DriveFile file;
    public ListView listView;
    private ProgressDialog mProgressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_google_drive);
        bd  = BD.getInstance(this);
        // Both clients are built here, before onStart runs. onStart passes clientGdrive to
        // silentSignIn without a null check, so this order matters.
        configureSignIn_Out();
        configureUpload();

    }

    public void configureSignIn_Out() {

        // Asks for the default sign-in plus email. No Drive scope is requested on this client;
        // Drive access is set up on clientUpload.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();


        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        clientGdrive = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }
    public void configureUpload()
    {
        clientUpload =  new GoogleApiClient.Builder(this)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }
    @Override
    public void onResume() {
        super.onResume();
        resources = getResources();
        AnalyticsAPI.init(this);
        // Reloads the stored flag on each resume; it defaults to false when it has never been
        // written.
        conectado = getSharedPreferences("Prefs_drive", Context.MODE_PRIVATE).getBoolean("Connected_in_drive",false);
        AnalyticsAPI.openScreen(SCREEN);


        // The clients are connected only while the flag is set. GoogleApiClient.connect does
        // nothing while a client is already connecting, so repeating the call made in onStart has
        // no effect.
        if(clientGdrive != null) {
            if (!clientGdrive.isConnected() && conectado) {
                clientGdrive.connect();
            }
        }
        if(clientUpload != null) {
            if (!clientUpload.isConnected() && conectado) {
                clientUpload.connect();
            }
        }
        IniciaComponentes();
    }

    public void confirmLogin()
    {
        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(resources.getString(R.string.mbuilder_con_gdrive));
        builder.setPositiveButton(resources.getString(R.string.mbuilder_sim), new  DialogInterface.OnClickListener() {      //se clicar YES
            public void onClick(DialogInterface dialog, int which) {
                signIn();
            }

        });
        builder.setNegativeButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener() {      //NO
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(GoogleDriveActivity.this, resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT).show();
            }
        });
        android.support.v7.app.AlertDialog alerta = builder.create();
        alerta.show();
    }
    /**
     * Reflects only the stored flag, not whether either client is actually connected.
     */
    public boolean isLinked(){
        return conectado;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    public void IniciaComponentes()
    {
        // The ListView is looked up on first use because onCreate does not do it.
        // IniciaComponentes can first run from onStart through handleSignInResult.
        if(listView == null)
        {listView = (ListView) findViewById(R.id.lv_gdrive_funcs);}
        // A new adapter is built with the current flag each time, and the click listener is
        // replaced, so any redraw picks up the latest link state.
        listView.setAdapter(new AdapterDropBoxFunc(this,isLinked(),1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // While offline, every row is blocked, including disconnect.
                if (!isNetworkAvailable()) {
                    Toast.makeText(GoogleDriveActivity.this, resources.getString(
                            R.string.toast_verifica_net), Toast.LENGTH_SHORT).show();
                } else {
                    switch (position) {
                        case 0:
                            AnalyticsAPI.actionScreen("Click", "entrar GDrive", "login");
                            // When unlinked, this row goes straight to the interactive sign-in
                            // with no confirmation dialog. When linked, it shows a toast and
                            // redraws.
                            if (!isLinked()) {
                                signIn();
                            } else {
                                Toast.makeText(GoogleDriveActivity.this,
                                        resources.getString(R.string.toast_voce_autenticado), Toast.LENGTH_SHORT).show();
                                IniciaComponentes();

                            }
                            break;

                        case 1:
                            AnalyticsAPI.actionScreen("Click", "Enviar gravações GDrive", "linked: " + isLinked());
                            if (isLinked()) {
                                // enviando_rec is a static flag on the service. While it is set, a
                                // toast is shown instead of starting another upload.
                                if (!ServiceGoogleDrive.enviando_rec)
                                {
                                    tipo = false;
                                    // The service receives this activity's clientUpload through a
                                    // static setter before it is started, so the client must be
                                    // set before startService.
                                    ServiceGoogleDrive.setClientUpload(clientUpload);
                                    Intent serviceUpload = new Intent(getApplicationContext(), ServiceGoogleDrive.class);
                                    getApplicationContext().startService(serviceUpload);

                                } else
                                {
                                    Toast.makeText(GoogleDriveActivity.this, resources.getString(R.string.toast_aguarde_proc_atual), Toast.LENGTH_SHORT).show();
                                }


                            } else {
                                if(!conectado)
                                {confirmLogin();}
                                else
                                {
                                    signIn();
                                }
                            }
                            break;

                        case 2:
                            AnalyticsAPI.actionScreen("Click", "Reenviar gravações GDrive", "linked: " + isLinked());
                            if (isLinked()) {
                                final android.support.v7.app.AlertDialog.Builder builderEnviarTudo = new android.support.v7.app.AlertDialog.Builder(
                                        GoogleDriveActivity.this);
                                builderEnviarTudo
                                        .setMessage(resources.getString(R.string.mbuilder_enviar_todas));
                                builderEnviarTudo
                                        .setPositiveButton(resources.getString(R.string.mbuilder_sim),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The busy check is repeated inside the Yes handler
                                                        // because an upload may start while the dialog is
                                                        // open.
                                                        if (!ServiceGoogleDrive.enviando_rec)
                                                        {tipo = true;
                                                            // Same hand-off as the send row, but with tipo set
                                                            // to true for resend-all.
                                                            ServiceGoogleDrive.setClientUpload(clientUpload);
                                                            Intent serviceUpload = new Intent(getApplicationContext(), ServiceGoogleDrive.class);
                                                            getApplicationContext().startService(serviceUpload);


                                                        } else
                                                        {
                                                            Toast.makeText(GoogleDriveActivity.this, resources.getString(R.string.toast_aguarde_proc_atual), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                builderEnviarTudo.setNegativeButton(
                                        resources.getString(R.string.mbuilder_cancelar),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                Toast.makeText(GoogleDriveActivity.this, resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT)
                                                        .show();
                                            }
                                        });
                                android.support.v7.app.AlertDialog alerta = builderEnviarTudo
                                        .create();
                                alerta.show();

                            } else
                            {
                                if(!conectado)
                                {confirmLogin();}
                                else
                                {
                                    signIn();
                                }
                            }
                            break;

                        case 3:
                            AnalyticsAPI.actionScreen("Click", "Sair GDrive", "linked: " + isLinked());
                            if (isLinked())
                            {
                                final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(
                                        GoogleDriveActivity.this);
                                builder.setMessage(resources.getString(R.string.mbuilder_desconectar_gdrive));


                                builder.setPositiveButton(resources.getString(R.string.mbuilder_sim), new DialogInterface.OnClickListener() {      //se clicado YES
                                    public void onClick(DialogInterface dialog, int which) {

                                        // signOut clears the flag and redraws the list, and then
                                        // the toast is shown.
                                        signOut();

                                        Toast.makeText(GoogleDriveActivity.this, resources.getString(R.string.mbuilder_desconectado_dp), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                builder.setNegativeButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener() {      //se clicado NO
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(GoogleDriveActivity.this, resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                });
                                android.support.v7.app.AlertDialog alerta = builder.create();
                                alerta.show();
                            } else
                            {
                                // When unlinked, disconnecting only shows a toast.
                                Toast.makeText(GoogleDriveActivity.this, resources.getString(
                                        R.string.toast_voce_nao_conectado_gdrive), Toast.LENGTH_SHORT).show();
                            }
                            break;

                        default:
                            break;
                    }

                }

            }

        });

    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null NetworkInfo means no network is active, and that case counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // With no resolution available, Play services shows its own error dialog for the error
        // code and the method returns. Otherwise the resolution activity is launched, and a
        // failure to start it is ignored.
        if (!result.hasResolution()) {
            GoogleApiAvailability.getInstance().getErrorDialog(this, result.getErrorCode(), 0).show();
            return;
        }
        try {
            result.startResolutionForResult(this, REQUEST_CODE_RESOLUTION);
        } catch (IntentSender.SendIntentException e) {
            // Resolution activity could not be started
        }

    }
    /**
     * Nothing waits for the connection, so there is no work to do here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {
        // A suspension is only logged; the flag and the list are left unchanged.
        Log.i(TAG, "suspended");
    }

    @Override
    protected void onStop() {
        // clientGdrive is disconnected only while the flag is set, mirroring the connect checks in
        // onStart. clientUpload is disconnected whenever it is connected, since signOut clears the
        // flag but leaves it connected.
        super.onStop();
        if(clientGdrive != null) {
            if (clientGdrive.isConnected() && conectado) {
                clientGdrive.disconnect();
            }
        }
        if(clientUpload != null) {
            if (clientUpload.isConnected()) {
                clientUpload.disconnect();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs before onResume, so on the first start conectado still holds its default of
        // false and neither client connects here. On later starts it keeps the value loaded by the
        // last onResume.
        if(clientGdrive != null) {
            if (!clientGdrive.isConnected() && conectado) {
                clientGdrive.connect();
            }
        }
        if(clientUpload != null) {
            if (!clientUpload.isConnected() && conectado) {
                clientUpload.connect();
            }
        }
        // Tries to sign in from cached credentials. Whether the result is ready at once or arrives
        // through the callback, handleSignInResult only redraws the list.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(clientGdrive);
        if (opr.isDone())
        {
            GoogleSignInResult result = opr.get();
            handleSignInResult(result);

        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                    handleSignInResult(googleSignInResult);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Reads the sign-in outcome from the returned intent.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // Only a successful sign-in sets the flag; a cancelled or failed one leaves it unset.
            if (result.getStatus().isSuccess()) {
                SharedPreferences prefs = getSharedPreferences("Prefs_drive", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("Connected_in_drive",true);
                editor.apply();
                conectado = true;
            }
            // The list is redrawn whether or not the sign-in succeeded.
            handleSignInResult(result);
        }
    }

    /**
     * The result is not inspected here, so the link state comes only from the stored flag, which
     * onActivityResult sets after a successful sign-in.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        IniciaComponentes();
    }

    /**
     * Does nothing while clientGdrive is connected. conectado becomes true in onActivityResult,
     * only when the sign-in succeeds.
     */
    private void signIn() {
        // Sign user directly
        if(!clientGdrive.isConnected())
        {
            // clientGdrive is rebuilt before the intent is requested, so the intent comes from the
            // new, unconnected instance.
            configureSignIn_Out();
            signInIntent = Auth.GoogleSignInApi.getSignInIntent(clientGdrive);
            startActivityForResult(signInIntent,RC_SIGN_IN);
        }


    }

    private void signOut() {

        // Google's sign-out runs only when clientGdrive is connected, and its callback then
        // disconnects that client. The stored flag is cleared either way.
        if(clientGdrive.isConnected())
        {
            Auth.GoogleSignInApi.signOut(clientGdrive).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            clientGdrive.disconnect();

                        }
                    });
        }
        SharedPreferences prefs = getSharedPreferences("Prefs_drive", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Connected_in_drive",false);
        editor.apply();
        // conectado is set to false right away, so IniciaComponentes draws the unlinked rows
        // without waiting for the asynchronous callback.
        conectado = false;
        IniciaComponentes();
    }




}
