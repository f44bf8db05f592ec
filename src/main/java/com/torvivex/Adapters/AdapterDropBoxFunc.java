/*
 * Builds a fixed four-row menu whose titles come from the dropbox_* strings and shows each row as
 * a title and a description. op chooses which description texts fill rows 0 and 3. linked swaps
 * the first row's texts for the dropbox_*_item_on strings.
 */
package com.torvivex.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvivex.Objects.RowAjt;
import com.torvivex.R;

import java.util.ArrayList;

public class AdapterDropBoxFunc extends BaseAdapter  {

	ArrayList<RowAjt> list;
	Context context;
	/**
	 * Set once from the constructor argument and read only for the first row.
	 */
	boolean linked = false;
	
	public AdapterDropBoxFunc(Context context, boolean linked, int op) {

		this.linked = linked;
		list = new ArrayList<RowAjt>();
		this.context = context;

		Resources res = context.getResources();
		String[] titles = {res.getString(R.string.dropbox_entrar),
								res.getString(R.string.dropbox_enviar),
								res.getString(R.string.dropbox_reenviar),
								res.getString(R.string.dropbox_deslogar)};

		String[] descricao;

		// op 0 uses the dropbox descriptions throughout. Any other value swaps rows 0 and 3 for
		// the gdrive_* texts, while rows 1 and 2 stay shared.
		if (op == 0) {
			descricao = new String[]{res.getString(R.string.dropbox_desc_entrar),
					res.getString(R.string.dropbox_desc_enviar),
					res.getString(R.string.dropbox_desc_reenviar),
					res.getString(R.string.dropbox_desc_deslogar)};
		} else {
			descricao = new String[]{res.getString(R.string.gdrive_desc_entrar),
					res.getString(R.string.dropbox_desc_enviar),
					res.getString(R.string.dropbox_desc_reenviar),
					res.getString(R.string.gdrive_desc_deslogar)};
		}
				
		for(int i = 0; i < titles.length; i++) {
			
			// Overwrites row 0's texts before that row is added. When linked is true, both its
			// title and description become the item_on strings, whatever op was given.
			if (i == 0 && this.linked) {
				titles[0] = res.getString(R.string.dropbox_title_item_on);
				descricao[0] = res.getString(R.string.dropbox_desc_item_on);
			}
			
			// Image id 0 is stored because getView never shows an icon for these rows.
			list.add(new RowAjt(titles[i], descricao[i], 0));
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
		View theView = inflater.inflate(R.layout.layout_adapter_dropbox, parent, false);

		TextView title = (TextView) theView.findViewById(R.id.txtv_dropbox_titulo);
		TextView description = (TextView) theView.findViewById(R.id.txtv_dropbox_descricao);
		
		RowAjt temp = list.get(position);

		title.setText(temp.title);

		description.setText(temp.description);
		
		return theView;
    }

}
