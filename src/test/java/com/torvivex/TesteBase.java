package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.Activities.MainActivity;

import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.Contato;
import com.torvivex.Objects.DadosChamada;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Base of the tests: each test starts as a new process of the app would, with the permissions and the
 * overlay granted, and can put recordings in the database and on disk as a finished call leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    protected Application app;
    protected MainActivity principal;

    @Before
    public void preparaProcesso() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the app's static fields from one test to the next; a new process starts without them.
        zera("com.torvivex.BancoDados.BD", "database", null);
        zera("com.torvivex.receivers.PhoneStatReceiver", "gravando", false);
        zera("com.torvivex.receivers.PhoneStatReceiver", "option_on", false);
        zera("com.torvivex.receivers.PhoneStatReceiver", "incomingFlag", false);
        zera("com.torvivex.receivers.PhoneStatReceiver", "sinal", 0);
        zera("com.torvivex.receivers.PhoneStatReceiver", "MyListener", null);
        zera("com.torvivex.Services.ServiceRecorder", "isRunning", false);
        zera("com.torvivex.Services.ServiceButton", "ativado", false);
        zera("com.torvivex.Services.ServiceUploadDB", "isRunning", false);
        zera("com.torvivex.Services.ServiceUploadDB", "enviando_rec", false);
        zera("com.torvivex.Services.ServiceGoogleDrive", "isRunning", false);
        zera("com.torvivex.Services.ServiceGoogleDrive", "enviando_rec", false);
        zera("com.torvivex.Services.ServiceGoogleDrive", "clientUpload", null);
        zera("com.torvivex.playsongs.MusicPlayer", "media_length", 0);
        zera("com.torvivex.playsongs.MusicPlayer", "pause", false);
        zera("com.torvivex.analytics.AnalyticsAPI", "mTracker", null);
        zera("com.google.android.gms.auth.api.Auth", "conectada", false);
        zera("com.dropbox.core.android.AuthActivity", "result", null);
        Constantes.salvar_em = null;
        concedePermissoes();
    }

    private static void zera(String classe, String campo, Object valor) throws Exception {
        Field f = Class.forName(classe).getDeclaredField(campo);
        f.setAccessible(true);
        f.set(null, valor);
    }

    /** The user's answer to the app's permission prompt and to the overlay settings screen. */
    protected void concedePermissoes() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS);
        ShadowSettings.setCanDrawOverlays(true);
    }

    protected static void espera() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A finished call as the receiver leaves it: the contact in TbContato, the row in TbGravacoes, and the
     * recorded file at its folder and name. Returns the file.
     */
    protected File gravacao(String nome, String numero, String data, String hora, String horaArquivo, int enviada)
            throws Exception {
        BD bd = BD.getInstance(app);
        Contato c = bd.PesquisaTbContato(nome);
        if (c == null) {
            Contato novo = new Contato(nome);
            novo.setNumero(numero);
            bd.InsertTableTbContato(novo);
            c = bd.PesquisaTbContato(nome);
        }
        String tipo = app.getString(enviada == 1 ? R.string.bd_chamada_enviada : R.string.bd_chamada_recebida);
        String pasta = new File(app.getExternalFilesDir(null), "OfficePhone") + "/" + nome + "/" + tipo + "/" + data + "/";
        bd.InsertTableTbGravacoes(new DadosChamada(c.getId(), nome, tipo, data, hora, pasta, "", "12 kb", "00:05",
                Constantes.formato_grav, horaArquivo, enviada), "TbGravacoes");
        File arquivo = new File(pasta + nome + "_" + horaArquivo + Constantes.formato_grav);
        arquivo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(arquivo)) {
            out.write(new byte[1024]);
        }
        return arquivo;
    }

    /** The user's "yes" on the app's latest support-library dialog. */
    protected static void confirmaDialogo() {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        espera();
    }

    /** The host running the service of this class that the app started, until the service stops itself. */
    protected <S extends Service> void rodaServico(Class<S> classe) throws InterruptedException {
        Intent pedido = shadowOf(app).getNextStartedService();
        assertEquals(classe.getName(), pedido.getComponent().getClassName());
        S servico = Robolectric.buildService(classe, pedido).create().startCommand(0, 1).get();
        for (int i = 0; i < 200 && !shadowOf(servico).isStoppedBySelf(); i++) {
            espera();
            Thread.sleep(50);
        }
        espera();
    }

    /** Opens the app, which shows the Recordings tab first, and returns that tab's list. */
    protected ExpandableListView abreGravacoes() {
        principal = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (ExpandableListView) principal.findViewById(R.id.lv_Exp);
    }

    /** Opens every group of the list and returns the row of the recording made on that date. */
    protected static View linha(ExpandableListView lv, String data) {
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) lv.expandGroup(g);
        espera();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = (TextView) lv.getChildAt(i).findViewById(R.id.txtv_data_record_call_excluir);
            if (t != null && t.getText().toString().endsWith(data)) return lv.getChildAt(i);
        }
        throw new AssertionError("sem gravação de " + data);
    }

    /** Holds a finger on the row until its menu opens, then taps the menu's row at that position. */
    protected static void menu(ExpandableListView lv, View linha, int opcao) {
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, linha.getLeft() + 10, linha.getTop() + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()));
        ListView opcoes = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_menu_options);
        espera();
        opcoes.performItemClick(opcoes.getChildAt(opcao), opcao, opcao);
        espera();
    }
}
