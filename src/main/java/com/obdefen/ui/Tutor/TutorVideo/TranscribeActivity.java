/*
 * Offers two buttons: one starts the camera app with an output file in the app's external Movies
 * folder, the other opens the video picker. Any result code other than RESULT_OK is ignored and
 * the screen stays open; a good result is passed back and the screen closes. mFile is kept in the
 * saved state, since this activity may be recreated while the camera app runs.
 */
package com.obdefen.ui.Tutor.TutorVideo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.prirovio.partner.R;

import java.io.File;

/**
 * 录制视频: records a video with the phone's camera and returns its path as "path" (RESULT_OK),
 * or returns a video picked from the gallery as a content Uri in getData() (result code 5).
 */
public class TranscribeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * A separate code, so the caller can tell a picked Uri from a recorded path.
     */
    public static final int RESULT_PICKED = 5;
    private static final int REQ_RECORD = 1;
    private static final int REQ_PICK = 2;
    private File mFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored before any result arrives; otherwise onActivityResult after recreation
            // would find mFile null.
            mFile = (File) savedInstanceState.getSerializable("mFile");
        }
        setContentView(R.layout.activity_transcribe);
        Toolbar toolbar = findViewById(R.id.transcribe_toolbar);
        toolbar.setTitle(R.string.ppc_transcribe_record);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.transcribe_record_btn).setOnClickListener(this);
        findViewById(R.id.transcribe_pick_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.transcribe_record_btn:
                // A new timestamped name on each tap, so an earlier recording is not overwritten.
                mFile = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video_" + System.currentTimeMillis() + ".mp4");
                startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFile)), REQ_RECORD);
                break;
            case R.id.transcribe_pick_btn:
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQ_PICK);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mFile", mFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_RECORD) {
            // The camera app wrote to mFile, so its path is returned and data is not read.
            setResult(RESULT_OK, new Intent().putExtra("path", mFile.getPath()));
            finish();
        } else if (requestCode == REQ_PICK && data != null) {
            setResult(RESULT_PICKED, new Intent().setData(data.getData()));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
