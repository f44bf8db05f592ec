/*
 * Robolectric tests of the Dropbox screen against ServidorDropbox, a local server whose storage
 * folder comes from a system property set before iniciar. liga links the account: it follows the
 * SDK's AuthActivity and feeds back the response that LoginDropbox builds from the page it opened.
 * The list items then send unsent recordings, resend all of them or unlink, and each upload runs
 * through ServiceUploadDB. Results are checked in the server folder, in the recording's dropbox
 * column and in the first item's title.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.dropbox.core.android.AuthActivity;
import com.dropbox.local.LoginDropbox;
import com.dropbox.local.ServidorDropbox;
import com.torvivex.Activities.DropBoxActivity;
import com.torvivex.BancoDados.BD;
import com.torvivex.Services.ServiceUploadDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class DropboxTest extends TesteBase {

    /** Link, send what is not yet sent, resend all, unlink. */
    @Test
    public void ligaEnviaReenviaDesliga() throws Exception {
        File nuvem = new File(app.getCacheDir(), "dropbox");
        System.setProperty(ServidorDropbox.PROP_PASTA, nuvem.getPath());
        ServidorDropbox.iniciar();
        gravacao("Ana", "111", "05-03-2024", "14:05:09", "14_05_09", 1);
        ActivityController<DropBoxActivity> tela = liga();
        ListView lista = tela.get().findViewById(R.id.lv_dropbox_funcs);
        // A stored value under this key is what marks the account as linked. Unlinking later
        // removes the key entirely rather than clearing it.
        assertNotNull(app.getSharedPreferences("dropbox_prefs", 0).getString("YOUR_DROPBOX_APP_KEY", null));
        assertEquals(app.getString(R.string.dropbox_title_item_on), titulo(lista));

        lista.performItemClick(null, 1, 1);
        rodaServico(ServiceUploadDB.class);
        // The remote path is Recordings, then the contact name, the date, and the name joined to
        // the time part, with .wav appended. All of these come from the values passed to gravacao.
        File enviado = new File(nuvem, "Recordings/Ana/05-03-2024/Ana_14_05_09.wav");
        assertEquals(1024, enviado.length());
        // The dropbox column reads as the string 1 after a successful upload, and it stays 0 when
        // the file is missing, as the second test checks.
        assertEquals("1", BD.getInstance(app).RetornaChamadaBD("TbGravacoes", "1").getDropbox());

        // Deleting the remote copy shows that resend item 2 uploads again even though the row is
        // already marked sent.
        assertTrue(enviado.delete());
        lista.performItemClick(null, 2, 2);
        confirmaDialogo();
        rodaServico(ServiceUploadDB.class);
        assertTrue(enviado.exists());

        lista.performItemClick(null, 3, 3);
        confirmaDialogo();
        // The title is read only after pause and resume, the point where the screen is expected to
        // rebuild its list after unlinking.
        tela.pause().resume();
        assertFalse(app.getSharedPreferences("dropbox_prefs", 0).contains("YOUR_DROPBOX_APP_KEY"));
        assertEquals(app.getString(R.string.dropbox_entrar), titulo(lista));
    }

    /** A recording whose file is gone fails to upload and stays unsent. */
    @Test
    public void arquivoSumidoFicaPorEnviar() throws Exception {
        System.setProperty(ServidorDropbox.PROP_PASTA, new File(app.getCacheDir(), "dropbox").getPath());
        ServidorDropbox.iniciar();
        assertTrue(gravacao("Ana", "111", "05-03-2024", "14:05:09", "14_05_09", 1).delete());
        ListView lista = liga().get().findViewById(R.id.lv_dropbox_funcs);
        lista.performItemClick(null, 1, 1);
        rodaServico(ServiceUploadDB.class);
        assertEquals("0", BD.getInstance(app).RetornaChamadaBD("TbGravacoes", "1").getDropbox());
    }

    /** Opens the Dropbox screen and links it through the SDK's sign-in page. */
    private ActivityController<DropBoxActivity> liga() {
        ActivityController<DropBoxActivity> tela = Robolectric.buildActivity(DropBoxActivity.class).setup();
        ((ListView) tela.get().findViewById(R.id.lv_dropbox_funcs)).performItemClick(null, 0, 0);
        ActivityController<AuthActivity> auth =
                Robolectric.buildActivity(AuthActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        espera();
        // The page that the sign-in screen opened is turned into a response by LoginDropbox and
        // delivered back to AuthActivity as a new intent. The Dropbox screen is then resumed to
        // pick up the link.
        auth.newIntent(LoginDropbox.resposta(shadowOf(auth.get()).getNextStartedActivity()));
        tela.pause().resume();
        return tela;
    }

    private static String titulo(ListView lista) {
        // Renders row 0 afresh from the adapter instead of reading the child on screen, so the
        // title reflects the adapter's current data.
        return ((TextView) lista.getAdapter().getView(0, null, lista).findViewById(R.id.txtv_dropbox_titulo))
                .getText().toString();
    }
}
