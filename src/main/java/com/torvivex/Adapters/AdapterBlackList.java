/*
 * Turns a list of ObjectBlackList entries, supplied by the caller, into rows showing a contact
 * name, a labelled description, date and time, and an id. The constructor only stores the list and
 * the Resources, and getView reads both on every call.
 */
package com.torvivex.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvivex.Objects.ObjectBlackList;
import com.torvivex.R;

import java.util.List;

public class AdapterBlackList extends BaseAdapter {

	/**
	 * This is the caller's own list rather than a copy, so the rows follow later changes made to
	 * that list.
	 */
	List<ObjectBlackList> list;
	Context context;
	/**
	 * Label prefixes, reloaded from resources inside every getView call and placed in front of the
	 * matching field.
	 */
	String descricao, data, hora;
	Resources res;
	
	public AdapterBlackList(Context context, List<ObjectBlackList> list) {
		this.context = context;
		this.list = list;

		res = context.getResources();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new row from layout_adapter_blacklist on each call. Each text is the label
		// resource followed by the entry's value, for example the date label followed by
		// getData().
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View theView = inflater.inflate(R.layout.layout_adapter_blacklist, parent, false);
		
		TextView titulo_bl = (TextView) theView.findViewById(R.id.txtv_title_blacklist);
		TextView descricao_bl = (TextView) theView.findViewById(R.id.txtv_descricao_blacklist);
		TextView data_bl = (TextView) theView.findViewById(R.id.txtv_data_blacklist);
		TextView hora_bl = (TextView) theView.findViewById(R.id.txtv_hora_blacklist);
		TextView id_bl = (TextView) theView.findViewById(R.id.txtv_id_aux_blacklist);
		
		ObjectBlackList temp = list.get(position);

		descricao = res.getString(R.string.adapter_descricao);
		data = res.getString(R.string.adapter_data);
		hora = res.getString(R.string.adapter_hora);

		titulo_bl.setText(temp.getNome_contato());
		descricao_bl.setText(descricao + temp.getDescricao());
		data_bl.setText(data + temp.getData());
		hora_bl.setText(hora + temp.getHora());
		id_bl.setText(temp.get_id());
		
		return theView;
	}

}
