package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.Activities.GoogleDriveActivity;
import com.torvivex.BancoDados.BD;
import com.torvivex.Services.ServiceGoogleDrive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class GoogleDriveTest extends TesteBase {

    /** Sign in, send what is not yet sent, resend all, sign out. */
    @Test
    public void entraEnviaReenviaSai() throws Exception {
        gravacao("Ana", "111", "05-03-2024", "14:05:09", "14_05_09", 1);
        ActivityController<GoogleDriveActivity> tela = entra();
        ListView lista = tela.get().findViewById(R.id.lv_gdrive_funcs);
        assertTrue(app.getSharedPreferences("Prefs_drive", 0).getBoolean("Connected_in_drive", false));
        assertEquals(app.getString(R.string.dropbox_title_item_on), titulo(lista));

        envia(lista);
        File enviado = new File(app.getFilesDir(), "drive/OfficePhone Pro/Recordings/Ana_"
                + app.getString(R.string.adapter_hora) + " 14_05_09 " + app.getString(R.string.adapter_data) + " 05-03-2024");
        assertEquals(1024, enviado.length());
        assertEquals(1, BD.getInstance(app).RetornaChamadaBD("TbGravacoes", "1").getGdrive());

        assertTrue(enviado.delete());
        lista.performItemClick(null, 2, 2);
        confirmaDialogo();
        rodaServico(ServiceGoogleDrive.class);
        assertTrue(enviado.exists());

        lista.performItemClick(null, 3, 3);
        confirmaDialogo();
        tela.pause().stop().start().resume();
        espera();
        assertFalse(app.getSharedPreferences("Prefs_drive", 0).getBoolean("Connected_in_drive", true));
        assertEquals(app.getString(R.string.dropbox_entrar), titulo(lista));
    }

    /** A cancelled sign-in leaves Drive unlinked, and the link item opens the sign-in again. */
    @Test
    public void entradaCanceladaNaoLiga() {
        ActivityController<GoogleDriveActivity> tela = Robolectric.buildActivity(GoogleDriveActivity.class).setup();
        ListView lista = tela.get().findViewById(R.id.lv_gdrive_funcs);

        lista.performItemClick(null, 0, 0);
        Intent entrada = shadowOf(tela.get()).getNextStartedActivityForResult().intent;
        tela.pause().stop().start();
        shadowOf(tela.get()).receiveResult(entrada, Activity.RESULT_CANCELED, null);
        tela.resume();
        espera();
        assertFalse(app.getSharedPreferences("Prefs_drive", 0).getBoolean("Connected_in_drive", false));
        assertEquals(app.getString(R.string.dropbox_entrar), titulo(lista));

        lista.performItemClick(null, 0, 0);
        assertNotNull(shadowOf(tela.get()).getNextStartedActivityForResult());
    }

    /** Drive fails to store the file (its folder was removed on Drive): the recording stays unsent. */
    @Test
    public void envioQueFalhaFicaPorEnviar() throws Exception {
        assertEquals(0, enviaDepoisDeApagar("drive/OfficePhone Pro/Recordings"));
    }

    /** The app's folder was trashed on Drive: both folders are made again and the next recording goes in. */
    @Test
    public void pastaNaLixeiraEhRefeita() throws Exception {
        assertEquals(1, enviaDepoisDeApagar("drive/OfficePhone Pro"));
    }

    /** Making the recordings folder failed on the first send: the next send makes it and uploads. */
    @Test
    public void pastaGravacoesQueFalhouEhFeitaDepois() throws Exception {
        File bloqueio = new File(app.getFilesDir(), "drive/OfficePhone Pro/Recordings");
        bloqueio.getParentFile().mkdirs();
        assertTrue(bloqueio.createNewFile()); // a file where the folder goes, so making it fails
        gravacao("Ana", "111", "05-03-2024", "14:05:09", "14_05_09", 1);
        ListView lista = entra().get().findViewById(R.id.lv_gdrive_funcs);
        envia(lista);
        assertEquals(0, BD.getInstance(app).RetornaChamadaBD("TbGravacoes", "1").getGdrive());
        assertTrue(bloqueio.delete());
        envia(lista);
        assertEquals(1, BD.getInstance(app).RetornaChamadaBD("TbGravacoes", "1").getGdrive());
    }

    /** Sends Ana's recording, removes the Drive folder at this path, then sends Bia's; returns Bia's gdrive flag. */
    private int enviaDepoisDeApagar(String pasta) throws Exception {
        gravacao("Ana", "111", "05-03-2024", "14:05:09", "14_05_09", 1);
        ListView lista = entra().get().findViewById(R.id.lv_gdrive_funcs);
        envia(lista);
        apaga(new File(app.getFilesDir(), pasta));
        gravacao("Bia", "222", "06-03-2024", "09:10:11", "09_10_11", 1);
        envia(lista);
        return BD.getInstance(app).RetornaChamadaBD("TbGravacoes", "2").getGdrive();
    }

    /** Opens the Drive screen and signs in through its link item. */
    private ActivityController<GoogleDriveActivity> entra() {
        ActivityController<GoogleDriveActivity> tela = Robolectric.buildActivity(GoogleDriveActivity.class).setup();
        ((ListView) tela.get().findViewById(R.id.lv_gdrive_funcs)).performItemClick(null, 0, 0);
        Intent entrada = shadowOf(tela.get()).peekNextStartedActivityForResult().intent;
        shadowOf(tela.get()).receiveResult(entrada, Activity.RESULT_OK, new Intent());
        tela.pause().stop().start().resume();
        espera();
        return tela;
    }

    private void envia(ListView lista) throws InterruptedException {
        lista.performItemClick(null, 1, 1);
        rodaServico(ServiceGoogleDrive.class);
    }

    private static void apaga(File f) {
        File[] dentro = f.listFiles();
        if (dentro != null) for (File d : dentro) apaga(d);
        assertTrue(f.delete());
    }

    private static String titulo(ListView lista) {
        return ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.txtv_dropbox_titulo))
                .getText().toString();
    }
}
