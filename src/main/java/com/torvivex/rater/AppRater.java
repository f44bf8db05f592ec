/*
 * AppLaunched is called once per launch. It reads the launch count, adds one and stores the new
 * count. Once the count reaches the threshold, it shows a yes/cancel dialog. Both buttons
 * overwrite the count with the "already answered" marker, and the "yes" button also tries to open
 * the store page. Any exception is printed, and the launch carries on.
 */
package com.torvivex.rater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.torvivex.Constantes;
import com.torvivex.R;

/**
 * Counts the launches under "Rate_app" and, from the fifth on, asks whether to rate the app. Any
 * answer stores JA_RESPONDIDO under the same key, and the question is not asked again.
 */
public class AppRater {

    /**
     * The dialog appears when the stored count reaches this value. Launches 1 to 4 store 1 to 4,
     * and the fifth stores 5 and shows the dialog.
     */
    private static final int LANCAMENTOS_PARA_PERGUNTAR = 5;
    /**
     * A negative marker that counting up from 0 can never reach. This keeps "answered" apart from
     * any launch count.
     */
    private static final int JA_RESPONDIDO = -1;

    public static void AppLaunched(final Activity activity) {
        try {
            final SharedPreferences prefs = activity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            // The default is 0 when nothing has been stored yet, so the first launch stores 1.
            int lancamentos = prefs.getInt(Constantes.CONFIG_RATE, 0);
            if (lancamentos == JA_RESPONDIDO) {
                return;
            }
            // The new count is stored before the dialog is shown. A dialog closed with back or
            // outside touch calls neither button, so the count keeps rising and the question comes
            // back on the next launch.
            lancamentos++;
            prefs.edit().putInt(Constantes.CONFIG_RATE, lancamentos).apply();

            if (lancamentos >= LANCAMENTOS_PARA_PERGUNTAR) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.ajustes_titles_avaliar_app);
                builder.setMessage(R.string.ajustes_desc_avaliar_app);
                builder.setPositiveButton(R.string.mbuilder_sim, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is stored before the store is opened, so it counts even when
                        // no app can handle either address.
                        prefs.edit().putInt(Constantes.CONFIG_RATE, JA_RESPONDIDO).apply();
                        // Same addresses as Tab_Ajustes.AvaliarApp: the market: URI, else the web
                        // page. With no handler at all nothing opens.
                        try {
                            try {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                            } catch (ActivityNotFoundException ex) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                            }
                        } catch (ActivityNotFoundException ex) {
                        }
                    }
                });
                // Cancel only records the answer, so the question is never asked again.
                builder.setNegativeButton(R.string.mbuilder_cancelar, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(Constantes.CONFIG_RATE, JA_RESPONDIDO).apply();
                    }
                });

                AlertDialog alerta = builder.create();
                alerta.show();
            }
        } catch (Exception e) {
            // A failure in the preferences or in the dialog is only printed, so the app still
            // starts.
            e.printStackTrace();
        }
    }
}
