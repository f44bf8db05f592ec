/*
 * Shows two lists on one screen: the stored black list entries read from BD, and below them either
 * the recent call log or every contact, chosen by the showLog flag. AttBlackList reloads both
 * lists from their sources and puts fresh adapters on them, and each change path (add, edit,
 * remove, switching the source) calls it afterward. Tapping a black list row opens a menu dialog
 * whose choices dial, text, edit or remove that entry, using the row's id and the shared numero
 * field. Tapping a log or contact row, or entering a number through the add button, inserts a new
 * entry after a duplicate check, first making sure a TbContato row exists through
 * PesquisaTbContato.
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

import com.torvivex.Adapters.AdapterBlackList;
import com.torvivex.Adapters.AdapterLogCalls;
import com.torvivex.Adapters.AdapterOpcoesPressBW;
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

/**
 * All listeners below are anonymous inner classes that read and write this activity's fields, so
 * every one of them sees the same bd, lists and dialog.
 */
public class BlackListActivity extends AppCompatActivity{

    private BD bd;
	private ListView listView;
    private ListView listViewLog;
	
	/**
	 * Number of the black list row tapped last. It is written on each row tap and read later by
	 * the dial and SMS menu choices, so those choices follow the most recent tap.
	 */
	private String numero;
	
	/**
	 * The row menu dialog currently shown. Each row tap resets and replaces it, and menu choice 4
	 * dismisses it directly.
	 */
	private AlertDialog alert = null;
	
	/**
	 * Table name used by the two add paths for the duplicate check and the insert; the row menu
	 * paths pass the same name as a literal.
	 */
	private final String tableName = "TbBlackList";

    private Resources resources;

    /**
     * true makes the lower list show the call log, false makes it show all contacts; AttBlackList
     * reads it on each reload.
     */
    private boolean showLog = true;

    /**
     * The backing lists for the two adapters are replaced on every AttBlackList call, so the log
     * click listener indexes into whichever list is currently displayed.
     */
    private List<ObjectBlackList> blackList;
    private List<ObjectLogCalls> logList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_black_list);

        resources = getResources();
		
		FloatingActionButton bt_addBlackList = (FloatingActionButton) findViewById(R.id.bt_add_blacklist);
        FloatingActionButton bt_showLogs = (FloatingActionButton) findViewById(R.id.bt_log_calls);
        FloatingActionButton bt_showContacts = (FloatingActionButton) findViewById(R.id.bt_contacts) ;
		
		bd = BD.getInstance(this);

		// Must run before the setAdapter calls below, because AttBlackList is what assigns
		// listView and listViewLog from the layout; without it both fields would still be null
		// here.
		AttBlackList();

        listView.setAdapter(new AdapterBlackList(this, blackList));
        listViewLog.setAdapter(new AdapterLogCalls(this, logList));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long id) {
				alert = null;
			    // The menu is a ListView inside a custom dialog view, and its item positions
			    // decide the action taken in the inner listener.
			    View v = getLayoutInflater().inflate(R.layout.layout_listmenuoption, null);
				 
				ListView listMenu = (ListView) v.findViewById(R.id.lv_menu_options);
				 
				AdapterOpcoesPressBW listAdapterMenu = new AdapterOpcoesPressBW(BlackListActivity.this);
				listMenu.setAdapter(listAdapterMenu);
				 
				AlertDialog.Builder builder = new AlertDialog.Builder(BlackListActivity.this);
				builder.setView(v);
				
				alert = builder.create();
				alert.show();
				
				// The row view holds the entry's database id as text, and that string is the key
				// for the lookup here and for the later update and delete.
				TextView id_txtv = (TextView) view.findViewById(R.id.txtv_id_aux_blacklist);
				
				final String idItem = id_txtv.getText().toString();

				ObjectBlackList dadosItem = bd.RetornaItensBlackList("TbBlackList", idItem);
				
				final String nome = dadosItem.getNome_contato();
				// data and hora get their localized label prefixes here so the removal
				// confirmation can show them directly under the contact name.
				final String data = resources
                        .getString(R.string.adapter_data) + dadosItem.getData();
				final String hora = resources
                        .getString(R.string.adapter_hora) + dadosItem.getHora();
				final String descricao = dadosItem.getDescricao();
				// Stored in the field rather than a local, so the dial and SMS branches read the
				// number of this tap.
				numero = dadosItem.getNumero();

				listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view,
							int position, long id) {
						
						// Menu positions map to actions: 0 dials, 1 opens an SMS composer, 2 edits
						// the description, 3 removes the entry after confirmation, 4 closes the
						// menu; any other position does nothing.
						switch(position){
						
							case 0: 
								
								// ACTION_DIAL only fills the dialer with the number; the user
								// still has to place the call.
								Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
						        phoneIntent.setData(Uri.parse("tel:"+numero));
						        startActivity(phoneIntent);
																
							break;
							case 1:
								// Create the new Intent using the 'Send' action.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(BlackListActivity.this);
									Intent sendIntent = new Intent(Intent.ACTION_SEND);
									sendIntent.setType("text/plain");
									sendIntent.putExtra("address", numero);
									sendIntent.putExtra(Intent.EXTRA_TEXT, "");
									if (defaultSmsPackageName != null)
									{
										sendIntent.setPackage(defaultSmsPackageName);
									}
									startActivity(sendIntent);
								} else {
									// Older versions open an sms: URI, with the recipient passed
									// in the address extra.
									Intent sendIntent = new Intent(Intent.ACTION_VIEW);
									sendIntent.setData(Uri.parse("sms:"));
									sendIntent.putExtra("address", numero);
									sendIntent.putExtra("sms_body", "");
									startActivity(sendIntent);
								}
																
							break;
							case 2:		
								
								// Second dialog holding an editor prefilled with the current
								// description; the menu dialog stays open behind it.
								View v = getLayoutInflater().inflate(R.layout.layout_new_desc, null);
								
								AlertDialog.Builder builder = new AlertDialog.Builder(BlackListActivity.this);
								builder.setView(v);
								
								EditText edtAux = (EditText) v.findViewById(R.id.edt_txt_new_desc);
								edtAux.setText(descricao);
								builder.setPositiveButton(resources.getString(R.string.mbuilder_salvar),
								new DialogInterface.OnClickListener() {									
									
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
										// Saves the edited text as the entry's new description
										// through its id, then reloads so the row shows the new
										// text.
										EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.edt_txt_new_desc);
										bd.UpdateDescForChilds(idItem, "TbBlackList", editText.getText().toString());										
										AttBlackList();										
										Toast.makeText(getBaseContext(),
                                                resources.getString(R.string.toast_desc_atualizada), Toast.LENGTH_SHORT).show();
										
									}
								});
								
								builder.setNeutralButton(resources.getString(R.string.mbuilder_cancelar),
								new DialogInterface.OnClickListener() {									
									
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Toast.makeText(getBaseContext(),
                                                resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT).show();
										
									}
								});
								
							  AlertDialog alert2 = builder.create();
							  alert2.show();
							break;
							case 3:
								
								AlertDialog.Builder builder2 = new AlertDialog.Builder(BlackListActivity.this);
								 builder2.setTitle(resources
                                         .getString(R.string.mbuilder_remover));
								 builder2.setMessage(
                                                 resources.getString(R.string.mbuilder_numero) +
                                                 nome + "\n" + data + "\n" + hora);
								 
								 // Captures the menu dialog now so the confirmation can close it
								 // after deleting, even if alert is replaced by a later tap.
								 final AlertDialog finalAlert = alert;
								 
								 builder2.setPositiveButton(
                                                 resources.getString(R.string.mbuilder_sim),
                                                 new DialogInterface.OnClickListener() {									
									
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										
										// Deletes the row by its id, then reloads the lists and
										// closes the menu, since the menu refers to an entry that
										// no longer exists.
										bd.ExcluirLinhaTb(idItem, "TbBlackList");
										Toast.makeText(BlackListActivity.this,
                                                resources.getString(
                                                        R.string.mbuilder_numero_removido),
                                                Toast.LENGTH_SHORT).show();
										
										AttBlackList();
										
										dismissMyDiag(finalAlert);									
										
									}
								});
								 
								 builder2.setNeutralButton(
                                                 resources.getString(R.string.mbuilder_cancelar),
                                                 new DialogInterface.OnClickListener() {									
									
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										Toast.makeText(BlackListActivity.this,
                                                resources.getString(R.string.toast_cancelado),
                                                Toast.LENGTH_SHORT).show();
										
									}
								});
								 
								 AlertDialog alerta = builder2.create();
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
		
		//Listener list view log call
		listViewLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position, long id){

					// position indexes logList directly, and that is the same list given to the
					// current AdapterLogCalls, so the two match.
					String number = logList.get(position).getNumber();
					String name = logList.get(position).getName();

                    AlertDialog.Builder builder = new AlertDialog.Builder(BlackListActivity.this);
		         
		           //Adicionando contato na black list
		            builder.setTitle(resources.getString(R.string.mbuilder_adicionar) + " " + name);
		            builder.setPositiveButton(resources.getString(R.string.mbuilder_sim),
		               new DialogInterface.OnClickListener() {

		                    public void onClick(DialogInterface arg0, int arg1) {
		                    	
		                    	// If the duplicate check throws, existe stays false and the insert
		                    	// is tried anyway; a false result from the insert then shows the
		                    	// same repeated-number toast.
		                    	boolean existe = false;
		                		try {
		                			existe = bd.VerificaNumeroTbBlackWhite(number, tableName);
		                		} catch(Exception e){}        		
		              
		                		if(!existe){
						            FullDate date = new FullDate();
						               
						             //Obtem data atual
						             String hora = date.getHora();
						             // The date is stored as day, month and year joined with
						             // slashes, and the time as FullDate returns it.
						             String data = date.getDay() + "/" + date.getMonth() + "/" + date.getYear();
						              
						             Contato contato = new Contato(name, number);
		                               
						               //Inserindo na tabela TbBlackList
						               int id = PesquisaTbContato(bd, name, number);
						               
						               boolean resp = bd.InsertTableTbBlackList(contato, Integer.toString(id), data, hora, tableName);

						               if(resp) {
						            	   Toast.makeText(BlackListActivity.this, name + " " +
                                                           resources.getString(R.string.toast_adicionado),
                                                   Toast.LENGTH_SHORT).show();
						            	   AttBlackList();
						               } else {
						            	   Toast.makeText(BlackListActivity.this,
                                                       resources.getString(R.string.toast_numero_repetido),
                                                       Toast.LENGTH_SHORT).show();
						               }
						                 
		                		} else {
                                   Toast.makeText(BlackListActivity.this,
                                           resources.getString(R.string.toast_numero_repetido),
                                           Toast.LENGTH_SHORT).show();
		                		 }
		                	}
		               });
		            
		            // Cancel has an empty handler, so the button only closes the dialog.
		            builder.setNegativeButton(resources.getString(R.string.mbuilder_cancelar),
                            new DialogInterface.OnClickListener() {
		                      public void onClick(DialogInterface arg0, int arg1) {

		                      }
		                  });
		            
		            AlertDialog alert = builder.create();
		            alert.show();
		               	
		            
		                }
		            });
			            		
		
		bt_addBlackList.setOnClickListener(new View.OnClickListener() {			
			
			@Override
			public void onClick(View v) {
				
				// Dialog for typing a number by hand; the name is looked up from the contacts
				// after the number is confirmed.
				View view = getLayoutInflater().inflate(R.layout.layout_addblacklist, null);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(BlackListActivity.this);
				
				builder.setView(view);
				
				builder.setPositiveButton(
                                resources.getString(R.string.mbuilder_adicionar),
                                new DialogInterface.OnClickListener() {									
					
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						
						EditText editText = (EditText) ((Dialog) dialog).findViewById(R.id.nomeArquivo);
						
						// Empty input adds nothing and shows no message, and the dialog still
						// closes like any standard button.
						if(editText.getText().length() > 0) {
							
							boolean existe = false;
	                		try {
	                			existe = bd.VerificaNumeroTbBlackWhite(editText.getText().toString(), tableName);
	                		} catch(Exception e){}        		
	              
	                		if(!existe){
							            FullDate date = new FullDate();
							            
							             String numero = editText.getText().toString();
							             // Resolves the typed number to a contact name through the
							             // agenda, and that name is then used for the TbContato
							             // lookup.
							             String nome = ContatosAgenda.getContactName(BlackListActivity.this, numero);
							              
							             //Obtem data atual
							             String hora = date.getHora();
							             String data = date.getDay() + "/" + date.getMonth() + "/" + date.getYear();
							              
							             Contato contato = new Contato(nome, numero);
			                               
							               //Inserindo na tabela TbBlackList
							               int id = PesquisaTbContato(bd, nome, numero);
							               
							                  boolean resp = bd.InsertTableTbBlackList(contato, Integer.toString(id), data, hora, tableName);

							                    if(resp) {
							                    	// The success toast shows the typed number, not the
							                    	// resolved name.
							                    	Toast.makeText(BlackListActivity.this, editText.getText() +
                                                                    resources.getString(R.string.toast_adicionado),
                                                            Toast.LENGTH_SHORT).show();
							                    	AttBlackList();
							                    } else {
							                    	Toast.makeText(BlackListActivity.this,
                                                            resources.getString(R.string.toast_numero_repetido),
                                                            Toast.LENGTH_SHORT).show();
							                    }
							                 
			                		} else {
                                           Toast.makeText(BlackListActivity.this,
                                                   resources.getString(R.string.toast_numero_repetido),
                                                   Toast.LENGTH_SHORT).show();
							                		 }
							                	}
							}
						
					
				});
				
				builder.setNeutralButton(resources.getString(R.string.mbuilder_cancelar),
                                new DialogInterface.OnClickListener() {									
					
					@Override
					public void onClick(DialogInterface dialog,
							int id) {
						Toast.makeText(BlackListActivity.this,
                                resources.getString(R.string.toast_cancelado), Toast.LENGTH_SHORT).show();
						
					}
				});
				
				AlertDialog alert = builder.create();
				alert.show();
				
			}
		});

        bt_showContacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads only when the source actually changes, so pressing the button for the
                // list already shown does no work.
                if(showLog){
                    showLog = false;
                    AttBlackList();
                }
            }
        });

        bt_showLogs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as the contacts button, switching back to the call log.
                if(!showLog){
                    showLog = true;
                    AttBlackList();
                }
            }
        });

        AnalyticsAPI.init(this);
		
	}

	/**
	 * Closes whichever dialog is passed in.
	 */
	private void dismissMyDiag(AlertDialog alert){
		alert.dismiss();		
	}
	
	/**
	 * Rebuilds both lists from their sources and keeps the black list's scroll position across the
	 * adapter swap.
	 */
	public void AttBlackList(){
		// Looks the views up again on every call, which is also what first sets these fields
		// during onCreate.
		listView  = (ListView) findViewById(R.id.lv_blacklist);
        listViewLog = (ListView) findViewById(R.id.lv_numbers);

		//pegando posicao atual
		Parcelable state = listView.onSaveInstanceState();
		int position = listView.getFirstVisiblePosition(); 

        logList = new ArrayList<>();
        if(showLog) {
            // Takes at most 50 call log entries; the contacts branch loads every contact.
            logList = ContatosAgenda.getCallLog(this, logList, 50);
        } else {
            logList = ContatosAgenda.getAllContacts(this, logList);
        }

        blackList = new ArrayList<>();
		blackList = bd.ReturnAllTbBlackList("nome_contato", "TbBlackList");

		listView.setAdapter(new AdapterBlackList(this, blackList));
        listViewLog.setAdapter(new AdapterLogCalls(this, logList));

		// Restores the saved state when there is one, then also selects the first visible position
		// saved earlier.
		if (state != null)
		  listView.onRestoreInstanceState(state);   
		listView.setSelection(position); 
	}
	
	/**
	 * Returns the TbContato id for a name, inserting a row with the given number when no contact
	 * with that name exists. The lookup is by name only, so two numbers saved under the same name
	 * share one id.
	 */
	public int PesquisaTbContato(BD bd, String nome_contato, String numero) {
	       
        int idContato;
  	   
  	    //Pesquisa o contato pelo nome no Banco de Dados, na tabela Contato
  	    Contato c = null;
  	    try {
  	           c = bd.PesquisaTbContato(nome_contato);
  	    } catch(Exception e) {
  		   e.printStackTrace();
  	    }
  	    
  	    //Caso não encontre insere na tabela TbContato
  	   if (c == null) { 	   
  	   
  		   //Inserindo na tabela TbContato
  		   c = new Contato(nome_contato);
  		   c.setNumero(numero);
  		   bd.InsertTableTbContato(c);
  	   
  		   //Atualizando variavel "c"
  		   try {
  	           // Queries again after inserting to get the id that the database assigned to the new
  	           // row.
  	           c = bd.PesquisaTbContato(nome_contato);
  	       } catch(Exception e) {
  		    e.printStackTrace();
  	       }
 	   
  		   idContato = c.getId();  	   
 	   
  	   }	   
  	   //Caso o contato já esteja na tabela TbContato    
  	   else {
  		   idContato = c.getId();
  	   }
  	   
  	   return idContato;	   
     } 

	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Reports this screen to analytics each time it comes to the front.
		AnalyticsAPI.openScreen("BlackList Activity_FREE");
	}
	
	/**
	 * Adds nothing beyond the superclass call.
	 */
	@Override
	protected void onDestroy() {		
		super.onDestroy();		
	}
	
}
