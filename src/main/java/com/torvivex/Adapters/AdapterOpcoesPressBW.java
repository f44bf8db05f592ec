package com.torvivex.Adapters;

import android.content.Context;
import android.content.res.Resources;

import com.torvivex.R;

/**
 * Row menu of the black list and white list screens, on the rows of AdapterOpcoesPress, with five
 * fixed entries: 0 call, 1 message, 2 edit description, 3 remove, 4 close. Both activities switch
 * on these positions.
 */
public class AdapterOpcoesPressBW extends AdapterOpcoesPress {

	public AdapterOpcoesPressBW(Context context) {
		super(context);

		Resources res = context.getResources();

		list.clear();
		list.add(res.getString(R.string.menu_opcoes_ligar));
		list.add(res.getString(R.string.menu_opcoes_env_msg));
		list.add(res.getString(R.string.menu_opcoes_edt_desc));
		list.add(res.getString(R.string.menu_opcoes_excluir));
		list.add(res.getString(R.string.menu_opcoes_fechar));
	}
}
