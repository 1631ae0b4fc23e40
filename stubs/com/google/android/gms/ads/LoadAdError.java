/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError: the code of a failed load.
 */
package com.google.android.gms.ads;

/**
 * Only the code here; the SDK's error also gives a message and domain.
 */
public class LoadAdError {

    private final int mCode;

    LoadAdError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
