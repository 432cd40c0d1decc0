/*
 * Stand-in for the ad service's banner view: an empty view that shows and fetches nothing.
 * It keeps the last request handed to loadAd, so a run can see that the banner was loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private AdRequest loadedRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loadedRequest = request;
    }

    public AdRequest getLoadedRequest() {
        return loadedRequest;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
