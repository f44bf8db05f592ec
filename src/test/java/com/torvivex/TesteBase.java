package com.torvivex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.Contato;
import com.torvivex.Objects.DadosChamada;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/**
 * Base of the tests: each test starts as a new process of the app would, with the permissions and the
 * overlay granted, and can put recordings in the database and on disk as a finished call leaves them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TesteBase {

    protected Application app;

    @Before
    public void preparaProcesso() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric keeps the app's static fields from one test to the next; a new process starts without them.
        zera("com.torvivex.BancoDados.BD", "database", null);
        zera("com.torvivex.receivers.PhoneStatReceiver", "gravando", false);
        zera("com.torvivex.receivers.PhoneStatReceiver", "option_on", false);
        zera("com.torvivex.receivers.PhoneStatReceiver", "incomingFlag", false);
        zera("com.torvivex.receivers.PhoneStatReceiver", "sinal", 0);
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
}
