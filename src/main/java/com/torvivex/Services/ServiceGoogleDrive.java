/*
 * Uploads the recordings that bd.RetornaDadosNuvem returns for TbGravacoes to Google Drive, as a
 * started service that runs one worker thread per instance. onStartCommand starts the thread. The
 * thread makes sure the app folder and its recordings subfolder exist. Then, for each recording,
 * it copies the file into new Drive contents, creates the file in the subfolder and marks the row,
 * and its favourite copy, as sent. For each file, ShowProgress rebuilds a progress notification
 * and starts a Downloader task, which polls the volatile fim_upload flag until the thread sets it.
 * The static client and counters are shared between the thread, that task and other classes, and
 * the thread stops the service when the batch ends.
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

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.MetadataChangeSet;
import com.torvivex.Activities.GoogleDriveActivity;
import com.torvivex.BancoDados.BD;
import com.torvivex.Constants;
import com.torvivex.Objects.ObjectCloud;
import com.torvivex.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ServiceGoogleDrive extends Service {

    /**
     * Every Drive call in the service goes through this client, and only setClientUpload fills it,
     * so it has to be set before the service is started.
     */
    private static GoogleApiClient clientUpload;
    private String TAG = "Google-Drive-upload";
    /**
     * Static, so it is shared across service instances: onStartCommand starts the worker only
     * while it is false, and onCreate and onDestroy reset it.
     */
    private static boolean isRunning = false;

    private Context context;
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * A fixed notification id, so each file's notification replaces the previous one rather than
     * adding another.
     */
    private int idBuilder = 1;
    /**
     * The batch size; with uploadedFiles it drives the N/M text, the progress bar and the
     * last-file check in CreateFileOnGoogleDrive.
     */
    private static int countFiles = 0;
    private static int uploadedFiles = 0;
    /**
     * Public static flag that is set while a batch is sending; run skips sending and shows the
     * toast_nenhuma_add message when it is already true.
     */
    public static boolean enviando_rec = false;

    public static void setClientUpload(GoogleApiClient client){
        clientUpload = client;
    }

    /**
     * Written by the upload thread and polled by Downloader's background thread, hence volatile;
     * false while a file uploads, true once its attempt has ended.
     */
    private volatile boolean fim_upload = false;

    public BD bd;
    private Resources resources;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service only works through start requests.
        return null;
    }

    @Override
    public void onCreate(){
        context = this;
        bd = BD.getInstance(this);
        resources = context.getResources();
        isRunning = false;

        // Field initializers have already run, so mytask is set here; a Thread can start only
        // once, so each service instance runs a single batch.
        uploadThread = new Thread(mytask);
    }

    @Override
    public void onDestroy(){
        isRunning = false;
        Log.d(TAG, "finish");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests that arrive while a batch runs only return START_STICKY.
        if(!isRunning){
            Log.d(TAG, "Started");
            isRunning = true;
            uploadThread.start();
        }
        // START_STICKY asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    private Thread uploadThread;
    private Runnable mytask = new Runnable() {
        @Override
        public void run() {

            Log.d(TAG, "running");
            List<ObjectCloud> listaTotal = new ArrayList<>();
            // Each ObjectCloud carries the file path plus the name, time, date, format and number
            // used below, and an id used to mark its rows.
            listaTotal = bd.RetornaDadosNuvem("TbGravacoes", GoogleDriveActivity.tipo, false);

            // Counts from 0 and is raised by Downloader.onPreExecute before each upload, so during
            // an upload it is that file's number. With 3 recordings it goes 0→1 on the first file,
            // 1→2 on the second and 2→3 on the third.
            uploadedFiles = 0;
            countFiles = listaTotal.size();

            // The folders are checked or made before any file, since CreateFileOnGoogleDrive reads
            // the subfolder id that this step saves.
            if(countFiles > 0){
                //criar a pasta OfficePhone Drive se não existir
                //criar a pasta gravações se não existir

                createDirInDrive();
            }

            // An empty list, or a batch already marked as sending, goes to the else branch
            // instead.
            if(listaTotal.size() > 0 && !enviando_rec){
                ShowToast(resources.getString(R.string.toast_enviando));
                enviando_rec = true;
                for(int i = 0 ; i < listaTotal.size() ; i++){
                    File arq = new File(listaTotal.get(i).getArquivo());
                    String nm = listaTotal.get(i).getNome();
                    String hr = listaTotal.get(i).getHora();
                    String data = listaTotal.get(i).getData();
                    String formato = listaTotal.get(i).getFormato();
                    String number = listaTotal.get(i).getNumero();

                    // Reset before ShowProgress so that the new Downloader task keeps waiting
                    // until this file's attempt ends.
                    fim_upload = false;
                    ShowProgress(resources.getString(R.string.mbuilder_gravacao) + nm + "_" + hr + formato);

                    String adapter_hora = resources.getString(R.string.adapter_hora);
                    String adapter_data = resources.getString(R.string.adapter_data);
                    String aux = adapter_hora + " " + hr + " " + adapter_data + " " + data;

                    // These fields reach CreateFileOnGoogleDrive through the instance, not as
                    // arguments, so they are set before each call; the Drive description starts
                    // with the number and the title with the name, each followed by the localized
                    // time and date text.
                    description = number + "_" + aux;
                    fullName = nm + "_" + aux;

                    // A failed upload is logged and left unmarked, so a later batch sends it again;
                    // the loop goes on to the next recording.
                    boolean enviado = false;
                    try{
                        enviado = CreateFileOnGoogleDrive(arq);
                    }catch (Exception fnull){
                        Log.d(TAG, "fnull: " + fnull);
                        fnull.printStackTrace();
                    }
                    // Set even after a failure, so the Downloader task always ends and its
                    // onPostExecute refreshes the notification.
                    fim_upload = true;

                    // Defaults to true, so if the check throws, the favourites row is left
                    // unchanged.
                    boolean naoExisteFav = true;
                    try{
                        naoExisteFav = bd.VerificaExistenciaFavorito(listaTotal.get(i).getId());
                    }catch (Exception e){e.printStackTrace();}
                    // Only an upload that Drive reports as stored marks the recording.
                    if (enviado)
                        bd.UpdateTable(listaTotal.get(i).getId(),"TbGravacoes", "gdrive","1");
                    // A false result from VerificaExistenciaFavorito leads here: the matching
                    // TbGravacoesFav row is looked up by the recording id and marked as well.
                    if (enviado && !naoExisteFav){
                        try {
                            String ID_fav = bd.RetornaIdTbGravacoesFav(listaTotal.get(i).getId());
                            bd.UpdateTable(ID_fav,"TbGravacoesFav", "gdrive","1");
                        }catch (Exception e){e.printStackTrace();}

                    }
                }
            }else{
                ShowToast(resources.getString(R.string.toast_nenhuma_add));
            }
            // Cleared whichever branch ran; stopSelf then destroys the service, and onDestroy
            // resets isRunning.
            enviando_rec = false;
            stopSelf();
        }
    };

    private String description;
    private String fullName;

    private void ShowToast(final String mensagem){
        // A toast needs a thread with a Looper, so the message is posted from the worker thread to
        // the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), mensagem, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Makes sure the app folder and its recordings subfolder exist, keeping their ids in
     * "Preferences". An empty folder_appid_Drive means the two have not both been made yet. It
     * blocks on every Drive call.
     */
    public void createDirInDrive() {
        String idFolder;

        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        idFolder = prefs.getString("folder_appid_Drive", "");

        if(idFolder.length() == 0) {
            String nameFolder;
            // The folder title depends on the build type in Constants.
            if (Constants.type.name().equals("FREE"))
                nameFolder = "OfficePhone Free";
            else
                nameFolder = "OfficePhone Pro";
            MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(nameFolder).build();
            // await blocks the worker thread until Drive answers.
            DriveFolder.DriveFolderResult result = Drive.DriveApi.getRootFolder(clientUpload)
                    .createFolder(clientUpload, changeSet).await();

            if(result.getStatus().isSuccess()){
                // The encoded id is what preferences keep, and it is decoded straight back to
                // address the new folder as the parent of the subfolder.
                idFolder = result.getDriveFolder().getDriveId().encodeToString();
                Log.d(TAG, "created");
                SharedPreferences.Editor edit = getSharedPreferences("Preferences", MODE_PRIVATE).edit();
                edit.putString("folder_appid_Drive", idFolder);

                DriveId driveId = DriveId.decodeFromString(idFolder);
                DriveFolder folder2 = driveId.asDriveFolder();
                MetadataChangeSet changeSet2 = new MetadataChangeSet.Builder()
                        .setTitle(resources.getString(R.string.tab_gravacoes)).build();

                DriveFolder.DriveFolderResult result1 = folder2.createFolder(clientUpload, changeSet2).await();
                if (result1.getStatus().isSuccess()) {
                    idFolder = result1.getDriveFolder().getDriveId().encodeToString();
                    // Reuses the editor from above, so this apply writes the folder id together with
                    // the recordings id; if the subfolder fails, neither is kept and the next run
                    // makes both.
                    edit.putString("folder_recordingsid_Drive", idFolder);
                    edit.apply();
                }

            }
        }else{
            // With a saved id, the app folder is only checked: if Drive reports it trashed, both
            // folders are made again and both saved ids are replaced; a folder that is not trashed
            // is left alone.
            if(clientUpload.isConnected()) {
                try {
                    DriveId driveId = DriveId.decodeFromString(idFolder);
                    DriveFolder folder = driveId.asDriveFolder();
                    DriveResource.MetadataResult res = folder.getMetadata(clientUpload).await();

                    if (res.getStatus().isSuccess()) {
                        if (res.getMetadata().isTrashed()) {
                            String nameFolder;
                            if (Constants.type.name().equals("FREE"))
                                nameFolder = "OfficePhone Free";
                            else
                                nameFolder = "OfficePhone Pro";
                            MetadataChangeSet changeSet = new MetadataChangeSet.Builder().setTitle(nameFolder).build();
                            DriveFolder.DriveFolderResult result = Drive.DriveApi.getRootFolder(clientUpload)
                                    .createFolder(clientUpload, changeSet).await();

                            if (result.getStatus().isSuccess()) {
                                idFolder = result.getDriveFolder().getDriveId().encodeToString();
                                SharedPreferences.Editor edit = getSharedPreferences("Preferences", MODE_PRIVATE).edit();
                                edit.putString("folder_appid_Drive", idFolder);

                                DriveId driveId2 = DriveId.decodeFromString(idFolder);
                                DriveFolder folder2 = driveId2.asDriveFolder();
                                MetadataChangeSet changeSet2 = new MetadataChangeSet.Builder()
                                        .setTitle(resources.getString(R.string.tab_gravacoes)).build();

                                DriveFolder.DriveFolderResult result1 = folder2.createFolder(clientUpload, changeSet2).await();
                                if (result1.getStatus().isSuccess()) {
                                    idFolder = result1.getDriveFolder().getDriveId().encodeToString();
                                    edit.putString("folder_recordingsid_Drive", idFolder);
                                    edit.apply();
                                }
                            }
                        }
                    } else {
                        // The metadata lookup failed, so the saved ids stay as they are.
                        Log.v(TAG, "n");
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        }
    }

    /**
     * Uploads one recording into the folder saved as folder_recordingsid_Drive, using the fullName
     * and description fields set by the caller. Returns whether Drive stored the file. Any
     * exception goes up to the upload loop.
     */
    public boolean CreateFileOnGoogleDrive(File arq){
        String idFolder = "";

        SharedPreferences prefs = getSharedPreferences("Preferences", MODE_PRIVATE);
        idFolder = prefs.getString("folder_recordingsid_Drive", "");

        // Decodes the subfolder id that createDirInDrive saved.
        DriveId driveId = DriveId.decodeFromString(idFolder);
        DriveFolder folder = driveId.asDriveFolder();

        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(fullName)
                .setMimeType("audio/*")
                .setDescription(description)
                .setStarred(true)
                .build();
        // A null result, whether from no file, no contents or a copy error, ends this upload as
        // not sent.
        DriveContents cont = file2Cont(null, arq);
        if (cont == null)
            return false;
        DriveFolder.DriveFileResult  r = folder.createFile(clientUpload, changeSet, cont).await();

        if(r.getStatus().isSuccess()){
            // uploadedFiles already holds this file's number, so reaching countFiles marks the
            // last file: with 3 files, only the third switches the notification to the success
            // text.
            if (uploadedFiles >= countFiles){
                mBuilder.setContentTitle(resources.getString(R.string.mbuilder_sucesso))
                        .setContentText(resources.getString(R.string.mbuilder_grav_enviada_drive));
                mNotifyManager.notify(idBuilder, mBuilder.build());
            }
        }
        return r.getStatus().isSuccess();
    }

    /**
     * Fills Drive contents with the file's bytes, asking Drive for new contents when cont is null;
     * returns null when the file is null, no contents can be had or the copy throws.
     */
    private DriveContents file2Cont(DriveContents cont, File file) {
        if (file == null)
            return null;
        if (cont == null) {
            DriveApi.DriveContentsResult r = Drive.DriveApi.newDriveContents(clientUpload).await();
            if (r != null && r.getStatus().isSuccess()) {
                cont = r.getDriveContents();
            } else
                cont = null;
        }
        if (cont == null)
            return null;
        try {
            OutputStream oos = cont.getOutputStream();
            // Contents without an output stream are returned unwritten.
            if (oos != null) {
                InputStream is = null;
                try {
                    is = new FileInputStream(file);
                    // Copies in 4096-byte chunks and flushes each one; a 10000-byte file is
                    // written as 4096, 4096 and 1808 bytes.
                    byte[] buf = new byte[4096];
                    int c;
                    while ((c = is.read(buf, 0, buf.length)) > 0) {
                        oos.write(buf, 0, c);
                        oos.flush();
                    }
                } finally {
                    if (is != null)
                        is.close();
                    oos.close();
                }
            }
            return cont;
        } catch (Exception e) {
            // contents could not be written; no contents are returned
        }
        return null;
    }


    /**
     * Builds a fresh notification for the current file and starts a Downloader task that follows
     * it until fim_upload turns true.
     */
    public void ShowProgress(String str) {

        mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mBuilder = new NotificationCompat.Builder(this);

        mBuilder.setContentTitle(str)
                .setContentText(resources.getString(R.string.mbuilder_enviando) + (uploadedFiles + 1) + "/" + countFiles)
                .setSmallIcon(R.drawable.upload_icon);

        // execute is called from the worker thread, so onPreExecute runs right here, before this
        // method returns.
        new Downloader().execute();
    }

    /**
     * Keeps the progress notification in step with one upload: onPreExecute counts the file and
     * shows the bar, doInBackground waits and onPostExecute shows the bar again.
     */
    private class Downloader extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Capped at countFiles, so the bar never passes full.
            if (uploadedFiles < countFiles)
                uploadedFiles = uploadedFiles + 1;
            mBuilder.setProgress(countFiles, uploadedFiles, false);
            mNotifyManager.notify(idBuilder, mBuilder.build());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected Integer doInBackground(Void... params) {
            // Polls once a second; publishProgress goes to the empty onProgressUpdate, so the loop
            // only waits for the upload thread.
            while (!fim_upload) {
                publishProgress(uploadedFiles, countFiles);
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Log.d("TAG", "f");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // Runs once fim_upload is true and posts the builder again with the count reached for
            // this file.
            mBuilder.setProgress(countFiles, uploadedFiles, false);
            mNotifyManager.notify(idBuilder, mBuilder.build());
        }
    }
}
