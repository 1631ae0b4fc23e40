/*
 * Stand-in for the Google Mobile Ads SDK's adapter status.
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {

    /**
     * Only READY here; the SDK's State also has NOT_READY.
     */
    enum State {
        READY
    }

    State getInitializationState();
}
