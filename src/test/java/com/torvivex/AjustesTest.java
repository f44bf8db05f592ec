/*
 * Robolectric tests of the settings tab. Before each test, MainActivity is set up and its first
 * tab is tapped. A test clicks a row of list_ajustes by its position, picks a radio button in the
 * dialog that opens, and then checks the stored preference, the row's description, toasts,
 * broadcasts or the started intents. The rows used are: 0 recording mode, 1 manual control, 4
 * language, 5 storage folder, 8 sample rate, 9 audio source, 10 rate, 11 share, 12 about and 13
 * privacy.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torvivex.Activities.ListaPastaActivity;
import com.torvivex.Activities.MainActivity;
import com.torvivex.BancoDados.BD;
import com.torvivex.receivers.PhoneStatReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class AjustesTest extends TesteBase {

    /**
     * The controller is kept so a test can pause and resume the same MainActivity and make it
     * re-read the settings.
     */
    private ActivityController<MainActivity> controle;
    private MainActivity tela;
    private ListView lista;
    private SharedPreferences prefs;

    @Before
    public void abreAjustes() {
        // This is the same "Preferences" file the app code reads and writes. Mode 0 is
        // MODE_PRIVATE.
        prefs = app.getSharedPreferences("Preferences", 0);
        controle = Robolectric.buildActivity(MainActivity.class).setup();
        tela = controle.get();
        espera();
        ((ViewGroup) ((ViewGroup) tela.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
        espera();
        lista = tela.findViewById(R.id.list_ajustes);
    }

    private AlertDialog clica(int linha) {
        // No row view is needed, and the position also serves as the id. For rows that open an
        // activity or a toast, callers ignore the returned dialog.
        lista.performItemClick(null, linha, linha);
        espera();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * The assertion requires that picking a radio button closes the dialog at once, with no
     * confirm button.
     */
    private static void escolhe(AlertDialog dialogo, int radio) {
        dialogo.findViewById(radio).performClick();
        espera();
        assertFalse(dialogo.isShowing());
    }

    private static boolean marcado(AlertDialog dialogo, int radio) {
        return ((RadioButton) dialogo.findViewById(radio)).isChecked();
    }

    private String texto(int linha, int id) {
        // The row is built fresh from the adapter, so the text reflects the adapter's current data
        // even if the ListView has not redrawn.
        View v = lista.getAdapter().getView(linha, null, lista);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String descricao(int linha) {
        return texto(linha, R.id.textViewDescAjt);
    }

    /** Job 13: the audio source choice is stored and shown in its row. */
    @Test
    public void fonteDeAudioEscolhidaFicaGravadaENaLinha() {
        // With nothing stored, the audio source row shows "Voice call", and the dialog opens with
        // that button checked.
        assertEquals("Voice call", descricao(9));
        AlertDialog dialogo = clica(9);
        assertTrue(marcado(dialogo, R.id.rdbt_voice_call));
        escolhe(dialogo, R.id.rdbt_mic);
        // The microphone choice is stored as 2 under Config_Tipo_grav.
        assertEquals(2, prefs.getInt("Config_Tipo_grav", 0));
        assertEquals("Microphone", descricao(9));
        assertEquals("Microphone", ShadowToast.getTextOfLatestToast());
    }

    /** Recording mode: stored and shown; the dialog opens on it; only leaving "off" wakes the service. */
    @Test
    public void modoDeGravacaoEAvisoAoSairDeDesligado() {
        escolhe(clica(0), R.id.rdbt_desativar_aplicativo);
        // "Off" is stored as 5. Turning recording off sends no broadcast.
        assertEquals(5, prefs.getInt("Config_Gravacoes", 0));
        assertEquals("Recording turned off", descricao(0));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        AlertDialog dialogo = clica(0);
        assertTrue(marcado(dialogo, R.id.rdbt_desativar_aplicativo));
        escolhe(dialogo, R.id.rdbt_ativar_todos_ext_black);
        assertEquals(2, prefs.getInt("Config_Gravacoes", 0));
        assertEquals("Record all calls except ignored contacts", descricao(0));
        // Index 0 is this broadcast, because switching off above sent none.
        assertEquals("com.start.service.free", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    /** Manual control: off at first, and the stored choice is what the dialog shows next time. */
    @Test
    public void controleManualFicaGravado() {
        AlertDialog dialogo = clica(1);
        // With nothing stored, manual control opens on "disable". After "enable" (stored as 1),
        // the next dialog opens on that choice.
        assertTrue(marcado(dialogo, R.id.rdbt_desabilitar));
        escolhe(dialogo, R.id.rdbt_habilitar);
        assertEquals(1, prefs.getInt("Config_Opcao_Manual", 0));
        assertTrue(marcado(clica(1), R.id.rdbt_habilitar));
    }

    /** Language: the rows turn Portuguese at once, and the next launch has Portuguese tabs. */
    @Test
    public void idiomaMudaOsTextosDaTela() {
        assertEquals("System default", descricao(4));
        escolhe(clica(4), R.id.rdbt_ativar_portugues);
        // Portuguese is stored as 2. The title check at row 4 shows that the whole list is rebuilt
        // in the new language, not just the description.
        assertEquals(2, prefs.getInt("Config_Idioma", 0));
        assertEquals("Português", descricao(4));
        assertEquals("Idioma", texto(4, R.id.textViewTituloAjt));

        // A fresh MainActivity reads the stored language as it starts, so its tab titles are
        // already in Portuguese.
        MainActivity nova = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup faixa = (ViewGroup) ((ViewGroup) nova.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Ajustes", ((TextView) faixa.getChildAt(0)).getText().toString());
    }

    /** Sample rate: 8 kHz until chosen, then the stored choice. */
    @Test
    public void frequenciaFicaGravadaENaLinha() {
        assertEquals("8 kHz", descricao(8));
        AlertDialog dialogo = clica(8);
        assertTrue(marcado(dialogo, R.id.rdbt_8khz));
        escolhe(dialogo, R.id.rdbt_16khz);
        // 16 kHz is stored as 5 under config_freq_grav, and the row then reads "16 kHz".
        assertEquals(5, prefs.getInt("config_freq_grav", 0));
        assertEquals("16 kHz", descricao(8));
    }

    /** Job 14: the folder chosen in the storage screen is stored, shown, and takes the next recording. */
    @Test
    public void pastaEscolhidaRecebeAProximaGravacao() {
        // No folder is stored yet, so the storage screen opens at the external storage, where
        // "Chamadas" is then listed.
        File pasta = new File(Environment.getExternalStorageDirectory(), "Chamadas");
        pasta.mkdirs();
        clica(5);
        Intent abrir = shadowOf(tela).getNextStartedActivity();
        assertEquals(ListaPastaActivity.class.getName(), abrir.getComponent().getClassName());

        ListaPastaActivity escolha = Robolectric.buildActivity(ListaPastaActivity.class, abrir).setup().get();
        ListView pastas = escolha.findViewById(R.id.lv_pastas);
        // The row is found by its name, because its position depends on the sorted listing and on
        // the ".." row.
        for (int i = 0; i < pastas.getCount(); i++) {
            if ("Chamadas".equals(pastas.getItemAtPosition(i))) {
                pastas.performItemClick(null, i, i);
            }
        }
        escolha.findViewById(R.id.btn_escolher_pasta).performClick();
        assertTrue(escolha.isFinishing());
        // The stored path is the bare folder. The row below appends "/OfficePhone" itself.
        assertEquals(pasta.getAbsolutePath(), prefs.getString("Config_Salvar_em", ""));
        // Pausing and resuming makes the settings row re-read the stored folder.
        controle.pause().resume();
        espera();
        assertEquals(pasta + "/OfficePhone", descricao(5));

        // A new outgoing call starts a recording. Its file path, both in the last TbGravacoes row
        // and in PhoneStatReceiver.local_arquivo, must lie under the chosen folder's OfficePhone
        // directory.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
        espera();
        BD bd = BD.getInstance(app);
        String caminho = bd.RetornaChamadaBD("TbGravacoes", "" + bd.UltimoElementoTbGravacoes()).getCaminho_arquivo();
        assertTrue(caminho, caminho.startsWith(pasta + "/OfficePhone/"));
        assertEquals(caminho, PhoneStatReceiver.local_arquivo);
    }

    /** Without a chosen folder the row and the recordings use DCIM/OfficePhone. */
    @Test
    public void semPastaEscolhidaGravaEmDcim() {
        // With no folder stored, both the row and the next recording use DCIM plus "/OfficePhone".
        String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/OfficePhone";
        assertEquals(dcim, descricao(5));
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
        espera();
        assertTrue(PhoneStatReceiver.local_arquivo.startsWith(dcim + "/"));
    }

    /** The storage screen opens on the stored folder (else on the external storage) and ".." goes up. */
    @Test
    public void telaDePastasAbreNaGuardadaESobe() {
        // "A/B" does not exist yet, so the first screen falls back to the external storage. After
        // mkdirs, a new screen opens on the stored folder.
        File pasta = new File(Environment.getExternalStorageDirectory(), "A/B");
        prefs.edit().putString("Config_Salvar_em", pasta.getPath()).commit();
        ListaPastaActivity escolha = Robolectric.buildActivity(ListaPastaActivity.class).setup().get();
        TextView atual = escolha.findViewById(R.id.txtv_pasta_atual);
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), atual.getText().toString());

        pasta.mkdirs();
        escolha = Robolectric.buildActivity(ListaPastaActivity.class).setup().get();
        atual = escolha.findViewById(R.id.txtv_pasta_atual);
        assertEquals(pasta.getAbsolutePath(), atual.getText().toString());
        ListView pastas = escolha.findViewById(R.id.lv_pastas);
        // The folder has a parent, so ".." is row 0, and clicking it moves to the parent.
        assertEquals("..", pastas.getItemAtPosition(0));
        pastas.performItemClick(null, 0, 0);
        assertEquals(pasta.getParent(), atual.getText().toString());
    }

    /** Job 18: rate, share, about and privacy rows. */
    @Test
    public void avaliarCompartilharSobreEPrivacidade() {
        // Without checkActivities, Robolectric records any started intent, so rate opens the
        // market: address directly.
        clica(10);
        Intent avaliar = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, avaliar.getAction());
        assertEquals("market://details?id=com.torvivex", avaliar.getDataString());

        // Share wraps an ACTION_SEND, which carries the web store address as text, in a chooser
        // titled "Choose an app".
        clica(11);
        Intent escolha = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
        assertEquals("Choose an app", escolha.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.torvivex", envio.getStringExtra(Intent.EXTRA_TEXT));

        // About shows a toast with the app version. Privacy starts a view intent.
        clica(12);
        assertEquals("Version: 2.2.1", ShadowToast.getTextOfLatestToast());

        clica(13);
        Intent privacidade = shadowOf(tela).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacidade.getAction());
        assertEquals("https://privacy.example/policy%20privacity.txt", privacidade.getDataString());
    }

    /** Rating with no store app opens the web page; with no app at all, nothing. */
    @Test
    public void avaliarSemLojaAbreAPaginaWeb() {
        // With checkActivities on, an intent that no activity resolves throws
        // ActivityNotFoundException. With neither handler registered, rating starts nothing.
        shadowOf(app).checkActivities(true);
        clica(10);
        assertNull(shadowOf(tela).getNextStartedActivity());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.torvivex"));
        ResolveInfo navegador = new ResolveInfo();
        navegador.activityInfo = new ActivityInfo();
        navegador.activityInfo.packageName = "navegador";
        navegador.activityInfo.name = "navegador.Web";
        // Only the web address gets a handler, so the market: intent fails and AvaliarApp falls
        // back to the web page.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, navegador);
        clica(10);
        assertEquals(web.getDataString(), shadowOf(tela).getNextStartedActivity().getDataString());
    }
}
