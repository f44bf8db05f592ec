/*
 * Records one phone call to a file as a foreground service and, when the service is destroyed,
 * writes the recording's duration and size to the database. onCreate shows the ongoing
 * notification, applies the saved language and builds the worker thread, and onStartCommand starts
 * that thread once. The thread reads the quality and source preferences, configures a
 * MediaRecorder and starts it, trying other audio sources when start fails. onDestroy joins the
 * thread, stops and releases the recorder, then measures the file. The static isRunning flag ties
 * these calls together, so a second start during a recording does nothing.
 */
package com.torvivex.Services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.torvivex.Activities.Activity_Teste;
import com.torvivex.BancoDados.BD;
import com.torvivex.Language;
import com.torvivex.R;
import com.torvivex.receivers.PhoneStatReceiver;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class ServiceRecorder extends Service {
    /**
     * Static, so it is shared by every instance of the service; set in onStartCommand and cleared
     * in onDestroy, it allows one recording at a time.
     */
    private static boolean isRunning = false;
    /**
     * Passed to startForeground; stopForeground(true) in onDestroy removes this notification
     * again.
     */
    public static final int NOTIFICATION_ID = 1234;
    public  static final String TAG = "ServiceRecorder";
    /**
     * Written by the worker thread and read by onDestroy after join, so onDestroy sees whichever
     * recorder the thread left, including a fallback one.
     */
    private MediaRecorder myAudioRecorder;
    int samplingrate;
    int bitrate;
    private Thread recordthread;
    /**
     * Full path of the recording, built by myTask from the receiver's folder and name; onDestroy
     * reopens it to measure it.
     */
    private String outputFile = null;
    int tipo_gravacao;

    public void setLangRecreate(String langval) {
        Language.wrap(getApplicationContext(), langval);
    }

    /**
     * Builds the fallback recorder that myTask uses when start fails, for the given source. It
     * ignores the quality preference: it always sets 8000 Hz, bitrate 16, 3GPP with AMR narrowband
     * and the same outputFile, and it overwrites the samplingrate and bitrate fields. The caller
     * must prepare and start it.
     */
    public MediaRecorder AlteraTipoGrav(int tipo_alterado){
        myAudioRecorder = new MediaRecorder();
        samplingrate = 8000;
        bitrate = 16;
        // A failure of either rate setter is ignored, and the recorder is still returned with the
        // other settings.
        try {
            myAudioRecorder.setAudioEncodingBitRate(bitrate);
        }catch (Exception e){}
        try {
            myAudioRecorder.setAudioSamplingRate(samplingrate);
        }catch (Exception e) {}
        myAudioRecorder.setAudioSource(tipo_alterado);
        myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        myAudioRecorder.setOutputFile(outputFile);
        myAudioRecorder.setAudioChannels(1);
        // Zero means no duration limit.
        myAudioRecorder.setMaxDuration(0);
        return myAudioRecorder;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Tapping the notification opens Activity_Teste in a new task; FLAG_UPDATE_CURRENT replaces
     * the extras of any earlier pending intent.
     */
    private void runAsForeground() {
        Intent notificationIntent = new Intent(this, Activity_Teste.class);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        PendingIntent pi = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentText(getString(R.string.officephone_gravando))
                .setContentIntent(pi).build();

        startForeground(NOTIFICATION_ID, notification);
    }

    /**
     * Runs on recordthread, so the preference reads, file creation, prepare and start happen off
     * the main thread that runs the service callbacks.
     */
    private Runnable myTask = new Runnable() {
        @Override
        public void run() {
            bitrate = 0;
            samplingrate = 0;
            tipo_gravacao = MediaRecorder.AudioSource.MIC;
            SharedPreferences prefs = getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            // A quality of 1 to 7 picks the sampling rate, and a missing key gives 7. For example,
            // 3 sets 32000 Hz with bitrate 44100 and later AAC in MPEG-4, while 7 sets 8000 Hz,
            // bitrate 16 and AMR. Any other value falls to 44100 and 44100.
            int qualidade = prefs.getInt("config_freq_grav", 7);
            String formato = ".wav";
            switch (qualidade) {
                case 1:
                    samplingrate = 48000;
                    bitrate = 44100;
                    break;
                case 2:
                    samplingrate = 44100;
                    bitrate = 44100;
                    break;
                case 3:
                    samplingrate = 32000;
                    bitrate = 44100;
                    break;
                case 4:
                    samplingrate = 22000;
                    bitrate = 44100;
                    break;
                case 5:
                    samplingrate = 16000;
                    bitrate = 44100;
                    break;
                case 6:
                    samplingrate = 11000;
                    bitrate = 44100;
                    break;
                case 7:
                    samplingrate = 8000;
                    bitrate = 16;
                    break;
                default:
                    samplingrate = 44100;
                    bitrate = 44100;
                    break;
            }
            // Appends the suffix to the receiver's static name, so any later reader of recname
            // sees it with .wav; the suffix is the same whatever container is chosen below.
            PhoneStatReceiver.recname = PhoneStatReceiver.recname + formato;
            outputFile = PhoneStatReceiver.local_arquivo + PhoneStatReceiver.recname;
            File diretorio = null; //pasta das gravações
            try {
                // The folder is the receiver's static local_arquivo; mkdirs also creates any
                // missing parent folders.
                diretorio = new File(PhoneStatReceiver.local_arquivo);
            }catch (Exception e){
                e.printStackTrace();
            }
            if (!diretorio.exists()) { //se a pasta n existe, então crie-a
                try {
                    diretorio.mkdirs();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // A source preference of 1 to 7 maps to an AudioSource; a missing key or any other
            // value gives VOICE_CALL.
            int tipo_rec = prefs.getInt("Config_Tipo_grav", 1);
            if (tipo_rec == 1) {
                tipo_gravacao = MediaRecorder.AudioSource.VOICE_CALL;
                Log.d(TAG, "voice call");
            } else if (tipo_rec == 2) {
                tipo_gravacao = MediaRecorder.AudioSource.MIC;
                Log.d(TAG, "mic");
            } else if (tipo_rec == 3) {
                tipo_gravacao = MediaRecorder.AudioSource.DEFAULT;
                Log.d(TAG, "default");
            } else if (tipo_rec == 4) {
                tipo_gravacao = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                Log.d(TAG, "voice communication");
            } else if (tipo_rec == 5) {
                tipo_gravacao = MediaRecorder.AudioSource.CAMCORDER;
                Log.d(TAG, "mic2");
            } else if (tipo_rec == 6) {
                tipo_gravacao = MediaRecorder.AudioSource.VOICE_UPLINK;
                Log.d(TAG, "uplink");
            } else if (tipo_rec == 7) {
                tipo_gravacao = MediaRecorder.AudioSource.VOICE_DOWNLINK;
                Log.d(TAG, "downlink");
            } else {
                tipo_gravacao = MediaRecorder.AudioSource.VOICE_CALL;
                Log.d(TAG, "voice call");
            }
            myAudioRecorder = new MediaRecorder();
            try {
                myAudioRecorder.setAudioEncodingBitRate(bitrate);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                myAudioRecorder.setAudioSamplingRate(samplingrate);
            }catch (Exception e) {
                e.printStackTrace();
            }
            myAudioRecorder.setAudioChannels(1);
            myAudioRecorder.setMaxDuration(0); // TEMPO INFINITO
            // MediaRecorder needs the source set before the output format, and the format before
            // the encoder and the output file, all before prepare.
            myAudioRecorder.setAudioSource(tipo_gravacao);
            if (qualidade == 7){
                //formato AMR
                myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }else {
                //formato MPEG-4 com AAC
                myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            myAudioRecorder.setOutputFile(outputFile);
            // Creates an empty file at the path before recording, and does nothing if the file
            // already exists.
            File fileCreate = new File(outputFile);
            try {
                fileCreate.createNewFile();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                myAudioRecorder.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // If start fails, the recorder is released and rebuilt with VOICE_COMMUNICATION, then
            // with DEFAULT. A failure of the third start is only logged, and that recorder stays
            // in myAudioRecorder, so onDestroy's stop throws and its release still runs.
            try {
                myAudioRecorder.start();
            } catch (Exception e) {
                myAudioRecorder.release();
                myAudioRecorder = AlteraTipoGrav(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                try {
                    myAudioRecorder.prepare();
                } catch (IOException e1) {
                    e.printStackTrace();
                }
                try {
                    myAudioRecorder.start();
                } catch (Exception e1) {
                    myAudioRecorder.release();
                    myAudioRecorder = AlteraTipoGrav(MediaRecorder.AudioSource.DEFAULT);
                    try {
                        myAudioRecorder.prepare();
                    } catch (IOException err) {
                        err.printStackTrace();
                    }
                    try {
                        myAudioRecorder.start();
                    } catch (Exception err3) {
                        err3.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * True only for PERMISSION_GRANTED.
     */
    private boolean checkPermission(String permissao){
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), permissao);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onCreate() {
        // Skipped when a recording is already running, so this instance then builds no thread, and
        // onStartCommand also skips starting one.
        if (!isRunning) {
            runAsForeground();
            int config_idioma = getApplicationContext().getSharedPreferences("Preferences", Context.MODE_PRIVATE).getInt("Config_Idioma", 0);
            // Values 1 to 5 select a locale; 0, which is the default, and any other value keep the
            // current language.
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
            }
            // Only built here; onStartCommand starts it, because a Thread can be started only
            // once.
            recordthread = new Thread(myTask);
        }
    }

    @Override
    public void onDestroy() {
        // Teardown runs only if onStartCommand set isRunning. It first waits for recordthread to
        // finish setting up the recorder. release() and clearing isRunning happen even when stop()
        // throws, e.g. when the recorder never started.
        if (isRunning){
            try {
                recordthread.join();
                myAudioRecorder.stop();
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                myAudioRecorder.release();
                myAudioRecorder = null;
            }catch (Exception e){
                e.printStackTrace();
            }
            isRunning = false;

            // Duration and size go into the row whose id UltimoElementoTbGravacoes returns; any
            // exception in the block below leaves that row unchanged.
            BD bd = BD.getInstance(ServiceRecorder.this);
            int id = bd.UltimoElementoTbGravacoes();
            try {
                File file = new File(outputFile);
                MediaPlayer mp = MediaPlayer.create(getApplicationContext(), Uri.parse(file.getAbsolutePath()));
                // MediaPlayer is used only to read the duration, and it is released right after.
                String      timeString = getTimeString(mp.getDuration());  //duração do áudio
                mp.release();

                DecimalFormat df = new DecimalFormat("0.00");

                // For example, 2,621,440 bytes gives 2560 KB, which is not under 1024, so "2.50mb"
                // is stored; 512,000 bytes gives 500 KB and "500.00 kb".
                float   sizeKb = file.length() / 1024.0F;
                float   sizeMb = sizeKb / 1024;
                String  strKb = df.format(sizeKb);
                String  strMb = df.format(sizeMb);

                if ( sizeKb < 1024 ){
                    bd.UpdateTableTbGravacoes(id, timeString, (strKb + " kb"));
                }else {
                    bd.UpdateTableTbGravacoes(id, timeString, (strMb + "mb"));
                }
            }catch (Exception e){}
            stopForeground(true);
        }
    }


    /**
     * Formats milliseconds as minutes:seconds with two-digit seconds and no hour part. For
     * example, 125000 gives 2 minutes and 125 - 120 = 5 seconds, so "2:05"; 3,725,000 gives
     * "62:05".
     */
    public static String getTimeString(long millis) {
        StringBuilder buf = new StringBuilder();

        // millis / 1000 / 60 is already integer division on a long, so floor does not change the
        // result.
        int minutes = (int) ( Math.floor( millis / 1000 / 60));
        int seconds = (int) ((millis / 1000) - ( minutes * 60 ));

        buf
                .append(minutes)
                .append(":")
                .append(String.format("%02d", seconds));

        return buf.toString();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start during a recording is ignored, so the thread is started at most once
        // per instance.
        if (!isRunning){
            isRunning = true;
            recordthread.start();
        }
        // START_NOT_STICKY: a service the system killed is not recreated, because the call and
        // the file name it would record with are gone with the receiver's static fields.
        return START_NOT_STICKY;
    }
}
