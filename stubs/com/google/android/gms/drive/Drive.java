// Stand-in for Google Play services (Drive): a small working replacement that keeps folders and
// files in a local folder, whose root is the system property "gms.drive.root" (by default the
// folder "drive" in the app's files folder). A folder is a directory named by its title; a file's
// contents are written under its title, with its MIME type, description and star in
// "<title>.meta" (a properties file) beside it. A DriveId names an item by its path under the root.
package com.google.android.gms.drive;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.DriveApi.DriveContentsResult;
import com.google.android.gms.drive.DriveFolder.DriveFileResult;
import com.google.android.gms.drive.DriveFolder.DriveFolderResult;
import com.google.android.gms.drive.DriveResource.MetadataResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

public final class Drive {

    public static final Api API = new Api();
    public static final Scope SCOPE_FILE = new Scope("https://www.googleapis.com/auth/drive.file");

    public static final DriveApi DriveApi = new DriveApi() {
        @Override
        public DriveFolder getRootFolder(GoogleApiClient client) {
            return new DriveId("").asDriveFolder();
        }

        @Override
        public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
            Resultado r = new Resultado(true);
            r.conteudo = new Conteudo();
            return new PendingResult<>(r);
        }
    };

    private Drive() {
    }

    /**
     * The root folder, made if missing.
     */
    static File raiz(GoogleApiClient client) {
        File raiz = new File(System.getProperty("gms.drive.root",
                new File(client.getContext().getFilesDir(), "drive").getPath()));
        raiz.mkdirs();
        return raiz;
    }

    /**
     * The folder its DriveId names. Every call does its work before it returns.
     */
    static final class Pasta implements DriveFolder {

        private final DriveId id;

        Pasta(DriveId id) {
            this.id = id;
        }

        private File diretorio(GoogleApiClient client) {
            return new File(raiz(client), id.caminho);
        }

        @Override
        public DriveId getDriveId() {
            return id;
        }

        /**
         * A folder gone from the disk is reported as trashed; as Drive does for a trashed item,
         * the call succeeds and the metadata says trashed.
         */
        @Override
        public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
            final boolean existe = diretorio(client).isDirectory();
            Resultado r = new Resultado(true);
            r.metadata = () -> !existe;
            return new PendingResult<>(r);
        }

        @Override
        public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
            File pasta = new File(diretorio(client), changeSet.title);
            Resultado r = new Resultado(pasta.isDirectory() || pasta.mkdir());
            r.pasta = new Pasta(new DriveId(id.caminho.isEmpty() ? changeSet.title : id.caminho + "/" + changeSet.title));
            return new PendingResult<>(r);
        }

        /**
         * A file of the same title in this folder is replaced.
         */
        @Override
        public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
            File pasta = diretorio(client);
            Properties meta = new Properties();
            if (changeSet.mimeType != null)
                meta.setProperty("mimeType", changeSet.mimeType);
            if (changeSet.description != null)
                meta.setProperty("description", changeSet.description);
            meta.setProperty("starred", String.valueOf(changeSet.starred));
            boolean gravou = false;
            try (OutputStream arquivo = new FileOutputStream(new File(pasta, changeSet.title));
                 OutputStream lado = new FileOutputStream(new File(pasta, changeSet.title + ".meta"))) {
                if (contents != null)
                    ((Conteudo) contents).bytes.writeTo(arquivo);
                meta.store(lado, null);
                gravou = true;
            } catch (IOException e) {
                Log.w("Drive", "createFile " + changeSet.title + ": " + e);
            }
            return new PendingResult<>(new Resultado(gravou));
        }
    }

    /**
     * New contents, held in memory until createFile writes them.
     */
    static final class Conteudo implements DriveContents {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public OutputStream getOutputStream() {
            return bytes;
        }
    }

    /**
     * One holder for every Drive result; each call fills the part its result type reads.
     * Failure is code 8, internal error.
     */
    static final class Resultado implements DriveFolderResult, DriveFileResult, MetadataResult, DriveContentsResult {
        private final Status status;
        DriveFolder pasta;
        Metadata metadata;
        DriveContents conteudo;

        Resultado(boolean sucesso) {
            status = new Status(sucesso ? 0 : 8);
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public DriveFolder getDriveFolder() {
            return pasta;
        }

        @Override
        public Metadata getMetadata() {
            return metadata;
        }

        @Override
        public DriveContents getDriveContents() {
            return conteudo;
        }
    }
}
