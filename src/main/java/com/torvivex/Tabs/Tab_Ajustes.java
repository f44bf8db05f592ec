/*
 * Fragment that shows a list of options and acts on taps on its rows. A tap opens another
 * activity, sends an external intent (store page, share sheet, privacy page), shows a version
 * toast, or builds an AlertDialog of radio buttons. Clicking a radio button writes an int into the
 * "Preferences" SharedPreferences file, dismisses the dialog held in the alert field and rebuilds
 * the list through IniciaComponentes. The list's scroll place lives in the static position and top
 * fields: SalvaPosicao records it on pause and before each rebuild, and IniciaComponentes restores
 * it after setting a fresh adapter. onActivityCreated must run before IniciaComponentes, because
 * it finds the list and caches resources.
 */
package com.torvivex.Tabs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.torvivex.Activities.BlackListActivity;
import com.torvivex.Activities.DropBoxActivity;
import com.torvivex.Activities.GoogleDriveActivity;
import com.torvivex.Activities.ListaPastaActivity;
import com.torvivex.Activities.WhiteListActivity;
import com.torvivex.Adapters.AdapterAjustes;
import com.torvivex.Language;
import com.torvivex.R;
import com.torvivex.analytics.AnalyticsAPI;

public class Tab_Ajustes extends Fragment {

    /**
     * The list of option rows. It is null until onActivityCreated finds it, so IniciaComponentes
     * and SalvaPosicao depend on that callback having run.
     */
    private ListView listView1;
    /**
     * Adapter index of the first visible row, as SalvaPosicao last saw it. Because the field is
     * static, every instance shares it and it outlives a recreated fragment in the same process.
     * The listener in IniciaComponentes has a parameter with the same name that hides this field.
     */
    static int position;
    /**
     * Pixel offset of the first visible row's top edge, measured from the list's padded top. It is
     * zero or negative when that row is partly scrolled off, and it is passed back to
     * setSelectionFromTop.
     */
    static int top;
    /**
     * Cached in onActivityCreated; every dialog title, OK label and success toast string is read
     * through it.
     */
    Resources resources;
    /**
     * Holds the dialog most recently created by TipoGravacao, MostraIdioma, FormatoArquivo,
     * FuncionalidadesOP or OptionManual. The radio listeners read this field when clicked, not
     * when they are built, and pass it to dismissMyDiag.
     */
    private AlertDialog alert = null;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so the inflated view itself is returned rather than the container,
        // because the fragment manager adds the returned view to the container on its own.
        return inflater.inflate(R.layout.layout_tab_1, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The list is looked up through the activity, which only works once the fragment's view is
        // in the activity's view tree, as it is by this callback.
        super.onActivityCreated(savedInstanceState);
        //Declara os componentes da tela
        listView1 = (ListView) getActivity().findViewById(R.id.list_ajustes);
        resources = getResources();
        // Analytics is initialised here because this callback always comes before onResume, where
        // openScreen and, through taps, actionScreen are first used.
        AnalyticsAPI.init(getActivity());
    }

    /**
     * Rebuilds the list: it saves the current scroll place, installs a new AdapterAjustes and tap
     * listener, then scrolls back to the saved place. onResume calls it, and so does every
     * radio-button listener after saving a setting, so the rows are rebuilt after each change.
     */
    private void IniciaComponentes() {

        // Must come before setAdapter, since a new adapter sends the list back to the top. For
        // example, with row 4 first visible and 30 px of it scrolled off, this stores position 4
        // and top -30, and the restore below puts the list back there.
        SalvaPosicao();

        // Associar o adapter e eventos
        listView1.setAdapter(new AdapterAjustes(getActivity().getBaseContext()));
        // Maps the tapped row index to an action, so the row order produced by AdapterAjustes has
        // to match these case numbers. Most cases also log the choice through
        // AnalyticsAPI.actionScreen.
        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Here position is the tapped row index from this parameter, not the static field of
            // the same name.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //abre a opção correspondente à posição clicada
                switch (position) {
                    case 0:
                        FuncionalidadesOP();
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "FuncionaidadesOP", "PRO");
                        break;
                    case 1:
                        OptionManual();
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "Habilitar-Desabilitar-ControleManual", "PRO");
                        break;
                    case 2:
                        AddBlackList();
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "AddBlackList", "PRO");
                        break;
                    case 3:
                        AddWhiteList();
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "AddWhiteList", "PRO");
                        break;
                    case 4:
                        MostraIdioma();
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "MostrarIdioma", "PRO");
                        break;
                    case 5:
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "LocalArmazenamento", "PRO");
                        LocalArmazenamento();
                        break;
                    case 6:
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "ContaDropBox", "PRO");
                        ContaDropBox();
                        break;
                    case 7:
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "ContaDropBox", "PRO");
                        ContaGoogleDrive();
                        break;
                    case 8:
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "FormatoArquivo", "PRO");
                        FormatoArquivo();
                        break;
                    case 9:
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "TipoGravação", "PRO");
                        TipoGravacao();
                        break;
                    case 10:
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "AvaliarApp", "PRO");
                        AvaliarApp(true);
                        break;
                    case 11:
                        AnalyticsAPI.actionScreen("Tab_Ajustes", "CompartilharApp", "PRO");
                        CompartilharApp();
                        break;
                    // Rows 12 and 13 run their action without logging an analytics event.
                    case 12:
                        Sobre();
                        break;
                    case 13:
                       policyPrivacy();
                        break;
                    // Any index outside 0 to 13 is ignored.
                    default:
                        break;
                }
            }
        });

        // Restores the scroll place saved just above. Any exception here is swallowed, so a failed
        // restore only leaves the list at the top.
        try {
            listView1.setSelectionFromTop(position, top);
        } catch (Exception e) {
        }
    }


    /**
     * Opens the privacy policy text in whatever app handles ACTION_VIEW for a web address.
     */
    private void policyPrivacy() {
        Intent intent = null;
        try {

            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy%20privacity.txt"));
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // When no app can handle the address, the stack trace is only printed and the tap
            // shows nothing to the user.
            ex.printStackTrace();
        }

    }


    /**
     * Shares a plain-text store link to this app through the system share sheet.
     */
    private void CompartilharApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "OfficePhone");
        // The link is built from the runtime package name, so it follows whatever application id
        // the build uses.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
        // createChooser makes the picker appear on every share instead of reusing a default app;
        // its title comes from a string resource.
        startActivity(Intent.createChooser(shareIntent, resources.getString(R.string.mbuilder_escolha_opcao)));
    }

    /**
     * Opens this app's store listing, first through a store-app URI and then through a web address
     * if no app takes the first intent.
     */
    private void AvaliarApp(boolean playStore) {
        // The outer try catches a second ActivityNotFoundException from the web fallback, so when
        // neither intent has a handler the tap quietly does nothing.
        try {
            Intent intent = null;
            try {
                // playStore chooses the store. True opens the Play Store market: URI and false the
                // Amazon amzn: URI, and this class only passes true.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse((playStore ? "market://details?id=" : "amzn://apps/android?p=") + getActivity().getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Same listing as a web address, tried only after the store-scheme intent threw;
                // the playStore flag chooses the host in the same way.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse((playStore ? "http://play.google.com/store/apps/details?id=" : "http://www.amazon.com/gp/mas/dl/android?p=") + getActivity().getPackageName()));
                startActivity(intent);
            }
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Dialog for choosing the recording type, stored as Config_Tipo_grav with the values 1 to 7 in
     * the order of the button comments below. The stored value is shown as the checked button, and
     * a click on any button saves its value and closes the dialog.
     */
    private void TipoGravacao() {
        // Inflated with a null parent because the dialog supplies its own frame when the view is
        // passed to setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_tipo_gravacao, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(resources.getString(R.string.mbuilder_tipo_gravacao));
        final RadioButton rdbt_vcall = (RadioButton) view.findViewById(R.id.rdbt_voice_call);
        final RadioButton rdbt_mic = (RadioButton) view.findViewById(R.id.rdbt_mic);
        final RadioButton rdbt_default = (RadioButton) view.findViewById(R.id.rdbt_tipo_default);
        final RadioButton rdbt_vcommunication = (RadioButton) view.findViewById(R.id.rdbt_mic_voice_communicattion);
        final RadioButton rdbt_mic2 = (RadioButton) view.findViewById(R.id.rdbt_mic2);
        final RadioButton rdbt_uplink = (RadioButton) view.findViewById(R.id.rdbt_uplink);
        final RadioButton rdbt_downlink = (RadioButton) view.findViewById(R.id.rdbt_downlink);

        //Recupera valor gravado na SharedPreferences
        SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                Context.MODE_PRIVATE);

        // A missing key reads as 1, so a fresh install shows the voice-call button checked.
        int tipo_config_op = preferences.getInt("Config_Tipo_grav", 1);

        // Each branch checks exactly one of the seven buttons, so the dialog opens with the saved
        // value marked.
        if (tipo_config_op == 1) {//VOICE CALL
            rdbt_vcall.setChecked(true);
            rdbt_mic.setChecked(false);
            rdbt_default.setChecked(false);
            rdbt_vcommunication.setChecked(false);
            rdbt_mic2.setChecked(false);
            rdbt_uplink.setChecked(false);
            rdbt_downlink.setChecked(false);
        } else if (tipo_config_op == 2) {//MICROFONE
            rdbt_vcall.setChecked(false);
            rdbt_mic.setChecked(true);
            rdbt_default.setChecked(false);
            rdbt_vcommunication.setChecked(false);
            rdbt_mic2.setChecked(false);
            rdbt_uplink.setChecked(false);
            rdbt_downlink.setChecked(false);
        } else if (tipo_config_op == 3) {//DEFAULT
            rdbt_vcall.setChecked(false);
            rdbt_mic.setChecked(false);
            rdbt_default.setChecked(true);
            rdbt_vcommunication.setChecked(false);
            rdbt_mic2.setChecked(false);
            rdbt_uplink.setChecked(false);
            rdbt_downlink.setChecked(false);
        } else if (tipo_config_op == 4) {//VOICE COMUNICATION
            rdbt_vcall.setChecked(false);
            rdbt_mic.setChecked(false);
            rdbt_default.setChecked(false);
            rdbt_vcommunication.setChecked(true);
            rdbt_mic2.setChecked(false);
            rdbt_uplink.setChecked(false);
            rdbt_downlink.setChecked(false);
        } else if (tipo_config_op == 5) {//MICROFONE 2
            rdbt_vcall.setChecked(false);
            rdbt_mic.setChecked(false);
            rdbt_default.setChecked(false);
            rdbt_vcommunication.setChecked(false);
            rdbt_mic2.setChecked(true);
            rdbt_uplink.setChecked(false);
            rdbt_downlink.setChecked(false);
        } else if (tipo_config_op == 6) {//UPLINK
            rdbt_vcall.setChecked(false);
            rdbt_mic.setChecked(false);
            rdbt_default.setChecked(false);
            rdbt_vcommunication.setChecked(false);
            rdbt_mic2.setChecked(false);
            rdbt_uplink.setChecked(true);
            rdbt_downlink.setChecked(false);
        } else if (tipo_config_op == 7) {//DOWNLINK
            rdbt_vcall.setChecked(false);
            rdbt_mic.setChecked(false);
            rdbt_default.setChecked(false);
            rdbt_vcommunication.setChecked(false);
            rdbt_mic2.setChecked(false);
            rdbt_uplink.setChecked(false);
            rdbt_downlink.setChecked(true);
        } else {//VOICE CALL DEFAULT
            // Any stored value outside 1 to 7 is shown as voice call, the same as the default,
            // although nothing is written until a button is clicked.
            rdbt_vcall.setChecked(true);
            rdbt_mic.setChecked(false);
            rdbt_default.setChecked(false);
            rdbt_vcommunication.setChecked(false);
            rdbt_mic2.setChecked(false);
            rdbt_uplink.setChecked(false);
            rdbt_downlink.setChecked(false);
        }

        // Every button listener follows the same steps: write its value, dismiss the open dialog,
        // rebuild the list, then toast the button's label.
        rdbt_vcall.setOnClickListener(new View.OnClickListener() { // Tipo de Gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Tipo_grav", 1); // Seta opção VOICE CALL no Listener
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the rebuild that follows already reads the new value.
                editor.apply();
                // Closes the dialog before the list is rebuilt; alert refers to this dialog
                // because it was assigned before show.
                dismissMyDiag(alert);

                // Rebuilds the list with the saved scroll place kept, so the row showing this
                // setting reflects the new value.
                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_vcall.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_mic.setOnClickListener(new View.OnClickListener() { // Tipo de Gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Tipo_grav", 2); // Seta opção MICROFONE no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_mic.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_default.setOnClickListener(new View.OnClickListener() { // Tipo de Gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Tipo_grav", 3); // Seta opção DEFAULT no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_default.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_vcommunication.setOnClickListener(new View.OnClickListener() { // Tipo de Gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Tipo_grav", 4); // Seta opção VOICE COMUNICATION no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_vcommunication.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_mic2.setOnClickListener(new View.OnClickListener() { // Tipo de Gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Tipo_grav", 5); // Seta opção MICROFONE 2 no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_mic2.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_uplink.setOnClickListener(new View.OnClickListener() { // Tipo de Gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Tipo_grav", 6); // Seta opção UPLINK no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_uplink.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_downlink.setOnClickListener(new View.OnClickListener() { // Tipo de Gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Tipo_grav", 7); // Seta opção DOWNLINK no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_downlink.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // OK only shows a success toast: the choice has already been saved when the radio button
        // was clicked, so closing the dialog any other way keeps it too.
        builder.setPositiveButton(resources.getString(R.string.mbuilder_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Toast.makeText(getActivity(), resources.getString(R.string.toast_sucesso), Toast.LENGTH_SHORT).show();
            }
        });

        // alert is assigned before show, and the radio listeners can only fire after the dialog is
        // shown, so they always find this dialog in the field.
        alert = builder.create();
        alert.show();
    }

    /**
     * Needs a non-null dialog; every caller passes alert, which the method that opened the dialog
     * set before showing it.
     */
    private void dismissMyDiag(AlertDialog dialog) {
        dialog.dismiss();
    }

    /**
     * Dialog for choosing the app language, stored as Config_Idioma. Clicking a button saves its
     * number, passes the matching language code to setLangRecreate, closes the dialog and rebuilds
     * the list.
     */
    private void MostraIdioma() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_op_idioma, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setView(view);
        builder.setTitle(resources.getString(R.string.mbuilder_idioma));

        final RadioButton rdbt_portugues = (RadioButton) view.findViewById(R.id.rdbt_ativar_portugues);
        final RadioButton rdbt_ingles = (RadioButton) view.findViewById(R.id.rdbt_ativar_ingles);
        final RadioButton rdbt_espanhol = (RadioButton) view.findViewById(R.id.rdbt_ativar_espanhol);
        final RadioButton rdbt_alemao = (RadioButton) view.findViewById(R.id.rdbt_ativar_alemao);
        final RadioButton rdbt_italiano = (RadioButton) view.findViewById(R.id.rdbt_ativar_italiano);
        final RadioButton rdbt_default = (RadioButton) view.findViewById(R.id.rdbt_ativar_default);

        //Recupera valor gravado na SharedPreferences
        SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                Context.MODE_PRIVATE);

        // A missing key reads as 0, which is the value of the default button that follows the
        // system language.
        int tipo_config_op = preferences.getInt("Config_Idioma", 0);

        // The numbering is 1 English, 2 Portuguese, 3 Spanish, 4 German, 5 Italian and 0 default;
        // the listeners below write these same numbers.
        if (tipo_config_op == 1) {//ingles
            rdbt_portugues.setChecked(false);
            rdbt_ingles.setChecked(true);
            rdbt_espanhol.setChecked(false);
            rdbt_alemao.setChecked(false);
            rdbt_italiano.setChecked(false);
            rdbt_default.setChecked(false);
        } else if (tipo_config_op == 2) {//portugues
            rdbt_portugues.setChecked(true);
            rdbt_ingles.setChecked(false);
            rdbt_espanhol.setChecked(false);
            rdbt_alemao.setChecked(false);
            rdbt_italiano.setChecked(false);
            rdbt_default.setChecked(false);
        } else if (tipo_config_op == 3) {//espanhol
            rdbt_portugues.setChecked(false);
            rdbt_ingles.setChecked(false);
            rdbt_espanhol.setChecked(true);
            rdbt_alemao.setChecked(false);
            rdbt_italiano.setChecked(false);
            rdbt_default.setChecked(false);
        } else if (tipo_config_op == 4) {//alemao
            rdbt_portugues.setChecked(false);
            rdbt_ingles.setChecked(false);
            rdbt_espanhol.setChecked(false);
            rdbt_alemao.setChecked(true);
            rdbt_italiano.setChecked(false);
            rdbt_default.setChecked(false);
        } else if (tipo_config_op == 5) {//italiano
            rdbt_portugues.setChecked(false);
            rdbt_ingles.setChecked(false);
            rdbt_espanhol.setChecked(false);
            rdbt_alemao.setChecked(false);
            rdbt_italiano.setChecked(true);
            rdbt_default.setChecked(false);
        } else {//Default
            // Covers 0 and any other value not in 1 to 5.
            rdbt_portugues.setChecked(false);
            rdbt_ingles.setChecked(false);
            rdbt_espanhol.setChecked(false);
            rdbt_alemao.setChecked(false);
            rdbt_italiano.setChecked(false);
            rdbt_default.setChecked(true);
        }
        //On click Idioma
        rdbt_ingles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                // Saved before the language is applied, so the stored choice is already set
                // whatever setLangRecreate goes on to do.
                editor.putInt("Config_Idioma", 1); // Seta opção  no Listener
                editor.apply();

                // The two-letter code passed here has to stay in step with the number stored just
                // above.
                setLangRecreate("en");

                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_ingles.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_portugues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Idioma", 2); // Seta opção  no Listener
                editor.apply();
                // Portuguese pairs value 2 with code pt.
                setLangRecreate("pt");
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_portugues.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_espanhol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Idioma", 3); // Seta opção  no Listener
                editor.apply();

                // Spanish pairs value 3 with code es.
                setLangRecreate("es");

                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_espanhol.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_alemao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Idioma", 4); // Seta opção  no Listener
                editor.apply();
                // German pairs value 4 with code de.
                setLangRecreate("de");

                dismissMyDiag(alert);
                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_alemao.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_italiano.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Idioma", 5); // Seta opção  no Listener
                editor.apply();
                // Italian pairs value 5 with code it.
                setLangRecreate("it");

                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_italiano.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });
        rdbt_default.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();

                // Stores 0 so the next opening checks the default button, not one of the fixed
                // languages.
                editor.putInt("Config_Idioma", 0); // Seta opção  no Listener
                editor.apply();
                // The default choice applies the device's own language code instead of a fixed
                // one.
                setLangRecreate(getSystemLocale());

                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_default.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });
        builder.setPositiveButton(resources.getString(R.string.mbuilder_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Toast.makeText(getActivity(), resources.getString(R.string.toast_sucesso), Toast.LENGTH_SHORT).show();
            }
        });

        alert = builder.create();
        alert.show();
    }

    /**
     * Returns the first two characters of the system locale's string form, so "pt_BR" gives "pt"
     * and "en_US" gives "en". The string must have at least two characters, since charAt throws
     * otherwise.
     */
    public String getSystemLocale() {
        // From Android N the configuration holds a list of locales and the first, preferred one is
        // used; older versions only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String temp = Resources.getSystem().getConfiguration().getLocales().get(0).toString();
            // The leading "" makes this string joining: without it the two chars would be added as
            // numbers, so 'p' + 't' would give 228 instead of "pt".
            return "" + temp.charAt(0) + temp.charAt(1);
        } else {
            String temp = Resources.getSystem().getConfiguration().locale.toString();
            return "" + temp.charAt(0) + temp.charAt(1);
        }
    }

    /**
     * Hands the language code and this fragment's context to Language.wrap; whatever that call
     * changes is up to Language.
     */
    public void setLangRecreate(final String langval) {
        Language.wrap(getContext(), langval);
    }

    /**
     * Dialog for the recording sample rate, stored as config_freq_grav: 1 is 48 kHz, 2 is 44.1, 3
     * is 32, 4 is 22, 5 is 16, 6 is 11 and 7 is 8 kHz, following the listener comments.
     */
    private void FormatoArquivo() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_formato_arquivo, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(resources.getString(R.string.mbuilder_formato_gravacao));
        final RadioButton freq_48 = (RadioButton) view.findViewById(R.id.rdbt_48khz);
        final RadioButton freq_44_1 = (RadioButton) view.findViewById(R.id.rdbt_44_1khz);
        final RadioButton freq_32 = (RadioButton) view.findViewById(R.id.rdbt_32khz);
        final RadioButton freq_22 = (RadioButton) view.findViewById(R.id.rdbt_22khz);
        final RadioButton freq_16 = (RadioButton) view.findViewById(R.id.rdbt_16khz);
        final RadioButton freq_11 = (RadioButton) view.findViewById(R.id.rdbt_11khz);
        final RadioButton freq_8 = (RadioButton) view.findViewById(R.id.rdbt_8khz);

        //Recupera valor gravado na SharedPreferences
        SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                Context.MODE_PRIVATE);

        // A missing key reads as 7, so a fresh install opens with the 8 kHz button checked.
        int tipo_config_op = preferences.getInt("config_freq_grav", 7);

        if (tipo_config_op == 1) {
            freq_48.setChecked(true);
            freq_44_1.setChecked(false);
            freq_32.setChecked(false);
            freq_22.setChecked(false);
            freq_16.setChecked(false);
            freq_11.setChecked(false);
            freq_8.setChecked(false);
        } else if (tipo_config_op == 2) {
            freq_48.setChecked(false);
            freq_44_1.setChecked(true);
            freq_32.setChecked(false);
            freq_22.setChecked(false);
            freq_16.setChecked(false);
            freq_11.setChecked(false);
            freq_8.setChecked(false);
        } else if (tipo_config_op == 3) {
            freq_48.setChecked(false);
            freq_44_1.setChecked(false);
            freq_32.setChecked(true);
            freq_22.setChecked(false);
            freq_16.setChecked(false);
            freq_11.setChecked(false);
            freq_8.setChecked(false);
        } else if (tipo_config_op == 4) {
            freq_48.setChecked(false);
            freq_44_1.setChecked(false);
            freq_32.setChecked(false);
            freq_22.setChecked(true);
            freq_16.setChecked(false);
            freq_11.setChecked(false);
            freq_8.setChecked(false);
        } else if (tipo_config_op == 5) {
            freq_48.setChecked(false);
            freq_44_1.setChecked(false);
            freq_32.setChecked(false);
            freq_22.setChecked(false);
            freq_16.setChecked(true);
            freq_11.setChecked(false);
            freq_8.setChecked(false);
        } else if (tipo_config_op == 6) {
            freq_48.setChecked(false);
            freq_44_1.setChecked(false);
            freq_32.setChecked(false);
            freq_22.setChecked(false);
            freq_16.setChecked(false);
            freq_11.setChecked(true);
            freq_8.setChecked(false);
        } else if (tipo_config_op == 7) {
            freq_48.setChecked(false);
            freq_44_1.setChecked(false);
            freq_32.setChecked(false);
            freq_22.setChecked(false);
            freq_16.setChecked(false);
            freq_11.setChecked(false);
            freq_8.setChecked(true);
        } else {
            // A stored value outside 1 to 7 checks the 44.1 kHz button, which differs from the 8
            // kHz shown for a missing key; nothing is written until a button is clicked.
            freq_48.setChecked(false);
            freq_44_1.setChecked(true);
            freq_32.setChecked(false);
            freq_22.setChecked(false);
            freq_16.setChecked(false);
            freq_11.setChecked(false);
            freq_8.setChecked(false);
        }

        freq_48.setOnClickListener(new View.OnClickListener() { // Frequência de gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                // Each rate listener writes its number, closes the dialog and rebuilds the list in
                // the same order as the other dialogs.
                editor.putInt("config_freq_grav", 1); // Seta opção 48 kHz no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), freq_48.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        freq_44_1.setOnClickListener(new View.OnClickListener() { // Frequência de gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("config_freq_grav", 2); // Seta opção 44,1 kHz no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), freq_44_1.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        freq_32.setOnClickListener(new View.OnClickListener() { // Frequência de gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("config_freq_grav", 3); // Seta opção 32 kHz no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), freq_32.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        freq_22.setOnClickListener(new View.OnClickListener() { // Frequência de gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("config_freq_grav", 4); // Seta opção 22 kHz no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), freq_22.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        freq_16.setOnClickListener(new View.OnClickListener() { // Frequência de gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("config_freq_grav", 5); // Seta opção 16 kHz no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), freq_16.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        freq_11.setOnClickListener(new View.OnClickListener() { // Frequência de gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("config_freq_grav", 6); // Seta opção 11 kHz no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), freq_11.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        freq_8.setOnClickListener(new View.OnClickListener() { // Frequência de gravação
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("config_freq_grav", 7); // Seta opção 8 kHz no Listener
                editor.apply();
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), freq_8.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        // As in the other dialogs, OK only confirms with a toast, because the rate was saved on
        // the radio click.
        builder.setPositiveButton(resources.getString(R.string.mbuilder_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(getActivity(), resources.getString(R.string.toast_sucesso), Toast.LENGTH_SHORT).show();
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Opens the activity for managing the white list.
     */
    private void AddWhiteList() {
        Intent intent = new Intent(getActivity(), WhiteListActivity.class);
        startActivity(intent);
    }

    /**
     * Dialog for the automatic-recording mode, stored as Config_Gravacoes with the values 1 to 5
     * in the order the listeners write them. Leaving mode 5 also sends the broadcast in
     * PlayServiceOff.
     */
    public void FuncionalidadesOP() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_funcionalidades_op, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(resources.getString(R.string.mbuilder_gravacao_auto));
        final RadioButton rdbt_ativar_todos = (RadioButton) view.findViewById(R.id.rdbt_ativar_todos);
        final RadioButton rdbt_desativar_rejeitados = (RadioButton) view.findViewById(R.id.rdbt_ativar_todos_ext_black);
        final RadioButton rdbt_ativar_aceitos = (RadioButton) view.findViewById(R.id.rdbt_desativar_todos_exc_listab);
        final RadioButton rdbt_ativar_manualmente = (RadioButton) view.findViewById(R.id.rdbt_ativar_manualmente);
        final RadioButton rdbt_desativar_app = (RadioButton) view.findViewById(R.id.rdbt_desativar_aplicativo);

        // The manual-mode button's label is replaced from a string resource after inflation, so
        // the text in the layout is not what the user sees.
        rdbt_ativar_manualmente.setText(resources.getString(R.string.botao_ativar_manual));

        //Recupera valor gravado na SharedPreferences
        SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                Context.MODE_PRIVATE);

        // A missing key reads as 0, and 0 is treated like 1 below.
        int tipo_config_op = preferences.getInt("Config_Gravacoes", 0);

        // Values 2 to 5 each check one button; the button checked for a value is the one whose
        // listener writes that value.
        if (tipo_config_op == 2) {
            rdbt_ativar_todos.setChecked(false);
            rdbt_desativar_rejeitados.setChecked(true);
            rdbt_ativar_aceitos.setChecked(false);
            rdbt_ativar_manualmente.setChecked(false);
            rdbt_desativar_app.setChecked(false);
        } else if (tipo_config_op == 3) {
            rdbt_ativar_todos.setChecked(false);
            rdbt_desativar_rejeitados.setChecked(false);
            rdbt_ativar_aceitos.setChecked(true);
            rdbt_ativar_manualmente.setChecked(false);
            rdbt_desativar_app.setChecked(false);
        } else if (tipo_config_op == 4) {
            rdbt_ativar_todos.setChecked(false);
            rdbt_desativar_rejeitados.setChecked(false);
            rdbt_ativar_aceitos.setChecked(false);
            rdbt_ativar_manualmente.setChecked(true);
            rdbt_desativar_app.setChecked(false);
        } else if (tipo_config_op == 5) {
            rdbt_ativar_todos.setChecked(false);
            rdbt_desativar_rejeitados.setChecked(false);
            rdbt_ativar_aceitos.setChecked(false);
            rdbt_ativar_manualmente.setChecked(false);
            rdbt_desativar_app.setChecked(true);
        } else {//Gravar todos os contatos
            // Covers 0, 1 and any unknown value, all shown as the first button, whose listener
            // writes 1.
            rdbt_ativar_todos.setChecked(true);
            rdbt_desativar_app.setChecked(false);
            rdbt_desativar_rejeitados.setChecked(false);
            rdbt_ativar_aceitos.setChecked(false);
            rdbt_ativar_manualmente.setChecked(false);
        }

        builder.setPositiveButton(resources.getString(R.string.mbuilder_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Toast.makeText(getActivity(), resources.getString(R.string.toast_sucesso), Toast.LENGTH_SHORT).show();
            }
        });
        // Every tipo_config_op reference in these listeners is the value read when the dialog
        // opened, not the one just written; the variable is never reassigned, which is what lets
        // the anonymous classes capture it.
        rdbt_ativar_todos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Gravacoes", 1); // Seta opção  no Listener
                editor.apply();
                // Passes the old mode, so the broadcast goes out only when leaving mode 5. For
                // example, stored 5 and a click here writes 1, then PlayServiceOff(5) sends the
                // broadcast.
                PlayServiceOff(tipo_config_op);
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_ativar_todos.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_desativar_rejeitados.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Gravacoes", 2); // Seta opção  no Listener
                editor.apply();
                // Same check: the broadcast depends on the mode saved before this click, not on
                // the new value 2.
                PlayServiceOff(tipo_config_op);
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_desativar_rejeitados.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_ativar_aceitos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Gravacoes", 3); // Seta opção  no Listener
                editor.apply();
                PlayServiceOff(tipo_config_op);
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_ativar_aceitos.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_ativar_manualmente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Gravacoes", 4); // Seta opção  no Listener
                editor.apply();
                // For manual mode the broadcast again depends only on whether the previous mode
                // was 5.
                PlayServiceOff(tipo_config_op);
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_ativar_manualmente.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_desativar_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Gravacoes", 5); // Seta opção  no Listener
                editor.apply();
                // Choosing mode 5 itself makes no PlayServiceOff call, so no broadcast is sent on
                // entering that mode.
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_desativar_app.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        alert = builder.create();
        alert.show();
    }

    /**
     * Dialog with two buttons that store Config_Opcao_Manual as 1 for enabled or 0 for disabled;
     * any other stored value shows as disabled.
     */
    public void OptionManual() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.layout_controle_op, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(resources.getString(R.string.ajustes_manual_controller));
        final RadioButton rdbt_habilitar = (RadioButton) view.findViewById(R.id.rdbt_habilitar);
        final RadioButton rdbt_desabilitar = (RadioButton) view.findViewById(R.id.rdbt_desabilitar);

        //Recupera valor gravado na SharedPreferences
        SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                Context.MODE_PRIVATE);

        // A missing key reads as 0, so the disabled button is checked by default.
        int tipo_config_op = preferences.getInt("Config_Opcao_Manual", 0);

        if (tipo_config_op == 1) {//Controle manual habilitado
            rdbt_habilitar.setChecked(true);
            rdbt_desabilitar.setChecked(false);

            // Logged each time the dialog opens, recording the current state rather than a user's
            // change.
            AnalyticsAPI.actionScreen("ControleManual", "click", "Habilitado");
        } else {
            rdbt_habilitar.setChecked(false);
            rdbt_desabilitar.setChecked(true);

            AnalyticsAPI.actionScreen("ControleManual", "click", "Desabilitado");
        }
        builder.setPositiveButton(resources.getString(R.string.mbuilder_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                Toast.makeText(getActivity(), resources.getString(R.string.toast_sucesso), Toast.LENGTH_SHORT).show();
            }
        });
        rdbt_habilitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Opcao_Manual", 1); // Seta opção  no Listener
                editor.apply();
                // Here tipo_config_op is the Config_Opcao_Manual value read on opening, so the
                // broadcast goes out only if that stored value equals 5.
                PlayServiceOff(tipo_config_op);
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_habilitar.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });

        rdbt_desabilitar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abre a SharedPreferences
                SharedPreferences preferences = getActivity().getSharedPreferences("Preferences",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("Config_Opcao_Manual", 0); // Seta opção  no Listener
                editor.apply();
                PlayServiceOff(tipo_config_op);
                dismissMyDiag(alert);

                IniciaComponentes();
                //mensagem
                Toast.makeText(getActivity().getBaseContext(), rdbt_desabilitar.getText(),
                        Toast.LENGTH_SHORT).show();
            }
        });
        alert = builder.create();
        alert.show();
    }

    /**
     * Sends an implicit broadcast with a custom action, with no package or component set, only
     * when op is 5. Both paths return false and no caller uses the result.
     */
    boolean PlayServiceOff(int op) {
        if (op == 5) {
            Intent intent = new Intent();
            intent.setAction("com.start.service.free");
            getActivity().sendBroadcast(intent);
            return false;
        }
        return false;
    }

    /**
     * Opens the activity for managing the black list.
     */
    public void AddBlackList() {
        Intent intent = new Intent(getActivity(), BlackListActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the activity listing storage folders.
     */
    public void LocalArmazenamento() {
        Intent intent = new Intent(getActivity(), ListaPastaActivity.class);
        startActivity(intent);
    }

    public void ContaDropBox() {
        // Built on the activity's base context; because the intent names its target class, the
        // context only supplies the package.
        Intent intent = new Intent(getActivity().getBaseContext(), DropBoxActivity.class);
        startActivity(intent);
    }

    public void ContaGoogleDrive() {
        Intent intent = new Intent(getActivity().getBaseContext(), GoogleDriveActivity.class);
        startActivity(intent);
    }

    /**
     * Shows this app's version name in a short toast after a prefix string.
     */
    public void Sobre() {
        PackageInfo pInfo = null;
        try {
            // Flag 0 asks for the basic package record, which already holds versionName.
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String versionName = pInfo.versionName;
        Toast.makeText(getActivity(), resources.getString(R.string.toast_versao) + versionName, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the screen and builds the list each time the fragment comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();

        AnalyticsAPI.openScreen("Tab_Ajustes");

        // onResume already runs on the main thread, so runOnUiThread runs the block at once. The
        // empty catch means a failure while building the list leaves the tab shown without rows or
        // listener instead of crashing.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    IniciaComponentes();
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Saves the scroll place so the rebuild in the next onResume can put the list back where it
     * was left.
     */
    @Override
    public void onPause() {
        super.onPause();

        SalvaPosicao();
    }

    /**
     * Stores the list's first visible row index and that row's pixel offset into the static
     * fields. Any exception, such as listView1 still being null, leaves the previous values in
     * place.
     */
    public void SalvaPosicao() {
        try {
            View v = listView1.getChildAt(0);
            // getChildAt(0) is the first visible row, or null for an empty list, which gives top
            // 0. Subtracting the padding matches setSelectionFromTop, which measures from the
            // padded edge: a row top at -12 with 8 px padding stores -20.
            top = (v == null) ? 0 : (v.getTop() - listView1.getPaddingTop());
            position = listView1.getFirstVisiblePosition();
        } catch (Exception ex) {

        }
    }
}
