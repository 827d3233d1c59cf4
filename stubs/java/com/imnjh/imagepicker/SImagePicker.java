// Stand-in for SImagePicker (com.imnjh.imagepicker): starts the picker activity for a result.
package com.imnjh.imagepicker;

import android.app.Activity;
import android.content.Intent;

public class SImagePicker {
    static PickerConfig config = new PickerConfig();
    private final Activity activity;
    private final Intent intent;

    private SImagePicker(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, PickerActivity.class);
    }

    public static void init(PickerConfig pickerConfig) {
        config = pickerConfig;
    }

    public static SImagePicker from(Activity activity) {
        return new SImagePicker(activity);
    }

    /** 1 picks several images, 2 one image to crop; either way a tap here returns one. */
    public SImagePicker pickMode(int mode) {
        return this;
    }

    public SImagePicker maxCount(int count) {
        return this;
    }

    public SImagePicker pickText(int textRes) {
        intent.putExtra(PickerActivity.EXTRA_PICK_TEXT, textRes);
        return this;
    }

    /** The gallery folder has no camera entry. */
    public SImagePicker showCamera(boolean show) {
        return this;
    }

    public SImagePicker cropFilePath(String path) {
        intent.putExtra(PickerActivity.EXTRA_CROP_PATH, path);
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
