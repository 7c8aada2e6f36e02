// Stand-in for Play services ads (com.google.android.gms:play-services-ads), which no registry here serves: SDK start-up that does nothing.
package com.google.android.gms.ads;

import android.content.Context;

/** Ads SDK entry point; there is nothing to set up. */
public class MobileAds {
    private MobileAds() {
    }

    /** Does nothing. */
    public static void initialize(Context context, String applicationCode) {
    }
}
