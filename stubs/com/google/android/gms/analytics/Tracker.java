// Stand-in for Google Play services (analytics.Tracker): writes each hit to the log (tag
// "GoogleAnalytics") with the current screen name.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", "screen=" + screenName + " " + params);
    }
}
