// Stand-in for Google Play Services Analytics' Tracker: drops every hit; nothing is ever sent.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    /**
     * This is ignored here, whereas the library applies it to later hits.
     */
    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> hit) {
    }
}
