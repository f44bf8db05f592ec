/*
 * Robolectric tests of the main screen's start-up: the tab strip and pager, the permission and
 * overlay prompts, and the rate prompt counted over launches. Each test builds MainActivity
 * through abre and reads the showing dialog through dialogo. TesteBase's setup grants the app's
 * permissions and the overlay before each test, so a test takes away only what it examines. Values
 * in the "Preferences" file, the overlay refusal and the launch count, carry over from one abre
 * call to the next within a test.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvivex.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

public class MainActivityTest extends TesteBase {

    /**
     * Builds the activity through create, start and resume, then idles the main looper so that
     * dialogs and page changes posted during start-up have already happened when the test asserts.
     */
    private MainActivity abre() {
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        espera();
        return tela;
    }

    /**
     * Returns the latest AlertDialog only while it is showing, so an earlier dialog that was
     * dismissed reads as null.
     */
    private static AlertDialog dialogo() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Job 1: three tabs, opening on Recordings; a tab click switches the page; no prompt when all is granted. */
    @Test
    public void abreNasGravacoesEAFaixaTrocaAPagina() {
        MainActivity tela = abre();
        // The first child of the tabs view holds the tab labels, so child i of faixa is tab i: 0
        // Settings, 1 Recordings, 2 Favourites.
        ViewGroup faixa = (ViewGroup) ((ViewGroup) tela.findViewById(R.id.tabs)).getChildAt(0);
        ViewPager pager = tela.findViewById(R.id.pager);

        assertEquals(3, faixa.getChildCount());
        assertEquals("Settings", ((TextView) faixa.getChildAt(0)).getText().toString());
        assertEquals("Recordings", ((TextView) faixa.getChildAt(1)).getText().toString());
        assertEquals("Favourites", ((TextView) faixa.getChildAt(2)).getText().toString());
        // Page 1 is Recordings, the middle tab, so the pager must open there rather than on page
        // 0.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(faixa.getChildAt(1).isSelected());

        faixa.getChildAt(0).performClick();
        // The page change posted by the click runs only once the looper idles.
        espera();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(faixa.getChildAt(0).isSelected());
        assertNull(dialogo());
    }

    /** A missing permission: the modal prompt asks for just it, and once granted the restart prompt follows. */
    @Test
    public void faltaPermissaoPedeSoElaEDepoisReinicio() {
        // Only RECORD_AUDIO is withdrawn from the grants made in setup, so the request must list
        // exactly that one permission.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity tela = abre();
        AlertDialog prompt = dialogo();
        assertEquals(app.getString(R.string.mensagem_inicio), shadowOf(prompt).getMessage().toString());
        // Not cancelable: back or a touch outside cannot dismiss it.
        assertFalse(shadowOf(prompt).isCancelable());

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera();
        ShadowActivity.PermissionsRequest pedido = shadowOf(tela).getLastRequestedPermission();
        // The request carries code 2, and the results fed to onRequestPermissionsResult below use
        // the same code.
        assertEquals(2, pedido.requestCode);
        assertEquals(1, pedido.requestedPermissions.length);
        assertEquals(Manifest.permission.RECORD_AUDIO, pedido.requestedPermissions[0]);
        // Robolectric records requestPermissions as a started activity with the
        // request-permissions action; the second read shows that nothing else was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(tela).getNextStartedActivity().getAction());
        assertNull(shadowOf(tela).getNextStartedActivity());

        // -1 is PERMISSION_DENIED; nothing changes, and the latest dialog is still the first
        // prompt rather than a new one.
        tela.onRequestPermissionsResult(2, pedido.requestedPermissions, new int[]{-1});
        assertSame(prompt, ShadowAlertDialog.getLatestAlertDialog());
        // 0 is PERMISSION_GRANTED; with nothing else missing, the restart prompt follows, and it
        // is not cancelable either.
        tela.onRequestPermissionsResult(2, pedido.requestedPermissions, new int[]{0});
        AlertDialog reinicio = dialogo();
        assertEquals(app.getString(R.string.mensagem_restart), shadowOf(reinicio).getMessage().toString());
        assertFalse(shadowOf(reinicio).isCancelable());
    }

    /** Overlay missing: OK opens its settings; coming back without it makes later prompts cancelable. */
    @Test
    public void faltaSobreposicaoAbreAjusteEDepoisPromptCancelavel() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity tela = abre();
        // All permissions are held, so OK requests none and instead opens the overlay settings for
        // this package, expecting a result.
        dialogo().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera();
        assertNull(shadowOf(tela).getLastRequestedPermission());
        Intent ajuste = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ajuste.getAction());
        assertEquals("package:com.torvivex", ajuste.getDataString());

        // Coming back from settings with the overlay still off must leave 1 under
        // Config_p_rejeitada in the Preferences file.
        shadowOf(tela).receiveResult(ajuste, Activity.RESULT_CANCELED, null);
        assertEquals(1, app.getSharedPreferences("Preferences", 0).getInt("Config_p_rejeitada", 0));
        // A new launch reads that value: the prompt still appears, but now it can be dismissed.
        abre();
        assertTrue(shadowOf(dialogo()).isCancelable());
    }

    /** The rate prompt comes at the fifth launch; an answer stops both the count and the prompt. */
    @Test
    public void avaliacaoSegueOsLancamentos() {
        // Launches one to four raise Rate_app to 4 and show no prompt.
        for (int i = 1; i <= 4; i++) {
            abre();
            assertNull(dialogo());
        }
        assertEquals(4, app.getSharedPreferences("Preferences", 0).getInt("Rate_app", 0));

        MainActivity tela = abre();
        AlertDialog pergunta = dialogo();
        assertEquals(app.getString(R.string.ajustes_desc_avaliar_app), shadowOf(pergunta).getMessage().toString());
        // The positive answer opens the store page through a market: link that holds the package
        // id.
        pergunta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera();
        Intent loja = shadowOf(tela).getNextStartedActivity();
        assertEquals("market://details?id=com.torvivex", loja.getDataString());

        // Clears the recorded dialogs, so the rate prompt, which may still be showing, cannot be
        // what dialogo returns next.
        ShadowAlertDialog.reset();
        abre();
        assertNull(dialogo());
        // -1 marks an answered prompt: the sixth launch neither counts nor asks.
        assertEquals(-1, app.getSharedPreferences("Preferences", 0).getInt("Rate_app", 0));
    }
}
