// Stand-in for Google Play Services Analytics (not served on any registry here): only the members the app
// calls. It records the opt-out flag and hands out trackers; nothing is ever sent.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private boolean appOptOut;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void setAppOptOut(boolean optOut) {
        appOptOut = optOut;
    }

    public boolean getAppOptOut() {
        return appOptOut;
    }

    /**
     * This ignores configResId, whereas the library configures the tracker from that XML resource.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
