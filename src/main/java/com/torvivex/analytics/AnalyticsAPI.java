/*
 * Sends Google Analytics screen views and events through one static Tracker shared by the whole
 * process. init must run before openScreen or actionScreen, because both use mTracker without a
 * null check. Later init calls keep the first tracker.
 */
package com.torvivex.analytics;

import android.app.Activity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsAPI {

    public static Tracker mTracker;

    public static void init(Activity mActivity) {
        if (mTracker == null) {
            // The cast throws ClassCastException unless the Activity's Application is an
            // AnalyticsApplication.
            AnalyticsApplication application = (AnalyticsApplication) mActivity.getApplication();
            mTracker = application.getDefaultTracker();
        }
    }

    public static void openScreen(String className) {
        // The screen name is prefixed, so className "Main" is reported as "Open screen:Main".
        mTracker.setScreenName("Open screen:" + className);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void actionScreen(String className, String actionName, String labelName) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(className).setLabel(labelName).setAction(actionName).build());
    }
}
