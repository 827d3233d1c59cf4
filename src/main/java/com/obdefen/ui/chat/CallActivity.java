/*
 * Base for call screens that shares the audio handling and the final call record. onCreate sets up
 * a one-stream SoundPool with the outgoing tone and registers for call state changes. onDestroy
 * undoes both and returns the audio manager to normal mode, unmuted and with the speaker off.
 * Subclasses update callingState as the call goes on and call saveCallRecord when it ends; the
 * abstract methods supply the peer's username and the duration the record needs.
 */
package com.obdefen.ui.chat;

import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.obdefen.ui.BaseActivity;
import com.prirovio.partner.R;

/**
 * 语音和视频通话页的基类: 声音 (免提, 呼出时的回铃音), 通话状态的监听, 结束时在会话中留下通话记录
 */
public abstract class CallActivity extends BaseActivity implements EMCallStateChangeListener {

    /**
     * 通话结束时的状态, 决定通话记录的文字
     */
    enum CallingState {
        CANCEL, NORMAL, REFUSED, BEREFUSED, UNANSWERED, OFFLINE, NORESPONSE, BUSY
    }

    protected AudioManager audioManager;
    protected SoundPool soundPool;
    /**
     * Starts as CANCEL, so a call that ends before any other state is set is recorded as cancelled
     * by the default branch.
     */
    protected CallingState callingState = CallingState.CANCEL;
    private int outgoing;
    private boolean isRecordSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // One stream at most, so only the ring-back tone can play at a time; a quality argument of
        // 0 is the default.
        soundPool = new SoundPool(1, AudioManager.STREAM_RING, 0);
        // SoundPool loads asynchronously, so play returns 0 and stays silent if it is called
        // before loading finishes.
        outgoing = soundPool.load(this, R.raw.em_outgoing, 1);
        EMChatManager.getInstance().addVoiceCallStateChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        EMChatManager.getInstance().removeCallStateChangeListener(this);
        soundPool.release();
        soundPool = null;
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(false);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        super.onDestroy();
    }

    protected void openSpeaker() {
        // Both speaker methods set MODE_IN_COMMUNICATION before toggling the speaker, so audio is
        // routed as a voice call.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
    }

    protected void closeSpeaker() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * 呼出后等待对方接听时的回铃音 (循环, 用返回的 streamID 停止)
     */
    protected int playCallEchoSound() {
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        audioManager.setSpeakerphoneOn(false);
        // Volume is 0.3 on both sides, loop -1 repeats until stopped, and rate 1 is normal speed.
        return soundPool.play(outgoing, 0.3f, 0.3f, 1, -1, 1);
    }

    /**
     * 通话记录 (只留一条): 接通过的记时长, 否则记结束的原因
     *
     * @param callType 0 语音, 1 视频
     */
    protected void saveCallRecord(int callType) {
        if (isRecordSaved) {
            return;
        }
        // The flag is set before the message is built, so a second call does not try again even if
        // a later step throws.
        isRecordSaved = true;
        String state;
        switch (callingState) {
            case NORMAL:
                state = getString(R.string.ppc_call_record_duration, getCurrCallDuration());
                break;
            case REFUSED:
                state = getString(R.string.ppc_call_record_refused);
                break;
            case BEREFUSED:
                state = getString(R.string.ppc_call_state_berefused);
                break;
            case UNANSWERED:
                state = getString(R.string.ppc_call_state_no_answer);
                break;
            case OFFLINE:
                state = getString(R.string.ppc_call_state_offline);
                break;
            case NORESPONSE:
                state = getString(R.string.ppc_call_state_no_response);
                break;
            case BUSY:
                state = getString(R.string.ppc_call_state_busy);
                break;
            default:
                state = getString(R.string.ppc_call_state_cancelled);
                break;
        }
        // The state text goes inside the voice template when callType is 0 and the video template
        // for any other value; NORMAL, for example, wraps the duration text.
        String text = getString(callType == 0 ? R.string.ppc_call_record_voice : R.string.ppc_call_record_video, state);
        EMMessage message = EMMessage.createTxtSendMessage(text, getCurrHxUsername());
        message.setAttribute(callType == 0 ? "is_voice_call" : "is_video_call", true);
        // Marked SUCCESS and stored with saveMessage rather than sent, so it shows in the
        // conversation as a finished message.
        message.status = EMMessage.Status.SUCCESS;
        EMChatManager.getInstance().saveMessage(message);
    }

    protected abstract String createCurrMsgId();

    protected abstract boolean isIncomingCall();

    protected abstract String getCurrHxUsername();

    protected abstract String getCurrCallDuration();
}
