// Stand-in for Google Play services (drive.DriveResource): an item in the Drive replacement.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface DriveResource {
    DriveId getDriveId();

    PendingResult<MetadataResult> getMetadata(GoogleApiClient client);

    interface MetadataResult extends Result {
        Metadata getMetadata();
    }
}
