// Stand-in for Google Play services (drive.DriveApi): the Drive entry calls; Drive holds the one
// instance.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveApi {
    DriveFolder getRootFolder(GoogleApiClient client);

    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client);

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }
}
