// Stand-in for Play services ads (com.google.android.gms:play-services-ads), which no registry here serves: an empty ad request.
package com.google.android.gms.ads;

/** A request for an ad; carries nothing, since no ads are shown. */
public class AdRequest {
    private AdRequest() {
    }

    /** Builds an {@link AdRequest}. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
