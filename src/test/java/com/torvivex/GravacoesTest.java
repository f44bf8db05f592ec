/*
 * Robolectric tests for the recordings screen. Each test seeds recordings with gravacao, opens the
 * screen with abreGravacoes and drives it the way a user would: opening row menus, answering
 * dialogs and tapping the floating buttons. The helpers below turn the list, the latest dialog and
 * the database tables into plain strings so the tests can compare them. A dialog helper must run
 * while that dialog is still the latest one shown, because each reads
 * ShadowAlertDialog.getLatestAlertDialog().
 */
package com.torvivex;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.DadosChamada;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A 1500dp-tall screen lets every row of these small lists be laid out, so each row is one of the
 * ExpandableListView's child views and visiveis can read it.
 */
@Config(qualifiers = "h1500dp")
public class GravacoesTest extends TesteBase {

    /** The rows on screen: a group's title, or a recording's name and date. */
    private static List<String> visiveis(ExpandableListView lv) {
        // Expands every group first, so that recording rows are laid out and not just the group
        // titles.
        for (int g = 0; g < lv.getExpandableListAdapter().getGroupCount(); g++) lv.expandGroup(g);
        espera();
        List<String> r = new ArrayList<>();
        // Only laid-out rows are children of the list, so this walks what the screen shows, top to
        // bottom.
        for (int i = 0; i < lv.getChildCount(); i++) {
            View v = lv.getChildAt(i);
            TextView data = v.findViewById(R.id.txtv_data_record_call_excluir);
            // A row without the date view is a group title and yields only its text. A recording
            // row yields name, a space and date text, e.g. "Ana Date: 05-03-2024".
            r.add(data == null ? texto(v, R.id.lblListHeader_excluir) : texto(v, R.id.lblListItem_excluir) + " " + data.getText());
        }
        return r;
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private List<String> noBanco(String tabela) {
        List<String> r = new ArrayList<>();
        // Each row is read as a DadosChamada and becomes name, a space and description. A row with
        // no description gives a trailing space, as in "Ana ". The assertions expect the rows
        // ordered by name.
        for (Object d : BD.getInstance(app).ReturnAll("nome_contato", tabela, false)) r.add(((DadosChamada) d).getNome() + " " + ((DadosChamada) d).getDescricao());
        return r;
    }

    /** Types the text in the open dialog's field and taps its confirming button. */
    private static void responde(int campo, String valor) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(campo)).setText(valor);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera();
    }

    /**
     * For plain yes/no dialogs that have no field to fill in.
     */
    private static void confirma() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        espera();
    }

    /**
     * Looks the id up in principal's view tree, so it reaches only that activity's buttons.
     */
    private void toca(int id) {
        principal.findViewById(id).performClick();
        espera();
    }

    /** Recordings are grouped by contact with each row's details; the order button groups them by date, and the choice stays. */
    @Test
    public void agrupaPorNomeOuPorData() throws Exception {
        gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
        gravacao("Bia", "5552", "06-03-2024", "11:20:00", "11_20_00", 0);
        gravacao("Ana", "5551", "07-03-2024", "12:30:00", "12_30_00", 0);
        ExpandableListView lv = abreGravacoes();
        // Rows are grouped by contact, with Bia's group first. Inside Ana's group the 07-03 row
        // comes before the 05-03 row.
        assertEquals(asList("Bia", "Bia Date: 06-03-2024", "Ana", "Ana Date: 07-03-2024", "Ana Date: 05-03-2024"), visiveis(lv));
        View bia = linha(lv, "06-03-2024");
        assertEquals("Time: 11:20:00", texto(bia, R.id.txtv_hora_recordcall_excluir));
        assertEquals("Duration: 00:05", texto(bia, R.id.txtv_duracao_record_call_excluir));
        assertEquals("Size: 12 kb", texto(bia, R.id.txtv_tamanho_kb_recordcall_excluir));
        // A recording made with last argument 0 shows the recebida icon. The one made with 1,
        // checked next, shows enviada.
        assertEquals(R.drawable.recebida, shadowOf(((ImageView) bia.findViewById(R.id.img_tipo_chamada)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.enviada, shadowOf(((ImageView) linha(lv, "05-03-2024").findViewById(R.id.img_tipo_chamada)).getDrawable()).getCreatedFromResId());

        toca(R.id.floatb_ordena);
        // After the tap each group title is a date, newest first. Each date holds only that day's
        // recording.
        assertEquals(asList("07-03-2024", "Ana Date: 07-03-2024", "06-03-2024", "Bia Date: 06-03-2024", "05-03-2024", "Ana Date: 05-03-2024"), visiveis(lv));
        // Reopening the screen still shows a date first, so the grouping choice is kept across
        // openings.
        lv = abreGravacoes();
        assertEquals("07-03-2024", visiveis(lv).get(0));
        // A second tap goes back to grouping by contact.
        toca(R.id.floatb_ordena);
        assertEquals("Bia", visiveis(lv).get(0));
    }

    /** Renaming one recording renames all of the contact's recordings; an empty name is refused. */
    @Test
    public void renomeiaGravacoesDoContato() throws Exception {
        gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
        gravacao("Bia", "5552", "06-03-2024", "11:20:00", "11_20_00", 0);
        gravacao("Ana", "5551", "07-03-2024", "12:30:00", "12_30_00", 0);
        ExpandableListView lv = abreGravacoes();
        // Menu option 1 is rename. Its field starts with the contact's current name.
        menu(lv, linha(lv, "05-03-2024"), 1);
        assertEquals("Ana", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_txt_new_name)).getText().toString());
        // An empty name gives a warning toast and leaves all three database rows as they were.
        responde(R.id.edt_txt_new_name, "");
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Ana ", "Ana ", "Bia "), noBanco("TbGravacoes"));

        menu(lv, linha(lv, "05-03-2024"), 1);
        responde(R.id.edt_txt_new_name, "Carla");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        // Both of Ana's recordings become Carla's, the 07-03 one included, even though the menu
        // was opened on 05-03. Carla's group now comes before Bia's.
        assertEquals(asList("Carla", "Carla Date: 07-03-2024", "Carla Date: 05-03-2024", "Bia", "Bia Date: 06-03-2024"), visiveis(lv));
        assertEquals(asList("Bia ", "Carla ", "Carla "), noBanco("TbGravacoes"));
    }

    /** A recording goes into favourites once; a second time the app says it is already there. */
    @Test
    public void adicionaAosFavoritosUmaVez() throws Exception {
        gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
        ExpandableListView lv = abreGravacoes();
        // Menu option 2 is add to favourites.
        menu(lv, linha(lv, "05-03-2024"), 2);
        assertEquals("Ana added to Favourites", ShadowToast.getTextOfLatestToast());
        // The row's img_items icon turns into the favourite icon.
        assertEquals(R.drawable.favorito_icon, shadowOf(((ImageView) linha(lv, "05-03-2024").findViewById(R.id.img_items)).getDrawable()).getCreatedFromResId());
        // The favourites list on the same activity shows the contact as its first row.
        assertEquals("Ana", ((TextView) ((ExpandableListView) principal.findViewById(R.id.lv_ExpFav)).getChildAt(0)).getText().toString());

        menu(lv, linha(lv, "05-03-2024"), 2);
        assertEquals("This recording is already in Favourites", ShadowToast.getTextOfLatestToast());
        // The repeated add leaves exactly one row in the favourites table.
        assertEquals(asList("Ana "), noBanco("TbGravacoesFav"));
    }

    /** Call and Send message in a recording's menu go to its contact's number. */
    @Test
    public void ligaEEnviaMensagemAoContato() throws Exception {
        gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
        ExpandableListView lv = abreGravacoes();
        // Option 3 starts a dial intent whose tel: URI carries the contact's number.
        menu(lv, linha(lv, "05-03-2024"), 3);
        Intent ligar = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, ligar.getAction());
        assertEquals("tel:5551", ligar.getDataString());

        // Option 4 starts a send intent with the number in the "address" extra.
        menu(lv, linha(lv, "05-03-2024"), 4);
        Intent mensagem = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mensagem.getAction());
        assertEquals("5551", mensagem.getStringExtra("address"));
    }

    /** The description dialog shows the current text, and the new one is stored and shown on the row. */
    @Test
    public void editaDescricao() throws Exception {
        gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
        ExpandableListView lv = abreGravacoes();
        // Option 5 edits the description.
        menu(lv, linha(lv, "05-03-2024"), 5);
        responde(R.id.edt_txt_new_desc, "Contrato");
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals("Description: Contrato", texto(linha(lv, "05-03-2024"), R.id.txtv_desc_record_call_excluir));
        assertEquals(asList("Ana Contrato"), noBanco("TbGravacoes"));

        menu(lv, linha(lv, "05-03-2024"), 5);
        // Reopening the dialog shows the stored text in the field.
        assertEquals("Contrato", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.edt_txt_new_desc)).getText().toString());
    }

    /** After confirming, a recording's row and file go, and so do the folders it leaves empty. */
    @Test
    public void excluiGravacaoEPastasVazias() throws Exception {
        File arquivo = gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
        File bia = gravacao("Bia", "5552", "06-03-2024", "11:20:00", "11_20_00", 0);
        // The folder three levels above Ana's file. The test expects it to be removed once it
        // holds nothing.
        File pastaAna = arquivo.getParentFile().getParentFile().getParentFile();
        ExpandableListView lv = abreGravacoes();
        // Option 6 is delete, which first asks for confirmation.
        menu(lv, linha(lv, "05-03-2024"), 6);
        assertEquals("Delete this recording?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirma();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Bia", "Bia Date: 06-03-2024"), visiveis(lv));
        assertFalse(arquivo.exists());
        // The folder may disappear later than the click. This polls every 20 ms, up to 100 times
        // (about 2 s), before asserting.
        for (int i = 0; i < 100 && pastaAna.exists(); i++) Thread.sleep(20);
        assertFalse(pastaAna.exists());
        // Bia's file, in other folders, must stay.
        assertTrue(bia.exists());
    }

    /** A recording whose contact row is gone is deleted by the name stored with it. */
    @Test
    public void excluiGravacaoSemContato() throws Exception {
        File arquivo = gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
        BD bd = BD.getInstance(app);
        // Removes Ana's contact row by its id. Deleting the recording must then work from the name
        // kept in the recording's own row.
        bd.ExcluirLinhaTb(Integer.toString(bd.PesquisaTbContato("Ana").getId()), "TbContato");
        ExpandableListView lv = abreGravacoes();
        menu(lv, linha(lv, "05-03-2024"), 6);
        confirma();
        assertFalse(arquivo.exists());
    }

    /** A favourite's copy follows its recording: renamed, described and deleted with it. */
    @Test
    public void copiaFavoritaSegueAGravacao() throws Exception {
        gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
        ExpandableListView lv = abreGravacoes();
        // Adds to favourites first, so the rename and description that follow must reach the
        // favourite copy too.
        menu(lv, linha(lv, "05-03-2024"), 2);
        menu(lv, linha(lv, "05-03-2024"), 1);
        responde(R.id.edt_txt_new_name, "Carla");
        menu(lv, linha(lv, "05-03-2024"), 5);
        responde(R.id.edt_txt_new_desc, "Contrato");
        assertEquals(asList("Carla Contrato"), noBanco("TbGravacoesFav"));

        menu(lv, linha(lv, "05-03-2024"), 6);
        // A recording that is also a favourite gets a different confirmation title.
        assertEquals("This recording is also in Favourites. Delete it from both?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirma();
        // One confirmation empties both the favourites table and the recordings table.
        assertEquals(asList(), noBanco("TbGravacoesFav"));
        assertEquals(asList(), noBanco("TbGravacoes"));
    }

    /** In selection mode a second tap unselects, and Delete removes the selected rows and files; with none selected the app says so. */
    @Test
    public void selecionaVariasEExclui() throws Exception {
        File ana1 = gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
        File bia = gravacao("Bia", "5552", "06-03-2024", "11:20:00", "11_20_00", 0);
        File ana2 = gravacao("Ana", "5551", "07-03-2024", "12:30:00", "12_30_00", 0);
        ExpandableListView lv = abreGravacoes();
        // The options button turns on selection mode. Delete with nothing selected only shows a
        // toast.
        toca(R.id.floatb_opcoes);
        toca(R.id.floatb_excluir);
        assertEquals("No recording selected", ShadowToast.getTextOfLatestToast());

        // Taps 05-03, 06-03 and 07-03, then 07-03 again. The repeat unselects that row, leaving
        // two selected: Ana's 05-03 and Bia's 06-03.
        for (String data : asList("05-03-2024", "06-03-2024", "07-03-2024", "07-03-2024")) {
            View v = linha(lv, data);
            int pos = lv.getPositionForView(v);
            // performItemClick needs the row's flat position and item id, both taken from the list
            // for this view.
            lv.performItemClick(v, pos, lv.getItemIdAtPosition(pos));
        }
        toca(R.id.floatb_excluir);
        // The confirmation message ends with the number selected, here 2.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(": 2"));
        confirma();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Ana", "Ana Date: 07-03-2024"), visiveis(lv));
        assertFalse(ana1.exists());
        assertFalse(bia.exists());
        // The unselected 07-03 recording keeps its file.
        assertTrue(ana2.exists());
    }

    /** Sharing a selected group offers each of its files to audio apps; with none selected the app says so. */
    @Test
    public void selecionaGrupoECompartilha() throws Exception {
        File ana1 = gravacao("Ana", "5551", "05-03-2024", "10:15:00", "10_15_00", 1);
        gravacao("Bia", "5552", "06-03-2024", "11:20:00", "11_20_00", 0);
        File ana2 = gravacao("Ana", "5551", "07-03-2024", "12:30:00", "12_30_00", 0);
        ExpandableListView lv = abreGravacoes();
        toca(R.id.floatb_opcoes);
        toca(R.id.floatb_compartilhar);
        assertEquals("No recording selected", ShadowToast.getTextOfLatestToast());

        // visiveis gives the index of Ana's group title among the list's children. Ticking its
        // chk_folders box selects both of Ana's recordings at once.
        lv.getChildAt(visiveis(lv).indexOf("Ana")).findViewById(R.id.chk_folders).performClick();
        toca(R.id.floatb_compartilhar);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(": 2"));
        confirma();
        List<Uri> enviados = new ArrayList<>();
        // Drains every started activity. Each one is a chooser that carries the real send intent
        // in EXTRA_INTENT.
        for (Intent c; (c = shadowOf(principal).getNextStartedActivity()) != null; ) {
            Intent envio = c.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals("audio/*", envio.getType());
            enviados.add(envio.getParcelableExtra(Intent.EXTRA_STREAM));
        }
        // One audio send per file of the group, in the order ana1 then ana2.
        assertEquals(asList(Uri.fromFile(ana1), Uri.fromFile(ana2)), enviados);
    }
}
