// Stand-in for Google Mobile Ads (not served in this build): initialization status (no adapters here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
