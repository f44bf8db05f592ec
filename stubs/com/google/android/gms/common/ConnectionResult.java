// Stand-in for Google Play services (common.ConnectionResult): why a connection failed. The
// stand-in client never fails, so nothing here makes one.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public interface ConnectionResult {
    boolean hasResolution();

    int getErrorCode();

    void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException;
}
