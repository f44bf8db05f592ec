/*
 * Manages the accepted-numbers list kept in the TbWhiteList table of BD, next to a second list
 * that shows either the phone's call log or its contacts as sources for new entries. onCreate gets
 * the BD instance and runs AttList, which finds both ListViews and fills them, before the adapters
 * and click handlers are attached. A tap on an accepted number opens an options dialog to dial,
 * text, edit the description or remove it. The add button and a tap on a log or contact row both
 * insert a new row after a duplicate check. Each change to the table is followed by AttList, which
 * reloads both lists while keeping the scroll position of the accepted list.
 */
package com.torvivex.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Telephony;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.Adapters.AdapterLogCalls;
import com.torvivex.Adapters.AdapterOpcoesPressBW;
import com.torvivex.Adapters.AdapterWhiteList;
import com.torvivex.BancoDados.BD;
import com.torvivex.Date.FullDate;
import com.torvivex.Objects.Contato;
import com.torvivex.Objects.ContatosAgenda;
import com.torvivex.Objects.ObjectBlackList;
import com.torvivex.Objects.ObjectLogCalls;
import com.torvivex.R;
import com.torvivex.analytics.AnalyticsAPI;

import java.util.ArrayList;
import java.util.List;

public class WhiteListActivity extends AppCompatActivity {

    /**
     * Options dialog of the row tapped last, kept in a field so the option handlers can close it
     * after a removal or through option 4; each new row tap replaces it.
     */
    private AlertDialog alert = null;
    public List<ObjectBlackList> white_List;
    public ListView listView;
    public BD bd;
    private final String tableName = "TbWhiteList";
    private List<ObjectLogCalls> logList;
    /**
     * True shows the call log in the lower list, false shows the contacts; it starts true, and the
     * two buttons flip it only when the mode actually changes.
     */
    private boolean showLog = true;
    private ListView listViewLog;
    private  Resources resources;

    /**
     * Screen label sent with the screen view and with each action event reported from this
     * activity.
     */
    private final String SCREEN = "Lista de aceitos";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_white_list);

        bd = BD.getInstance(this);
        resources = getResources();
        // AttList must run before the adapters below are set, because it is what assigns listView
        // and listViewLog from the layout; before it both are still null.
        AttList();
        FloatingActionButton bt_addWhiteList = (FloatingActionButton) findViewById(R.id.bt_add_blacklist);
        FloatingActionButton bt_showLogs = (FloatingActionButton) findViewById(R.id.bt_log_calls);
        FloatingActionButton bt_showContacts = (FloatingActionButton) findViewById(R.id.bt_contacts);
        listView.setAdapter(new AdapterWhiteList(this,white_List));
        listViewLog.setAdapter(new AdapterLogCalls(this, logList));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's database id is read from the auxiliary TextView in the row layout, not
                // from the list position, and it is the key for every read, update and delete
                // below.
                TextView id_txtv = (TextView) view.findViewById(R.id.txtv_id_aux_whitelist);
                final String idItem = id_txtv.getText().toString();
                final ObjectBlackList dadosItem = bd.RetornaItensBlackList("TbWhiteList",idItem);
                final String nome = dadosItem.getNome_contato();
                // Date and hour get their localized label prefixes here, ready for the remove
                // confirmation message.
                final String data = resources.getString(R.string.adapter_data) + dadosItem.getData();
                final String hora = resources.getString(R.string.adapter_hora)+ dadosItem.getHora();
                final String descricao = dadosItem.getDescricao();
                final String numero = dadosItem.getNumero();

                // Options dialog built around a ListView filled by AdapterOpcoesPressBW; the
                // switch below maps its positions 0 to 4 to dial, SMS, edit description, remove
                // and close.
                View v = getLayoutInflater().inflate(R.layout.layout_listmenuoption, null);
                final ListView listMenu = (ListView) v.findViewById(R.id.lv_menu_options);
                listMenu.setAdapter(new AdapterOpcoesPressBW(WhiteListActivity.this));

                AlertDialog.Builder builder = new AlertDialog.Builder(WhiteListActivity.this);
                builder.setView(v);
                alert = builder.create();
                alert.show();

                // The dialog stays open after dial, SMS and edit; only a confirmed removal or
                // option 4 closes it.
                listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                // ACTION_DIAL opens the dialer with the number filled in without
                                // placing the call.
                                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                                phoneIntent.setData(Uri.parse("tel:" + numero));
                                startActivity(phoneIntent);
                                break;
                            case 1:
                                // From KitKat on, a plain-text send is aimed at the default SMS
                                // app when one is set; when none is, setPackage is skipped and
                                // Android lets the user pick a handler. Older versions use an sms:
                                // view intent with the number in the address extra.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(WhiteListActivity.this);
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra("address", numero);
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                                    if (defaultSmsPackageName != null) {
                                        sendIntent.setPackage(defaultSmsPackageName);
                                    }
                                    startActivity(sendIntent);
                                } else {
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                    sendIntent.setData(Uri.parse("sms:"));
                                    sendIntent.putExtra("address", numero);
                                    sendIntent.putExtra("sms_body", "");
                                    startActivity(sendIntent);
                                }
                                break;
                            case 2:
                                // Edit dialog prefilled with the description read when the row was
                                // tapped; Save writes the new text to the row with this id and
                                // reloads, Cancel only shows a toast.
                                View v = getLayoutInflater().inflate(R.layout.layout_new_desc, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(WhiteListActivity.this);
                                builder.setView(v);
                                bd.RetornaItensBlackList("TbWhiteList",idItem);
                                EditText edtAux = (EditText)v.findViewById(R.id.edt_txt_new_desc);
                                edtAux.setText(descricao);
                                builder.setPositiveButton(resources.getString(R.string.mbuilder_salvar), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The text is read from the dialog when Save is pressed,
                                        // so whatever the field holds then is stored, including an
                                        // empty string.
                                        EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.edt_txt_new_desc);
                                        bd.UpdateDescForChilds(idItem,"TbWhiteList",editText.getText().toString());
                                        AttList();
                                        Toast.makeText(getBaseContext(), resources.getString(R.string.toast_desc_atualizada), Toast.LENGTH_SHORT).show();
                                    }
                                });
                                builder.setNeutralButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Toast.makeText(getBaseContext(), resources.getString(R.string.toast_cancelado),Toast.LENGTH_SHORT).show();
                                    }
                                });
                                AlertDialog alert1 = builder.create();
                                alert1.show();
                                break;
                            case 3:
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(WhiteListActivity.this);
                                builder1.setTitle(resources.getString(R.string.mbuilder_remover));
                                // The confirmation shows the contact name, date and hour captured
                                // from the tapped record.
                                builder1.setMessage((resources.getString(R.string.mbuilder_numero) + nome +"\n"+ data +"\n" +hora));
                                // Copies the menu dialog into a final local, so the Yes handler
                                // dismisses the menu that opened this confirmation even if the
                                // field later points to a newer dialog.
                                final AlertDialog finalAlert = alert;
                                builder1.setPositiveButton(resources.getString(R.string.mbuilder_sim), new DialogInterface.OnClickListener() {
                                 @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    // Order on Yes: delete the row, report it, reload both lists,
                                    // then close the options menu behind this confirmation.
                                    bd.ExcluirLinhaTb(idItem,"TbWhiteList");
                                    Toast.makeText(WhiteListActivity.this, resources.getString(R.string.mbuilder_numero_removido),Toast.LENGTH_SHORT).show();
                                    AnalyticsAPI.actionScreen(SCREEN, "número removido", nome + "-" + numero);
                                    AttList();
                                    dismissMyDiag(finalAlert);
                                    }
                                });
                                builder1.setNeutralButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        Toast.makeText(WhiteListActivity.this, resources.getString(R.string.toast_cancelado),Toast.LENGTH_SHORT).show();
                                    }
                                });
                                AlertDialog alerta = builder1.create();
                                alerta.show();
                                break;
                            case 4:
                                dismissMyDiag(alert);
                                break;
                        }
                    }
                });
            }

        });
        bt_addWhiteList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                View v = getLayoutInflater().inflate(R.layout.layout_addblacklist, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(WhiteListActivity.this);
                builder.setView(v);
                builder.setPositiveButton(resources.getString(R.string.mbuilder_adicionar), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The number field is the nomeArquivo view of the add layout. An empty
                        // field makes Add do nothing beyond closing the dialog, with no message.
                        EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.nomeArquivo);

                        if (editText.getText().length() > 0) {
                            // If the duplicate check throws, existe stays false and the insert is
                            // still tried; the insert's boolean result then picks between the
                            // added and repeated toasts.
                            boolean existe = false;

                            //--------------verifica se o numero já foi adicionado------------------------------
                            try {
                                existe = bd.VerificaNumeroTbBlackWhite(editText.getText().toString(), "TbWhiteList");
                            } catch (Exception e) {
                            }
                            if (!existe) {
                                FullDate date = new FullDate();
                                String numero = editText.getText().toString();
                                // The stored name comes from the phone's contacts for this number,
                                // and that name is what PesquisaTbContato looks up or creates in
                                // TbContato.
                                String nome = ContatosAgenda.getContactName(WhiteListActivity.this,numero);
                                String hora = date.getHora();
                                // The date is stored as day, month and year joined with slashes,
                                // with whatever padding FullDate's getters return.
                                String data = date.getDay() + "/" + date.getMonth() + "/" + date.getYear();
                                Contato contato = new Contato(nome,numero);
                                int idContato = PesquisaTbContato(bd, nome, numero );
                                // The TbContato id is passed as a string; a false result is
                                // reported to the user as a repeated number.
                                boolean resp =  bd.InsertTableTbBlackList(contato, Integer.toString(idContato), data, hora,"TbWhiteList");
                                if(resp == true) {
                                    Toast.makeText(WhiteListActivity.this, editText.getText() + resources.getString(R.string.toast_adicionado), Toast.LENGTH_SHORT).show();
                                    AnalyticsAPI.actionScreen(SCREEN, "numero adicionado", nome + "-" + numero);
                                    AttList();
                                }else{
                                    Toast.makeText(WhiteListActivity.this, resources.getString(R.string.toast_numero_repetido), Toast.LENGTH_SHORT).show();
                                }

                            }else{
                                Toast.makeText(WhiteListActivity.this, resources.getString(R.string.toast_numero_repetido), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                builder.setNeutralButton(resources.getString(R.string.mbuilder_cancelar), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Toast.makeText(WhiteListActivity.this, resources.getString(R.string.toast_cancelado),Toast.LENGTH_SHORT).show();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        listViewLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexing logList by position works because the lower adapter is built from that
                // same list; the name comes from the log or contact entry rather than from a new
                // contacts lookup.
                final String number = logList.get(position).getNumber();
                final String name = logList.get(position).getName();
                AlertDialog.Builder builder = new AlertDialog.Builder(WhiteListActivity.this);
                builder.setTitle(resources.getString(R.string.mbuilder_adicionar) + " " + name);
                builder.setPositiveButton(resources.getString(R.string.mbuilder_sim), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Same duplicate check and insert as the add button, but with the entry's
                        // own name and no analytics event.
                        boolean existe = false;
                        //--------------verifica se o numero já foi adicionado------------------------------
                        try {
                            existe = bd.VerificaNumeroTbBlackWhite(number,"TbWhiteList");
                        } catch (Exception e) {
                        }
                        if(existe == false) {
                            FullDate date = new FullDate();
                            String hora = date.getHora();
                            String data = date.getDay() + "/" + date.getMonth() + "/" + date.getYear();
                            Contato contato = new Contato(name, number);
                            int idContato = PesquisaTbContato(bd, name, number );
                            boolean resp =  bd.InsertTableTbBlackList(contato, Integer.toString(idContato), data, hora,"TbWhiteList");
                            if(resp == true) {
                                Toast.makeText(WhiteListActivity.this, name + " " + resources.getString(R.string.toast_adicionado), Toast.LENGTH_SHORT).show();
                                AttList();
                            }else{
                                Toast.makeText(WhiteListActivity.this, resources.getString(R.string.toast_numero_repetido), Toast.LENGTH_SHORT).show();
                            }

                        }else{
                            Toast.makeText(WhiteListActivity.this, resources.getString(R.string.toast_numero_repetido), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                // Cancel has an empty handler; the button press closes the dialog by itself.
                builder.setNegativeButton(resources.getString(R.string.mbuilder_cancelar),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });
        bt_showContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when switching away from the call log, so repeated taps don't query
                // the contacts again.
                if(showLog) {
                    showLog = false;
                    AttList();
                }
            }
        });
        bt_showLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when switching back from contacts, so repeated taps don't query the
                // call log again.
                if(showLog == false) {
                    showLog = true;
                    AttList();
                }
            }
        });

        // Analytics is set up here, before onResume reports the first screen view.
        AnalyticsAPI.init(this);
    }

    /**
     * Closes the given dialog; both callers pass the row options menu.
     */
    private void dismissMyDiag(AlertDialog alert) {
        alert.dismiss();
    }

    public void AttList(){
        listView = (ListView) findViewById(R.id.lv_whitelist);
        listViewLog = (ListView) findViewById(R.id.lv_numbers_whiteList);
        // Scroll state and first visible row are saved before the adapter is replaced, since a new
        // adapter puts the list back at the top; both are restored at the end.
        Parcelable state = listView.onSaveInstanceState();
        int position = listView.getFirstVisiblePosition();
        white_List = new ArrayList<ObjectBlackList>();
        // Reloads every TbWhiteList row, with nome_contato passed as the column argument.
        white_List = bd.ReturnAllTbBlackList("nome_contato","TbWhiteList");
        logList = new ArrayList<ObjectLogCalls>();
        // The lower list shows the call log, passing 50, while showLog is true, and all contacts
        // otherwise.
        if (showLog)
            logList = ContatosAgenda.getCallLog(this,logList, 50);
        else
            logList = ContatosAgenda.getAllContacts(this,logList);
        listView.setAdapter(new AdapterWhiteList(this, white_List));
        listViewLog.setAdapter(new AdapterLogCalls(this, logList));
        // onSaveInstanceState may return null, and then only setSelection restores the position.
        if (state != null) {
            listView.onRestoreInstanceState(state);
        }
        listView.setSelection(position);
    }
    /**
     * Returns the TbContato id for a name, inserting a row with the given number when no row with
     * that name is found. The lookup uses the name only, so two numbers under the same contact
     * name share one id, and a lookup exception is printed and treated as not found.
     */
    public int PesquisaTbContato(BD bd, String nome_contato,String numero){
        Contato c = null;
        int idContato;
        try {
            c= bd.PesquisaTbContato(nome_contato);
        }catch(Exception e) {
            e.printStackTrace();
        }
        if(c == null) {
            c = new Contato(nome_contato);
            c.setNumero(numero);
            bd.InsertTableTbContato(c);
            try {
                // Searches again after the insert, because the new id is only known once the row
                // is read back.
                c= bd.PesquisaTbContato(nome_contato);
            }catch(Exception e) {
                e.printStackTrace();
            }
            idContato = c.getId();
        }else {
            idContato = c.getId();
        }

        return idContato;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports a screen view on each resume, including the first one after onCreate and each
        // return from the dialer or the SMS app.
        AnalyticsAPI.openScreen(SCREEN);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
