/*
 * Builds the application's single Tracker from the tracker_app XML resource on first request.
 */
package com.torvivex.analytics;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.torvivex.R;

public class AnalyticsApplication extends Application {
  private Tracker mTracker;

  /**
   * Synchronized so that simultaneous first calls cannot create two trackers.
   */
  public synchronized Tracker getDefaultTracker() {
    if (mTracker == null) {
      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      mTracker = analytics.newTracker(R.xml.tracker_app);
    }
    return mTracker;
  }
}
