// Stand-in for Google Play services (drive.DriveFile): a file in the Drive replacement; callers
// only name the type.
package com.google.android.gms.drive;

public interface DriveFile extends DriveResource {
}
