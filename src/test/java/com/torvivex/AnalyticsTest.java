/*
 * Robolectric tests that work MainActivity and check analytics hits by searching the log messages
 * captured under the GoogleAnalytics tag. abre builds the activity, runs it to resumed and calls
 * espera. enviou scans the captured entries for a substring. clicaAjuste opens the first tab and
 * clicks a row of the settings list, so tab switching and row clicks are checked by their logged
 * events.
 */
package com.torvivex;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torvivex.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

public class AnalyticsTest extends TesteBase {

    private MainActivity abre() {
        MainActivity tela = Robolectric.buildActivity(MainActivity.class).setup().get();
        espera();
        return tela;
    }

    /**
     * Returns true as soon as any message logged under the tag contains hit as a substring, and
     * false when none does, including when nothing was logged under that tag.
     */
    private static boolean enviou(String hit) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            if (item.msg.contains(hit)) {
                return true;
            }
        }
        return false;
    }

    private static void clicaAjuste(MainActivity tela, int linha) {
        ((ViewGroup) ((ViewGroup) tela.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(0).performClick();
        espera();
        ListView lista = tela.findViewById(R.id.list_ajustes);
        // The view argument is null, so the list's click listener gets only the position and the
        // id.
        lista.performItemClick(null, linha, linha);
        espera();
    }

    /** Job 19: the three tabs send screen hits, and a settings row sends its action. */
    @Test
    public void telasEAcoesEnviamHits() {
        MainActivity tela = abre();
        assertTrue(enviou("screen=Open screen:Tab_Gravações {type=screenview}"));
        assertTrue(enviou("screen=Open screen:Tab_Ajustes {type=screenview}"));
        assertTrue(enviou("screen=Open screen:Tab_Favoritos {type=screenview}"));

        clicaAjuste(tela, 4);
        assertTrue(enviou("{type=event, category=Tab_Ajustes, label=PRO, action=MostrarIdioma}"));
    }

    /** Playing a recording sends its file with the action. */
    @Test
    public void tocarGravacaoEnviaHit() throws Exception {
        File arquivo = gravacao("Ana", "5550001", "01-Jan-2024", "10:00", "100000", 1);
        MainActivity tela = abre();
        ExpandableListView lv = tela.findViewById(R.id.lv_Exp);
        lv.expandGroup(0);
        // The child view is built straight from the adapter. With group 0 expanded, flat position
        // 1 is that group's first child, which is the position clicked below.
        View filho = lv.getExpandableListAdapter().getChildView(0, 0, true, null, lv);
        lv.performItemClick(filho, 1, 0);
        espera();
        assertTrue(enviou("category=Tab_Gravações, label=" + arquivo.getPath() + ", action=PlayAudio}"));
    }

    /** Opening manual control reports the stored state. */
    @Test
    public void controleManualInformaEstadoGuardado() {
        // commit writes the value synchronously, so the stored state is in place before the
        // activity is built and reads it.
        app.getSharedPreferences("Preferences", 0).edit().putInt("Config_Opcao_Manual", 1).commit();
        clicaAjuste(abre(), 1);
        assertTrue(enviou("{type=event, category=ControleManual, label=Habilitado, action=click}"));
    }
}
