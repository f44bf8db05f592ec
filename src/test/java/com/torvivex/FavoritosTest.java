/*
 * Robolectric tests of the Favourites tab in MainActivity, reached by moving the ViewPager to page
 * 2. Before the activity is built, recordings are made with gravacao and favourites are set up
 * through BD by copying a TbGravacoes row into TbGravacoesFav. filho expands the first group and
 * returns its first child. menu long-clicks that child and picks a row in the options dialog.
 * responde and confirma fill in and accept the latest alert dialog.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torvivex.Activities.MainActivity;
import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.DadosChamada;
import com.torvivex.playsongs.MusicPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

public class FavoritosTest extends TesteBase {

    /**
     * Each test sets these before calling the helpers, and the helpers read them instead of taking
     * parameters.
     */
    private MainActivity activity;
    private ExpandableListView lista;

    /** The Favourites tab lists, plays, renames, calls, messages, describes and removes a favourite. */
    @Test
    public void favoritoPeloMenuDaAba() throws Exception {
        gravacao("Ana", "5551234", "01/02/2024", "10:00", "10-00-00", 1);
        File arquivo = gravacao("Bruno", "5559876", "01/02/2024", "11:00", "11-00-00", 0);
        BD bd = BD.getInstance(app);
        // Copies the second recording into the favourites table as its first row, id 1, which is
        // the id read back after the edits.
        bd.InsertTableTbGravacoes(bd.RetornaChamadaBD("TbGravacoes", "2"), "TbGravacoesFav");
        // The source row's favorito flag is set separately from the copy. After removal, every
        // recording row must have the flag back at 0.
        bd.UpdateTable("2", "TbGravacoes", "favorito", "1");
        assertTrue(bd.VerificaExistenciaFavorito("1"));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        espera();
        lista = activity.findViewById(R.id.lv_ExpFav);
        // Only the second recording is a favourite, so its name is the first and only group.
        assertEquals("Bruno", lista.getExpandableListAdapter().getGroup(0));

        // Flat position 1 is the first child of group 0, the child that filho has just expanded
        // and returned.
        lista.performItemClick(filho(), 1, lista.getItemIdAtPosition(1));
        assertEquals(MusicPlayer.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences prefs = app.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // The file path and the display name reach the player through shared preferences, under
        // OUT_SOUND and NAME_SOUND.
        assertEquals(arquivo.getPath(), prefs.getString("OUT_SOUND", null));
        assertEquals("Bruno", prefs.getString("NAME_SOUND", null));

        menu(2);
        assertEquals("tel:5559876", shadowOf(activity).getNextStartedActivity().getDataString());
        menu(3);
        assertEquals("5559876", shadowOf(activity).getNextStartedActivity().getStringExtra("address"));

        // Rename and description are checked afterwards in both the recordings row and the
        // favourite row, so each edit must update both tables.
        menu(1);
        responde(R.id.edt_txt_new_name, "Bia");
        menu(4);
        responde(R.id.edt_txt_new_desc, "chefe");
        assertEquals("Bia", lista.getExpandableListAdapter().getGroup(0));
        for (DadosChamada d : new DadosChamada[]{bd.RetornaChamadaBD("TbGravacoes", "2"), bd.RetornaChamadaBD("TbGravacoesFav", "1")}) {
            assertEquals("Bia", d.getNome());
            assertEquals("chefe", d.getDescricao());
        }

        menu(5);
        confirma();
        assertEquals(app.getString(R.string.toast_removido_fav), ShadowToast.getTextOfLatestToast());
        assertEquals(0, lista.getExpandableListAdapter().getGroupCount());
        for (DadosChamada d : (List<DadosChamada>) bd.ReturnAll("nome_contato", "TbGravacoes", true))
            assertEquals(0, d.getFavorito());
        assertTrue(bd.ReturnAll("nome_contato", "TbGravacoesFav", false).isEmpty());
    }

    /** Messaging a favourite whose contact row is missing opens the SMS screen with no number. */
    @Test
    public void mensagemSemNumero() throws Exception {
        gravacao("Ana", "5551234", "01/02/2024", "10:00", "10-00-00", 1);
        BD bd = BD.getInstance(app);
        DadosChamada d = bd.RetornaChamadaBD("TbGravacoes", "1");
        // The changed contact id is set only on the copy inserted into TbGravacoesFav, while the
        // TbGravacoes row keeps its own id.
        d.setIdContato(99);
        bd.InsertTableTbGravacoes(d, "TbGravacoesFav");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        espera();
        lista = activity.findViewById(R.id.lv_ExpFav);

        menu(3);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        assertNull(sms.getStringExtra("address"));
    }

    private View filho() {
        lista.expandGroup(0);
        espera();
        // getChildAt indexes the views on screen, so the first visible position is subtracted.
        // With the list at the top, index 1 is the group's first child.
        return lista.getChildAt(1 - lista.getFirstVisiblePosition());
    }

    private void menu(int linha) {
        assertTrue(filho().performLongClick());
        // The long click must open a dialog that holds lv_menu_options. ShadowAlertDialog returns
        // the dialog shown most recently.
        ListView opcoes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_menu_options);
        opcoes.performItemClick(null, linha, linha);
        espera();
    }

    private void responde(int campo, String texto) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialogo.findViewById(campo)).setText(texto);
        confirma();
    }

    private static void confirma() {
        // Presses the positive button of the dialog shown most recently, so it must run right
        // after the dialog it is meant to accept.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        espera();
    }
}
