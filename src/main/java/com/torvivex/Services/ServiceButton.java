/*
 * Runs a foreground service that floats a draggable icon over other apps and swaps it for a popup
 * whose buttons start or end call recording through a PhoneStatReceiver. onCreate applies the
 * saved language, posts the foreground notification, then builds both overlay views, but only
 * while the static flag is unset. Tapping the icon replaces it with the popup, and each popup
 * button acts on the receiver and then puts the icon back. Recording and call state come from
 * static fields of PhoneStatReceiver, which AttBotoes mirrors into the buttons. onDestroy detaches
 * whichever view is showing and clears the flag.
 */
package com.torvivex.Services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.torvivex.R;
import com.torvivex.Activities.Activity_Teste;
import com.torvivex.receivers.PhoneStatReceiver;

import java.util.Locale;

public class ServiceButton extends Service {

    /**
     * Id under which startForeground posts the notification.
     */
    private static final int NOTIFICATION_ID = 12345;
    public static final String TAG = "ServiceButton";
    /**
     * Static, so it outlives one instance: set when the overlays are built in onCreate and cleared
     * only in onDestroy, so a later instance rebuilds them.
     */
    private static boolean ativado = false;
    private WindowManager windowManager;
    private ImageView chatHead;
    private Button bt_iniciar_rec, bt_finalizar_rec, bt_fechar_popup;
    private View popupView;
    private PhoneStatReceiver phoneStatReceiver;
    private WindowManager.LayoutParams params;
    /**
     * Set true by onBind's opposite paths, the three popup buttons, and cleared by the popup's own
     * click listener, whose only other effect is a log line.
     */
    private Boolean _enable = true;
    private Locale locale;

    /**
     * Returns null, so the service cannot be bound, and it also clears _enable.
     */
    @Override
    public IBinder onBind(Intent intent) {
        _enable = false;
        return null;
    }

    /**
     * Builds a Locale from a language code, makes it the process default and writes it into the
     * base context's resource configuration, so later getString and inflate calls use it; for
     * example "de" switches string lookups to the German resources where they exist.
     */
    public void setLangRecreate(String langval) {

        Configuration config = getBaseContext().getResources().getConfiguration();
        locale = new Locale(langval);
        Locale.setDefault(locale);
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    /**
     * The notification is built before the language switch in onCreate, so its text uses the
     * locale in effect before that switch.
     */
    private void runAsForeground() {

        Intent notificationIntent = new Intent(ServiceButton.this, Activity_Teste.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is launched from a service, not
        // from an activity context.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(ServiceButton.this, 0,
                notificationIntent, 0);

        Notification notification = new NotificationCompat.Builder(ServiceButton.this)
                .setSmallIcon(R.drawable.notification_button)
                .setContentText(getString(R.string.app_name)).setContentIntent(pendingIntent).build();

        // Pins the service in the foreground with the notification; tapping it opens
        // Activity_Teste.
        startForeground(NOTIFICATION_ID, notification);

    }

    @Override
    public void onCreate() {

        //Configuração do Idioma.
        SharedPreferences preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        // 0 is the default when nothing was saved, which falls to the default branch and leaves
        // the device language.
        int config_idioma = preferences.getInt("Config_Idioma", 0);
        String isoCountryCode;
        //Verifica qual a idioma do celular
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        isoCountryCode = tm.getSimCountryIso();

        runAsForeground();

        // Maps the stored index to a language code: 1 en, 2 pt, 3 es, 4 de, 5 it; for example a
        // stored 3 calls setLangRecreate("es").
        switch (config_idioma) {

            case 1:
                setLangRecreate("en");
                break;
            case 2:
                setLangRecreate("pt");
                break;
            case 3:
                setLangRecreate("es");
                break;
            case 4:
                setLangRecreate("de");
                break;
            case 5:
                setLangRecreate("it");
                break;
            default:
                break;
        }


        // Guard so a second onCreate while the overlays are up does not add them a second time.
        if (!ativado) {

            ativado = true;
            phoneStatReceiver = new PhoneStatReceiver();
            windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            chatHead = new ImageView(this);
            chatHead.setImageResource(R.mipmap.app_icon);
            // TYPE_PHONE places the view over other apps, and FLAG_NOT_FOCUSABLE leaves key input
            // to the window underneath; the same params object is used for icon and popup, so the
            // popup opens where the icon was.
            params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // With CENTER gravity, x and y are offsets from the screen centre, so x = 0, y = 0 is
            // the middle.
            params.gravity = Gravity.CENTER;
            LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because it is attached through the window manager only
            // when the icon is tapped.
            popupView = layoutInflater.inflate(R.layout.layout_popup, null);
            // Only the icon is attached at start; icon and popup are swapped in and out from then
            // on.
            windowManager.addView(chatHead, params);
            bt_iniciar_rec = (Button) popupView.findViewById(R.id.bt_start_record);
            bt_finalizar_rec = (Button) popupView.findViewById(R.id.bt_end_record);
            bt_fechar_popup = (Button) popupView.findViewById(R.id.bt_close_popup);



            bt_iniciar_rec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    //iniciar gravaçao...
                    String numero = PhoneStatReceiver.phoneNumber;
                    Log.d(TAG, "Número dentro do Serviço: " + numero);
                    // An empty number from the receiver is replaced by the label "Não
                    // identificado" before recording starts.
                    if (numero.isEmpty()) {
                        numero = "Não identificado";
                    }
                    phoneStatReceiver.startRecordCall(numero);
                    _enable = true;
                    // The popup has to be removed before the icon is added back, since only one of
                    // the two is meant to be attached at a time.
                    windowManager.removeView(popupView);
                    windowManager.addView(chatHead, params);
                }
            });

            bt_finalizar_rec.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //fechar gravaçao...
                    phoneStatReceiver.FinalizaGravaçao();
                    _enable = true;
                    windowManager.removeView(popupView);
                    windowManager.addView(chatHead, params);
                }
            });

            bt_fechar_popup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //fechar popup...
                    _enable = true;
                    windowManager.removeView(popupView);
                    windowManager.addView(chatHead, params);
                }
            });


            // Sets the button states before the popup is first shown.
            AttBotoes();

            chatHead.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View arg0) {
                    // With no call in progress (audio mode not MODE_IN_CALL) and no incoming call
                    // flagged, the tap ends any running recording and stops the service; the swap
                    // below still runs, and onDestroy later removes the attached view.
                    if (!isCallActive(getApplicationContext()) && PhoneStatReceiver.incomingFlag == false) {

                        if (PhoneStatReceiver.gravando) {
                            try {
                                phoneStatReceiver.FinalizaGravaçao();
                            } catch (Exception e) {
                                Log.d(TAG, "service bt não finalizado: " + e);
                            }
                        }
                        stopSelf();
                    }
                    // Swaps the icon for the popup and refreshes the buttons to the current
                    // recording state.
                    windowManager.removeView(chatHead);
                    windowManager.addView(popupView, params);
                    AttBotoes();
                }
            });

            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Same stop check as the icon tap, applied to taps on the popup's background.
                    if (!isCallActive(getApplicationContext()) && PhoneStatReceiver.incomingFlag == false) {

                        if (PhoneStatReceiver.gravando) {
                            try {
                                phoneStatReceiver.FinalizaGravaçao();
                            } catch (Exception e) {
                                Log.d(TAG, "service bt não finalizado: " + e);
                            }
                        }
                        stopSelf();
                    }
                    if (_enable) {
                        _enable = false;
                    } else if (!_enable) {
                        Log.d("FALSE", "FALSE");
                    }
                }
            });

            try {
                chatHead.setOnTouchListener(new View.OnTouchListener() {
                    // paramsF is the shared params object, so a drag moves the position used by
                    // both icon and popup.
                    private WindowManager.LayoutParams paramsF = params;
                    private int initialX;
                    private int initialY;
                    private float initialTouchX;
                    private float initialTouchY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                try {
                                    // Records the window position and finger position at
                                    // touch-down as the base for the drag.
                                    initialX = paramsF.x;
                                    initialY = paramsF.y;
                                    initialTouchX = event.getRawX();
                                    initialTouchY = event.getRawY();
                                } catch (Exception e) {

                                }
                                break;

                            case MotionEvent.ACTION_MOVE:
                                try {
                                    // New position is the start position plus the finger's
                                    // displacement; for example start x 0, down at raw x 100, move
                                    // to raw x 160 gives x 60, i.e. 60 pixels right of centre.
                                    paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                                    paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                                    windowManager.updateViewLayout(chatHead, paramsF);
                                } catch (Exception e) {

                                }
                                break;

                            case MotionEvent.ACTION_UP:
                                // A release after a drag past the touch slop is consumed here, so
                                // it is not taken as a tap.
                                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                                return Math.abs(event.getRawX() - initialTouchX) > slop || Math.abs(event.getRawY() - initialTouchY) > slop;
                        }
                        // Returning false lets the view's own touch handling run, which is what
                        // fires the OnClickListener on a release without a drag.
                        return false;
                    }
            });
            } catch (Exception e) {
                Log.d(TAG, "Sercice error");
            }

            try {
                // Same drag handling for the popup, but it always returns false with no slop
                // check, so the popup's click handling sees every release, including one that ends
                // a drag.
                popupView.setOnTouchListener(new View.OnTouchListener() {

                    private WindowManager.LayoutParams paramsF = params;
                    private int initialX;
                    private int initialY;
                    private float initialTouchX;
                    private float initialTouchY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                try {
                                    initialX = paramsF.x;
                                    initialY = paramsF.y;
                                    initialTouchX = event.getRawX();
                                    initialTouchY = event.getRawY();
                                } catch (Exception e) {

                                }
                                break;
                            case MotionEvent.ACTION_MOVE:

                                try {

                                    paramsF.x = initialX + (int) (event.getRawX() - initialTouchX);
                                    paramsF.y = initialY + (int) (event.getRawY() - initialTouchY);
                                    windowManager.updateViewLayout(popupView, paramsF);
                                } catch (Exception e) {

                                }
                                break;
                        }


                        return false;
                    }
                });
            } catch (Exception e) {
                Log.d(TAG, "Sercice error");
            }
        }
    }

    /**
     * Only MODE_IN_CALL counts as active; ringing or other audio modes return false.
     */
    public boolean isCallActive(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager.getMode() == AudioManager.MODE_IN_CALL;
    }

    /**
     * Each removeView has its own try because only one of the two views is attached at a time, so
     * removing the other one throws.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (ativado) {
                stopForeground(true);
                Log.d(TAG, "onDestroy() foi chamado");
                try {
                    windowManager.removeView(popupView);
                } catch (Exception e) {
                }
                try {
                    windowManager.removeView(chatHead);
                } catch (Exception e) {
                }
                // Clearing the static flag lets the next instance of the service build the
                // overlays again.
                ativado = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Enables exactly one of the two recording buttons: start when the receiver is not recording,
     * end when it is.
     */
    public void AttBotoes() {

        if (!PhoneStatReceiver.gravando) {//manda ligar o bt
            bt_iniciar_rec.setEnabled(true);
            bt_finalizar_rec.setEnabled(false);
        } else {
            bt_iniciar_rec.setEnabled(false);
            bt_finalizar_rec.setEnabled(true);
        }
    }
}
