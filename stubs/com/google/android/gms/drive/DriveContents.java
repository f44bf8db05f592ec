// Stand-in for Google Play services (drive.DriveContents): contents for a new file.
package com.google.android.gms.drive;

import java.io.OutputStream;

public interface DriveContents {
    OutputStream getOutputStream();
}
