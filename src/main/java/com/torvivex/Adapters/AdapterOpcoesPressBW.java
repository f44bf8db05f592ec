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

/**
 * Row menu of the black list and white list screens, five fixed entries: 0 call, 1 message, 2 edit
 * description, 3 remove, 4 close. Both activities switch on these positions.
 */
public class AdapterOpcoesPressBW extends BaseAdapter {

	ArrayList<String> list = new ArrayList<String>();
	Context context;
	
	public AdapterOpcoesPressBW(Context context) {
		
		this.context = context;

		Resources res = context.getResources();

		String[] titles = {res.getString(R.string.menu_opcoes_ligar),
				res.getString(R.string.menu_opcoes_env_msg), res.getString(R.string.menu_opcoes_edt_desc),
				res.getString(R.string.menu_opcoes_excluir), res.getString(R.string.menu_opcoes_fechar)};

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

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View theView = inflater.inflate(R.layout.layout_menu_child_rec, parent, false);
		TextView title = (TextView) theView.findViewById(R.id.txtv_menu_child_func);
		String temp = list.get(position);
		title.setText(temp);

		return theView;
    }

}
