// Stand-in for Google Play services (drive.DriveFolder): a folder in the Drive replacement.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveFolder extends DriveResource {
    PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet);

    PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents);

    interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    /**
     * Lacks the library's getDriveFile, so only the status is given.
     */
    interface DriveFileResult extends Result {
    }
}
