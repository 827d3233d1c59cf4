/*
 * Runs one Easemob video call screen, either placing a call or receiving one, as chosen by the
 * "action" extra that showCallOut or showCallIn sets. onCreate wires the views and two
 * SurfaceViews: the remote one is handed to EMVideoCallHelper and the local one feeds
 * CameraHelper's capture, and an outgoing call is only dialled once the remote surface reports its
 * size. onClick answers, rejects or hangs up the call and toggles mute and speaker.
 * onCallStateChanged receives SDK state changes, moves each handled state onto the UI thread and
 * updates the label, timer and callingState. A disconnect saves the call record through
 * saveCallRecord after 200 ms and finishes the activity, and mCallDuration, isAnswered and
 * isEndCallByMe hold what that record and the final label depend on.
 */
package com.obdefen.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMVideoCallHelper;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.Contact;
import com.obdefen.data.ContactList;
import com.obdefen.data.UserHxInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class VideoCallActivity extends CallActivity implements View.OnClickListener {

    private static final String TAG = VideoCallActivity.class.getSimpleName();

    private TextView mTvNickname;// 显示拨号的nickname
    private TextView mTvCallState;// 通话状态显示(如正在呼叫、正在接听、正在通话等)
    private TextView mTvMonitor;
    private TextView mTvP2p;
    private Chronometer mChronometer;// 通话计时器
    /**
     * Timer text captured when the call disconnects or back is pressed, and returned by
     * getCurrCallDuration for the saved record; it stays null until one of those happens.
     */
    private String mCallDuration;
    private View vLayRoot;
    private View vLayTopUserinfo;
    private View vLayBottomBtns;
    private View vLayVoiceBtns;
    private View vLayIncomingBtns;
    private ImageView mIvMute;// 静音按钮
    private ImageView mIvHandsFree;
    private Button mBtnHangUp; // 挂断按钮
    private Button mBtnRefuse; // 拒绝通话
    private Button mBtnAnswer; // 接受通话
    /**
     * Set only by the hang-up button; the disconnect handler reads it to choose between the "hung
     * up" label and the "hung up by the other side" label.
     */
    private boolean isEndCallByMe = false;

    private Contact mContact;
    private UserHxInfo mUserHxInfo;
    private String mHxUsername;
    private ApiClient mApiClient;

    private SurfaceView mSfvOpposite;
    private SurfaceView mSfvLocal;
    private SurfaceHolder mSfHolderOpposite;
    private SurfaceHolder mSfHolderLocal;
    private EMVideoCallHelper mEMVideoCallHelper;
    private CameraHelper mCameraHelper;

    /**
     * Holds ACTION_CALL_OUT or ACTION_CALL_IN from the launching intent; any other value,
     * including the default 0 when the extra is missing, makes onCreate finish. isIncomingCall
     * compares against it.
     */
    private int mAction;
    private static final int ACTION_CALL_OUT = 1;
    private static final int ACTION_CALL_IN = 2;

    private boolean isMuteState;
    private boolean isHandsFreeState;
    /**
     * Becomes true only after answerCall succeeds on the incoming side; outgoing calls never set
     * it, so the disconnect handler decides their outcome from callingState instead.
     */
    private boolean isAnswered;
    /**
     * Stream id returned by playCallEchoSound, stopped on ACCEPTED or on hang-up; it stays 0 if
     * the delayed playback has not run yet.
     */
    private int mStreamID;
    private Ringtone mRingtone;

    private boolean isShowMonitor = false;

    /**
     * Created during construction on the activity's thread, so the runnables posted to it later
     * run on the main thread and may touch views.
     */
    private Handler mHandler = new Handler();

    /**
     * Passes the whole UserHxInfo so the callee's nickname shows at once; no NEW_TASK flag is
     * added, so the context must be one that can start activities directly, such as an Activity.
     */
    public static void showCallOut(Context context, UserHxInfo userHxInfo) {
        final Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra("action", ACTION_CALL_OUT);
        intent.putExtra("user", userHxInfo);
        context.startActivity(intent);
    }

    /**
     * Only the username travels in the intent, and the nickname is fetched later in onCreate;
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a context that is not an Activity.
     */
    public static void showCallIn(Context context, String hxUsername) {
        final Intent intent = new Intent(context, VideoCallActivity.class);
        intent.putExtra("action", ACTION_CALL_IN);
        intent.putExtra("username", hxUsername);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the activity is being recreated; the call cannot be resumed, so
        // it finishes without building any views.
        if (savedInstanceState != null) {//Activity finish backgroud
            finish();
        } else {
            setContentView(R.layout.activity_call_video);
            vLayRoot = findViewById(R.id.lay_call_vid_root);
            vLayTopUserinfo = findViewById(R.id.lay_call_vid_top);
            vLayBottomBtns = findViewById(R.id.lay_call_vid_btns);
            vLayVoiceBtns = findViewById(R.id.lay_call_vid_voice);
            vLayIncomingBtns = findViewById(R.id.lay_call_vid_incoming);

            mSfvOpposite = (SurfaceView) findViewById(R.id.sfv_call_vid_opposite);
            mSfvLocal = (SurfaceView) findViewById(R.id.sfv_call_vid_local);

            mChronometer = (Chronometer) findViewById(R.id.cc_call_vid_timer);
            mTvNickname = (TextView) findViewById(R.id.tv_call_vid_nickname);
            mTvCallState = (TextView) findViewById(R.id.tv_call_vid_state);
            mTvP2p = (TextView) findViewById(R.id.tv_call_vid_p2p);
            mTvMonitor = (TextView) findViewById(R.id.tv_call_vid_monitor);
            mIvMute = (ImageView) findViewById(R.id.iv_call_vid_mute);
            mIvHandsFree = (ImageView) findViewById(R.id.iv_call_vid_hands_free);
            mBtnHangUp = (Button) findViewById(R.id.btn_call_vid_hangup);
            mBtnRefuse = (Button) findViewById(R.id.btn_call_vid_refuse);
            mBtnAnswer = (Button) findViewById(R.id.btn_call_vid_answer);

            mSfHolderOpposite = mSfvOpposite.getHolder();
            mSfHolderLocal = mSfvLocal.getHolder();
            mEMVideoCallHelper = EMVideoCallHelper.getInstance();
            // The helper receives both the local holder and the SDK helper, so it can draw the
            // preview and pass captured frames on to the call.
            mCameraHelper = new CameraHelper(this, mEMVideoCallHelper, mSfHolderLocal);

            // These flags let an incoming call wake the screen and appear over the lock screen,
            // and they keep the display on for the rest of the call.
            getWindow().addFlags(LayoutParams.FLAG_TURN_SCREEN_ON
                    | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | LayoutParams.FLAG_KEEP_SCREEN_ON
                    | LayoutParams.FLAG_DISMISS_KEYGUARD);

            vLayRoot.setOnClickListener(this);
            mIvMute.setOnClickListener(this);
            mIvHandsFree.setOnClickListener(this);
            mBtnHangUp.setOnClickListener(this);
            mBtnRefuse.setOnClickListener(this);
            mBtnAnswer.setOnClickListener(this);

            // Puts the small local preview above the remote surface, which shares the same window
            // area.
            mSfvLocal.setZOrderMediaOverlay(true);
            mSfvLocal.setZOrderOnTop(true);
            mEMVideoCallHelper.setSurfaceView(mSfvOpposite);
            mSfHolderOpposite.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Every size change is passed on to the SDK. An outgoing call is dialled here
                    // only once the surface has a size, and the start flag, set after a successful
                    // dial, stops later resize callbacks from dialling again. If the service is
                    // not ready, the flag stays false, so the next surfaceChanged tries again.
                    mEMVideoCallHelper.onWindowResize(width, height, format);
                    if (!mCameraHelper.isStarted() && !isIncomingCall()) {
                        try {
                            EMChatManager.getInstance().makeVideoCall(mHxUsername);
                            mCameraHelper.setStartFlag(true);
                        } catch (EMServiceNotReadyException e) {
                            e.printStackTrace();
                            showToast(R.string.ppc_call_not_connected);
                        }

                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });


            mSfHolderLocal.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    // Capture is restarted from each size change of the local surface, so the
                    // preview follows the surface's current dimensions.
                    mCameraHelper.startCapture();
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });

            mAction = getIntent().getIntExtra("action", 0);
            switch (mAction) {
                case ACTION_CALL_OUT:
                    // An outgoing call starts with the nickname passed in and the in-call hang-up
                    // button, with no answer or refuse buttons.
                    mUserHxInfo = getIntent().getParcelableExtra("user");
                    mHxUsername = mUserHxInfo.hxUsername;
                    mTvNickname.setText(mUserHxInfo.nickname);
                    vLayIncomingBtns.setVisibility(View.GONE);
                    mBtnHangUp.setVisibility(View.VISIBLE);
                    mTvCallState.setText(R.string.ppc_call_state_connecting);
                    break;
                case ACTION_CALL_IN:
                    mHxUsername = getIntent().getStringExtra("username");
                    // An incoming call hides the local preview and the voice controls and shows
                    // only answer and refuse until the user picks one.
                    mSfvLocal.setVisibility(View.INVISIBLE);
                    mBtnHangUp.setVisibility(View.GONE);
                    vLayIncomingBtns.setVisibility(View.VISIBLE);
                    vLayVoiceBtns.setVisibility(View.INVISIBLE);
                    // Plays the default ringtone through the speaker; answer, refuse and onDestroy
                    // each stop it.
                    Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                    audioManager.setMode(AudioManager.MODE_RINGTONE);
                    audioManager.setSpeakerphoneOn(true);
                    mRingtone = RingtoneManager.getRingtone(this, ringUri);
                    mRingtone.play();

                    mApiClient = ApiClient.getInstance(this);
                    Map<String, String> getContactsParams = new HashMap<String, String>();
                    // Looks the caller up on the server to fill in the nickname. On success the
                    // contact whose username matches replaces the label, and if none matches the
                    // label stays unchanged. Errors are passed to the activity's own onException
                    // and onApiError handlers.
                    getContactsParams.put("hxusers", "0-" + mHxUsername);
                    mApiClient.invoke("app/usercenter/queryUserByHx.json", getContactsParams, ContactList.class, new ApiCompleteListener<ContactList>() {
                        @Override
                        public void onComplete(String api, ContactList data) {
                            mContact = data.getContactByHx(mHxUsername);
                            if (null != mContact) {
                                mTvNickname.setText(mContact.nickname);
                            }
                        }

                        @Override
                        public void onException(String api, Exception e) {
                            VideoCallActivity.this.onException(api, e);
                        }

                        @Override
                        public void onApiError(String api, ApiError error) {
                            VideoCallActivity.this.onApiError(api, error);
                        }
                    });
                    break;
                default:
                    finish();
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_call_vid_root:
                // Tapping the background shows or hides the top info and the bottom buttons
                // together, but only once callingState is NORMAL, which ACCEPTED sets.
                if (callingState == CallingState.NORMAL) {
                    if (vLayBottomBtns.getVisibility() == View.VISIBLE) {
                        vLayBottomBtns.setVisibility(View.GONE);
                        vLayTopUserinfo.setVisibility(View.GONE);
                    } else {
                        vLayBottomBtns.setVisibility(View.VISIBLE);
                        vLayTopUserinfo.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.iv_call_vid_mute:// 静音开关
                // The flag mirrors the microphone state, because this screen changes mute only
                // here; each tap flips the icon, the microphone and the flag together.
                if (isMuteState) {
                    // 关闭静音
                    mIvMute.setImageResource(R.drawable.em_icon_mute_normal);
                    audioManager.setMicrophoneMute(false);
                    isMuteState = false;
                } else {
                    // 打开静音
                    mIvMute.setImageResource(R.drawable.em_icon_mute_on);
                    audioManager.setMicrophoneMute(true);
                    isMuteState = true;
                }
                break;
            case R.id.iv_call_vid_hands_free:// 切换电话免提状态
                // Same toggle pattern as mute, switching the speaker through openSpeaker and
                // closeSpeaker and swapping the icon.
                if (isHandsFreeState) {
                    // 关闭免提
                    mIvHandsFree.setImageResource(R.drawable.em_icon_speaker_normal);
                    closeSpeaker();
                    isHandsFreeState = false;
                } else {
                    // 打开免提
                    mIvHandsFree.setImageResource(R.drawable.em_icon_speaker_on);
                    openSpeaker();
                    isHandsFreeState = true;
                }
                break;
            case R.id.btn_call_vid_hangup:// 挂断通话
                // Disabling the button stops repeated taps. When endCall succeeds the screen stays
                // open until DISCONNECTED arrives, and that handler saves the record and finishes.
                // Only if endCall throws are the record saved and the activity finished here.
                mBtnHangUp.setEnabled(false);
                if (soundPool != null) {
                    soundPool.stop(mStreamID);
                }
                mChronometer.stop();
                isEndCallByMe = true;
                mTvCallState.setText(R.string.ppc_call_state_hanging_up);
                try {
                    EMChatManager.getInstance().endCall();
                } catch (Exception e) {
                    e.printStackTrace();
                    //无论是否成功挂断通话，均更新UI和聊天记录
                    saveCallRecord(1);
                    finish();
                }
                break;
            case R.id.btn_call_vid_refuse: // 拒绝通话

                mBtnRefuse.setEnabled(false);
                if (mRingtone != null) {
                    mRingtone.stop();
                }
                // When rejectCall succeeds, finishing is left to the disconnect callback; when it
                // throws, the record is saved and the activity finishes at once.
                try {
                    EMChatManager.getInstance().rejectCall();// 拒绝通话
                } catch (Exception e) {
                    e.printStackTrace();
                    saveCallRecord(1);
                    finish();
                }
                callingState = CallingState.REFUSED;
                break;
            case R.id.btn_call_vid_answer: // 接听通话
                mBtnAnswer.setEnabled(false);
                if (mRingtone != null) {
                    mRingtone.stop();
                }
                mTvCallState.setText(R.string.ppc_call_state_accepting);
                // Setting the start flag marks capture as started for this answered call. The
                // speaker is turned on by default. If answering throws, the record is saved, the
                // activity finishes, and the break skips the control swap below.
                try {
                    EMChatManager.getInstance().answerCall();// 接听通话
                    mCameraHelper.setStartFlag(true);
                    openSpeaker();
                    mIvHandsFree.setImageResource(R.drawable.em_icon_speaker_on);
                    isAnswered = true;
                    isHandsFreeState = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    saveCallRecord(1);
                    finish();
                    break;
                }
                // Swaps the answer and refuse buttons for the in-call controls and shows the local
                // preview.
                vLayIncomingBtns.setVisibility(View.GONE);
                mBtnHangUp.setVisibility(View.VISIBLE);
                vLayVoiceBtns.setVisibility(View.VISIBLE);
                mSfvLocal.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCallStateChanged(EMCallStateChangeListener.CallState callState, final EMCallStateChangeListener.CallError error) {
        // Each handled state posts its work through runOnUiThread, because every branch changes
        // views.
        switch (callState) {
            case CONNECTING: // 正在连接对方
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mTvCallState.setText(R.string.ppc_call_state_connecting);
                    }
                });
                break;
            case CONNECTED: // 双方已经建立连接
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Only the caller plays the waiting sound, 250 ms after connecting; its
                        // stream id is kept so that ACCEPTED or a hang-up can stop it.
                        if (!isIncomingCall()) {
                            mHandler.postDelayed(new Runnable() {
                                public void run() {
                                    mStreamID = playCallEchoSound();
                                }
                            }, 250);
                        }
                        mTvCallState.setText(R.string.ppc_call_state_connected);
                    }
                });
                break;
            case ACCEPTED: // 电话接通成功
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Stops the caller's waiting sound; an exception here is caught, so
                            // the rest of the accept handling still runs.
                            if (soundPool != null) {
                                soundPool.stop(mStreamID);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Shows whether the media goes directly between the peers or through a
                        // relay.
                        if (EMChatManager.getInstance().isDirectCall()) {
                            mTvP2p.setText(R.string.ppc_call_direct);
                        } else {
                            mTvP2p.setText(R.string.ppc_call_relay);
                        }
                        openSpeaker();
                        mIvHandsFree.setImageResource(R.drawable.em_icon_speaker_on);
                        isHandsFreeState = true;
                        mChronometer.setVisibility(View.VISIBLE);
                        // The base is set to the moment of acceptance, so the timer shows the time
                        // from answer to disconnect; for example, a call accepted and dropped 65
                        // seconds later shows 01:05.
                        mChronometer.setBase(SystemClock.elapsedRealtime());
                        // 开始记时
                        mChronometer.start();
                        mTvNickname.setVisibility(View.INVISIBLE);

                        mTvCallState.setText(R.string.ppc_call_state_calling);
                        // NORMAL enables the background tap toggle, and the disconnect handler
                        // checks it for outgoing calls.
                        callingState = CallingState.NORMAL;
                        startMonitor();
                    }
                });
                break;
            case DISCONNNECTED: // 电话断了
                final EMCallStateChangeListener.CallError fCallError = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChronometer.stop();
                        // The timer is stopped first, so the text captured here is the final
                        // duration that getCurrCallDuration returns for the record.
                        mCallDuration = mChronometer.getText().toString();
                        // Each specific error gets its own state and label; every other error,
                        // including an ordinary hang-up, goes to the default branch.
                        switch (fCallError) {
                            case REJECTED:
                                callingState = CallingState.BEREFUSED;
                                mTvCallState.setText(R.string.ppc_call_state_berefused);
                                break;
                            case ERROR_TRANSPORT:
                                mTvCallState.setText(R.string.ppc_call_state_connect_fail);
                                break;
                            case ERROR_INAVAILABLE:
                                callingState = CallingState.OFFLINE;
                                mTvCallState.setText(R.string.ppc_call_state_offline);
                                break;
                            case ERROR_BUSY:
                                callingState = CallingState.BUSY;
                                mTvCallState.setText(R.string.ppc_call_state_busy);
                                break;
                            case ERROR_NORESPONSE:
                                callingState = CallingState.NORESPONSE;
                                mTvCallState.setText(R.string.ppc_call_state_no_response);
                                break;
                            default:
                                // An answered incoming call ends as NORMAL, and the label depends
                                // on which side hung up.
                                if (isAnswered) {//接受通话
                                    callingState = CallingState.NORMAL;
                                    if (isEndCallByMe) {
                                        mTvCallState.setText(R.string.ppc_call_state_hanging_up);
                                    } else {
                                        mTvCallState.setText(R.string.ppc_call_state_hanging_up_other);
                                    }

                                } else {//未接受通话
                                    // An incoming call that was never answered is recorded as
                                    // UNANSWERED.
                                    if (isIncomingCall()) {//对方来电
                                        callingState = CallingState.UNANSWERED;
                                        mTvCallState.setText(R.string.ppc_call_state_no_answer);
                                    } else {//我方去电
                                        // For an outgoing call, callingState becomes NORMAL only
                                        // on ACCEPTED. If the caller hangs up while it is still
                                        // ringing, the state is not NORMAL, so it becomes CANCEL
                                        // with the cancelled label.
                                        if (callingState != CallingState.NORMAL) {
                                            callingState = CallingState.CANCEL;
                                            mTvCallState.setText(R.string.ppc_call_state_cancelled);
                                        } else if (isEndCallByMe) {
                                            mTvCallState.setText(R.string.ppc_call_state_hanging_up);
                                        } else {
                                            mTvCallState.setText(R.string.ppc_call_state_hanging_up_other);
                                        }
                                    }
                                }
                                break;
                        }
                        // The 200 ms delay lets the final label show before the record is saved
                        // and the screen fades out and finishes.
                        mHandler.postDelayed(new Runnable() {
                            public void run() {
                                // 通话结束，更新UI
                                saveCallRecord(1);
                                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                                animation.setDuration(800);
                                vLayRoot.startAnimation(animation);
                                finish();
                            }
                        }, 200);
                    }
                });
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Back ends the call, captures the timer text and saves the record straight away, then
        // finishes without waiting for the DISCONNECTED callback.
        EMChatManager.getInstance().endCall();
        mCallDuration = mChronometer.getText().toString();
        saveCallRecord(1);
        finish();
    }

    @Override
    protected String createCurrMsgId() {
        return UUID.randomUUID().toString();
    }

    @Override
    protected boolean isIncomingCall() {
        // A call is incoming only when it was launched through showCallIn.
        return mAction == ACTION_CALL_IN;
    }

    @Override
    protected String getCurrHxUsername() {
        return mHxUsername;
    }

    @Override
    protected String getCurrCallDuration() {
        return mCallDuration;
    }

    private void startMonitor() {
    }

    private void stopMonitor() {
        // Clears the monitor flag that onDestroy relies on.
        isShowMonitor = false;
    }

    @Override
    protected void onDestroy() {
        // Stops the ringtone if the screen is destroyed while it is still ringing.
        if (mRingtone != null && mRingtone.isPlaying()) mRingtone.stop();
        stopMonitor();
        // Detaches the remote surface from the SDK and stops camera capture; any exception is
        // swallowed, so super.onDestroy still runs.
        try {
            mEMVideoCallHelper.setSurfaceView(null);
            mCameraHelper.stopCapture();
            mSfvOpposite = null;
            mCameraHelper = null;
        } catch (Exception e) {
        }
        super.onDestroy();
    }
}
