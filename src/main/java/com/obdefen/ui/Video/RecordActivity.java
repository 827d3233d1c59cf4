package com.obdefen.ui.Video;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;

/**
 * Records a video with the phone's camera app. Always answers RESULT_OK with "URL", the path of
 * the recorded file ("" when nothing was recorded), and the "type" it was started with.
 */
public class RecordActivity extends AppCompatActivity {
    private static final int REQ_VIDEO = 1;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", -1);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQ_VIDEO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String path = "";
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The camera app answers with the video's content Uri; the file path is its DATA column.
            Cursor cursor = getContentResolver().query(data.getData(), new String[]{MediaStore.Video.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        setResult(RESULT_OK, new Intent().putExtra(PlayActivity.DATA, path).putExtra("type", type));
        finish();
    }
}
