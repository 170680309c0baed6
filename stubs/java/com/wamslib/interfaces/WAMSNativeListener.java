// Stand-in for the WAMS ad mediation library's native ad callback.
package com.wamslib.interfaces;

public interface WAMSNativeListener {
    void onWAMSNativeReady(String tag);
}
