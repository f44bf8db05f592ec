/*
 * Shows the call recordings stored in the database table TbGravacoes in an ExpandableListView,
 * grouped either by contact name or by date according to the "Config_ordena" preference, and
 * refreshes a second list built from TbGravacoesFav. In normal mode a child tap plays the
 * recording, and a long press opens a menu to play, rename, favourite, dial, message, describe or
 * delete it. The options button swaps the same list view to a selection adapter. Child taps there
 * toggle "V"/"F" flags and fill the static selection lists, which the delete and share buttons
 * then act on. Every rebuild replaces the public static header and child fields, and saves and
 * restores scroll state through the static state and position fields.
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.Adapters.AdapterOpcoesPress;
import com.torvivex.Adapters.ExpandableListAdapter;
import com.torvivex.Adapters.ExpandableListAdapterExcluir;
import com.torvivex.Adapters.ExpandableListAdapterFav;
import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.DadosChamada;
import com.torvivex.R;
import com.torvivex.analytics.AnalyticsAPI;
import com.torvivex.playsongs.MusicPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class Tab_Gravacoes extends Fragment {
    public Activity activity;
    private Context context;
    /**
     * Holds the long-press menu dialog so that dismissMyDiag can close it from the menu's last
     * option and after a single deletion.
     */
    private AlertDialog alert = null;
    private BD bd;
    private ExpandableListView lv,lv_excluir,lv_fav;
    private List<DadosChamada> listRecordsBD;
    /**
     * fab_visible is true while the selection-mode buttons are shown. ordenaNome is true when
     * groups are keyed by contact name and false when they are keyed by date.
     */
    private boolean fab_visible = false, ordenaNome;
    /**
     * Database ids, as strings, of the recordings ticked in selection mode. It is replaced with an
     * empty list each time a selection list is built, and it stays null until the first such
     * build.
     */
    private static ArrayList<String> posicaoSelecionada;
    private FloatingActionButton fab_opcoes,fab_excluir,fab_compartilhar,fab_voltar,fab_ordenar;
    Resources resources;
    private final String SCREEN = "Tab_Gravações";
    private final String TAG = "Tab_2";
    ExpandableListAdapter expandableListAdapter;
    ExpandableListAdapterExcluir expandableListAdapterExcluir;
    ExpandableListAdapterFav expandableListAdapterFav;
    /**
     * Group keys in display order. Each rebuild method assigns new objects here, so whichever
     * rebuild ran last decides what CheckExcluir and updateDelList index into.
     */
    public static List<String> listDataHeader;
    /**
     * Group positions, as strings, that CheckExcluir removes once their selected count drops to
     * zero.
     */
    public  static ArrayList<String> gruposSelecionado;
    /**
     * Maps each group key to its rows in display order. A LinkedHashMap is assigned on every
     * rebuild, so iteration follows insertion order.
     */
    public static HashMap<String, List<DadosChamada>> listDataChild;
    /**
     * Maps a group position to how many of its children are currently ticked. CheckExcluir keeps
     * it up to date.
     */
    public static HashMap<Integer,Integer> countSelecteds;
    /**
     * Scroll state and first visible row, saved before a rebuild and restored after it. They are
     * static, so they outlive one fragment instance. state and position serve both adapters of the
     * main list view, and state_fav and position_fav serve the favourites list.
     */
    static Parcelable state,state_fav;
    static int position,position_fav;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Enables option-menu callbacks for this fragment. The inflated layout is returned without
        // further setup, because the views are looked up in onActivityCreated.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.layout_tab_2,container,false);
    }

    /**
     * Rebuilds posicaoSelecionada from the row flags rather than from taps. It walks groups by
     * index through listDataHeader and collects the id of every child whose delete flag is "V". It
     * relies on listDataHeader and listDataChild describing the same groups, and on
     * posicaoSelecionada being non-null.
     */
    public static void updateDelList(){
        posicaoSelecionada.clear();
        int qtd_grupos = listDataChild.size();
        for (int i=0;i<qtd_grupos;i++){
            int qtd_filhos = listDataChild.get(listDataHeader.get(i)).size();
            for (int j=0;j<qtd_filhos;j++){
                // "V" marks a ticked row and "F" an unticked one; the selection rebuild methods
                // reset every row to "F".
                if (listDataChild.get(listDataHeader.get(i)).get(j).getCheckBox_excluir().equals("V")){
                    posicaoSelecionada.add(Integer.toString(listDataChild.get(listDataHeader.get(i)).get(j).get_id()));
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The activity's base context is used for the database, the resources and the adapters.
        // Views are found through the activity because they live in its layout.
        context = getActivity().getBaseContext();
        bd = BD.getInstance(getActivity().getBaseContext());
        resources = context.getResources();
        // The same view id is later fetched again as lv_excluir, so normal and selection modes
        // share one ExpandableListView and only swap adapters and listeners.
        lv = (ExpandableListView) getActivity().findViewById(R.id.lv_Exp);
        // verifica se a tecnica de ordenação é por nome ou data
        int tipo_config_op = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE).getInt("Config_ordena",0);
        // The preference defaults to 0, so any value other than 1, including a missing key, means
        // grouping by name.
        if (tipo_config_op == 1){
            ordenaNome = false;
        }else {
            ordenaNome = true;
        }
        fab_opcoes = (FloatingActionButton)getActivity().findViewById(R.id.floatb_opcoes);
        fab_excluir = (FloatingActionButton)getActivity().findViewById(R.id.floatb_excluir);
        fab_compartilhar = (FloatingActionButton)getActivity().findViewById(R.id.floatb_compartilhar);
        fab_voltar = (FloatingActionButton)getActivity().findViewById(R.id.floatb_voltar);
        fab_ordenar = (FloatingActionButton)getActivity().findViewById(R.id.floatb_ordena);

        // Toggles selection mode. Entering it saves the normal list's scroll first, so the
        // selection adapter can reopen at the same place, then shows the delete, share and back
        // buttons and hides the sort button. Leaving it saves the selection list's scroll and
        // rebuilds the normal list through IniciaComponentes.
        fab_opcoes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fab_visible){
                    SalvaPosicaoLista();
                    if(ordenaNome) AtualizaListaRecExcluir();
                    else AtualizaListaRecExcluirData();
                    fab_excluir.setVisibility(View.VISIBLE);
                    fab_compartilhar.setVisibility(View.VISIBLE);
                    fab_voltar.setVisibility(View.VISIBLE);
                    fab_ordenar.setVisibility(View.INVISIBLE);
                    fab_visible = true;
                }else{

                    fab_excluir.setVisibility(View.INVISIBLE);
                    fab_compartilhar.setVisibility(View.INVISIBLE);
                    fab_voltar.setVisibility(View.INVISIBLE);
                    fab_ordenar.setVisibility(View.VISIBLE);
                    fab_visible = false;
                    // The scroll is saved before IniciaComponentes swaps the adapter back, because
                    // the swap resets the view's position.
                    SalvaPosicaoListaExcluir();
                    IniciaComponentes();
                }

            }
        });

        fab_excluir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection only shows a toast, and no dialog is built.
                if (posicaoSelecionada.size() > 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The number of selected recordings is appended directly after the localized
                    // prompt text.
                    String message = resources.getString(R.string.mbuilder_excluir_selec) + posicaoSelecionada.size();
                    builder.setMessage(message);

                    builder.setPositiveButton(resources.getString(R.string.mbuilder_sim), new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Each selected id is read from TbGravacoes before its row is deleted,
                            // because the file name is rebuilt from that row's fields.
                            for (int i = 0; i<posicaoSelecionada.size(); i++){
                                DadosChamada dadosItem = bd.RetornaChamadaBD("TbGravacoes",posicaoSelecionada.get(i));
                                // id_arquivo here holds the recording's contact id as a string,
                                // used to look up the current name in TbContato. id_exc is the
                                // recording's own id.
                                String id_exc = posicaoSelecionada.get(i), nome, id_arquivo = Integer.toString(dadosItem.getIdContato());
                                try{
                                    nome = bd.RetornaNomeContatoTabela(id_arquivo, "TbContato");
                                }catch(Exception e){
                                    nome = dadosItem.getNome();
                                }
                                // A failed lookup and a null result both fall back to the name
                                // stored on the recording, so the file name can still be rebuilt.
                                if(nome == null)
                                    nome = dadosItem.getNome();
                                String formato = dadosItem.getFormato(), hora = dadosItem.getHora_arquivo(), dir = dadosItem.getCaminho_arquivo();
                                ExcluirGravacaoListaExc(id_exc,nome,formato,hora,dir);
                            }

                            // The selection is cleared only after the loop, because the loop reads
                            // it by index.
                            posicaoSelecionada.clear();
                            Toast.makeText(getActivity(),resources.getString(R.string.toast_sucesso),Toast.LENGTH_SHORT).show();
                            // Both scroll positions are saved before the favourites list and the
                            // selection list are rebuilt from the database. The favourites rebuild
                            // runs first, so the shared static header and child fields end up
                            // holding the main recordings that the selection list needs.
                            SalvaPosicaoListaExcluir();
                            SalvaPosicaoListaFav();
                            AtualizaListaRecFav();
                            if (ordenaNome)AtualizaListaRecExcluir();
                            else AtualizaListaRecExcluirData();
                        }
                    });
                    builder.setNegativeButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(),resources.getString(R.string.toast_cancelado),Toast.LENGTH_SHORT).show();
                        }
                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                }else{
                    Toast.makeText(getActivity(),resources.getString(R.string.toast_nenhuma_selecionada),Toast.LENGTH_SHORT).show();
                }
            }
        });

        fab_compartilhar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing follows the same guard and confirmation flow as deletion.
                if (posicaoSelecionada.size() > 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    String message = resources.getString(R.string.mbuilder_share_selec) + posicaoSelecionada.size();
                    builder.setMessage(message);

                    builder.setPositiveButton(resources.getString(R.string.mbuilder_sim), new DialogInterface.OnClickListener(){

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // One chooser is started per selected recording, so several selections
                            // start several share chooser activities in turn.
                            for (int i = 0; i<posicaoSelecionada.size(); i++){
                                DadosChamada dadosItem = bd.RetornaChamadaBD("TbGravacoes",posicaoSelecionada.get(i));
                                String id_arquivo = Integer.toString(dadosItem.getIdContato()), nome;
                                try{
                                    nome = bd.RetornaNomeContatoTabela(id_arquivo, "TbContato");
                                }catch(Exception e){
                                    nome = dadosItem.getNome();
                                    e.printStackTrace();
                                }
                                if(nome == null)
                                    nome = dadosItem.getNome();
                                // The underscore joins the name to the file time, matching the
                                // names built by the delete paths. For example, name Ana, time T1
                                // and format .3gp in folder /rec/Ana/ give /rec/Ana/Ana_T1.3gp.
                                nome = nome + "_";

                                String hora = dadosItem.getHora_arquivo(), formato = dadosItem.getFormato(), caminho_arquivo = dadosItem.getCaminho_arquivo(),
                                        localfile = caminho_arquivo + nome + hora + formato;

                                File f = new File(localfile);
                                // The recording is attached as a file Uri under EXTRA_STREAM with
                                // a generic audio type, and the receiving app is left to the
                                // chooser.
                                Uri uri = Uri.fromFile(f);
                                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                intent.setType("audio/*");
                                Intent it = Intent.createChooser(intent,resources.getString(R.string.mbuilder_escolha_opcao)); getActivity().startActivity(it);
                            }
                            // After sharing, the selection is cleared and the selection list is
                            // rebuilt, so selection mode stays active with nothing ticked.
                            posicaoSelecionada.clear();
                            SalvaPosicaoListaExcluir();
                            if(ordenaNome) AtualizaListaRecExcluir();
                            else AtualizaListaRecExcluirData();
                        }
                    });
                    builder.setNegativeButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getActivity(),resources.getString(R.string.toast_cancelado),Toast.LENGTH_SHORT).show();
                        }
                    });
                    AlertDialog alerta = builder.create();
                    alerta.show();
                }else{
                    Toast.makeText(getActivity(),resources.getString(R.string.toast_nenhuma_selecionada),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Leaves selection mode without touching the selection. The next selection build replaces
        // posicaoSelecionada anyway.
        fab_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab_visible = false;
                SalvaPosicaoListaExcluir();
                IniciaComponentes();
            }
        });

        //verificando preferência
        fab_ordenar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // The stored value is read again instead of trusting ordenaNome, and then
                    // flipped: 1 becomes 0 (name) and any other value becomes 1 (date).
                    int tipo_config_op = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE).getInt("Config_ordena",0);

                    // Any exception here is swallowed, which also skips the success toast.
                    try {
                        if (tipo_config_op == 1) {
                            // cod = 0 string = nome
                            ordenaNome = true;
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                            editor.putInt("Config_ordena", 0);
                            editor.apply();

                        } else {
                            ordenaNome = false;
                            // cod = 1 data
                            SharedPreferences.Editor editor = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                            editor.putInt("Config_ordena", 1);
                            editor.apply();

                        }
                        // Only the normal list is rebuilt. The sort button is hidden in selection
                        // mode, so this runs only from normal mode.
                        if(ordenaNome)AtualizaListaRec();// atualiza lista acessando via ordem de nome
                        else AtualizaListaRecData();//atualiza lista acessando via ordem de data
                        Toast.makeText(getActivity(),resources.getString(R.string.toast_sucesso),Toast.LENGTH_SHORT).show();

                    }catch (Exception e){

                    }
            }
        });
        // Analytics is set up once the activity exists. Later actionScreen and openScreen calls
        // depend on it.
        AnalyticsAPI.init(getActivity());
    }


    /**
     * Returns the screen to normal mode. It hides the selection buttons, rebuilds the list in the
     * current sort order, and reattaches the normal-mode long-press and child-click listeners.
     * Those listeners must be reattached because the selection builders replace them on the same
     * view.
     */
    public void IniciaComponentes(){
        fab_excluir.setVisibility(View.INVISIBLE);
        fab_compartilhar.setVisibility(View.INVISIBLE);
        fab_voltar.setVisibility(View.INVISIBLE);
        fab_ordenar.setVisibility(View.VISIBLE);
        if(ordenaNome)AtualizaListaRec();
        else AtualizaListaRecData();
        // The rebuild has just created and set this adapter, so this notify only re-signals the
        // same data.
        expandableListAdapter.notifyDataSetChanged();
        activity = getActivity();

        // The long press handles child rows only. Each one opens a menu built from
        // AdapterOpcoesPress, and the tapped position picks one of eight actions.
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Group headers fall through to return false, so their long press is not consumed.
                if (ExpandableListView.getPackedPositionType(id) == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    final TextView local = (TextView) view.findViewById(R.id.txtv_local_aux_recordcall_excluir);
                    TextView id_aux = (TextView) view.findViewById(R.id.txtv_id_aux_recordcall_excluir);
                    TextView data_rec = (TextView) view.findViewById(R.id.txtv_data_record_call_excluir);
                    TextView hora_rec = (TextView) view.findViewById(R.id.txtv_hora_recordcall_excluir);

                    // The file path, id, date and time are read from hidden TextViews in the child
                    // row view. The cast works only because getText returns the String that the
                    // adapter set.
                    final String localfile = (String) local.getText();
                    final String id_arquivo = (String) id_aux.getText();
                    final String hora = (String) hora_rec.getText();
                    final String data = (String) data_rec.getText();
                    String nome_contato = null;
                    String numero_contato = null;

                    // The full row is loaded by id, so the menu actions use the database values
                    // rather than the displayed text.
                    final DadosChamada dadosItem = bd.RetornaChamadaBD("TbGravacoes",id_arquivo);
                    final String descricao = dadosItem.getDescricao();
                    final String nome = dadosItem.getNome();

                    AnalyticsAPI.actionScreen("Click longo Tab_grav", localfile, nome_contato +"-"+numero_contato);


                    SharedPreferences prefs = getActivity().getSharedPreferences("Preferences",Context.MODE_PRIVATE);
                    prefs.getInt("Config_Gravacoes",0);
                    try{
                        // The stored contact name and number are fetched by recording id. If
                        // either lookup throws, the value stays null and the dial, message and
                        // delete options receive null.
                        nome_contato=bd.RetornaIdContatoTbGrav(id_arquivo, "TbGravacoes", "nome_contato");
                        numero_contato=bd.RetornaIdContatoTbGrav(id_arquivo,"TbGravacoes","numero");

                    }catch (Exception e){
                    }
                    LayoutInflater li = getActivity().getLayoutInflater();
                    View v = li.inflate(R.layout.layout_listmenuoption,null);
                    ListView listMenu = (ListView) v.findViewById(R.id.lv_menu_options);
                    listMenu.setAdapter(new AdapterOpcoesPress(getActivity()));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setView(v);

                    // The dialog is kept in the alert field so that option 7 and ExcluirGravacao
                    // can dismiss it later.
                    alert = builder.create();
                    alert.show();
                    // Final copies are needed for use inside the inner listener.
                    final String finalNumero_contato = numero_contato;
                    final String finalNome_contato = nome_contato;

                    listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                            // Position 0 plays, 1 renames, 2 adds to favourites, 3 dials, 4 opens
                            // messaging, 5 edits the description, 6 deletes and 7 closes the menu.
                            // Any other position does nothing.
                            switch (position){
                                case 0: {
                                        // These locals shadow the outer values read from the row
                                        // view, so playback uses the database date and time.
                                        String hora = dadosItem.getHora();
                                        String data = dadosItem.getData();
                                        String descricao = dadosItem.getDescricao();
                                        final String numero_contato = finalNumero_contato;

                                        PlayAudio(localfile,nome,data,hora,numero_contato,descricao);
                                    break;
                                }
                                case 1: {
                                    LayoutInflater li = getActivity().getLayoutInflater();
                                    // Rename dialog, prefilled with the current name.
                                    View v = li.inflate(R.layout.layout_new_name,null);

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setView(v);
                                    final EditText edtAux = (EditText) v.findViewById(R.id.edt_txt_new_name);
                                    edtAux.setText(nome);
                                    AnalyticsAPI.actionScreen("Click longo", "Alterar nome", "nome: " + nome);
                                    builder.setPositiveButton(resources.getString(R.string.mbuilder_alterar),new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EditText editText = (EditText) ((Dialog)dialog).findViewById(R.id.edt_txt_new_name);
                                            // An empty field only shows a toast. At least one
                                            // character is required.
                                            if (editText.getText().length() >= 1) {
                                                try {
                                                    // Renaming is keyed by the old name, so every row
                                                    // sharing that name is renamed in both tables. A
                                                    // failure on the favourites table is logged and the
                                                    // main table is still updated.
                                                    bd.UpdateNomeForChilds(dadosItem.getNome(),"TbGravacoesFav", editText.getText().toString());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                bd.UpdateNomeForChilds(dadosItem.getNome(), "TbGravacoes", editText.getText().toString());
                                                Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_sucesso), Toast.LENGTH_SHORT).show();
                                                AnalyticsAPI.actionScreen("Click longo", "nome alterado", "nome: " + editText.getText().toString());
                                                try {
                                                    // The scroll positions are saved before both lists
                                                    // are rebuilt, and each step is guarded so that a
                                                    // failure in one does not stop the others.
                                                    SalvaPosicaoLista();
                                                    SalvaPosicaoListaFav();
                                                }catch (Exception e){}
                                                try {
                                                    if(ordenaNome)AtualizaListaRec();
                                                    else AtualizaListaRecData();
                                                } catch (Exception e) {
                                                }
                                                try {
                                                    AtualizaListaRecFav();
                                                }catch(Exception e){}
                                            } else {
                                                Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_coloque_nome_maior), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                    builder.setNeutralButton(resources.getString(R.string.mbuilder_cancelar),new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                    Dialog dialog = builder.create();
                                    dialog.show();
                                    break;
                                }
                                case 2: {
                                    //verificando se esta gravação está nos favoritos
                                    boolean naoExisteFav = true;
                                    try{
                                        // The result is true when no favourite row exists. If the
                                        // lookup throws, the default true lets the insert go
                                        // ahead.
                                        naoExisteFav = bd.VerificaExistenciaFavorito(id_arquivo);
                                    }catch(Exception e){}
                                    AnalyticsAPI.actionScreen("Click longo", "Adicionar favoritos", "Existente: "+naoExisteFav);
                                    // A recording that is already a favourite only gets a toast.
                                    if (naoExisteFav){
                                        DadosChamada dc = new DadosChamada(0,"","","","","","","","","","",0);
                                        dc = bd.RetornaChamadaBD("TbGravacoes",id_arquivo);
                                        // The TbGravacoes row is copied into TbGravacoesFav. The
                                        // placeholder object built just before is replaced by this
                                        // lookup.
                                        boolean inserido = bd.InsertTableTbGravacoes(dc, "TbGravacoesFav");
                                        if (inserido) {
                                            // The main row's favorito column is set to "1" only
                                            // after the copy succeeds.
                                            bd.UpdateTable(id_arquivo,"TbGravacoes","favorito","1");
                                            SalvaPosicaoLista();
                                            AtualizaListaRec();
                                            SalvaPosicaoListaFav();
                                            AtualizaListaRecFav();
                                            SalvaPosicaoLista();
                                            // The final rebuild follows the current sort order and
                                            // replaces the name-ordered rebuild done a few lines
                                            // above.
                                            if(ordenaNome)AtualizaListaRec();
                                            else AtualizaListaRecData();
                                            Toast.makeText(getActivity().getBaseContext(),dc.getNome() + " "+ resources.getString(R.string.toast_adicionado_fav), Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_gravacao_existe_fav), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }
                                case 3: {
                                    AnalyticsAPI.actionScreen("Click longo", "Action Dial", "n: "+finalNumero_contato);
                                    // ACTION_DIAL opens the dialer prefilled with the number and
                                    // does not place the call.
                                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                                    phoneIntent.setData(Uri.parse("tel:" + finalNumero_contato));
                                    startActivity(phoneIntent);
                                    break;
                                }
                                case 4: {
                                    AnalyticsAPI.actionScreen("Click longo", "Enviar mensagem", "n: "+finalNumero_contato);
                                    // On KitKat and later, the text is sent to the default SMS app
                                    // when one is reported. Without one, the system picks a
                                    // handler for the plain-text send.
                                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(activity);
                                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra("address", finalNumero_contato);
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                                        if (defaultSmsPackageName != null) {
                                            sendIntent.setPackage(defaultSmsPackageName);
                                        }
                                        activity.startActivity(sendIntent);

                                    } else {
                                        // Before KitKat, an sms: view intent carries the number
                                        // and an empty body as extras.
                                        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                        sendIntent.setData(Uri.parse("sms:"));
                                        sendIntent.putExtra("address", finalNumero_contato);
                                        sendIntent.putExtra("sms_body", "");
                                        activity.startActivity(sendIntent);
                                    }

                                    break;
                                }
                                case 5: {
                                    LayoutInflater li2 = getActivity().getLayoutInflater();
                                    View v2 = li2.inflate(R.layout.layout_new_desc,null);

                                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity());
                                    builder2.setView(v2);
                                    // The favourite check is made before the dialog opens, so the
                                    // save handler knows whether a favourite copy also needs the
                                    // new description.
                                    boolean naoExisteFav = true;
                                    try {
                                        naoExisteFav = bd.VerificaExistenciaFavorito(id_arquivo);
                                    }catch (Exception e){

                                    }
                                    final EditText edtAux2 = (EditText) v2.findViewById(R.id.edt_txt_new_desc);
                                    edtAux2.setText(descricao);
                                    AnalyticsAPI.actionScreen("Click longo", "add Descricao", "desc: "+descricao);
                                    // The final copy lets the inner click handler read the result.
                                    final boolean finalNaoExisteFav = naoExisteFav;
                                    builder2.setPositiveButton(resources.getString(R.string.mbuilder_salvar),new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EditText editText = (EditText) ((Dialog)dialog).findViewById(R.id.edt_txt_new_desc);
                                            // finalNaoExisteFav false means a favourite row exists, so
                                            // its copy of the description is updated too, through
                                            // the favourite row's own id.
                                            if (!finalNaoExisteFav) {
                                                String idFav = null;
                                                try{
                                                    idFav = bd.RetornaIdTbGravacoesFav(id_arquivo);
                                                }catch (Exception e){}
                                                bd.UpdateDescForChilds((idFav),"TbGravacoesFav", editText.getText().toString());
                                            }
                                            // The main row is updated by its own id whether or not
                                            // a favourite exists.
                                            bd.UpdateDescForChilds(id_arquivo,"TbGravacoes", editText.getText().toString());
                                            AnalyticsAPI.actionScreen("TbGavações","desc atualizada","desc: "+ editText.getText().toString());
                                            Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_sucesso), Toast.LENGTH_SHORT).show();
                                            try {
                                                SalvaPosicaoLista();
                                                SalvaPosicaoListaFav();
                                            }catch (Exception e){}
                                            try {
                                                if(ordenaNome)AtualizaListaRec();
                                                else AtualizaListaRecData();
                                            } catch (Exception e) {}
                                            try {
                                                AtualizaListaRecFav();
                                            }catch (Exception e){

                                            }
                                        }
                                    });
                                    builder2.setNeutralButton(resources.getString(R.string.mbuilder_cancelar),new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            Toast.makeText(getActivity().getBaseContext(), resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                    AlertDialog alert2 = builder2.create();
                                    alert2.show();
                                    break;
                                }
                                case 6:
                                    AnalyticsAPI.actionScreen("TbGravacoes", "Excluir", "n: "+finalNumero_contato +"no: " + finalNome_contato);
                                    // finalNome_contato comes from TbGravacoes and is only used
                                    // for the dialog text and as a fallback name. data and hora
                                    // are the displayed values.
                                    ExcluirGravacao(id_arquivo, finalNome_contato, data,hora, dadosItem);
                                    break;
                                case 7:
                                    // Closes the menu without any other action.
                                    dismissMyDiag();
                                    break;
                                default:
                                    break;
                            }

                        }
                    });

                    // Consuming the long press stops the list from also treating it as a normal
                    // click.
                    return true; //true if the callback consumed the long click, false otherwise
                }
                return false;
            }
        });



        //Click em um filho
        lv.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A plain child tap plays the recording directly, reading its path and id from the
                // same hidden TextViews as the long press.
                TextView local = (TextView) v.findViewById(R.id.txtv_local_aux_recordcall_excluir);
                TextView id_aux = (TextView) v.findViewById(R.id.txtv_id_aux_recordcall_excluir);
                String localfile = (String) local.getText();
                String id_arquivo = (String) id_aux.getText();
                // An empty number is passed, so NUMBER_SOUND is stored empty for this path. The
                // long-press play option passes the stored number.
                String numero_contato = "";
                final DadosChamada dadosItem = bd.RetornaChamadaBD("TbGravacoes",id_arquivo);
                String hora = dadosItem.getHora();
                String data = dadosItem.getData();
                String descricao = dadosItem.getDescricao();
                final String nome = dadosItem.getNome();

                PlayAudio(localfile,nome,data,hora,numero_contato,descricao);

                // Returning true marks the click as handled, so no further default handling runs.
                return true; //true if the callback consumed the click, false otherwise
            }
        });
    }

    /**
     * Requires that a long-press menu has been shown. alert is null before that.
     */
    private void dismissMyDiag(){
        alert.dismiss();
    }
    /**
     * Deletes one recording in selection mode without asking. It removes the favourite row first,
     * if there is one, then the main row, then the file, and finally prunes empty folders. The
     * path is dir + nome + "_" + hora + formato, so /rec/Ana/ with Ana, T1 and .3gp gives
     * /rec/Ana/Ana_T1.3gp.
     */
    public void ExcluirGravacaoListaExc(String id_arquivo,String nome,String formato, String hora, String dir){
        // naoExisteFav starts true so that a failed favourite lookup skips the TbGravacoesFav cleanup. A
        // false result from VerificaExistenciaFavorito means a favourite row exists.
        boolean naoExisteFav = true;
        String prefixo = nome+"_";
        File f = new File(dir + prefixo + hora + formato);

        //verificando se existe favorito
        try{
            naoExisteFav = bd.VerificaExistenciaFavorito(id_arquivo);
        }catch (Exception e){
        }
        // If the favourite id lookup throws, idFav stays null, and only a NullPointerException
        // from the favourite delete is caught.
        if (!naoExisteFav){//existe
            String idFav = null;
            try{
                idFav = bd.RetornaIdTbGravacoesFav(id_arquivo);
            }catch (Exception e){}

            try{
                bd.ExcluirLinhaTb(idFav,"TbGravacoesFav");
            }catch (NullPointerException e){
                e.printStackTrace();
            }
        }
        // The main row is deleted whether or not the favourite step succeeded.
        bd.ExcluirLinhaTb(id_arquivo, "TbGravacoes");
        try{
            // File.delete reports failure by returning false, which is ignored here. The catch
            // only logs thrown exceptions.
            f.delete();
        }catch(Exception e){
            Log.d(TAG,f.getAbsolutePath() + ", e: " + e);
        }

        // Pruning runs after the delete, so a folder emptied by this deletion can be removed.
        deleteEmptyFolders(dir);
    }


    //metodo que verifica e exclui pastas(dir) vazios, chamado sempre apos uma exclusao de gravacao
    public void deleteEmptyFolders(String dir){
        File diretorio = new File(dir);
        if (diretorio.isDirectory()){
            File[] files = diretorio.listFiles();
            Log.d(TAG,"files.lenght: "+files.length);
            // Only a folder with no entries at all is removed. A folder holding other recordings
            // stays.
            if (files.length == 0){
                final File finalDiretorio = diretorio;
                // Deletion and the climb up the parents run on a new thread, so callers return
                // before folders are gone.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This deletes the emptied folder first, and the loop then climbs the
                        // parents. For example, after /root/A/B loses its last file, B is deleted,
                        // and then A is deleted if it has no entries and is not named after the
                        // stop literal. This repeats for each parent up the tree.
                        finalDiretorio.delete(); //apagando pasta receptora

                        //apagando as pastas superiores que ficaram vazias:
                        File deleteDir = new File(finalDiretorio.getParentFile().toString());
                        // The climb stops at the first parent that still has entries, that is
                        // named after the literal, or that is not a directory.
                        while (deleteDir.listFiles().length == 0 && !deleteDir.getName().equals("OfficePhone") && deleteDir.isDirectory()) {
                            deleteDir.delete();
                            deleteDir = new File(deleteDir.getParentFile().toString());
                        }
                    }
                });
                thread.start();
            }
        }
    }

    /**
     * Asks for confirmation before deleting one recording from the long-press menu. The file name
     * uses the contact name from TbContato, or finalNome_contato if that lookup throws, or the
     * recording's stored name if it finds no row, followed by "_", hora_arquivo and formato inside dir.
     */
    public void ExcluirGravacao(final String id_arquivo, final String finalNome_contato, final String data, final String hora, final DadosChamada dadosItem){
        // The contact id selects the current name in TbContato for the file name. hora_arquivo,
        // dir and formato come from the stored row.
        String id_contato = Integer.toString(dadosItem.getIdContato()), nome;
        final String hora_arquivo = dadosItem.getHora_arquivo(), dir = dadosItem.getCaminho_arquivo(), formato = dadosItem.getFormato();
        try{
            nome = bd.RetornaNomeContatoTabela(id_contato, "TbContato");
        }catch(Exception e){
            nome = finalNome_contato;
            e.printStackTrace();
        }
        if(nome == null)
            nome = dadosItem.getNome();
        nome = nome + "_";
        String diretorio_final = dir + nome + hora_arquivo + formato; //dir = pasta do contato
        final File f = new File(diretorio_final);
        // true means no favourite row exists. That is also the default if the check throws, and
        // then the favourite cleanup is skipped.
        boolean naoExisteFav = true;

        try{
            naoExisteFav = bd.VerificaExistenciaFavorito(id_arquivo);
        }catch(Exception e){
            e.printStackTrace();
        }
        // A final copy is needed for the confirmation handler.
        final boolean finalNaoExisteFav = naoExisteFav;


        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        String titulo = resources.getString(R.string.mbuilder_excluir);
        // A different title is shown when the recording also has a favourite entry (naoExisteFav false).
        if (!naoExisteFav) titulo = resources.getString(R.string.mbuilder_grav_fav_exc);
        builder.setTitle(titulo);
        builder.setMessage(resources.getString(R.string.mbuilder_gravacao_de)+ ": " + finalNome_contato + "\n"+ data +"\n"+hora);
        builder.setPositiveButton(resources.getString(R.string.mbuilder_sim), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Once confirmed, the favourite row goes first, and the favourites list is rebuilt
                // only when exactly one row was removed.
                if (!finalNaoExisteFav){
                    String idFav = null;
                    try{
                        idFav = bd.RetornaIdTbGravacoesFav(id_arquivo);
                    }catch (Exception e){}
                    try{
                        int resp2 = bd.ExcluirLinhaTb(idFav,"TbGravacoesFav");
                        if (resp2 == 1){
                            SalvaPosicaoListaFav();
                            AtualizaListaRecFav();

                        }
                    }catch (NullPointerException e){
                        e.printStackTrace();
                    }
                }
                // resp is the row count the delete reports. A value of 1 means one row was
                // removed.
                int resp = bd.ExcluirLinhaTb(id_arquivo, "TbGravacoes");
                try{
                    // The file is deleted whatever resp is, and failures are ignored.
                    f.delete();
                }catch(Exception e){

                }
                // The toast and the list rebuild happen only when exactly one row was removed.
                if (resp == 1){
                    Toast.makeText(getActivity(),resources.getString(R.string.toast_sucesso),Toast.LENGTH_SHORT).show();
                    SalvaPosicaoLista();
                    if(ordenaNome)AtualizaListaRec();
                    else AtualizaListaRecData();
                }
                try {
                    // This closes the long-press menu still showing behind the confirmation
                    // dialog.
                    dismissMyDiag();
                }catch (Exception e){

                }

                // Folder pruning runs regardless of resp.
                deleteEmptyFolders(dir);

            }
        });
        builder.setNegativeButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(getActivity(),resources.getString(R.string.toast_cancelado),Toast.LENGTH_SHORT).show();
            }
        });
        android.app.AlertDialog alerta = builder.create();
        alerta.show();
    }

    /**
     * Hands a recording to MusicPlayer through SharedPreferences keys instead of intent extras;
     * the intent carries no data. If the path is not an existing regular file, nothing happens and
     * no message is shown.
     */
    public void PlayAudio(String local, String nome, String data,String hora, String numero,String descricao){
        Log.d(TAG,local);
        File file = new File(local);
        if (file.isFile()){
            // All six values are written in one editor and applied before the player activity
            // starts.
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
            editor.putString("OUT_SOUND", local);
            editor.putString("NAME_SOUND", nome);
            editor.putString("DATA_SOUND", data);
            editor.putString("HORA_SOUND", hora);
            editor.putString("NUMBER_SOUND", numero);
            editor.putString("DESC_SOUND", descricao);
            editor.apply();
            AnalyticsAPI.actionScreen(SCREEN, "PlayAudio", local);
            Intent it = new Intent(getContext(),MusicPlayer.class);
            this.startActivity(it);
        }
    }
    /**
     * Rebuilds the normal list grouped by contact name. It walks the query result from last to
     * first, starts a new group whenever the name changes, and closes the last group at index 0.
     * Example: rows [A1, A2, B1] give i=2 opening [B1], i=1 closing group B and opening [A2], and
     * i=0 adding A1 and closing group A, so the headers are [B, A]. Grouping relies on equal names
     * being adjacent in the query order. An empty result leaves no groups.
     */
    public void AtualizaListaRec(){

            // The rows are read from TbGravacoes, ordered by the nome_contato column.
            listRecordsBD = bd.ReturnAll("nome_contato", "TbGravacoes", true);
            Log.d(TAG,listRecordsBD +": size: "+ listRecordsBD.size());
            listDataHeader = new ArrayList<>();
            listDataChild = new LinkedHashMap<>();

            List<DadosChamada> records = new ArrayList<DadosChamada>();
            String ultimo_registro = "";
            // Each row is copied into a new DadosChamada, including id, dropbox, gdrive and
            // favourite flags, and the new objects fill the groups.
            for (int i=listRecordsBD.size()-1; i>=0; i--){
                DadosChamada registro = new DadosChamada(listRecordsBD.get(i).getIdContato(),listRecordsBD.get(i).getNome(),
                        listRecordsBD.get(i).getTipo_chamada(),listRecordsBD.get(i).getData(),listRecordsBD.get(i).getHora(),
                        listRecordsBD.get(i).getCaminho_arquivo(),listRecordsBD.get(i).getDescricao(),listRecordsBD.get(i).getTamanho_kb(),listRecordsBD.get(i).getTempo(),listRecordsBD.get(i).getFormato(),listRecordsBD.get(i).getHora_arquivo(),listRecordsBD.get(i).getChamada_enviada());
                registro.set_id(listRecordsBD.get(i).get_id());
                registro.setDropbox(listRecordsBD.get(i).getDropbox());
                registro.setGdrive(listRecordsBD.get(i).getGdrive());
                registro.setFavorito(listRecordsBD.get(i).getFavorito());
                // The empty start value means no group is open yet, so the first row never closes
                // a group.
                if (!ultimo_registro.equals("") && (!registro.getNome().equals(ultimo_registro))) {
                    listDataChild.put(records.get(records.size() - 1).getNome(), records);
                    listDataHeader.add(records.get(records.size() - 1).getNome());
                    records = new ArrayList<DadosChamada>();
                }
                records.add(registro);
                ultimo_registro = registro.getNome();
                // The last processed row closes the final group, because no later name change
                // would trigger the close.
                if (i == 0){
                    listDataChild.put(records.get(records.size() - 1).getNome(), records);
                    listDataHeader.add(records.get(records.size() - 1).getNome());
                    records = new ArrayList<DadosChamada>();
                }
            }
        // The adapter receives the static header list and child map just rebuilt.
        expandableListAdapter = new ExpandableListAdapter(getActivity().getBaseContext(), listDataHeader, listDataChild);
        lv.setAdapter(expandableListAdapter);
        // The restore is guarded, because saved state from the selection adapter may not fit this
        // adapter.
        if (state != null) {
            try{
                lv.onRestoreInstanceState(state);
            }catch (Exception e){
            }
        }
        try{
            // The view is scrolled to the first visible row saved by the last SalvaPosicao call.
            lv.setSelection(position);
        }catch (Exception e){

        }
    }

    /**
     * Same backwards grouping as AtualizaListaRec, but keyed on getData, so each header is a date.
     * Rows [x(d1), y(d1), z(d2)] read from the end give headers [d2, d1].
     */
    public void AtualizaListaRecData(){
        // The query order follows ordenaNome, while the grouping below always uses the date.
        if (ordenaNome){listRecordsBD = bd.ReturnAll("nome_contato", "TbGravacoes", true);}
        else {listRecordsBD = bd.ReturnAll("data_", "TbGravacoes", true);}
        listDataHeader = new ArrayList<>();
        listDataChild = new LinkedHashMap<>();
        List<DadosChamada> records = new ArrayList<DadosChamada>();
        String ultimo_registro = "";
        for (int i = listRecordsBD.size()-1; i>=0; i--){
            DadosChamada registro = new DadosChamada(listRecordsBD.get(i).getIdContato(),listRecordsBD.get(i).getNome(),
                    listRecordsBD.get(i).getTipo_chamada(),listRecordsBD.get(i).getData(),listRecordsBD.get(i).getHora(),
                    listRecordsBD.get(i).getCaminho_arquivo(),listRecordsBD.get(i).getDescricao(),listRecordsBD.get(i).getTamanho_kb(),listRecordsBD.get(i).getTempo(),listRecordsBD.get(i).getFormato(),listRecordsBD.get(i).getHora_arquivo(),listRecordsBD.get(i).getChamada_enviada());
            registro.set_id(listRecordsBD.get(i).get_id());
            registro.setDropbox(listRecordsBD.get(i).getDropbox());
            registro.setGdrive(listRecordsBD.get(i).getGdrive());
            registro.setFavorito(listRecordsBD.get(i).getFavorito());
            if (!ultimo_registro.equals("") && (!registro.getData().equals(ultimo_registro))) {
                listDataChild.put(records.get(records.size() - 1).getData(), records);
                listDataHeader.add(records.get(records.size() - 1).getData());
                records = new ArrayList<DadosChamada>();
            }
            records.add(registro);
            ultimo_registro = registro.getData();
            if (i == 0){
                listDataChild.put(records.get(records.size() - 1).getData(), records);
                listDataHeader.add(records.get(records.size() - 1).getData());
                records = new ArrayList<DadosChamada>();
            }
        }

        expandableListAdapter = new ExpandableListAdapter(getActivity().getBaseContext(), listDataHeader, listDataChild);
        lv.setAdapter(expandableListAdapter);
        if (state != null) {
            try{
                lv.onRestoreInstanceState(state);
            }catch (Exception e){}
        }
        try{
            lv.setSelection(position);
        }catch (Exception e){

        }
    }
    /**
     * Rebuilds the favourites list from TbGravacoesFav, grouped by name with the same backwards
     * walk. It writes the shared static header and child fields, so after it runs those fields
     * describe favourites until the next main rebuild.
     */
    public void AtualizaListaRecFav(){
        // lv_fav is looked up from the activity on each call. It stays null until this method
        // runs, which SalvaPosicaoListaFav tolerates.
        lv_fav = (ExpandableListView)getActivity().findViewById(R.id.lv_ExpFav);
        List<DadosChamada> listRecordsBDFav = bd.ReturnAll("nome_contato", "TbGravacoesFav",false);
        listDataHeader = new ArrayList<>();
        listDataChild = new LinkedHashMap<>();
        List<DadosChamada> records = new ArrayList<DadosChamada>();
        String ultimo_registro = "";
        for (int i = listRecordsBDFav.size()-1; i>=0; i--){
            DadosChamada registro = new DadosChamada(listRecordsBDFav.get(i).getIdContato(),listRecordsBDFav.get(i).getNome(),
                    listRecordsBDFav.get(i).getTipo_chamada(),listRecordsBDFav.get(i).getData(),listRecordsBDFav.get(i).getHora(),
                    listRecordsBDFav.get(i).getCaminho_arquivo(),listRecordsBDFav.get(i).getDescricao(),listRecordsBDFav.get(i).getTamanho_kb(),listRecordsBDFav.get(i).getTempo(),listRecordsBDFav.get(i).getFormato(),listRecordsBDFav.get(i).getHora_arquivo(),listRecordsBDFav.get(i).getChamada_enviada());
            registro.set_id(listRecordsBDFav.get(i).get_id());
            registro.setDropbox(listRecordsBDFav.get(i).getDropbox());
            registro.setGdrive(listRecordsBDFav.get(i).getGdrive());
            registro.setFavorito(listRecordsBDFav.get(i).getFavorito());

            if (!ultimo_registro.equals("") && (!registro.getNome().equals(ultimo_registro))) {
                listDataChild.put(records.get(records.size() - 1).getNome(), records);
                listDataHeader.add(records.get(records.size() - 1).getNome());
                records = new ArrayList<DadosChamada>();
            }
            records.add(registro);
            ultimo_registro = registro.getNome();
            if (i == 0){
                listDataChild.put(records.get(records.size() - 1).getNome(), records);
                listDataHeader.add(records.get(records.size() - 1).getNome());
                records = new ArrayList<DadosChamada>();
            }
        }
        expandableListAdapterFav = new ExpandableListAdapterFav(getActivity().getBaseContext(), listDataHeader, listDataChild);
        lv_fav.setAdapter(expandableListAdapterFav);
        // Uses its own saved state and position, separate from the main list.
        if (state_fav != null) {
            try{
                lv_fav.onRestoreInstanceState(state_fav);
            }catch (Exception e){}
        }
        try{
            lv_fav.setSelection(position_fav);
        }catch (Exception e){

        }
    }
    /**
     * Builds the selection-mode list grouped by name. Every row and group flag starts at "F", and
     * new empty selection lists and counts are created, which drops any earlier selection. The
     * adapter is built with only a context, while the grouped data sits in the public static
     * fields.
     */
    public void AtualizaListaRecExcluir(){
        listRecordsBD = bd.ReturnAll("nome_contato", "TbGravacoes", true);
        listDataHeader = new ArrayList<>();
        listDataChild = new LinkedHashMap<>();
        // The counts are reset here, before the groups are built.
        countSelecteds = new HashMap<>();
        List<DadosChamada> records = new ArrayList<DadosChamada>();
        String ultimo_registro = "";
        for (int i = listRecordsBD.size()-1; i>=0; i--){
            DadosChamada registro = new DadosChamada(listRecordsBD.get(i).getIdContato(),listRecordsBD.get(i).getNome(),
                    listRecordsBD.get(i).getTipo_chamada(),listRecordsBD.get(i).getData(),listRecordsBD.get(i).getHora(),
                    listRecordsBD.get(i).getCaminho_arquivo(),listRecordsBD.get(i).getDescricao(),listRecordsBD.get(i).getTamanho_kb(),listRecordsBD.get(i).getTempo(),listRecordsBD.get(i).getFormato(),listRecordsBD.get(i).getHora_arquivo(),listRecordsBD.get(i).getChamada_enviada());
            registro.set_id(listRecordsBD.get(i).get_id());
            registro.setDropbox(listRecordsBD.get(i).getDropbox());
            registro.setGdrive(listRecordsBD.get(i).getGdrive());
            registro.setFavorito(listRecordsBD.get(i).getFavorito());
            // "F" means unticked for both the row and its group.
            registro.setCheckBox_excluir("F");
            registro.setCheckBox_excluir_group("F");
            if (!ultimo_registro.equals("") && (!registro.getNome().equals(ultimo_registro))) {
                listDataChild.put(records.get(records.size() - 1).getNome(), records);
                listDataHeader.add(records.get(records.size() - 1).getNome());
                records = new ArrayList<DadosChamada>();
            }
            records.add(registro);
            ultimo_registro = registro.getNome();
            if (i == 0){
                listDataChild.put(records.get(records.size() - 1).getNome(), records);
                listDataHeader.add(records.get(records.size() - 1).getNome());
                records = new ArrayList<DadosChamada>();
            }
        }


            // This is the same view as lv, so setting the adapter and listeners here replaces the
            // normal-mode ones until IniciaComponentes runs again.
            lv_excluir = (ExpandableListView) getActivity().findViewById(R.id.lv_Exp);
            // The selection lists are created only after the groups exist, so CheckExcluir never
            // sees stale ids.
            posicaoSelecionada = new ArrayList<>();
            gruposSelecionado = new ArrayList<>();

            expandableListAdapterExcluir = new ExpandableListAdapterExcluir(getActivity().getBaseContext());
            lv_excluir.setAdapter(expandableListAdapterExcluir);
            if (state != null) {
                try{
                    lv_excluir.onRestoreInstanceState(state);
                }catch (Exception e){}
            }
            try{
                lv_excluir.setSelection(position);
            }catch (Exception e){

            }

            // A child tap toggles that recording's selection through CheckExcluir instead of
            // playing it.
            lv_excluir.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                    TextView id_aux = (TextView) v.findViewById(R.id.txtv_id_aux_recordcall_excluir);
                    String id_arq = (String) id_aux.getText();
                    CheckExcluir(v, id_arq, groupPosition, childPosition);
                    // Returning false leaves the click unconsumed, so the list's default
                    // child-click handling still runs.
                    return false;
                }
            });

            // Consuming every long press here replaces the normal-mode menu listener, so no menu
            // opens in selection mode.
            lv_excluir.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                    return true;
                }
            });
    }
    /**
     * Selection-mode counterpart of AtualizaListaRecData. It queries by the data_ column and
     * groups by date with the same backwards walk, resetting every row and group flag to "F".
     */
    public void AtualizaListaRecExcluirData() {
            // Unlike AtualizaListaRecData, this query always orders by date.
            listRecordsBD = bd.ReturnAll("data_", "TbGravacoes", true);
            listDataHeader = new ArrayList<>();
            listDataChild = new LinkedHashMap<>();
            List<DadosChamada> records = new ArrayList<DadosChamada>();
            String ultimo_registro = "";
            for (int i = listRecordsBD.size()-1; i>=0; i--){
                DadosChamada registro = new DadosChamada(listRecordsBD.get(i).getIdContato(),listRecordsBD.get(i).getNome(),
                        listRecordsBD.get(i).getTipo_chamada(),listRecordsBD.get(i).getData(),listRecordsBD.get(i).getHora(),
                        listRecordsBD.get(i).getCaminho_arquivo(),listRecordsBD.get(i).getDescricao(),listRecordsBD.get(i).getTamanho_kb(),listRecordsBD.get(i).getTempo(),listRecordsBD.get(i).getFormato(),listRecordsBD.get(i).getHora_arquivo(),listRecordsBD.get(i).getChamada_enviada());
                registro.set_id(listRecordsBD.get(i).get_id());
                registro.setDropbox(listRecordsBD.get(i).getDropbox());
                registro.setGdrive(listRecordsBD.get(i).getGdrive());
                registro.setCheckBox_excluir("F");
                registro.setCheckBox_excluir_group("F");
                registro.setFavorito(listRecordsBD.get(i).getFavorito());

                if (!ultimo_registro.equals("") && (!registro.getData().equals(ultimo_registro))) {
                    listDataChild.put(records.get(records.size() - 1).getData(), records);
                    listDataHeader.add(records.get(records.size() - 1).getData());
                    records = new ArrayList<DadosChamada>();
                }
                records.add(registro);
                ultimo_registro = registro.getData();
                if (i == 0){
                    listDataChild.put(records.get(records.size() - 1).getData(), records);
                    listDataHeader.add(records.get(records.size() - 1).getData());
                    records = new ArrayList<DadosChamada>();
                }
            }

                lv_excluir = (ExpandableListView) getActivity().findViewById(R.id.lv_Exp);
                posicaoSelecionada = new ArrayList<>();
                gruposSelecionado = new ArrayList<>();
                // Here the counts are reset after the groups are built. Either order leaves them
                // empty before the first tap.
                countSelecteds = new HashMap<>();

                expandableListAdapterExcluir = new ExpandableListAdapterExcluir(getActivity().getBaseContext());
                lv_excluir.setAdapter(expandableListAdapterExcluir);
                if (state != null) {
                    try{
                        lv_excluir.onRestoreInstanceState(state);
                    }catch (Exception e){}
                }
                try{
                    lv_excluir.setSelection(position);
                }catch (Exception e){

                }

                lv_excluir.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v, final int groupPosition, final int childPosition, long id) {
                        TextView id_aux = (TextView) v.findViewById(R.id.txtv_id_aux_recordcall_excluir);
                        String id_arq = (String) id_aux.getText();
                        CheckExcluir(v, id_arq, groupPosition, childPosition);
                        return false;
                    }
                });

                lv_excluir.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

                        return true;
                    }
                });
    }
    /**
     * Toggles one child's selection. It flips the row flag, adds or removes its id, and keeps a
     * per-group count. Example: tapping an unticked child in group 3 with no entry stores 3→1.
     * Tapping a ticked child in group 2 whose count is 1 drops it to 0, removes "2" from
     * gruposSelecionado and stores 2→0. The group and child positions must index the current
     * listDataHeader and listDataChild.
     */
    public void CheckExcluir(View v,String id,int groupPosition,int childPosition){
        //TODO aqui deve ser salvo a posicao posicao clicada, para que nao de problema quando expandir ou recolher as categorias
        if (posicaoSelecionada.contains(id)){
            // The flag is set on the object inside the shared child map, which the adapter
            // renders.
            listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).setCheckBox_excluir("F");
            // id is a String, so this removes the matching element, not an index.
            posicaoSelecionada.remove(id);
            // With no count stored for the group, unticking leaves the counts untouched.
            if (countSelecteds.get(groupPosition) != null){
                int qtd = countSelecteds.get(groupPosition);
                // A count that reaches zero, or below, is stored as 0 and the group's entry is
                // removed.
                if (--qtd <= 0){
                    gruposSelecionado.remove(Integer.toString(groupPosition));
                    countSelecteds.put(groupPosition,0);
                }
                else {
                    countSelecteds.put(groupPosition,qtd);
                }
            }
        } else{
            // A new tick either starts the group's count at 1 or increments it.
            posicaoSelecionada.add(id);
            listDataChild.get(listDataHeader.get(groupPosition)).get(childPosition).setCheckBox_excluir("V");
            if (countSelecteds.get(groupPosition) != null){
                int qtd = countSelecteds.get(groupPosition);
                qtd++;
                countSelecteds.put(groupPosition,qtd);
            }
            else {
                countSelecteds.put(groupPosition,1);
            }

        }
        // Redraws the rows so the checkboxes show the new flags.
        expandableListAdapterExcluir.notifyDataSetChanged();
    }
    /**
     * Resets MusicPlayer's static playback position and pause flag when the tab returns. In normal
     * mode it then rebuilds the list, and any exception is swallowed, for example when views are
     * not ready yet.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsAPI.openScreen(SCREEN);
        MusicPlayer.media_length = 0;
        MusicPlayer.pause = false;
        // runOnUiThread runs the block at once when already on the UI thread, and otherwise posts
        // it there.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // In selection mode the list is left as it is, so ticked rows survive the
                    // pause.
                    if (!fab_visible) IniciaComponentes();

                }catch (Exception e){
                }
            }
        });
    }

    /**
     * On pause with nothing ticked, selection mode is treated as ended, so the next onResume
     * rebuilds the normal list. The check is guarded because posicaoSelecionada is null before any
     * selection list was built.
     */
    @Override
    public void onPause() {
        super.onPause();
        try{
            if (posicaoSelecionada.size() == 0) fab_visible = false;
        }catch (Exception e){

        }
        // The scroll is saved even in selection mode, because lv is the same view.
        SalvaPosicaoLista();
    }
    /**
     * Stores the main list's state and first visible row for the next rebuild.
     */
    public void SalvaPosicaoLista(){
        // Clearing first means a failed save leaves no state to restore rather than an older one.
        state = null;
        try{
            state = lv.onSaveInstanceState();
        }catch (Exception e){

        }

        try{
            position = lv.getFirstVisiblePosition();
        }catch (Exception e){}
    }
    /**
     * Saves from lv_excluir into the same fields as SalvaPosicaoLista. lv_excluir is null until a
     * selection list has been built, and the resulting exception leaves state null and position
     * unchanged.
     */
    public void SalvaPosicaoListaExcluir(){
        state = null;
        try{
            state = lv_excluir.onSaveInstanceState();
        }catch (Exception e){}
        try{
            position = lv_excluir.getFirstVisiblePosition();
        }catch (Exception e){}
    }
    /**
     * Saves the favourites scroll. Before AtualizaListaRecFav has run, lv_fav is null, so
     * state_fav stays null and position_fav keeps its last value.
     */
    public void SalvaPosicaoListaFav(){
        state_fav = null;
        try{
            state_fav = lv_fav.onSaveInstanceState();
        }catch (Exception e){}
        try{
            position_fav = lv_fav.getFirstVisiblePosition();
        }catch (Exception e){}
    }
    /**
     * Adds nothing beyond the superclass, and the static fields keep their values after the
     * fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
