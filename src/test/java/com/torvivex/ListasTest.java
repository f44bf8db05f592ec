/*
 * Robolectric tests for the block list (TbBlackList) and accept list (TbWhiteList) screens, and
 * for the BD lookups behind them. A stub provider registered before each test stands in for the
 * phone's call log and contacts, so the screens always list the same numbers. Tests tap list rows
 * and answer the latest dialog through clica, menu and confirma, then check BD's tables and the
 * adapters. Each test gets the BD instance in registraProvedores.
 */
package com.torvivex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.widget.EditText;
import android.widget.ListView;

import com.torvivex.Activities.BlackListActivity;
import com.torvivex.Activities.WhiteListActivity;
import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.Contato;
import com.torvivex.Objects.ObjectBlackList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ListasTest extends TesteBase {

    private BD bd;

    /** The phone's providers: one recent call from Carla, and Duda in the contacts. */
    private static class Provedor extends ContentProvider {
        /**
         * Answers by URI. Call-log queries get Carla's number. Phone lookups get Carla's name only
         * for 5550001 and otherwise an empty cursor. Every other query, such as the contacts phone
         * list, gets Duda's row.
         */
        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.getAuthority().equals(CallLog.AUTHORITY))
                return linhas(new String[]{CallLog.Calls.NUMBER}, "5550001");
            if (uri.getPath().startsWith("/phone_lookup"))
                return "5550001".equals(uri.getLastPathSegment())
                        ? linhas(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, "Carla")
                        : linhas(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            return linhas(new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.DATA1}, "Duda", "5550002");
        }

        /**
         * With no values the cursor has the columns but no rows, which is how a lookup with no
         * match is returned.
         */
        private static Cursor linhas(String[] colunas, Object... valores) {
            MatrixCursor c = new MatrixCursor(colunas);
            if (valores.length > 0)
                c.addRow(valores);
            return c;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Insert, delete and update change nothing and report nothing done.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void registraProvedores() {
        // A separate Provedor instance is registered for the call-log authority and for the
        // contacts authority.
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, new Provedor());
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Provedor());
        bd = BD.getInstance(app);
    }

    /** Block list: adds from recent calls, contacts and typing, refuses a repeat; its row menu calls, messages, describes, removes. */
    @Test
    public void listaNegra() throws Exception {
        BlackListActivity activity = Robolectric.buildActivity(BlackListActivity.class).setup().get();
        ListView numeros = activity.findViewById(R.id.lv_numbers);
        // Row 0 of the recent-calls list is 5550001. Confirming adds it under the name the phone
        // lookup gives, Carla.
        clica(numeros, 0);
        confirma(null, null);
        assertEquals("Carla " + app.getString(R.string.toast_adicionado), ShadowToast.getTextOfLatestToast());
        // Adding the same number again shows the repeated-number toast and adds no row.
        clica(numeros, 0);
        confirma(null, null);
        assertEquals(app.getString(R.string.toast_numero_repetido), ShadowToast.getTextOfLatestToast());
        // Switches the number list to contacts, whose row 0 is Duda.
        activity.findViewById(R.id.bt_contacts).performClick();
        clica(numeros, 0);
        confirma(null, null);
        activity.findViewById(R.id.bt_add_blacklist).performClick();
        // A typed number is stored as its own name, as the assertion at 414 shows.
        confirma(R.id.nomeArquivo, "5550003");
        // Sorted by nome_contato, the typed "5550003" comes first because digits sort before
        // letters, then "Carla", then "Duda".
        List<ObjectBlackList> lista = bd.ReturnAllTbBlackList("nome_contato", "TbBlackList");
        assertEquals(3, lista.size());
        assertEquals("5550003", lista.get(0).getNome_contato());
        assertEquals("5550001", lista.get(1).getNumero());
        assertEquals("Duda", lista.get(2).getNome_contato());
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_blacklist)).getAdapter().getCount());

        // Row 1 of the list is Carla's entry, as the tel:5550001 check shows. The options menu
        // then offers call, message, describe and remove at positions 0 to 3.
        ListView opcoes = menu(activity, R.id.lv_blacklist, 1);
        opcoes.performItemClick(null, 0, 0);
        assertEquals("tel:5550001", shadowOf(activity).getNextStartedActivity().getDataString());
        opcoes.performItemClick(null, 1, 1);
        Intent mensagem = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mensagem.getAction());
        assertEquals("5550001", mensagem.getStringExtra("address"));
        opcoes.performItemClick(null, 2, 2);
        confirma(R.id.edt_txt_new_desc, "vizinho");
        // The entry fetched with "1" now holds the typed description.
        assertEquals("vizinho", bd.RetornaItensBlackList("TbBlackList", "1").getDescricao());
        opcoes.performItemClick(null, 3, 3);
        confirma(null, null);
        assertEquals(app.getString(R.string.mbuilder_numero_removido), ShadowToast.getTextOfLatestToast());
        // Removing the entry leaves two rows in the table and two on screen.
        assertEquals(2, bd.ReturnAllTbBlackList("nome_contato", "TbBlackList").size());
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_blacklist)).getAdapter().getCount());
    }

    /** Accept list: what it adds, describes and removes goes to TbWhiteList. */
    @Test
    public void listaDeAceitos() throws Exception {
        // A block-list entry added up front, to show that nothing done on the accept list reaches
        // TbBlackList.
        bd.InsertTableTbBlackList(new Contato("Carla", "5550001"), "1", "01/02/2024", "10:00", "TbBlackList");
        WhiteListActivity activity = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        clica(activity.findViewById(R.id.lv_numbers_whiteList), 0);
        confirma(null, null);
        activity.findViewById(R.id.bt_add_blacklist).performClick();
        confirma(R.id.nomeArquivo, "5550003");
        // Both the recent-call number and the typed number go into TbWhiteList.
        assertEquals(2, bd.ReturnAllTbBlackList("nome_contato", "TbWhiteList").size());

        // In name order "5550003" sits before "Carla", so row 1 is Carla's entry. After it is
        // removed only 5550003 is left.
        ListView opcoes = menu(activity, R.id.lv_whitelist, 1);
        opcoes.performItemClick(null, 2, 2);
        confirma(R.id.edt_txt_new_desc, "amiga");
        assertEquals("amiga", bd.RetornaItensBlackList("TbWhiteList", "1").getDescricao());
        opcoes.performItemClick(null, 3, 3);
        confirma(null, null);
        List<ObjectBlackList> aceitos = bd.ReturnAllTbBlackList("nome_contato", "TbWhiteList");
        assertEquals(1, aceitos.size());
        assertEquals("5550003", aceitos.get(0).getNumero());
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_whitelist)).getAdapter().getCount());
        // The block-list entry from the start is still there.
        assertEquals(1, bd.ReturnAllTbBlackList("nome_contato", "TbBlackList").size());
    }

    /** A number counts as listed only in its own table and as the same text. */
    @Test
    public void verificaNumeroTbBlackWhite() throws Exception {
        bd.InsertTableTbBlackList(new Contato("Carla", "5550001"), "1", "01/02/2024", "10:00", "TbBlackList");
        assertTrue(consta("5550001", "TbBlackList"));
        assertFalse(consta("5550001", "TbWhiteList"));
        // "555-0001" is not the same text as "5550001", so it does not count as listed.
        assertFalse(consta("555-0001", "TbBlackList"));
        // Called without consta: an unknown number must come back false rather than throw.
        assertFalse(bd.VerificaNumeroTbBlackWhite("5550009", "TbBlackList"));
    }

    /** comparaNumero ignores the number's formatting, looks past the first row and only in the table given. */
    @Test
    public void comparaNumero() {
        bd.InsertTableTbBlackList(new Contato("Carla", "5550001"), "1", "01/02/2024", "10:00", "TbBlackList");
        bd.InsertTableTbBlackList(new Contato("Duda", "+55 (11) 9876-5432"), "2", "01/02/2024", "10:00", "TbBlackList");
        // Stripping the formatting from "+55 (11) 9876-5432" leaves 551198765432. That matches
        // Duda's entry, which is the second row, not the first.
        assertTrue(bd.comparaNumero("551198765432", "TbBlackList", app));
        assertFalse(bd.comparaNumero("5550009", "TbBlackList", app));
        assertFalse(bd.comparaNumero("5550001", "TbWhiteList", app));
    }

    /** PesquisaIdBlackList finds a contact's id only in the table asked. */
    @Test
    public void pesquisaIdBlackList() {
        // The contact id is stored as "7" in TbWhiteList only, so TbBlackList and id 8 both miss.
        bd.InsertTableTbBlackList(new Contato("Carla", "5550001"), "7", "01/02/2024", "10:00", "TbWhiteList");
        assertTrue(bd.PesquisaIdBlackList(7, "TbWhiteList"));
        assertFalse(bd.PesquisaIdBlackList(7, "TbBlackList"));
        assertFalse(bd.PesquisaIdBlackList(8, "TbWhiteList"));
    }

    /** As the screens take VerificaNumeroTbBlackWhite: a failed lookup is "not listed". */
    private boolean consta(String numero, String tabela) {
        try {
            return bd.VerificaNumeroTbBlackWhite(numero, tabela);
        } catch (Exception e) {
            return false;
        }
    }

    private static void clica(ListView lista, int posicao) {
        espera();
        // getChildAt counts only laid-out rows, so the list position is shifted by the first
        // visible position. The position also serves as the item id.
        lista.performItemClick(lista.getChildAt(posicao - lista.getFirstVisiblePosition()), posicao, posicao);
    }

    private static ListView menu(Activity activity, int lista, int posicao) {
        clica(activity.findViewById(lista), posicao);
        // The options list is taken from the dialog the click opened.
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lv_menu_options);
    }

    private static void confirma(Integer campo, String texto) {
        AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
        // A null field means a plain confirmation with nothing to type.
        if (campo != null)
            ((EditText) dialogo.findViewById(campo)).setText(texto);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        espera();
    }
}
