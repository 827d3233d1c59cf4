/*
 * Records an AMR voice clip while a press-to-speak button is held, driven by touch events the
 * caller forwards to onPressToSpeakBtnTouch. A down event creates a file in the voice directory
 * and starts a MediaRecorder writing to it. Up stops recording, then either hands the path and
 * whole seconds to the callback or deletes a clip under one second. The recorder and stream are
 * shared state that release() nulls, and this view is visible only while recording.
 */
package com.obdefen.ui.easeui.widget;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.util.PathUtil;
import com.obdefen.ui.easeui.utils.EaseCommonUtils;
import com.prirovio.partner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 按住说话时显示的录音提示: 按下开始录音 (AMR 文件, 在 PathUtil 的语音目录), 松开结束,
 * 不足一秒的不发送; 录好的文件路径和秒数交给回调
 */
public class EaseVoiceRecorderView extends TextView {

    /**
     * Receives each clip of at least one second; the file stays on disk for the receiver.
     */
    public interface EaseVoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);
    }

    /**
     * Non-null only between a successful start and the next stop or failure; stopRecording reads
     * null as "not recording".
     */
    private MediaRecorder mRecorder;
    /**
     * Kept open while recording because the recorder writes through its file descriptor; closed in
     * release().
     */
    private FileOutputStream mOut;
    private File mFile;
    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not alter the measured length.
     */
    private long mStartTime;

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.ease_release_to_send);
        setGravity(Gravity.CENTER);
        setVisibility(INVISIBLE);
    }

    /**
     * Down, move and up are always consumed so the button keeps receiving the gesture; any other
     * action, such as cancel, discards the recording and returns false.
     */
    public boolean onPressToSpeakBtnTouch(View v, MotionEvent event, EaseVoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_MOVE:
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // Whole seconds, truncated: 1999 ms gives 1 and is sent, 999 ms gives 0 and is
                // deleted, and -1 (nothing recording) does nothing.
                int length = stopRecording();
                if (length > 0) {
                    callback.onVoiceRecordComplete(mFile.getAbsolutePath(), length);
                } else if (length == 0) {
                    mFile.delete();
                    Toast.makeText(getContext(), R.string.ease_recording_too_short, Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                v.setPressed(false);
                // The file is deleted only when a recording was actually running.
                if (stopRecording() >= 0) mFile.delete();
                return false;
        }
    }

    private void startRecording() {
        if (!EaseCommonUtils.isExitsSdcard()) {
            Toast.makeText(getContext(), R.string.sd_card_does_not_exist, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = PathUtil.getInstance().getVoicePath();
        dir.mkdirs();
        // The current user plus the current millisecond makes the name differ between recordings.
        mFile = new File(dir, EMChatManager.getInstance().getCurrentUser() + System.currentTimeMillis() + ".amr");
        try {
            mOut = new FileOutputStream(mFile);
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The recorder is given the open stream's descriptor rather than a path.
            mRecorder.setOutputFile(mOut.getFD());
            mRecorder.prepare();
            mRecorder.start();
            mStartTime = SystemClock.elapsedRealtime();
            setVisibility(VISIBLE);
        } catch (IOException | RuntimeException e) {
            // Undoes whatever part of the setup succeeded, so a later stop sees no recording.
            release();
            mFile.delete();
            Toast.makeText(getContext(), R.string.ease_recording_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 结束录音, 返回秒数; 没在录音时为 -1
     */
    private int stopRecording() {
        if (mRecorder == null) {
            return -1;
        }
        setVisibility(INVISIBLE);
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就松开时没有数据
        }
        release();
        return (int) ((SystemClock.elapsedRealtime() - mStartTime) / 1000);
    }

    private void release() {
        if (mRecorder != null) mRecorder.release();
        mRecorder = null;
        try {
            if (mOut != null) mOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mOut = null;
    }
}
