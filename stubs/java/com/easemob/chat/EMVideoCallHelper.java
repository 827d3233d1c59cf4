// Stand-in for the chat SDK's video helper (com.easemob.chat.EMVideoCallHelper, 2.x API).
package com.easemob.chat;

import android.view.SurfaceView;

/** Calls here carry signalling only, the media are the device's, so it just keeps the remote view. */
public class EMVideoCallHelper {
    private static final EMVideoCallHelper instance = new EMVideoCallHelper();
    private SurfaceView surfaceView;

    public static EMVideoCallHelper getInstance() {
        return instance;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void onWindowResize(int width, int height, int format) {
    }
}
