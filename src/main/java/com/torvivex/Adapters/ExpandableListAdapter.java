/*
 * Feeds an Android ExpandableListView with recorded calls grouped under header strings: each
 * header in the list is a key into the map, whose list holds that group's DadosChamada records,
 * and group and child positions index into both. getGroupView draws a bold header row, while
 * getChildView reads every field of one call through the private per-field helpers, then reuses or
 * inflates a row and fills its icons and label-prefixed texts. The header list and map are kept as
 * passed, with no copy, so every header must stay present as a map key or child lookups hit a null
 * list.
 */
package com.torvivex.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.DadosChamada;
import com.torvivex.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
 
    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data in format of header title, call data
    private HashMap<String, List<DadosChamada>> _listDataChild;
    /**
     * Cached in the constructor and read by getChildView for the label strings placed before each
     * value.
     */
    Resources resources;

    
    public ExpandableListAdapter(Context context, List<String> listDataHeader,HashMap<String, List<DadosChamada>> listChildData) {
      
    	this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        notifyDataSetChanged();
        resources = context.getResources();
    }
    
    /**
     * Builds the recording's file path as caminho_arquivo + name + "_" + hora_arquivo + formato;
     * for example "/rec/" with name "Contact", hora_arquivo "1030" and formato ".3gp" gives
     * "/rec/Contact_1030.3gp".
     */
    private Object getCaminhoArquivo(int groupPosition, int childPosititon) {
    	
            // The database handle is fetched on every call, so the name lookup runs once per bound
            // row.
            BD bd = BD.getInstance(_context);
            String nome =null;
            // The contact id is an int on the record and is turned into a string key for the
            // TbContato lookup.
            String id = Integer.toString(this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getIdContato());
    		try{
    		nome = bd.RetornaNomeContatoTabela(id,"TbContato");
    		}catch(Exception e){
    			// A failed lookup is only printed; the method goes on and uses the fallback name.
    			System.out.println("Não foi possível retornar o nome do contato");
    		}
    		
    		// The stored call name is used when the lookup returns null, and also when it throws,
    		// since nome then stays null.
    		if(nome==null){
    			nome =  this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getNome();
    		}
    		
    		return (this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getCaminho_arquivo() + 
    				nome + "_" +
    				this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getHora_arquivo()+
    				this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getFormato());
    }
    
    /**
     * Each helper repeats the header, map and list lookup for one field, so a bad position or a
     * header without a map entry throws here; getChildView catches that.
     */
    private Object getHora(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getHora();
    }
    
    private String getDropBox(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getDropbox();
    }
    
    private Object getDescricao(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getDescricao();
    }
    
    private Object getData(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getData();
    }
    
    private int getChamadaEnviada(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getChamada_enviada();
    }
    
    private String getTipoChamada(int groupPosition, int childPosititon) {
        return (this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getTipo_chamada());
    }
    
    private Object getId(int groupPosition, int childPosititon) {
        return (this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).get_id());
    }
    
    private Object getTamanho_kb(int groupPosition, int childPosititon) {
        return (this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getTamanho_kb());
    }
    
    private Object getTempo(int groupPosition, int childPosititon) {
        return (this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getTempo());
    }
    
    private int getFavorito(int groupPosition, int childPosititon) {
        return (this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getFavorito());
    }
    
    private int getGDrive(int groupPosition, int childPosititon) {
        return (this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getGdrive());
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Returns only the call's stored name, not the record, and getChildView uses it as the row
        // title.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon).getNome();
    }
 
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child's position doubles as its id, which fits hasStableIds returning false.
        return childPosition;
    }
 
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    
    	// Any exception while reading data or filling views is swallowed, and the method then
    	// returns convertView as it stands, which is still the passed-in view if the failure came
    	// before inflation.
    	try{

    		// All fields are read before any view is touched, so a failed read or a String cast of
    		// a non-String value leaves the row unchanged.
    		final String childText = (String) getChild(groupPosition, childPosition);    		
    		final String local_arquivo = (String) getCaminhoArquivo(groupPosition, childPosition);
    		final String hora_call = (String) getHora(groupPosition, childPosition);
    		final String data_call = (String) getData(groupPosition, childPosition);
    		final int chamada_enviada = getChamadaEnviada(groupPosition, childPosition);
    		final String tipo_chamada = getTipoChamada(groupPosition, childPosition);
    		final String descricao_call = (String) getDescricao(groupPosition, childPosition);
    		final String tamanho_kb = (String) getTamanho_kb(groupPosition, childPosition);
    		final String tempo_call = (String) getTempo(groupPosition, childPosition);
    		final Object id_call = getId(groupPosition, childPosition);
    		final int enviada_Gdrive = getGDrive(groupPosition, childPosition);
    		final String enviada_DropBox = getDropBox(groupPosition, childPosition);
    		final int favorito = getFavorito(groupPosition, childPosition);
    		

    		// A recycled row is reused as is, so every view below must be set on each bind or it
    		// keeps the previous call's values.
    		if(convertView == null)
    		{

    			LayoutInflater infalInflater = (LayoutInflater) this._context
    					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    			convertView = infalInflater.inflate(R.layout.layout_list_item, null);
    		}

    			TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem_excluir);
    			TextView txtv_local_aux =(TextView)convertView.findViewById(R.id.txtv_local_aux_recordcall_excluir);
    			TextView txtv_hora =(TextView)convertView.findViewById(R.id.txtv_hora_recordcall_excluir);
    			TextView txtv_data =(TextView)convertView.findViewById(R.id.txtv_data_record_call_excluir);
    			TextView txtv_tipochamada =(TextView)convertView.findViewById(R.id.txtv_tipo_chamada_reccall_excluir);
    			TextView txtv_descricao =(TextView)convertView.findViewById(R.id.txtv_desc_record_call_excluir);
    			TextView txtv_tamanho_kb =(TextView)convertView.findViewById(R.id.txtv_tamanho_kb_recordcall_excluir);
    			TextView txtv_tempo =(TextView)convertView.findViewById(R.id.txtv_duracao_record_call_excluir);
    			TextView txtv_id =(TextView)convertView.findViewById(R.id.txtv_id_aux_recordcall_excluir);
    			ImageView img_chamada =(ImageView)convertView.findViewById(R.id.img_tipo_chamada);
    			ImageView img_dropbox =(ImageView)convertView.findViewById(R.id.img_dropbox_items);
    			ImageView img_gdrive =(ImageView)convertView.findViewById(R.id.img_gdrive_items);
                ImageView img_item=(ImageView)convertView.findViewById(R.id.img_items);


    			// Each label is joined straight onto its value with no separator, so any spacing
    			// or colon has to be part of the string resource.
    			String descricao = resources.getString(R.string.adapter_descricao);
    			String data = resources.getString(R.string.adapter_data);
    			String hora = resources.getString(R.string.adapter_hora);    			
    			String chamada = resources.getString(R.string.adapter_chamada); 
    			String tamanho = resources.getString(R.string.adapter_tamanho);
    			String duracao = resources.getString(R.string.adapter_duracao);

                // Only the value 1 marks a favorite; 0 or any other number shows the plain sound
                // icon.
                if(favorito ==1) {
                    img_item.setImageResource(R.drawable.favorito_icon);
                }else{
                    img_item.setImageResource(R.drawable.sound_icon);
                }

    			// A call counts as outgoing if either flag says so; for example chamada_enviada 0
    			// with tipo_chamada "1" still shows the sent icon, and "1".equals avoids a null
    			// tipo_chamada.
    			if(chamada_enviada==1 || "1".equals(tipo_chamada)){
    				img_chamada.setImageResource(R.drawable.enviada);
    			}else{
    				img_chamada.setImageResource(R.drawable.recebida);
    			}
    			// The Dropbox flag is a String compared with "1", so null or any other text shows
    			// the not-uploaded icon, while the Drive flag below is an int.
    			if("1".equals(enviada_DropBox)){
    				img_dropbox.setImageResource(R.drawable.dropbox_upload_ok);
    			}else{
    				img_dropbox.setImageResource(R.drawable.dropbox_no_uploaded);
    			}
    			if(enviada_Gdrive == 1){
    				img_gdrive.setImageResource(R.drawable.gdrive_upload_ok);
    			}else{
    				img_gdrive.setImageResource(R.drawable.gdrive_no_uploaded); 
    			}

    			txtListChild.setText(childText);    			
    			txtv_local_aux.setText(local_arquivo);
    			txtv_hora.setText(hora+hora_call);
    			txtv_data.setText(data+data_call);
    			txtv_tipochamada.setText(chamada);
    			txtv_descricao.setText(descricao + descricao_call);
    			txtv_tamanho_kb.setText(tamanho + tamanho_kb);
    			txtv_tempo.setText(duracao + tempo_call);
    			// A null id makes toString throw, which the surrounding catch absorbs after the
    			// earlier views are already set.
    			txtv_id.setText(id_call.toString());

    	}catch(Exception e){
    		
    	}
    	
        return convertView;
    }
 
    @Override
    public int getChildrenCount(int groupPosition) {
        
        // A header with no entry in the map makes get return null, and size() then throws a
        // NullPointerException that is not caught here.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }
 
    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }
 
    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }
 
    @Override
    public long getGroupId(int groupPosition) {
        // The group's position is its id, like the child ids.
        return groupPosition;
    }
 
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	
        // Headers are stored as Strings, so this cast holds for any header the list contains.
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {          
        	LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        	convertView = infalInflater.inflate(R.layout.layout_list_group, null);
            
        }
 
        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader_excluir);
        // Bold is applied on every bind, so a recycled header view never shows in a plain style.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);
 
        return convertView;
    }
 
    @Override
    public boolean hasStableIds() {

        // Ids are plain positions, which shift when the lists change, so they are reported as
        // unstable.
        return false;
    }
 
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, which lets the list deliver child click events for any
        // recorded call.
        return true;
    }

    @Override
    public void notifyDataSetChanged() {   
    super.notifyDataSetChanged();       
        }

}
