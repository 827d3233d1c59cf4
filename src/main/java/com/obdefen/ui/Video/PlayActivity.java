/*
 * Plays a recorded video in a PlayView with a toggle button, looping, and position restore across
 * pause and resume. It then hands the file on according to the intent's type: 21 and 11 return the
 * path as the "result" extra, and 22 uploads the file. When no URL arrives, RecordActivity starts
 * at once with request code 20, and its returned URL and type replace the current ones.
 * playPostion and duration, both -1 until set, are shared by the lifecycle methods to resume at
 * the right place.
 */
package com.obdefen.ui.Video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.AccountManager;
import com.obdefen.api.utils.ApiUploadListener;
import com.obdefen.api.utils.ImagePathManager;
import com.roger.catloadinglibrary.CatLoadingView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayActivity extends AppCompatActivity {
    private Button playBtn;
    private PlayView playView;
    private ImageView mBackBtn, mSubmit;
    private RelativeLayout activityPlay;
    String uri;
    /**
     * Extra key for the video location, read both from the launching intent and from
     * RecordActivity's result.
     */
    public static final String DATA = "URL";
    /**
     * -1 marks no saved position; onPause stores the current position in milliseconds and onResume
     * seeks back to it.
     */
    private long playPostion = -1;
    private long duration = -1;
    private int type;
    private ImagePathManager imagePathManager;
    private ApiClient mApiClient;
    private CatLoadingView mloading;
    private AccountManager accountManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        imagePathManager = ImagePathManager.getInstance(this);
        accountManager = AccountManager.getInstance(this);
        uri = getIntent().getStringExtra(DATA);
        // -1 when the extra is absent; with that value, submit and the back key do nothing with
        // the video.
        type = getIntent().getIntExtra("type", -1);
        playBtn = (Button) findViewById(R.id.playBtn);
        activityPlay = (RelativeLayout) findViewById(R.id.activity_play);
        playView = (PlayView) findViewById(R.id.playView);
        mBackBtn = (ImageView) findViewById(R.id.play_video_back);
        mSubmit = (ImageView) findViewById(R.id.play_video_submit);
        mApiClient = ApiClient.getInstance(this);
        mloading = new CatLoadingView();
        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-records by reopening RecordActivity with the current type under the same
                // request code 20, whose result replaces uri and type.
                startActivityForResult(new Intent(PlayActivity.this, RecordActivity.class).putExtra("type", type), 20);
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 21) {
                    File f = new File(uri);
                    Intent intent = new Intent();
                    // An empty uri is returned as an empty "result" string rather than as a path.
                    if (TextUtils.isEmpty(uri)) {
                        intent.putExtra("result", "");
                    } else {
                        intent.putExtra("result", f.getPath().toString());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (type == 22) {
                    // The loading view stays up until CompleteInfoUploadListener gets a callback.
                    mloading.show(getSupportFragmentManager(), "");
                    Map<String, String> map = new HashMap<>();
                    map.put("loginId", AccountManager.getInstance(PlayActivity.this).getAccount().id);
                    Map<String, File> files = new HashMap<>();
                    File filefront = new File(uri);
                    files.put("videofile", filefront);
                    mApiClient.upload("app/tutor/uploadVedio.json", map, files, new CompleteInfoUploadListener());
                } else if (type == 11) {
                    File f = new File(uri);
                    Intent intent = new Intent();
                    if (TextUtils.isEmpty(uri)) {
                        intent.putExtra("result", "");
                    } else {
                        intent.putExtra("result", f.getPath().toString());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // With no URL the recorder opens immediately; otherwise the video loads here and
        // onPrepared starts it.
        if (TextUtils.isEmpty(uri)) {
            startActivityForResult(new Intent(PlayActivity.this, RecordActivity.class).putExtra("type", type), 20);
        } else {
            playView.setVideoURI(Uri.parse(uri));
        }
        playView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Seeking to 1 ms and starting again makes playback loop after each completion.
                playView.seekTo(1);
                startVideo();
            }
        });
        playView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int videoWidth = mp.getVideoWidth();
                int videoHeight = mp.getVideoHeight();
                // The video's own width and height go to PlayView, and requestLayout makes the
                // view measure again with them.
                playView.setSizeH(videoHeight);
                playView.setSizeW(videoWidth);
                playView.requestLayout();
                duration = mp.getDuration();
                // play() toggles playback; right after preparing, the view is not playing, so this
                // call starts it.
                play();
            }
        });
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // If the screen is already off during creation, the player is paused and the button shows
        // the start label.
        isScreenOn = pm.isScreenOn();
        if (!isScreenOn) {
            pauseVideo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A saved position means the activity was paused mid-video, so it comes back paused rather
        // than playing.
        if (playPostion > 0) {
            pauseVideo();
        }
        // Seeks to the saved position only when it lies strictly between 0 and duration. Example:
        // a saved 4000 with duration 10000 seeks to 4000, while a resume with playPostion still -1
        // seeks to 1.
        playView.seekTo((int) ((playPostion > 0 && playPostion < duration ? playPostion : 1)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        playView.stopPlayback();
    }

    @Override
    protected void onPause() {
        super.onPause();
        playView.pause();
        // The position is read after pausing so that onResume can restore it.
        playPostion = playView.getCurrentPosition();
        pauseVideo();
    }

    @Override
    public void onBackPressed() {
        FileUtils.deleteFile(uri);
        finish();
        // Called right after finish so that the fab_in and fab_out animations replace the default
        // exit transition.
        overridePendingTransition(R.anim.fab_in, R.anim.fab_out);
    }

    private void pauseVideo() {
        playView.pause();
        playBtn.setText(getString(R.string.ppc_video_start));
    }

    private void startVideo() {
        playView.start();
        playBtn.setText(R.string.ppc_video_stop);
    }

    private void play() {
        if (playView.isPlaying()) {
            pauseVideo();
        } else {
            // When the last play reached the end, this rewinds to 0 so that start plays from the
            // beginning.
            if (playView.getCurrentPosition() == playView.getDuration()) {
                playView.seekTo(0);
            }
            startVideo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handled whatever resultCode RecordActivity returned, reading its URL and
        // type.
        switch (requestCode) {
            case 20:
                uri = data.getStringExtra(DATA);
                type = data.getIntExtra("type", -1);
                if (!TextUtils.isEmpty(uri)) {
                    playView.setVideoURI(Uri.parse(uri));
                    playView.start();
                } else {
                    // In this branch uri is empty, so the inner check always sends an empty
                    // "result" before the screen closes.
                    File f = new File(uri);
                    Intent intent = new Intent();
                    if (TextUtils.isEmpty(uri)) {
                        intent.putExtra("result", "");
                    } else {
                        intent.putExtra("result", f.getPath().toString());
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) is handled here. Returning true keeps the
        // event from the default key handling, so types without a branch do nothing.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (type == 21) {
                File f = new File(uri);
                Intent intent = new Intent();
                if (TextUtils.isEmpty(uri)) {
                    intent.putExtra("result", "");
                } else {
                    intent.putExtra("result", f.getPath().toString());
                }
                setResult(RESULT_OK, intent);
                finish();
            } else if (type == 22) {
                // Type 22 starts the same upload as the submit button; the screen closes only if
                // the upload succeeds.
                mloading.show(getSupportFragmentManager(), "");
                Map<String, String> map = new HashMap<>();
                map.put("loginId", AccountManager.getInstance(this).getAccount().id);
                Map<String, File> files = new HashMap<>();
                File filefront = new File(uri);
                files.put("videofile", filefront);
                mApiClient.upload("app/tutor/uploadVedio.json", map, files, new CompleteInfoUploadListener());
            } else if (type == 11) {
                File f = new File(uri);
                Intent intent = new Intent();
                if (TextUtils.isEmpty(uri)) {
                    intent.putExtra("result", "");
                } else {
                    intent.putExtra("result", f.getPath().toString());
                }
                setResult(RESULT_OK, intent);
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private class CompleteInfoUploadListener implements ApiUploadListener {
        @Override
        public void onComplete(String api, JSONObject result) {
            // Success shows a toast, hides the loading view and closes the screen. The failure
            // callbacks show a toast and hide the loading view, leaving the screen open.
            Toasty.success(PlayActivity.this, "上传成功!", Toast.LENGTH_SHORT, true).show();
            mloading.dismiss();
            finish();
        }

        @Override
        public void onProgressUpdate(String api, String localPath, int progress) {

        }

        @Override
        public void onException(String api, Exception e) {
            Toasty.error(PlayActivity.this, "上传失败!", Toast.LENGTH_SHORT, true).show();
            mloading.dismiss();
        }

        @Override
        public void onApiError(String api, ApiError error) {
            Toasty.error(PlayActivity.this, "上传失败!", Toast.LENGTH_SHORT, true).show();
            mloading.dismiss();
        }
    }
}
