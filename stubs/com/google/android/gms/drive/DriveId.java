// Stand-in for Google Play services (drive.DriveId): names an item of the Drive replacement by its
// path under the root, encoded as "DriveId:<path>" ("DriveId:" alone is the root).
package com.google.android.gms.drive;

public final class DriveId {

    private static final String PREFIXO = "DriveId:";

    final String caminho;

    DriveId(String caminho) {
        this.caminho = caminho;
    }

    public String encodeToString() {
        return PREFIXO + caminho;
    }

    public static DriveId decodeFromString(String s) {
        if (!s.startsWith(PREFIXO))
            throw new IllegalArgumentException("Invalid DriveId: " + s);
        return new DriveId(s.substring(PREFIXO.length()));
    }

    public DriveFolder asDriveFolder() {
        return new Drive.Pasta(this);
    }
}
