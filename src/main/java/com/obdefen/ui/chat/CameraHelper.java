/*
 * Holds the local preview surface and at most one open Camera. startCapture releases any previous
 * camera first, and stopCapture does nothing when no camera is open, so both can be called
 * repeatedly. The start flag is only stored here and is read by callers.
 */
package com.obdefen.ui.chat;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.easemob.chat.EMVideoCallHelper;

import java.io.IOException;

/**
 * 视频通话的本地摄像头: 前置摄像头预览到本地画面 (通话的媒体由 EMVideoCallHelper 负责);
 * startFlag 表示通话已拨出或已接听
 */
public class CameraHelper {

    private static final String TAG = CameraHelper.class.getSimpleName();

    private final SurfaceHolder mLocalHolder;
    private Camera mCamera;
    private boolean isStarted;

    public CameraHelper(Context context, EMVideoCallHelper callHelper, SurfaceHolder localHolder) {
        mLocalHolder = localHolder;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public void setStartFlag(boolean started) {
        isStarted = started;
    }

    /**
     * 打开前置摄像头 (没有时用第一个) 开始预览; 已在预览时重新开始
     */
    public void startCapture() {
        stopCapture();
        try {
            int id = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            // If several cameras face the front, the last one found is used.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = i;
                }
            }
            mCamera = Camera.open(id);
            mCamera.setPreviewDisplay(mLocalHolder);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startCapture: " + e);
            stopCapture();
        }
    }

    public void stopCapture() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
