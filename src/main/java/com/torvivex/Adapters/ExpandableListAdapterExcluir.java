/*
 * Adapts the shared recordings data held in static fields of Tab_Gravacoes into an expandable list
 * where recordings can be marked for deletion. Each call reads those lists directly, so any change
 * made there shows up after notifyDataSetChanged. Child rows show one recording's details, upload
 * icons and a checkbox; the checkbox's colour and state come from the item's "F"/other flag. Group
 * rows carry a checkbox that switches every child in the group between "V" and "F", updates the
 * selected-groups set and per-group counts, asks Tab_Gravacoes to rebuild its deletion list, and
 * redraws.
 */
package com.torvivex.Adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.BancoDados.BD;
import com.torvivex.R;
import com.torvivex.Tabs.Tab_Gravacoes;

/**
 * Groups are the entries of Tab_Gravacoes.listDataHeader, and each group's children are the list
 * mapped to that header in listDataChild.
 */
public class ExpandableListAdapterExcluir extends BaseExpandableListAdapter {
	private Context _context;
	private Resources resources;
    /**
     * Running count of items selected by the last group checkbox click; getGroupView resets it to
     * zero. All group rows share it.
     */
    private int val;
    /**
     * Count last read from Tab_Gravacoes.countSelecteds for a group. The group click listener and
     * getGroupView both overwrite it, and it is shared across all rows.
     */
    private int qtdAtual = 0;

	/**
	 * Resources are cached here for the label strings prefixed to each child row's values.
	 */
	public ExpandableListAdapterExcluir(Context context) {
		this._context = context;
		resources = context.getResources();


	}

	/**
	 * Builds the displayed file path as caminho + contact name + "_" + hora_arquivo + formato. For
	 * example, "p/" + "X" + "_" + "h" + "f" gives "p/X_hf".
	 */
	public Object getCaminhoArquivo(int groupPosition, int childPosititon) {
		BD db = null;
		try {
			db = BD.getInstance(_context);
		} catch (Exception erro) {
		}
		// If the database lookup throws, the name stays empty and the path is built without it.
		String nome = "";
		String id = Integer.toString(Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getIdContato());
		try {
			nome = db.RetornaNomeContatoTabela(id, "TbContato");
		} catch (Exception erro) {
		}
		// A null name from the contact table falls back to the name stored on the recording item
		// itself.
		if (nome == null) {
			nome = Tab_Gravacoes.listDataChild
					.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
					.get(childPosititon).getNome();
		}
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getCaminho_arquivo()
				+ nome
				+ "_"
				+ Tab_Gravacoes.listDataChild
						.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
						.get(childPosititon).getHora_arquivo()
				+ Tab_Gravacoes.listDataChild
						.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
						.get(childPosititon).getFormato();
	}

	/**
	 * Each private accessor below returns one field of the child at (group, child), found by
	 * looking up the group's header and then indexing its child list.
	 */
	private Object getHora(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getHora();
	}

	private String getDropBox(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getDropbox();
	}

	private Object getDescricao(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getDescricao();
	}

	private int getFavorito(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getFavorito();
	}

	private Object getData(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getData();
	}

	private Object getTipoChamada(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getTipo_chamada();
	}

	private Object getId(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).get_id();
	}

	private Object getTamanho_kb(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getTamanho_kb();
	}

	private Object getTempo(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getTempo();
	}

	private Object getCheckBox(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getCheckBox_excluir();
	}
	private Object getCheckBoxGroup(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getCheckBox_excluir_group();
	}
	private int getChamadaEnviada(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getChamada_enviada();
	}

	private int getGDrive(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getGdrive();
	}

	/**
	 * Returns the recording's name. getChildView casts this to String for the main label.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosititon) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition))
				.get(childPosititon).getNome();
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}


	/**
	 * Fills a recycled or newly inflated row with the recording's fields. Every view is rewritten
	 * on each call, so a reused row keeps nothing from its previous item.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final String childText = (String) getChild(groupPosition, childPosition);
		final String local_arquivo = (String) getCaminhoArquivo(groupPosition, childPosition);
		final String hora_call = (String) getHora(groupPosition, childPosition);
		final String data_call = (String) getData(groupPosition, childPosition);
		final String tipo_chamada_call = (String) getTipoChamada(groupPosition,childPosition);
		final String descricao_call = (String) getDescricao(groupPosition, childPosition);
		final String tamanho_kb = (String) getTamanho_kb(groupPosition, childPosition);
		final String tempo_call = (String) getTempo(groupPosition, childPosition);
		final Object id_call = getId(groupPosition, childPosition);
		final String check_status = (String) getCheckBox(groupPosition,childPosition);
		final int chamada_enviada = getChamadaEnviada(groupPosition,childPosition);
		final int enviada_Gdrive = getGDrive(groupPosition, childPosition);
		final String enviada_DropBox = getDropBox(groupPosition,childPosition);
		final int favorito = getFavorito(groupPosition,childPosition);

		
		LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The row is inflated only when there is no view to reuse. The lookups and setters below
		// then apply to either case.
		if (convertView == null) {
			convertView = infalInflater.inflate(R.layout.layout_list_item_excluir, parent, false);		
		}

		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.lblListItem_excluir);
		TextView txtv_local_aux = (TextView) convertView.findViewById(R.id.txtv_local_aux_recordcall_excluir);
		TextView txtv_hora = (TextView) convertView.findViewById(R.id.txtv_hora_recordcall_excluir);
		TextView txtv_data = (TextView) convertView.findViewById(R.id.txtv_data_record_call_excluir);
		TextView txtv_tipochamada = (TextView) convertView.findViewById(R.id.txtv_tipo_chamada_reccall_excluir);
		TextView txtv_descricao = (TextView) convertView.findViewById(R.id.txtv_desc_record_call_excluir);
		TextView txtv_tamanho_kb = (TextView) convertView.findViewById(R.id.txtv_tamanho_kb_recordcall_excluir);
		TextView txtv_tempo = (TextView) convertView.findViewById(R.id.txtv_duracao_record_call_excluir);
		TextView txtv_id = (TextView) convertView.findViewById(R.id.txtv_id_aux_recordcall_excluir);
		CheckBox checkBox_item = (CheckBox) convertView.findViewById(R.id.check_item_excluir);
		ImageView img_chamada = (ImageView) convertView.findViewById(R.id.img_tipo_chamada_excluir);
		ImageView img_dropbox = (ImageView) convertView.findViewById(R.id.img_dropbox_items_excluir);
		ImageView img_gdrive = (ImageView) convertView.findViewById(R.id.img_gdrive_items_excluir);
		ImageView img_item = (ImageView) convertView.findViewById(R.id.imgIcone_excluir);

		String descricao = resources.getString(R.string.adapter_descricao);
		String data = resources.getString(R.string.adapter_data);
		String hora = resources.getString(R.string.adapter_hora);
		String chamada = resources.getString(R.string.adapter_chamada);
		String tamanho = resources.getString(R.string.adapter_tamanho);
		String duracao = resources.getString(R.string.adapter_duracao);

		// Favourites get their own icon; all other values of favorito show the plain sound icon.
		if (favorito == 1) {
			img_item.setImageResource(R.drawable.favorito_icon);
		} else {
			img_item.setImageResource(R.drawable.sound_icon);
		}

		// The call is shown as outgoing if either the chamada_enviada flag is 1 or the call type
		// string is "1".
		if (chamada_enviada == 1 || ("1").equals(tipo_chamada_call)) {
			img_chamada.setImageResource(R.drawable.enviada);
		} else {
			img_chamada.setImageResource(R.drawable.recebida);
		}

		if (enviada_DropBox.equals("1")) {
			img_dropbox.setImageResource(R.drawable.dropbox_upload_ok);
		} else {
			img_dropbox.setImageResource(R.drawable.dropbox_no_uploaded);
		}

		if (enviada_Gdrive == 1) {
			img_gdrive.setImageResource(R.drawable.gdrive_upload_ok);
		} else {
			img_gdrive.setImageResource(R.drawable.gdrive_no_uploaded);
		}
	
		txtListChild.setText(childText);
		txtv_local_aux.setText(local_arquivo);
		txtv_hora.setText(hora + hora_call);
		txtv_data.setText(data + data_call);
		txtv_tipochamada.setText(chamada);
		txtv_descricao.setText(descricao + descricao_call);
		txtv_tamanho_kb.setText(tamanho + tamanho_kb);
		txtv_tempo.setText(duracao + tempo_call);
		txtv_id.setText(id_call.toString());


		// "F" means the item is not marked for deletion. Any other value checks the box and
		// switches the row to the excluir colour.
		if (check_status.equals("F")) {
			checkBox_item.setChecked(false);

			// From API 23 (M) the theme-aware getColor overload is used; older releases only have
			// the single-argument form.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				convertView.setBackgroundColor(_context.getResources().getColor(R.color.title_row_tab_grav, _context.getTheme()));
			} else {
				convertView.setBackgroundColor(_context.getResources().getColor(R.color.title_row_tab_grav));
			}

			convertView.invalidate();

		} else {
			checkBox_item.setChecked(true);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				convertView.setBackgroundColor(_context.getResources().getColor(R.color.excluir, _context.getTheme()));
			} else {
				convertView.setBackgroundColor(_context.getResources().getColor(R.color.excluir));
			}

			convertView.invalidate();
		}

		return convertView;
	}

	/**
	 * Reads the child list size live, so the count follows whatever Tab_Gravacoes currently holds
	 * for that header.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return Tab_Gravacoes.listDataChild
				.get(Tab_Gravacoes.listDataHeader.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return Tab_Gravacoes.listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return Tab_Gravacoes.listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Shows the group header, its selected-item count and a group checkbox. The checkbox is
	 * checked only when the group's index, as a string, is in Tab_Gravacoes.gruposSelecionado.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, final ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.layout_list_group_excluir, parent, false);
		}

		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader_excluir);
		lblListHeader.setTypeface(null, Typeface.BOLD);
		lblListHeader.setText(headerTitle);
		
		final TextView txtv_count = (TextView) convertView.findViewById(R.id.txtv_count_exc);
		final CheckBox checkBox_group = (CheckBox) convertView.findViewById(R.id.chk_folders);
		// Resetting the shared counter here means a click listener set on any row starts from
		// zero.
		val = 0;
				

		// A new listener is set on every bind, so the one on a recycled row always captures the
		// current groupPosition.
		checkBox_group.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int size = Tab_Gravacoes.listDataChild
						.get(Tab_Gravacoes.listDataHeader.get(groupPosition)).size();
				String newstr = "V";
				Tab_Gravacoes.countSelecteds.put(groupPosition, 0);
				val = 0;

				// If any child already has the group flag "V", the click unselects: newstr becomes
				// "F" and the group leaves gruposSelecionado. Only when the last child is reached
				// without a "V" is the group added. An empty group runs no iterations, so it is
				// never added.
				for(int i = 0; i < size; i++) {
					if(Tab_Gravacoes.listDataChild.get(Tab_Gravacoes.listDataHeader.get(groupPosition)).get(i).getCheckBox_excluir_group().equals("V")) {
						newstr = "F";
						Tab_Gravacoes.gruposSelecionado.remove(Integer.toString(groupPosition));
						break;
					}
					if(i == size-1) {
						Tab_Gravacoes.gruposSelecionado.add(Integer.toString(groupPosition));
					}
				}

				// Both the group flag and the per-item delete flag are set, so child rows redraw
				// with the matching checkbox state. With "V", val ends at size (3 children gives
				// 3); with "F" it ends at 0.
				for(int i = 0; i < size; i++) {
					Tab_Gravacoes.listDataChild.get(Tab_Gravacoes.listDataHeader.get(groupPosition)).get(i).setCheckBox_excluir_group(newstr);
					Tab_Gravacoes.listDataChild.get(Tab_Gravacoes.listDataHeader.get(groupPosition)).get(i).setCheckBox_excluir(newstr);

					if(newstr.equals("V")) {
						val += 1;
					} else {
						val = 0;
					}
				}

				// Tab_Gravacoes rebuilds its deletion list from the flags just written, so it must
				// run after the loop above.
				Tab_Gravacoes.updateDelList();
				qtdAtual = 0;

				if(Tab_Gravacoes.countSelecteds.get(groupPosition) != null) {
					qtdAtual = Tab_Gravacoes.countSelecteds.get(groupPosition);
				}

				// Any count stored for the group after updateDelList is added to this click's
				// count. The entry was set to 0 at the start of the click, and a negative total is
				// raised to 0 before being stored.
				val = val + qtdAtual;

				if(val < 0) {
					val = 0;
				}
				Tab_Gravacoes.countSelecteds.put(groupPosition,val);
				notifyDataSetChanged();
			}
		});
		

		// Reads the stored count for display; a group with no entry shows 0.
		qtdAtual = 0;

		if(Tab_Gravacoes.countSelecteds.get(groupPosition) != null) {
			qtdAtual = Tab_Gravacoes.countSelecteds.get(groupPosition);
		}

		// The count is drawn in one colour when above zero and in another colour when it is zero.
		if(qtdAtual > 0) {
			txtv_count.setTextColor(Color.parseColor("#810a04"));
		} else {
			txtv_count.setTextColor(Color.parseColor("#048110"));
		}

		txtv_count.setText(Integer.toString(qtdAtual));
		
		
		// The checkbox is always set explicitly because a recycled group row may still hold
		// another group's checked state.
		if (!Tab_Gravacoes.gruposSelecionado.contains(Integer.toString(groupPosition))) {
			checkBox_group.setChecked(false);
			convertView.invalidate();
		} else {
			checkBox_group.setChecked(true);
			convertView.invalidate();
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Delegates to the base class, which tells the attached list to rebind its visible rows from
	 * the static data.
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
