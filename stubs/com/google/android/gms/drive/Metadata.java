// Stand-in for Google Play services (drive.Metadata): what is known of an item.
package com.google.android.gms.drive;

public interface Metadata {
    boolean isTrashed();
}
