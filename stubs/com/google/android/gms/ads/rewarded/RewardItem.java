/*
 * Stand-in for the Google Mobile Ads SDK's reward: only the type is used.
 */
package com.google.android.gms.ads.rewarded;

/**
 * No getters here; the SDK's reward gives getType and getAmount.
 */
public interface RewardItem {
}
