/*
 * Supplies seven option labels from the menu_opcoes_fav strings. Each is drawn as a single text
 * row, using the same layout_menu_child_rec layout as the eight-row options adapter.
 */
package com.torvivex.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvivex.R;

import java.util.ArrayList;

public class AdapterOpcoesPressFav extends BaseAdapter {

	ArrayList<String> list = new ArrayList<String>();
	Context context;
	
	public AdapterOpcoesPressFav(Context context) {
		
		this.context = context;

		Resources res = context.getResources();

		// One id has a different form, menu_opcoesfav_ligar. Each label's list position equals its
		// index here, and getItemId returns that position.
		String[] titles = {res.getString(R.string.menu_opcoes_fav_reprod),
			res.getString(R.string.menu_opcoes_fav_alter_nm), res.getString(R.string.menu_opcoesfav_ligar),
			res.getString(R.string.menu_opcoes_fav_env_msg), res.getString(R.string.menu_opcoes_fav_edt_desc),
			res.getString(R.string.menu_opcoes_fav_exc_fav), res.getString(R.string.menu_opcoes_fav_fechar)};

		for(int i = 0; i < titles.length; i++) {
			list.add(titles[i]);
		}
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

	/**
	 * Builds a new row view on each call and sets the label at that position as its only text.
	 * getItem returns that same String.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View theView = inflater.inflate(R.layout.layout_menu_child_rec, parent, false);
		TextView title = (TextView) theView.findViewById(R.id.txtv_menu_child_func);
		String temp = list.get(position);
		title.setText(temp);
		return theView;
    }

}
