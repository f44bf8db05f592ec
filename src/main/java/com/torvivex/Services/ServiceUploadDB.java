/*
 * Uploads the database's recordings to Dropbox one by one on a worker thread, marks each sent row
 * and shows a progress notification. onCreate reads the resources and builds the thread;
 * onStartCommand makes a Dropbox client from the token stored in preferences and starts the thread
 * once. For each file, ShowProgress builds a new notification and starts a Downloader task, which
 * polls fim_upload every second and reposts the notification when that upload ends. After the
 * batch, or on failure, the thread clears its flags and calls stopSelf.
 */
package com.torvivex.Services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.WriteMode;
import com.torvivex.Activities.DropBoxActivity;
import com.torvivex.BancoDados.BD;
import com.torvivex.Objects.ObjectCloud;
import com.torvivex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ServiceUploadDB extends Service {

    public static final String TAG              = "DropBox-Upload";
    private static final String DROPBOX_NAME    = "dropbox_prefs";
    /**
     * Static guard set in onStartCommand; onCreate and onDestroy reset it to false.
     */
    private static boolean isRunning = false;
    private Context context;
    private Thread uploadThread;
    public BD bd;
    private String ACCESS_SECRET,
            ACCESS_KEY_DB,
            DROPBOX_FILE_DIR;
    /**
     * Counters shared by ShowProgress and Downloader: positionUpload starts at 1 for each batch,
     * and totalFilesUpload is the batch size.
     */
    private static int totalFilesUpload = 0,
            positionUpload = 0;
    /**
     * Public static flag that blocks a second batch while one is sending; it is set before the
     * loop and cleared when the thread ends.
     */
    public static boolean enviando_rec = false;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    int id = 1;
    Resources resources;
    private DbxClientV2 dbxClientV2;
    /**
     * Volatile because the worker thread writes it while the Downloader task reads it on another
     * thread; it is false while a file is uploading.
     */
    private volatile boolean fim_upload = false;

    /**
     * Posts to the main looper because the callers run on the worker thread.
     */
    private void ShowToast(final String mensagem) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Runnable myTask = new Runnable() {

        @Override
        public void run() {
            try {
                List<ObjectCloud> objCloud = new ArrayList<>();
                objCloud = bd.RetornaDadosNuvem("TbGravacoes", DropBoxActivity.tipo, true);
                // An empty result, or a batch that is already sending, only shows the
                // nothing-added toast.
                if (objCloud.size() > 0 && enviando_rec == false) {
                    positionUpload = 1;
                    totalFilesUpload = objCloud.size();
                    ShowToast(resources.getString(R.string.toast_enviando));
                    enviando_rec = true;
                    for (int i = 0; i < objCloud.size(); i++) { //pra cada arquivo
                        File file = new File(objCloud.get(i).getArquivo());
                        FileInputStream is = null; //das gravacoes
                        try {
                            is = new FileInputStream(file);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Cleared before each upload, so the Downloader that ShowProgress starts
                        // keeps polling until the flag is set again.
                        fim_upload = false;
                        String nm = objCloud.get(i).getNome(); // nome da pasta diretorio
                        String dt = objCloud.get(i).getData();
                        String hr = objCloud.get(i).getHora();
                        String formato = objCloud.get(i).getFormato();
                        ShowProgress(resources.getString(R.string.mbuilder_gravacao) + nm + "_" + hr + formato);
                        // The remote path is folder/name/date/name_hour plus the format. For
                        // example, name X, date d, hour h and format .wav give DROPBOX_FILE_DIR +
                        // "/X/d/X_h.wav". OVERWRITE replaces any file already at that path.
                        String dir = DROPBOX_FILE_DIR + "/" + nm + "/" + dt + "/" + nm + "_" + hr + formato; //path do dropbox
                        Log.d(TAG, file.getAbsolutePath());
                        // A failed upload (also a missing file, whose stream is null) is left
                        // unmarked, so a later batch sends it again.
                        boolean enviado = false;
                        try {
                            dbxClientV2.files().uploadBuilder(dir).withMode(WriteMode.OVERWRITE).uploadAndFinish(is); //upload do dropbox
                            enviado = true;
                        }catch(Exception e){
                            Log.d(TAG, "fnull");
                        }finally {
                            if (is != null) is.close();
                        }
                        // Ends the polling loop of this file's Downloader, which then reposts the
                        // notification.
                        fim_upload = true;
                        // The default is true, so if the lookup throws, the favorite table is not
                        // touched. The favorite row is updated only when the upload succeeded and
                        // the check returns false.
                        boolean naoExisteFav = true;
                        try {
                            naoExisteFav = bd.VerificaExistenciaFavorito(objCloud.get(i).getId()); //verifica existencia na tabelagravacoesFav
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        if (enviado)
                            bd.UpdateTable(objCloud.get(i).getId(), "TbGravacoes", "dropbox", "1");
                        if (enviado && !naoExisteFav) {
                            try {
                                String idFav = bd.RetornaIdTbGravacoesFav(objCloud.get(i).getId()); //retorna id do favorito
                                bd.UpdateTable(idFav, "TbGravacoesFav", "dropbox", "1");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the last file, once sent, changes the notification text to success.
                        if (enviado && i >= objCloud.size() - 1) {
                            mBuilder.setContentTitle(resources.getString(R.string.mbuilder_sucesso)) //finaliza a barra de progresso
                                    .setContentText(resources.getString(R.string.mbuilder_gravacao_enviada));
                        }
                    }
                } else {
                    ShowToast(resources.getString(R.string.toast_nenhuma_add));
                }
            }catch (Exception e){
                e.printStackTrace();
                try {
                    mBuilder.setContentTitle(resources.getString(R.string.mbuilder_imp_conectar))
                            .setContentText(resources.getString(R.string.mbuilder_verif_conexao));
                }catch (Exception err){
                    ShowToast(resources.getString(R.string.toast_verifica_net));
                }
            }
            // Reached after success and failure alike, so a later start can send a new batch.
            fim_upload = true;
            enviando_rec = false;
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        context = this;
        bd = BD.getInstance(this);
        ACCESS_SECRET  = context.getResources().getString(R.string.ACCESS_SECRET);
        ACCESS_KEY_DB  = context.getResources().getString(R.string.ACCESS_KEY);
        resources      = context.getResources();
        // Root folder on Dropbox: the file separator plus the localised name of the recordings
        // tab.
        DROPBOX_FILE_DIR = File.separator + resources.getString(R.string.tab_gravacoes);
        isRunning = false;
        // Started by onStartCommand, at most once for this instance.
        uploadThread = new Thread(myTask);
    }

    /**
     * Replaces mBuilder with a builder that has the success title; this method does not post it.
     */
    public void showFinish(){
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(resources.getString(R.string.mbuilder_sucesso))
                .setContentText(resources.getString(R.string.mbuilder_gravacao_enviada))
                .setSmallIcon(R.drawable.upload_icon);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        try {
            showFinish();
            Log.d(TAG, "finish");
        }catch (Exception e){
            Log.d(TAG, "error");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isRunning) {
            isRunning = true;
            SharedPreferences preferences = getSharedPreferences(DROPBOX_NAME, MODE_PRIVATE);
            // The token is read under the key named by the ACCESS_KEY resource; a missing entry
            // gives an empty string, which is passed to getClient as is.
            String token_dropbox = preferences.getString(ACCESS_KEY_DB, "");
            dbxClientV2   = DropBoxActivity.getClient(token_dropbox);
            uploadThread.start();
        }
        return START_STICKY;
    }

    /**
     * Builds a new builder for each file, and its text uses the counter before Downloader
     * increments it.
     */
    public void ShowProgress(String name){
        // Cria uma instância do NotifyManager e constrói a notificação
        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(name)
                .setContentText(resources.getString(R.string.mbuilder_enviando) + " " + positionUpload + "/" + totalFilesUpload)
                .setSmallIcon(R.drawable.upload_icon);

        // executa o processamento em uma thread separada
        new Downloader().execute();
    }

    private class Downloader extends AsyncTask<Void, Integer, Integer> {

        protected void onPreExecute() {
            super.onPreExecute();
            // With 3 files, the texts read 1/3, 2/3 and 3/3 while the counter becomes 2, 3 and 4,
            // since 3 <= 3 still allows the last increment; the bar uses the incremented value.
            if (positionUpload <= totalFilesUpload) {
                positionUpload = positionUpload + 1;
            }
            // Exibe a notificação com a barra de progresso
            mBuilder.setProgress(totalFilesUpload, positionUpload, false);
            mNotifyManager.notify(id, mBuilder.build());
        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        protected Integer doInBackground(Void... params) {
            // Polls once per second; publishProgress reaches onProgressUpdate, which only calls
            // super.
            while (fim_upload == false) { // executa um loop até que o processamento termine

                // publica o progresso atual
                publishProgress(positionUpload, totalFilesUpload);
                try {
                    // pausa 1 segundo
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d("TAG", "f");
                }
            }
            return null;
        }

        /**
         * Reposts mBuilder, so if the worker set the success text after the last file, the final
         * notification shows it.
         */
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Exibe a notificação concluída
            mBuilder.setProgress(totalFilesUpload, positionUpload, false);
            mNotifyManager.notify(id, mBuilder.build());
        }
    }
}
