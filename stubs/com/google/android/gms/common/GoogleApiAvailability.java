// Stand-in for Google Play services (common.GoogleApiAvailability): gives a plain dialog naming the
// error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability instancia = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instancia;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
