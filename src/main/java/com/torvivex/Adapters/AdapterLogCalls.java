/*
 * Shows a list of ObjectLogCalls as rows of layout_adapter_logcalls, with the name in
 * txtv_nome_logcalls and the number in txtv_numero_logcalls. The adapter holds the list reference
 * it was given, so the rows follow that list. Each getView call inflates a new row view and fills
 * it from the item at that position.
 */
package com.torvivex.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvivex.Objects.ObjectLogCalls;
import com.torvivex.R;

import java.util.List;

/**
 * Recent calls or contacts, one row per item in list order, so a clicked position indexes the
 * caller's list directly.
 */
public class AdapterLogCalls extends BaseAdapter {

	/**
	 * This is the caller's list, not a copy, so getCount and getView read whatever it holds at the
	 * moment they are called.
	 */
	List<ObjectLogCalls> list;
	Context context;
	
	public AdapterLogCalls(Context context, List<ObjectLogCalls> list) {
		this.context = context;
		this.list = list;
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
		// The id is the position itself. A click handler's id argument therefore equals its
		// position argument.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because the ListView adds the returned row itself. Passing parent
		// still lets the layout's root size itself against the list.
		View theView = inflater.inflate(R.layout.layout_adapter_logcalls, parent, false);
		
		TextView nome = (TextView) theView.findViewById(R.id.txtv_nome_logcalls);
		TextView numero = (TextView) theView.findViewById(R.id.txtv_numero_logcalls);
		
		ObjectLogCalls temp = list.get(position);

		nome.setText(temp.getName());
		numero.setText(temp.getNumber());
		
		return theView;
	}

}
