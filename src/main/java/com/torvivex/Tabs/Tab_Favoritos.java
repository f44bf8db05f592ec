/*
 * Shows favorite call recordings grouped by contact name in an expandable list, and lets the user
 * act on each recording. On every resume the list is rebuilt from the TbGravacoesFav table and new
 * listeners are attached. A tap plays a recording. A long press opens a menu to play, rename,
 * dial, text, edit the description or remove the recording from favorites. Edits are written to
 * both TbGravacoesFav and TbGravacoes, and then this list and the activity's lv_Exp list are both
 * rebuilt. Scroll state is saved before each rebuild and restored after it, and playback hands its
 * data to the player screen through shared preferences.
 */
package com.torvivex.Tabs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.Adapters.AdapterOpcoesPressFav;
import com.torvivex.Adapters.ExpandableListAdapter;
import com.torvivex.Adapters.ExpandableListAdapterFav;
import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.DadosChamada;
import com.torvivex.R;
import com.torvivex.analytics.AnalyticsAPI;
import com.torvivex.playsongs.MusicPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Tab_Favoritos extends Fragment {

    /**
     * Rows last read by either rebuild method. Each rebuild replaces the list, so after an edit
     * (favorites first, then TbGravacoes) it holds TbGravacoes rows.
     */
    public List<DadosChamada> listRecordsBD;
    private BD bd;
    private ExpandableListView lv_fav;
    /**
     * A new adapter is created on every AtualizaListaRecFav call, so it exists only after the
     * first rebuild.
     */
    private ExpandableListAdapterFav expandableListAdapterFav;
    /**
     * The adapter for the lv_Exp list, replaced on each AtualizaListaRec call.
     */
    private ExpandableListAdapter expandableListAdapter;
    /**
     * These are static, so the saved scroll state outlives this fragment instance. They are
     * written by SalvaPosicaoLista on pause and before each rebuild. context and activity are not
     * static, so a destroyed activity is not kept alive.
     */
    private static Parcelable state;
    /**
     * The first visible flat position of lv_fav. It is reapplied with setSelection after the saved
     * state is restored, and it stays 0 until the first save.
     */
    private static int position;
    private Context context;
    /**
     * Assigned in IniciaComponentes and used by the SMS option, both to find the default SMS app
     * and to start the intent.
     */
    private Activity activity;
    /**
     * Holds the long-press menu dialog so dismissMyDiag can close it. It stays null until the
     * first long press on a recording.
     */
    private AlertDialog alert = null;
    /**
     * Group titles in display order. Both rebuild methods reassign this list and the map below,
     * and the LinkedHashMap keeps groups in insertion order.
     */
    List<String> listDataHeader;
    HashMap<String, List<DadosChamada>> listDataChild;
    Resources resources;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached here because the fragment framework adds the returned view to
        // the container itself.
        return inflater.inflate(R.layout.layout_tab_3, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Used for resources and the database instance.
        context = getActivity().getBaseContext();

        // The same database instance serves every list rebuild and every edit in the menu
        // callbacks.
        bd = BD.getInstance(getActivity().getBaseContext());
        // The view is looked up through the activity rather than the fragment's view; the
        // fragment's layout is already in the activity's hierarchy at this point.
        lv_fav = (ExpandableListView) getActivity().findViewById(R.id.lv_ExpFav);
        resources = context.getResources();

        AnalyticsAPI.init(getActivity());
    }

    /**
     * Rebuilds the favorites list and attaches fresh long-press and child-click listeners,
     * replacing those set on a previous resume. It needs bd, lv_fav and resources from
     * onActivityCreated, so it must not run before that.
     */
    private void IniciaComponentes()
    {

        AtualizaListaRecFav();
        expandableListAdapterFav.notifyDataSetChanged();
        // This must be set before the SMS menu option runs, because that option reads activity
        // rather than calling getActivity().
        activity = getActivity();

        lv_fav.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean on_item_long_click = false;
                // Only child rows (recordings) open the menu. For a group header the method
                // returns false, so that long press is not consumed.
                int id_expand = ExpandableListView.getPackedPositionType(id);
                if(id_expand == ExpandableListView.PACKED_POSITION_TYPE_CHILD)
                {
                    // The row's data is read from TextViews by id, so the child layout must
                    // contain all four. If one is missing, findViewById returns null and getText
                    // throws.
                    TextView local = (TextView) view.findViewById(R.id.txtv_local_aux_recordcall_fav);
                    TextView id_aux = (TextView) view.findViewById(R.id.txtv_id_aux_recordcall_fav);
                    TextView data_rec = (TextView) view.findViewById(R.id.txtv_data_record_call_fav);
                    TextView hora_rec = (TextView) view.findViewById(R.id.txtv_hora_recordcall_fav);

                    final String localfile = (String) local.getText();
                    final String hora = (String) hora_rec.getText();
                    final String data = (String) data_rec.getText();
                    final String id_arquivo = (String) id_aux.getText();
                    // The full record is loaded from the favorites table by the row's id. The date
                    // and time shown in the remove dialog come from the row's views instead.
                    final DadosChamada dadosItem = bd.RetornaChamadaBD("TbGravacoesFav", id_arquivo);
                    final String descricao = dadosItem.getDescricao();
                    final String nome = dadosItem.getNome();

                    String nome_contato = null;
                    String numero_contato = null;

                    // If a lookup throws, any value not yet read stays null. The dial, SMS and
                    // remove options then use that null.
                    try {
                        nome_contato = bd.RetornaIdContatoTbGrav(id_arquivo, "TbGravacoesFav", "nome_contato");
                        numero_contato = bd.RetornaIdContatoTbGrav(id_arquivo, "TbGravacoesFav", "numero");
                    }catch (Exception ex){}

                    LayoutInflater li = getActivity().getLayoutInflater();
                    View v = li.inflate(R.layout.layout_listmenuoption, null);
                    ListView listMenu = (ListView) v.findViewById(R.id.lv_menu_options);
                    listMenu.setAdapter(new AdapterOpcoesPressFav(getActivity()));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(v);
                    // The menu dialog is stored in the field so dismissMyDiag can close it later.
                    // It stays open after options 0 to 4.
                    alert = builder.create();
                    alert.show();

                    // The anonymous listener below can capture only final locals. These two are
                    // assigned inside the try block, so final copies are made.
                    final String finalNumero_contato = numero_contato;
                    final String finalNome_contato = nome_contato;

                    listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The position is the row index in the menu adapter: 0 play, 1 rename,
                            // 2 dial, 3 SMS, 4 description, 5 remove from favorites, 6 close the
                            // menu.
                            switch (position)
                            {
                                case 0:
                                    // Playback here passes the contact number read from the table,
                                    // unlike a plain tap, which passes an empty number.
                                    String horax = dadosItem.getHora();
                                    String datax = dadosItem.getData();
                                    String descricaox = dadosItem.getDescricao();
                                    String numero_contato = finalNumero_contato;
                                    PlayAudio(localfile, nome, datax, horax, numero_contato, descricaox);
                                    break;
                                case 1:
                                    LayoutInflater li = getActivity().getLayoutInflater();
                                    View v = li.inflate(R.layout.layout_new_name, null);
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setView(v);
                                    EditText edtAux = (EditText) v.findViewById(R.id.edt_txt_new_name);
                                    edtAux.setText(nome);
                                    // The old name is the key, so every recording with that name
                                    // in both tables is renamed. For example, a group "Ana" with 3
                                    // recordings becomes 3 recordings under the new name.
                                    builder.setPositiveButton(resources.getString(R.string.mbuilder_alterar), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.edt_txt_new_name);
                                            // A blank name is refused with a toast and nothing is
                                            // written. The else-if covers exactly the remaining
                                            // case, length 0.
                                            if (editText.getText().length() >= 1) {
                                                bd.UpdateNomeForChilds(dadosItem.getNome(), "TbGravacoesFav", editText.getText().toString());
                                                bd.UpdateNomeForChilds(dadosItem.getNome(), "TbGravacoes", editText.getText().toString());
                                                Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_sucesso), Toast.LENGTH_SHORT).show();
                                                // The position is saved first because setAdapter in
                                                // each rebuild resets the scroll. The rebuild then
                                                // restores the saved state.
                                                SalvaPosicaoLista();
                                                AtualizaListaRecFav();
                                                AtualizaListaRec();
                                            } else if (editText.getText().length() < 1) {
                                                Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_coloque_nome_maior), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                                    builder.setNeutralButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    // This local alert shadows the field, so dismissMyDiag still
                                    // closes the menu and not this rename dialog.
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    break;
                                // ACTION_DIAL only opens the dialer with the number filled in; it
                                // does not place the call.
                                case 2:Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                                    phoneIntent.setData(Uri.parse("tel:" + finalNumero_contato));
                                    startActivity(phoneIntent);
                                    break;
                                case 3:
                                    // Telephony.Sms.getDefaultSmsPackage exists only from API 19
                                    // (KitKat), so older devices take the sms: URI path instead.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // At least KitKat
                                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra("address", finalNumero_contato);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                                        // getDefaultSmsPackage returns null when no default SMS
                                        // app is set. The intent is then left unbound to a
                                        // package, and the system resolves it.
                                        if (defaultSmsPackageName != null) {
                                            sendIntent.setPackage(defaultSmsPackageName);
                                        }
                                        activity.startActivity(sendIntent);
                                    } else {
                                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                        sendIntent.setData(Uri.parse("sms:"));
                                        sendIntent.putExtra("address", finalNumero_contato);  //CONTACT NUMBER
                                        sendIntent.putExtra("sms_body", "");
                                        activity.startActivity(sendIntent);
                                    }
                                    break;
                                case 4: LayoutInflater li2 = getActivity().getLayoutInflater();
                                    View v1 = li2.inflate(R.layout.layout_new_desc, null);
                                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                                    builder1.setView(v1);
                                    EditText edtAux1 = (EditText) v1.findViewById(R.id.edt_txt_new_desc);
                                    edtAux1.setText(descricao);
                                    // Unlike the rename dialog, this saves any text, including an
                                    // empty description.
                                    builder1.setPositiveButton(resources.getString(R.string.mbuilder_salvar), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            final EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.edt_txt_new_desc);
                                            // The description is updated per recording. This line
                                            // maps the favorite's _id to the matching row id in
                                            // TbGravacoes, so both copies of the same recording
                                            // change.
                                            final String idTbGrav = bd.RetornaIdTbGrav_TbFav(Integer.toString(dadosItem.get_id()));
                                            bd.UpdateDescForChilds(id_arquivo, "TbGravacoesFav", editText.getText().toString());
                                            bd.UpdateDescForChilds(idTbGrav, "TbGravacoes", editText.getText().toString());
                                            Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_desc_atualizada), Toast.LENGTH_SHORT).show();
                                            SalvaPosicaoLista();
                                            AtualizaListaRecFav();
                                            AtualizaListaRec();
                                        }
                                    });
                                    builder1.setNeutralButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    builder1.create().show();
                                    break;
                                case 5: AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                    builder2.setTitle(resources.getString(R.string.mbuilder_remover));
                                    builder2.setMessage(resources.getString(R.string.mbuilder_gravacao_de) + ":" + finalNome_contato + "\n" + data + "\n" + hora);
                                    builder2.setPositiveButton(resources.getString(R.string.mbuilder_sim), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)  {
                                            // The TbGravacoes id is read from the favorites row,
                                            // so it must be fetched before that row is deleted.
                                            String id_gravacoes = bd.getIdGravInFav("TbGravacoesFav", id_arquivo);
                                            int resp = bd.ExcluirLinhaTb(id_arquivo, "TbGravacoesFav");
                                            // The favorito flag is cleared on the main row whether
                                            // or not the delete reported success.
                                            bd.UpdateTable(id_gravacoes, "TbGravacoes", "favorito", "0");
                                            // The toast and the rebuild of both lists happen only
                                            // when the delete returns 1.
                                            if(resp == 1) {
                                                Toast.makeText(getActivity(), resources.getString(R.string.toast_removido_fav), Toast.LENGTH_SHORT).show();
                                                SalvaPosicaoLista();
                                                AtualizaListaRecFav();
                                                AtualizaListaRec();
                                            }
                                            // Closes the long-press menu whether or not the
                                            // removal succeeded.
                                            dismissMyDiag();
                                        }
                                    });
                                    builder2.setNegativeButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Toast.makeText(getActivity(), resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    builder2.create().show();
                                    break;
                                case 6: dismissMyDiag();
                                    break;
                            }
                        }
                    });
                    // Returning true consumes the long press so no further long-click handling
                    // runs for child rows.
                    on_item_long_click=true;
                }
                return on_item_long_click;
            }
        });

        // A tap on a recording plays it at once. The record is reloaded from the favorites table
        // by the id held in the row.
        lv_fav.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                TextView local = (TextView) v.findViewById(R.id.txtv_local_aux_recordcall_fav);
                TextView id_aux = (TextView) v.findViewById(R.id.txtv_id_aux_recordcall_fav);

                String localfile = (String) local.getText();
                String id_arquivo = (String) id_aux.getText();
                // A tap does not look up the contact number, so the player receives an empty
                // number.
                String numero_contato = "";

                DadosChamada dadosItem = bd.RetornaChamadaBD("TbGravacoesFav", id_arquivo);
                String hora = dadosItem.getHora();
                String data = dadosItem.getData();
                String descricao = dadosItem.getDescricao();
                String nome = dadosItem.getNome();

                PlayAudio(localfile, nome, data, hora, numero_contato, descricao);

                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    /**
     * Closes the long-press menu. It is called only from that menu's callbacks, after alert has
     * been assigned.
     */
    private void dismissMyDiag(){
        alert.dismiss();
    }

    /**
     * Stores the recording's path and details under fixed keys in the "Preferences" file, logs the
     * play to analytics, then opens the MusicPlayer screen.
     */
    public void PlayAudio(String local, String nome, String data, String hora, String numero, String descricao)
    {
        SharedPreferences share = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = share.edit();
        editor.putString("OUT_SOUND", local);
        editor.putString("NAME_SOUND", nome);
        editor.putString("DATA_SOUND", data);
        editor.putString("HORA_SOUND", hora);
        editor.putString("NUMBER_SOUND", numero);
        editor.putString("DESC_SOUND", descricao);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the values are readable before the new activity starts.
        editor.apply();

        //INFORMAÇÃO PARA O ANALYTICS API
        AnalyticsAPI.actionScreen("Tab_Favoritos", "PlayAudio", local);

        Intent it = new Intent(getContext(), MusicPlayer.class);
        startActivity(it);
    }

    /**
     * Rebuilds the lv_Exp list in the hosting activity from TbGravacoes, so that edits made here
     * also appear there. It uses the same grouping as AtualizaListaRecFav, and it also copies the
     * favorito flag.
     */
    public void AtualizaListaRec() {

        ExpandableListView lv = (ExpandableListView) getActivity().findViewById(R.id.lv_Exp);
        // These locals shadow the static fields, so lv_Exp gets back its own scroll state captured
        // just before this rebuild.
        Parcelable state = lv.onSaveInstanceState();
        int position = lv.getFirstVisiblePosition();
        listRecordsBD = new ArrayList<DadosChamada>();
        // Grouping below merges only adjacent rows with the same name, so it relies on the order
        // ReturnAll returns.
        listRecordsBD = bd.ReturnAll("nome_contato", "TbGravacoes", true);
        listDataHeader = new ArrayList<String>();
        listDataChild = new LinkedHashMap<String, List<DadosChamada>>();
        List<DadosChamada> records = new ArrayList<DadosChamada>();
        String ultimo_nome = "";

        DadosChamada registro;

        // Rows are walked from last to first. For names [A, A, B] at indices 0 to 2: B opens a
        // group; A at i=1 closes group B; A at i=0 joins, and then closes group A with 2 records.
        // The headers end as [B, A].
        for(int i = (listRecordsBD.size()-1); i >= 0; i--)
        {

            // Each row is copied into a new object, and the fields the constructor does not take
            // are set just below.
            registro = new DadosChamada(listRecordsBD.get(i).getIdContato(), listRecordsBD.get(i).getNome(),
                    listRecordsBD.get(i).getTipo_chamada(), listRecordsBD.get(i).getData(),
                    listRecordsBD.get(i).getHora(), listRecordsBD.get(i).getCaminho_arquivo(),
                    listRecordsBD.get(i).getDescricao(), listRecordsBD.get(i).getTamanho_kb(),
                    listRecordsBD.get(i).getTempo(), listRecordsBD.get(i).getFormato(),
                    listRecordsBD.get(i).getHora_arquivo(), listRecordsBD.get(i).getChamada_enviada()
            );

            registro.set_id(listRecordsBD.get(i).get_id());
            registro.setDropbox(listRecordsBD.get(i).getDropbox());
            registro.setGdrive(listRecordsBD.get(i).getGdrive());
            registro.setFavorito(listRecordsBD.get(i).getFavorito());
            // ultimo_nome is still empty on the first record, so no group is closed before any
            // record has been added.
            if(!(ultimo_nome.equals(""))){
                if(!(registro.getNome().equals(ultimo_nome)))
                {
                    // The key and the header are both taken from the closing group's last record,
                    // which has the same name as the whole group.
                    listDataChild.put(records.get(records.size()-1).getNome(), records);
                    listDataHeader.add(records.get(records.size()-1).getNome());
                    records = new ArrayList<DadosChamada>();
                }
            }
            records.add(registro);
            ultimo_nome = registro.getNome();

            // The loop reaches i == 0 last, so the final open group is stored here. With no rows
            // the loop does not run, and the list is left with no groups.
            if(i == 0)
            {
                listDataChild.put(records.get(records.size()-1).getNome(), records);
                listDataHeader.add(records.get(records.size()-1).getNome());
                records = new ArrayList<DadosChamada>();
            }
        }
        expandableListAdapter = new ExpandableListAdapter(getActivity().getBaseContext(), listDataHeader, listDataChild);
        lv.setAdapter(expandableListAdapter);
        // The restored state is applied first, and then setSelection overrides the first visible
        // row. Failures from either call are ignored.
        if (state != null) {
            try {
                lv.onRestoreInstanceState(state);
            }catch(Exception ex){}
        }
        try {
            lv.setSelection(position);
        }catch (Exception e){}
    }

    /**
     * Rebuilds lv_fav from TbGravacoesFav, grouping adjacent rows with the same contact name in
     * the same way as AtualizaListaRec, then reapplies the static saved scroll state.
     */
    public void AtualizaListaRecFav()
    {
        listRecordsBD = new ArrayList<DadosChamada>();
        listRecordsBD = bd.ReturnAll("nome_contato", "TbGravacoesFav", false);

        listDataHeader = new ArrayList<String>();
        listDataChild = new LinkedHashMap<String, List<DadosChamada>>();

        List<DadosChamada> records = new ArrayList<DadosChamada>();
        String ultimo_nome = "";

        DadosChamada registro;

        for(int i = (listRecordsBD.size()-1); i >= 0; i--)
        {

            registro = new DadosChamada(listRecordsBD.get(i).getIdContato(), listRecordsBD.get(i).getNome(),
                    listRecordsBD.get(i).getTipo_chamada(), listRecordsBD.get(i).getData(),
                    listRecordsBD.get(i).getHora(), listRecordsBD.get(i).getCaminho_arquivo(),
                    listRecordsBD.get(i).getDescricao(), listRecordsBD.get(i).getTamanho_kb(),
                    listRecordsBD.get(i).getTempo(), listRecordsBD.get(i).getFormato(),
                    listRecordsBD.get(i).getHora_arquivo(), listRecordsBD.get(i).getChamada_enviada()
            );

            // Unlike AtualizaListaRec, the favorito flag is not copied here.
            registro.set_id(listRecordsBD.get(i).get_id());
            registro.setDropbox(listRecordsBD.get(i).getDropbox());
            registro.setGdrive(listRecordsBD.get(i).getGdrive());

            if(!(ultimo_nome.equals("")))
            {
                if(!(registro.getNome().equals(ultimo_nome)))
                {
                    listDataChild.put(records.get(records.size()-1).getNome(), records);
                    listDataHeader.add(records.get(records.size()-1).getNome());
                    records = new ArrayList<DadosChamada>();
                }
            }

            records.add(registro);
            ultimo_nome = registro.getNome();

            if(i == 0)
            {
                listDataChild.put(records.get(records.size()-1).getNome(), records);
                listDataHeader.add(records.get(records.size()-1).getNome());
                records = new ArrayList<DadosChamada>();
            }

        }

        // A new adapter replaces the old one, and this resets the list's expansion and scroll.
        // That is why the saved state is restored right after.
        expandableListAdapterFav = new ExpandableListAdapterFav(getActivity().getBaseContext(), listDataHeader, listDataChild);
        lv_fav.setAdapter(expandableListAdapterFav);

        // state stays null until SalvaPosicaoLista first runs, so on the first build only the
        // selection at position 0 is applied.
        if (state != null) {
            try {
                lv_fav.onRestoreInstanceState(state);
            }catch(Exception ex){}
        }

        try {
            lv_fav.setSelection(position);
        }catch (Exception e){}
    }

    @Override
    public void onResume(){
        super.onResume();
        //INFORMAÇÃO PARA O ANALYTICS API
        AnalyticsAPI.openScreen("Tab_Favoritos");
        MusicPlayer.media_length = 0;
        MusicPlayer.pause = false;
        // onResume already runs on the UI thread, so runOnUiThread runs this at once. Any
        // exception from the rebuild is ignored, and the listeners may then be left unset.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    IniciaComponentes();
                }catch (Exception e){}
            }
        });
    }
    @Override
    public void onPause(){
        // Saving on pause lets the static fields carry the scroll state to the next resume, even
        // in a new fragment instance.
        super.onPause();
        SalvaPosicaoLista();
    }

    /**
     * Captures lv_fav's instance state and first visible position into the static fields for the
     * next rebuild.
     */
    private void SalvaPosicaoLista()
    {
        // Each value is read in its own try block, so a failure reading one does not skip the
        // other. A failed read keeps the previous value.
        try {
            state = lv_fav.onSaveInstanceState();
        }catch(Exception ex){}
        try {
            position = lv_fav.getFirstVisiblePosition();
        } catch(Exception ex){}
    }
}
