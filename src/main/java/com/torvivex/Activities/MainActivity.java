/*
 * Runs the app's main screen. It applies a saved language choice, builds a three-page swipe pager
 * with sliding tabs that opens on the middle page, and then, on Android 6.0 and later, checks five
 * runtime permissions and overlay access. If any are missing, a dialog's OK button requests the
 * missing permissions and opens the overlay settings screen, both under one request code. Granting
 * every requested permission leads to a dialog that ends the process. Refusing overlay access
 * stores a flag in "Preferences" that makes the first dialog cancelable on later launches.
 */
package com.torvivex.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.torvivex.Adapters.ViewPagerAdapter;
import com.torvivex.Language;
import com.torvivex.R;
import com.torvivex.Sliding.SlidingTabLayout;
import com.torvivex.analytics.AnalyticsAPI;
import com.torvivex.rater.AppRater;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

     /**
      * Page count passed to the adapter; it matches the three entries in Titles.
      */
     int Numboftabs = 3;
    CharSequence Titles[];

    ViewPagerAdapter adapter;
    ViewPager pager;
    SlidingTabLayout tabs;
    Toolbar toolbar;
    Locale locale;
    Resources resources;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same "Preferences" file is read again in ShowAlert and written in onActivityResult.
        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);


        //Langage ------------
        switch (prefs.getInt("Config_Idioma", 0)){
            // A "Config_Idioma" value of 0, or any value outside 1 to 5, keeps the device
            // language; for example, 3 selects "es". This runs before the tab titles and the
            // layout are loaded.
            case 1: setLangRecreate("en"); break;
            case 2: setLangRecreate("pt"); break;
            case 3: setLangRecreate("es"); break;
            case 4: setLangRecreate("de"); break;
            case 5: setLangRecreate("it"); break;


        }

        resources = getResources();

        // The title order matches page positions 0, 1 and 2.
        Titles = new String[]{resources.getString(R.string.tab_ajustes), resources.getString(R.string.tab_gravacoes),resources.getString(R.string.tab_favoritos)};

        setContentView(R.layout.layout_activity_main);

        // Init toolbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // The toolbar becomes the action bar and is then hidden; any failure here, including a
        // null action bar, is swallowed.
        try {getSupportActionBar().hide();}catch (Exception e){}

        // Adapter
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Numboftabs);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // Starts on the middle page, index 1 of the three.
        pager.setCurrentItem(1);

        // sliding tab
        tabs = (SlidingTabLayout) findViewById(R.id.tabs);
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // Every tab position gets the same indicator color.
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        tabs.setViewPager(pager);

        // Runs after resources is assigned, since ShowAlert reads it to build the dialog text.
        AddPermissions();

        AnalyticsAPI.init(this);
        AppRater.AppLaunched(this);

    }
	
	@Override
	public void onResume() {
		super.onResume();
	}

    /**
     * Below API 23 nothing happens, because those permissions are granted at install time;
     * otherwise each permission not yet granted is added to the list.
     */
    private void AddPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            List<String> listPermissions = new ArrayList<String>();

            boolean resp = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!resp){
                listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            resp = checkPermission(Manifest.permission.RECORD_AUDIO);
            if (!resp){
                listPermissions.add(Manifest.permission.RECORD_AUDIO);
            }
            resp = checkPermission(Manifest.permission.READ_CONTACTS);
            if (!resp){
                listPermissions.add(Manifest.permission.READ_CONTACTS);
            }

            resp = checkPermission(Manifest.permission.READ_PHONE_STATE);
            if (!resp){
                listPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }

            resp = checkPermission(Manifest.permission.READ_CALL_LOG);
            if (!resp){
                listPermissions.add(Manifest.permission.READ_CALL_LOG);
            }

            // Overlay access is not a runtime permission, so it is tracked apart from the list and
            // granted through a settings screen instead.
            boolean secondWindow = false;
            if (!Settings.canDrawOverlays(this)) {
                secondWindow = true;
            }

            // For example, if only RECORD_AUDIO is missing and overlays are allowed, the dialog
            // leads to a request for just that one permission.
            if (!listPermissions.isEmpty() || secondWindow){
               ShowAlert(listPermissions, secondWindow);
            }



        }
    }

    private boolean checkPermission(String permissao) {
        int result = ContextCompat.checkSelfPermission(this, permissao);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The OK button requests all collected permissions in one batch and, when secondWindow is
     * true, opens this package's overlay settings page. Both use PERMISSION_REQUEST_CODE, so their
     * outcomes arrive in onRequestPermissionsResult and onActivityResult respectively.
     */
    public void ShowAlert(final List<String> listPermissions, final boolean secondWindow){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        String message = resources.getString(R.string.mensagem_inicio);

        builder.setMessage(message);
        builder.setPositiveButton(resources.getString(R.string.mbuilder_ok),new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                if (!listPermissions.isEmpty()) {
                    ActivityCompat.requestPermissions(MainActivity.this, listPermissions.toArray(new String[listPermissions.size()]), PERMISSION_REQUEST_CODE);
                }

                if (secondWindow) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName()));
                        startActivityForResult(intent, PERMISSION_REQUEST_CODE);
                    }
                }
            }});

        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);

        boolean resp = false;
        // The dialog cannot be dismissed with back or an outside tap until overlay access has once
        // been refused, which sets the flag to 1.
        if (prefs.getInt("Config_p_rejeitada", 0) == 1){
            resp = true;
        }
        builder.setCancelable(resp);

        AlertDialog alerta = builder.create();
        alerta.show();
    }

    /**
     * Restart prompt that cannot be cancelled; its only button ends the app's process.
     */
    public void ShowAlert2(){
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        String message = resources.getString(R.string.mensagem_restart);

        builder.setMessage(message);
        builder.setPositiveButton(resources.getString(R.string.mbuilder_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Encerra o processo
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        builder.setCancelable(false);
        AlertDialog alerta = builder.create();
        alerta.show();
    }

    /**
     * Shared by the batch permission request and the overlay settings activity launch.
     */
    private static final int PERMISSION_REQUEST_CODE = 2;
    private void requestPermission(String permissao){
        ActivityCompat.requestPermissions(this, new String[]{permissao},PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // An empty result array, which Android returns when the request is interrupted,
                // leads to no prompt.
                if (grantResults.length > 0){
                    boolean accept_all = true;
                    for (int s = 0; s < grantResults.length; s++) {
                        // One denial blocks the restart prompt.
                        if (grantResults[s] != PackageManager.PERMISSION_GRANTED) {
                            accept_all = false;
                        }
                    }
                    // Only a full grant of the batch triggers the restart prompt.
                    if (accept_all) {
                        ShowAlert2();
                    }
                    }

            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not used; the overlay state is read directly from Settings after
        // returning.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!Settings.canDrawOverlays(this)) {
                    SharedPreferences.Editor edito = getSharedPreferences("Preferences", MODE_PRIVATE).edit();
                    // Nothing in this class resets the flag, so once set, the startup dialog stays
                    // cancelable.
                    edito.putInt("Config_p_rejeitada", 1);
                    edito.apply();
                }
            }
        }
    }


    public void toast(String message) {

        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Passes langval to Language.wrap and sets the default Locale, which later locale-sensitive
     * formatting in the process picks up.
     */
    public void setLangRecreate(String langval) {
        Language.wrap(this, langval);
        getBaseContext().getResources().getConfiguration();
        locale = new Locale(langval);
        Locale.setDefault(locale);



    }
}
