/*
 * Stand-in for the Google Mobile Ads SDK's native ad: the type, and destroy.
 */
package com.google.android.gms.ads.formats;

/**
 * Only destroy here; the SDK's native ad also gives its headline, body and other assets.
 */
public abstract class UnifiedNativeAd {

    public abstract void destroy();
}
