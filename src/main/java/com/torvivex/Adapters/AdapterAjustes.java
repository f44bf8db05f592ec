/*
 * Builds the rows of a settings list and draws each one as a title, a description and an icon. The
 * constructor picks one of two fixed row sets, depending on whether Constants.type is named FREE.
 * It then fills the descriptions of five rows from values saved in the "Preferences" shared
 * preferences and stores one RowAjt per row. isEnabled and getView later read that list by
 * position, and both re-check a saved flag for row 3 of the FREE set, writing it into the shared
 * removeAd field.
 */
package com.torvivex.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.Constants;
import com.torvivex.Objects.RowAjt;
import com.torvivex.R;

import java.io.File;
import java.util.ArrayList;

public class AdapterAjustes extends BaseAdapter  {

	/**
	 * One entry per row, in display order. getItem and getView index it by list position, so its
	 * order must match the positions hard-coded in the constructor.
	 */
	ArrayList<RowAjt> list = new ArrayList<RowAjt>();
	Context context;
	/**
	 * Holds the last value read for the ads-removed flag. isEnabled and getView each overwrite it
	 * on every call, so it carries nothing from one call to the next.
	 */
	boolean removeAd;

	public AdapterAjustes(Context context) {
		String[] titles, description;
		int image[], posicoesAlterar[];

		this.context = context;

		Resources res = context.getResources();

		// The FREE set has two extra rows at indices 2 and 3, mudar_pro and remover_propaganda, so
		// every later row sits two places further down than in the other set.
		if (Constants.type.name().equals("FREE")) {
			titles = new String[]{res.getString(R.string.ajustes_titles_grav),
					res.getString(R.string.ajustes_manual_controller), res.getString(R.string.ajustes_titles_mudar_pro),
					res.getString(R.string.remover_propaganda), res.getString(R.string.ajustes_tit_cont_rejeit),
					res.getString(R.string.ajustes_tit_cont_aceitar), res.getString(R.string.ajustes_titles_idioma),
					res.getString(R.string.ajustes_titles_armazenamento), res.getString(R.string.ajustes_titles_acc_dp),
					res.getString(R.string.ajustes_titles_acc_gd),
					res.getString(R.string.ajustes_titles_format_rec), res.getString(R.string.ajustes_titles_tipo_rec),
					res.getString(R.string.ajustes_titles_avaliar_app),
					res.getString(R.string.ajustes_titles_compartilhar_app), res.getString(R.string.ajustes_titles_sobre),
					res.getString(R.string.politica_privacidade)};

			// The empty strings mark rows whose description is replaced from saved preferences in
			// the loop below. The three arrays must match in length and order, because the loop
			// indexes all of them with the same i.
			description = new String[]{"", res.getString(R.string.ajustes_desc_control),
					res.getString(R.string.ajustes_desc_mudar_pro), res.getString(R.string.remover_propaganda_desc),
					res.getString(R.string.ajustes_desc_cont_igonorar), res.getString(R.string.ajustes_desc_cont_aceitar),
					"", "", res.getString(R.string.ajustes_desc_add_dropbox), res.getString(R.string.ajustes_desc_add_gdrive),
					"", "", res.getString(R.string.ajustes_desc_avaliar_app), res.getString(R.string.ajustes_desc_compartilhar_app),
					res.getString(R.string.ajustes_desc_sobre_op),res.getString(R.string.politica_privacidade)};

			image = new int[]{R.drawable.gravacoes_icon, R.mipmap.app_icon, R.drawable.pro_icon, R.drawable.removead_icon,
					R.drawable.reject_icon, R.drawable.accept_icon, R.drawable.language_icon,
					R.drawable.save_icon, R.drawable.dropbox_icon, R.drawable.drive_icon,
					R.drawable.qualidade_icon, R.drawable.tipograv_icon, R.drawable.comentario_icon,
					R.drawable.shareapp_icon, R.drawable.info_icon, R.drawable.policy_icon};

			// rows whose description reflects a saved setting
			posicoesAlterar = new int[]{0, 6, 7, 10, 11};
		} else {
			// Holds the same rows as the FREE set minus its indices 2 and 3, 14 rows in all, so
			// the preference-backed rows move to 0, 4, 5, 8 and 9.
			titles = new String[]{res.getString(R.string.ajustes_titles_grav),
					res.getString(R.string.ajustes_manual_controller), res.getString(R.string.ajustes_tit_cont_rejeit),
					res.getString(R.string.ajustes_tit_cont_aceitar), res.getString(R.string.ajustes_titles_idioma),
					res.getString(R.string.ajustes_titles_armazenamento), res.getString(R.string.ajustes_titles_acc_dp),
					res.getString(R.string.ajustes_titles_acc_gd),
					res.getString(R.string.ajustes_titles_format_rec), res.getString(R.string.ajustes_titles_tipo_rec),
					res.getString(R.string.ajustes_titles_avaliar_app),
					res.getString(R.string.ajustes_titles_compartilhar_app), res.getString(R.string.ajustes_titles_sobre),
					res.getString(R.string.politica_privacidade)};

			description = new String[]{"", res.getString(R.string.ajustes_desc_control),
					res.getString(R.string.ajustes_desc_cont_igonorar), res.getString(R.string.ajustes_desc_cont_aceitar),
					"", "",
					res.getString(R.string.ajustes_desc_add_dropbox), res.getString(R.string.ajustes_desc_add_gdrive),
					"", "", res.getString(R.string.ajustes_desc_avaliar_app), res.getString(R.string.ajustes_desc_compartilhar_app),
					res.getString(R.string.ajustes_desc_sobre_op), res.getString(R.string.politica_privacidade)};

			image = new int[]{R.drawable.gravacoes_icon, R.mipmap.app_icon, R.drawable.reject_icon, R.drawable.accept_icon,
					R.drawable.language_icon, R.drawable.save_icon, R.drawable.dropbox_icon, R.drawable.drive_icon,
					R.drawable.qualidade_icon, R.drawable.tipograv_icon, R.drawable.comentario_icon,
					R.drawable.shareapp_icon, R.drawable.info_icon, R.drawable.policy_icon
			};

			// rows whose description reflects a saved setting
			posicoesAlterar = new int[]{0, 4, 5, 8, 9};
		}

		// Each slot of posicoesAlterar picks which saved preference fills that row. For example,
		// in the FREE set i = 7 matches posicoesAlterar[2] and gets the save location, while in
		// the other set the same slot is i = 5.
		for(int i = 0; i < titles.length; i++) {
			
			if (i == posicoesAlterar[0] ) {
				SharedPreferences getConf = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				int gravConf = getConf.getInt("Config_Gravacoes", 0);

				// The value 1 and any unlisted value fall to default, which shows the same
				// menu_ativar_todos text as 0, the value used when nothing is saved.
				switch (gravConf) {

					case 0:
						description[i] = res.getString(R.string.menu_ativar_todos);
						break;

					case 2:
						description[i] = res.getString(R.string.menu_desativar_rejeitados);
						break;

					case 3:
						description[i] = res.getString(R.string.menu_ativar_aceitos);
						break;

					case 4:
						description[i] = res.getString(R.string.menu_ativar_manualmente);
						break;

					case 5:
						description[i] = res.getString(R.string.menu_desativar_app);
						break;

					default:
						description[i] = res.getString(R.string.menu_ativar_todos);
						break;
				}
				
			} else if (i == posicoesAlterar[1]) {
				SharedPreferences getConf = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				int IdiomaConf = getConf.getInt("Config_Idioma", 0);
				switch(IdiomaConf) {
					case 0:
						description[i] = res.getString(R.string.idioma_padrao);
						break;

					case 1:
						// Language names are literal strings, so they read the same in every
						// locale. Only 0 and unknown values use the localized idioma_padrao text.
						description[i] = "English";
						break;

					case 2:
					description[i] = "Português";
					break;

					case 3:
					description[i] = "Español";
					break;

					case 4:
					description[i] = "Deutsch";
					break;

					case 5:
					description[i] = "Italiano";
					break;

					default:
					description[i] = res.getString(R.string.idioma_padrao);
					break;
				}

			} else if (i == posicoesAlterar[2]) {
				SharedPreferences getConf = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				String locSalvar = getConf.getString("Config_Salvar_em", "");

				try {
					// An empty saved path, which is also the result when the key is missing,
					// selects the public DCIM directory. Either way, a fixed subfolder name is
					// appended after File.separator.
					if (!locSalvar.equals("")) {
						description[i] = locSalvar + File.separator + "OfficePhone";
					} else {
						description[i] = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "OfficePhone";
					}
				} catch (Exception e) {
					// If building the path throws, the same DCIM-based path is rebuilt through
					// getAbsolutePath.
					description[i] = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "OfficePhone";
				}

			} else if ( i == posicoesAlterar[3]) {
				SharedPreferences getQualidade = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				// Defaults to 7 when unset, which shows the 8 kHz text. A saved value outside 1 to
				// 7 shows the 44.1 kHz text instead.
				int freqGrav = getQualidade.getInt("config_freq_grav", 7);

				switch (freqGrav){
					case 1:
						description[i] = res.getString(R.string.rec_freq_48khz);
						break;

					case 2:
						description[i] = res.getString(R.string.rec_freq_44_1khz);
						break;

					case 3:
						description[i] = res.getString(R.string.rec_freq_32khz);
						break;

					case 4:
						description[i] = res.getString(R.string.rec_freq_22khz);
						break;

					case 5:
						description[i] = res.getString(R.string.rec_freq_16khz);
						break;

					case 6:
						description[i] = res.getString(R.string.rec_freq_11khz);
						break;

					case 7:
						description[i] = res.getString(R.string.rec_freq_8khz);
						break;

					default:
						description[i] = res.getString(R.string.rec_freq_44_1khz);
						break;
				}

			} else if ( i == posicoesAlterar[4] ) {
				SharedPreferences getConf = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
				// Defaults to 1 when unset. Both 1 and any value outside 1 to 7 show the
				// grav_voice_call text.
				int TipoGrav = getConf.getInt("Config_Tipo_grav", 1);

				switch (TipoGrav) {
					case 1:
						description[i] = res.getString(R.string.grav_voice_call);
						break;

					case 2:
						description[i] = res.getString(R.string.grav_mic);
						break;

					case 3:
						description[i] = res.getString(R.string.grav_default);
						break;

					case 4:
						description[i] = res.getString(R.string.grav_voice_communication);
						break;

					case 5:
						description[i] = res.getString(R.string.grav_mic2);
						break;

					case 6:
						description[i] = res.getString(R.string.grav_uplink);
						break;

					case 7:
						description[i] = res.getString(R.string.grav_downlink);
						break;

					default:
						description[i] = res.getString(R.string.grav_voice_call);
						break;
				}

			}
			// Rows not listed in posicoesAlterar keep the description taken from the arrays above.
			list.add(new RowAjt(titles[i], description[i], image[i]));
		}
	}

	@Override
	public boolean isEnabled(int position) {

		// Position 3 is the remover_propaganda row only in the FREE set. Once the saved
		// Ads_removed_free flag is true, that row is reported as disabled; in the other set,
		// position 3 is an ordinary row and stays enabled.
		if(position == 3 && Constants.type.name().equals("FREE")) {

			// Mode 0 is Context.MODE_PRIVATE, so this opens the same "Preferences" file the
			// constructor reads.
			SharedPreferences sPref = context.getSharedPreferences("Preferences", 0);
			removeAd = sPref.getBoolean("Ads_removed_free", false);

			return !removeAd;
		}

		return true;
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
	 * Builds a new row view from layout_ajustes_lista on each call and fills it from the RowAjt at
	 * that position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View theView = inflater.inflate(R.layout.layout_ajustes_lista, parent, false);
		TextView title = (TextView) theView.findViewById(R.id.textViewTituloAjt);
		TextView description = (TextView) theView.findViewById(R.id.textViewDescAjt);
		ImageView imageView = (ImageView)theView.findViewById(R.id.imgIcone_excluir);

		RowAjt temp = list.get(position);

		title.setText(temp.title);
		description.setText(temp.description);
		imageView.setImageResource(temp.image);

		// Mirrors isEnabled: in the FREE set, once ads are removed, row 3 shows success_icon
		// instead of its own icon. Preferences are re-read here, so a change shows the next time
		// the row is drawn.
		if(position == 3 && Constants.type.name().equals("FREE")) {
			SharedPreferences sPref = context.getSharedPreferences("Preferences", 0);
			removeAd = sPref.getBoolean("Ads_removed_free", false);

			if (removeAd)
				imageView.setImageResource(R.drawable.success_icon);
		}

		return theView;
    }
}
