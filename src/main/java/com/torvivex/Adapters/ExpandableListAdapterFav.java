/*
 * Feeds an Android ExpandableListView with a two-level list of call recordings: each group is a
 * header string, and its children are the DadosChamada records stored in the map under that same
 * string. Every per-child accessor finds a record the same way: it takes the header at the group
 * position and indexes the list mapped to it, so each header in the list must also be a key in the
 * map. getChildView gathers every field of one record, builds its file path with a contact-name
 * lookup in the database, then fills a reused or newly inflated row. getGroupView shows the header
 * in bold. Positions double as ids, so ids are not stable.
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

public class ExpandableListAdapterFav extends BaseExpandableListAdapter {

	private Context _context;
	private List<String> _listDataHeader; // header titles
	// child data keyed by header title
	private HashMap<String, List<DadosChamada>> _listDataChild;
	/**
	 * Taken from the context once in the constructor; getChildView uses it on every call to load
	 * the label prefixes.
	 */
	Resources resources;
	String dropbox_desc;
	/**
	 * Shared label fields that getChildView overwrites from string resources on each call, so
	 * their values only matter within one bind.
	 */
	String descricao,data,hora,chamada,tamanho,duracao;
	
	public ExpandableListAdapterFav(Context context, List<String> listDataHeader,
			HashMap<String, List<DadosChamada>> listChildData) {
		this._context = context;
		this._listDataHeader = listDataHeader;
		this._listDataChild = listChildData;
		this.resources = context.getResources();
		
		notifyDataSetChanged();
		
	}

	/**
	 * Builds the path as folder + contact name + "_" + file time + format, e.g. "/rec/" +
	 * "contact" + "_" + "1030" + ".mp3" gives "/rec/contact_1030.mp3". It runs a database lookup
	 * each time, and getChildView calls it for every row it binds.
	 */
	private Object getCaminhoArquivo(int groupPosition, int childPosititon) {
		
		BD bd = BD.getInstance(_context);
		String nome = null;
		// The record's int contact id is turned into a string because the table lookup takes it in
		// that form.
		String id = Integer.toString(this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getIdContato());
		// If the lookup throws, nome stays null, so the record's own name is used below.
		try {
			nome = bd.RetornaNomeContatoTabela(id, "TbContato");
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// A null from TbContato, or a failed lookup, falls back to the name stored on the record.
		if(nome == null){
			
			nome =  this._listDataChild.get(this._listDataHeader.get(groupPosition))
					.get(childPosititon).getNome();
			
		}

		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getCaminho_arquivo() +nome+"_"+this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getHora_arquivo()+this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getFormato();
	}
	
	private Object getHora(int groupPosition, int childPosititon) {

		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getHora();
	}
	
	private Object getDescricao(int groupPosition, int childPosititon) {

		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getDescricao();
	}
	
	private String getDropBox(int groupPosition, int childPosititon) {
		
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getDropbox();
	
	}
	/**
	 * The only public one of the per-field getters, so callers outside the adapter can read a
	 * child's date by position.
	 */
	public Object getData(int groupPosition, int childPosititon) {
		
		
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getData();
		
	}
	
	private Object getTipoChamada(int groupPosition, int childPosititon) {

		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getTipo_chamada();
	}
	
	/**
	 * getChildView reads a value of 1 here as an outgoing call.
	 */
	private int getChamadaEnviada(int groupPosition, int childPosititon) {
		
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getChamada_enviada();
	}
	
	private Object getId(int groupPosition, int childPosititon) {

		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).get_id();
	}
	
	private Object getTamanho_kb(int groupPosition, int childPosititon) {

		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getTamanho_kb();
	}
	
	private Object getTempo(int groupPosition, int childPosititon) {

		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getTempo();
	}
	
	/**
	 * getChildView reads a value of 1 here as uploaded.
	 */
	private int getGDrive(int groupPosition, int childPosititon) {
		
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getGdrive();
	}
	
	/**
	 * Returns only the record's name, not the record, and getChildView casts that result to String
	 * for the row title.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {

		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.get(childPosititon).getNome();
	}
	

	
	/**
	 * The id is the position within its group only, so children of different groups share ids;
	 * hasStableIds reports false for this reason.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		// These casts assume that the record's getters behind each accessor return String values;
		// any other type makes the cast throw.
		final String childText = (String) getChild(groupPosition, childPosition);
		String local_arquivo = (String) getCaminhoArquivo(groupPosition,childPosition);
		String hora_call = (String) getHora(groupPosition,childPosition);
		String data_call = (String) getData(groupPosition,childPosition);
		String tipo_chamada_call = (String) getTipoChamada(groupPosition,childPosition);
		String descricao_call = (String) getDescricao(groupPosition,childPosition);
		String tamanho_kb = (String) getTamanho_kb(groupPosition,childPosition);
		String tempo_call = (String) getTempo(groupPosition,childPosition);
		Object id_call = getId(groupPosition,childPosition);
		final int chamada_enviada = getChamadaEnviada(groupPosition,childPosition);	
		final int enviada_Gdrive = getGDrive(groupPosition,childPosition);
		final String enviada_DropBox = getDropBox(groupPosition,childPosition);
		
		// A recycled row is reused as is; a new one is inflated only when the list has none to
		// offer, and it is inflated without a parent.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_list_item_fav, null);
			
			
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.lblListItem_fav);
		TextView txtv_local_aux = (TextView)convertView
				.findViewById(R.id.txtv_local_aux_recordcall_fav);
		TextView txtv_hora = (TextView)convertView
				.findViewById(R.id.txtv_hora_recordcall_fav);
		TextView txtv_data = (TextView)convertView
				.findViewById(R.id.txtv_data_record_call_fav);
		TextView txtv_tipochamada = (TextView)convertView
				.findViewById(R.id.txtv_tipo_chamada_reccall_fav);
		TextView txtv_descricao = (TextView)convertView
				.findViewById(R.id.txtv_desc_record_call_fav);
		TextView txtv_tamanho_kb = (TextView)convertView
				.findViewById(R.id.txtv_tamanho_kb_recordcall_fav);
		TextView txtv_tempo = (TextView)convertView
				.findViewById(R.id.txtv_duracao_record_call_fav);
		TextView txtv_id = (TextView)convertView
				.findViewById(R.id.txtv_id_aux_recordcall_fav);
				
		ImageView img_chamada = (ImageView)convertView
				.findViewById(R.id.img_tipo_chamada_fav);
		ImageView img_dropbox = (ImageView)convertView
				.findViewById(R.id.img_dropbox_items_fav);
		ImageView img_gdrive = (ImageView)convertView
				.findViewById(R.id.img_gdrive_items_fav);
		
		// Reloaded on every bind, so a change of locale or resources shows up in rows drawn
		// afterwards.
		descricao = resources.getString(R.string.adapter_descricao);
		data = resources.getString(R.string.adapter_data);
		hora = resources.getString(R.string.adapter_hora);	
		chamada = resources.getString(R.string.adapter_chamada);	
		tamanho = resources.getString(R.string.adapter_tamanho);	
		duracao = resources.getString(R.string.adapter_duracao);	
		
		// Either signal marks the call as outgoing: a record with chamada_enviada 0 but type "1"
		// still gets the outgoing icon, and only when both fail is the received icon shown.
		if(chamada_enviada == 1 || "1".equals(tipo_chamada_call)){
			img_chamada.setImageResource(R.drawable.enviada);
		}else{
			img_chamada.setImageResource(R.drawable.recebida);
		}
		
		// equals is called on the stored value, so each record must hold a non-null dropbox
		// string; only "1" shows the uploaded icon.
		if(enviada_DropBox.equals("1")){
			img_dropbox.setImageResource(R.drawable.dropbox_upload_ok);
		}else{
			img_dropbox.setImageResource(R.drawable.dropbox_no_uploaded);
		}
		
		// Any value other than 1, including 0, shows the not-uploaded icon.
		if(enviada_Gdrive==1){
			img_gdrive.setImageResource(R.drawable.gdrive_upload_ok);
		}else{
			img_gdrive.setImageResource(R.drawable.gdrive_no_uploaded);
		}
	
		txtListChild.setText(childText);
		txtv_local_aux.setText(local_arquivo);
		// Each label is joined to its value with no separator, so any spacing or colon has to come
		// from the string resource.
		txtv_hora.setText(hora+hora_call);
		txtv_data.setText(data+data_call);
		// Only the label is shown here; the direction of the call appears through the icon set
		// above.
		txtv_tipochamada.setText(chamada);
		txtv_descricao.setText(descricao+descricao_call);
		txtv_tamanho_kb.setText(tamanho+tamanho_kb);
		txtv_tempo.setText(duracao+tempo_call);
		txtv_id.setText(id_call.toString());
		
		return convertView;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The header at this position must be a key in the map, or get returns null and the size
		// call throws.
		return this._listDataChild.get(this._listDataHeader.get(groupPosition))
				.size();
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
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		String headerTitle = (String) getGroup(groupPosition);
		// Group rows are recycled the same way as child rows, inflated only when no view is given.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_list_group_fav,
					null);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader_fav);

		// Applied on every bind, since a reused view carries whatever state it was last given.
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		
		return convertView;

	}
	
	
	
	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift whenever the header list or a child list changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Only delegates to the base class, which tells registered observers to redraw.
	 */
	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();

	}
	


}
