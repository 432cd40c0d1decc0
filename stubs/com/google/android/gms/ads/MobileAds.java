/*
 * Stand-in for the ad service's MobileAds entry point (the real service is not served here).
 * It shows and fetches nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String appId) {
    }
}
