/*
 * Stand-in for the Google Mobile Ads SDK's native ad view: only the type is used.
 */
package com.google.android.gms.ads.formats;

/**
 * A plain class here, not a view, unlike the SDK's, which extends FrameLayout.
 */
public class UnifiedNativeAdView {
}
