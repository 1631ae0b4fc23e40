/*
 * Stand-in for the Google Mobile Ads SDK's AdSize: an anchored adaptive banner size, the width
 * asked for and a height of 15% of the screen's height, between 50 and 90 dp.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = (int) (metrics.heightPixels / metrics.density);
        return new AdSize(width, Math.max(50, Math.min(90, (int) (screenHeight * 0.15f))));
    }

    public int getHeightInPixels(Context context) {
        return toPixels(context, mHeight);
    }

    /**
     * Package-private here, where the SDK's AdSize makes getWidthInPixels public.
     */
    int getWidthInPixels(Context context) {
        return toPixels(context, mWidth);
    }

    private static int toPixels(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
