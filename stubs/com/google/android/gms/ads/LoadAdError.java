// Stand-in for Google Mobile Ads (not served in this build): the load failure every request reports here (no fill).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    /** Stand-in: the loads here build a no-fill error with this. */
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
