// Stand-in for Audience Network's native ad. Nothing serves ads here, so none is ever made and it
// holds no ad data.
package com.facebook.ads;

import android.view.View;

public class NativeAd {

    public static class Image {
        public String getUrl() {
            return null;
        }
    }

    public Image getAdIcon() {
        return null;
    }

    public String getAdTitle() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }
}
