/*
 * Robolectric tests of the floating button shown in recording mode 4. An outgoing-call broadcast
 * queues a ServiceButton start, and the test builds that service by hand from the captured intent.
 * gravaPeloBotao taps the icon to start recording, taps it again to stop and then closes the
 * popup, checking the started and stopped services and the row written to TbGravacoes.
 * arrastaIcone sends a down, move and up gesture and checks that the icon moved without the
 * service stopping itself. Both tests see the screen through janela, which lists the views added
 * to the window manager.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.DadosChamada;
import com.torvivex.Services.ServiceButton;
import com.torvivex.Services.ServiceRecorder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

public class BotaoFlutuanteTest extends TesteBase {

    /** In mode 4 an outgoing call shows the floating icon; through its popup the user starts and stops a recording, then closes it. */
    @Test
    public void gravaPeloBotao() {
        app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putInt("Config_Gravacoes", 4).commit();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setMode(AudioManager.MODE_IN_CALL);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
        espera();
        // Robolectric does not run started services on its own, so the intent is taken from the
        // queue and the service is created and started with it here, with flags 0 and start id 1.
        Intent botao = shadowOf(app).getNextStartedService();
        assertEquals(ServiceButton.class.getName(), botao.getComponent().getClassName());
        Robolectric.buildService(ServiceButton.class, botao).create().startCommand(0, 1);

        View popup = abrePopup();
        popup.findViewById(R.id.bt_start_record).performClick();
        espera();
        assertEquals(ServiceRecorder.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The row must already exist right after the start click, before any stop. For this
        // outgoing call it holds the dialled number as its name and chamada_enviada 1.
        List<DadosChamada> linhas = BD.getInstance(app).ReturnAll("_id", "TbGravacoes", false);
        assertEquals(1, linhas.size());
        assertEquals("5551234", linhas.get(0).getNome());
        assertEquals(1, linhas.get(0).getChamada_enviada());

        // The popup is opened again, which in turn asserts that the start click brought back the
        // lone icon.
        popup = abrePopup();
        assertTrue(popup.findViewById(R.id.bt_end_record).isEnabled());
        popup.findViewById(R.id.bt_end_record).performClick();
        assertEquals(ServiceRecorder.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());

        abrePopup().findViewById(R.id.bt_close_popup).performClick();
        assertTrue(janela().get(0) instanceof ImageView);
        // null means that closing the popup queued no service start after the recorder start
        // consumed above.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Outside a call, a drag of the floating icon moves it, and its release is no tap that would open the popup and stop the service. */
    @Test
    public void arrastaIcone() {
        app.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putInt("Config_Gravacoes", 4).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
        espera();
        ServiceButton botao = Robolectric.buildService(ServiceButton.class, shadowOf(app).getNextStartedService()).create().get();
        View icone = janela().get(0);
        for (int acao : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down is at x 0, while move and up are both at x 200, so the drag spans 200 pixels,
            // which is the x later expected in the icon's window layout.
            MotionEvent toque = MotionEvent.obtain(0, 0, acao, acao == MotionEvent.ACTION_DOWN ? 0 : 200, 0, 0);
            toque.setLocation(0, 0);
            icone.dispatchTouchEvent(toque);
        }
        espera();
        assertEquals(200, ((WindowManager.LayoutParams) icone.getLayoutParams()).x);
        assertTrue(janela().get(0) instanceof ImageView);
        assertFalse(shadowOf(botao).isStoppedBySelf());
    }

    /** Taps the floating icon, which must be the only view on screen, and returns the popup that replaces it. */
    private View abrePopup() {
        assertEquals(1, janela().size());
        assertTrue(janela().get(0) instanceof ImageView);
        // After the tap the window must still hold exactly one view, so the popup replaces the
        // icon rather than being added beside it.
        janela().get(0).performClick();
        assertEquals(1, janela().size());
        return janela().get(0);
    }

    private List<View> janela() {
        // Extracts the shadow of the window manager service, whose getViews lists the views
        // currently added through it.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }
}
