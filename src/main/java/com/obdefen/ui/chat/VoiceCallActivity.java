/*
 * Runs a one-to-one voice call screen on the Easemob chat SDK, either placing an outgoing call or
 * presenting an incoming one, as chosen by the "action" extra (1 out, 2 in). onCreate builds the
 * views, then starts the call, or plays the ringtone and looks up the caller's profile. Button
 * clicks drive mute, speaker, hang up, refuse and answer. SDK callbacks in onCallStateChanged are
 * moved onto the UI thread to update the text, timer and callingState. The flags isAnswered,
 * isEndCallByMe and isHandsFreeState carry what the clicks did into those callbacks, and the
 * ending paths save a record with saveCallRecord(0) before finish.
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
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMCallStateChangeListener;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.Contact;
import com.obdefen.data.ContactList;
import com.obdefen.data.UserHxInfo;
import com.obdefen.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Voice conversation page
 * 
 */
public class VoiceCallActivity extends CallActivity implements View.OnClickListener {

	private static final String TAG = VideoCallActivity.class.getSimpleName();
	private boolean isMuteState;// Silent or not
	private boolean isHandsFreeState;// hands-free mode
	/**
	 * Set only by the answer button after answerCall succeeds, so it stays false for outgoing
	 * calls even once the peer accepts.
	 */
	private boolean isAnswered;// Whether the call has started
	/**
	 * Set by the hang-up button and read on disconnect to choose between the "hanging up" and
	 * "hung up by the other side" texts.
	 */
	private boolean isEndCallByMe = false;
	private TextView mTvDuration;
	private TextView mTvCallState;
	private TextView mTvP2p;

	private ImageView mIvMute;// silent button
	private ImageView mIvHandsFree;// Hands-free
	private Button mBtnHangUp;// Hang up
	private Button mBtnRefuse;// refuse to answer
	private Button mBtnAnswer;// Answer the phone
	private Chronometer mChronometer;
	/**
	 * Holds the id returned by playCallEchoSound, so the echo sound can be stopped on hang up or
	 * when the peer accepts.
	 */
	private int mStreamID;// which voice is playing when the call is connected
	private Ringtone mRingtone;
	private CircleImageView mCivPhoto;
	private TextView mTvNickname;
	private View vLayIncomingBtns;
	private View vLayVoiceBtns;
	private String mHxUsername;
	/**
	 * Chronometer text captured on disconnect or back press and returned by getCurrCallDuration;
	 * it stays null until one of those runs.
	 */
	private String mCallDuration;
	private UserHxInfo mUserHxInfo;
	/**
	 * 1 means outgoing and 2 means incoming; any other value closes the screen, and isIncomingCall
	 * tests for 2.
	 */
	private int mAction;// display behavior
	private Handler mHandler = new Handler();
	private Contact mContact;
	private ApiClient mApiClient;

	/**
	 * The call behavior starts actively
	 * 
	 * @param context
	 */
	public static void showCallOut(Context context, UserHxInfo user) {
		// Action 1 passes the whole Parcelable user; onCreate reads its hxUsername at once, so the
		// user must not be null.
		Intent callIntent = new Intent(context, VoiceCallActivity.class);
		callIntent.putExtra("action", 1);
		callIntent.putExtra("user", user);
		context.startActivity(callIntent);
	}

	/**
	 * The call behavior waits for the passive answer
	 * 
	 * @param context
	 */
	public static void showCallIn(Context context, String username) {
		Intent callIntent = new Intent(context, VoiceCallActivity.class);
		callIntent.putExtra("action", 2);
		callIntent.putExtra("username", username);
		// Android needs this flag when startActivity is called from a context that is not an
		// Activity.
		callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(callIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// None of the call state is kept in the bundle, so a recreated instance closes instead of
		// resuming a call it cannot track.
		if (savedInstanceState != null) {
			finish();
		} else {
			setContentView(R.layout.activity_call_voice);
			// Set page layout
			vLayVoiceBtns = findViewById(R.id.lay_call_voi_voice);
			vLayIncomingBtns = findViewById(R.id.lay_call_voi_incoming);
			mCivPhoto = (CircleImageView) findViewById(R.id.civ_call_voi_photo);
			mChronometer = (Chronometer) findViewById(R.id.cc_call_voi_timer);
			mTvNickname = (TextView) findViewById(R.id.tv_call_voi_nickname);
			mTvCallState = (TextView) findViewById(R.id.tv_call_voi_state);
			mTvP2p = (TextView) findViewById(R.id.tv_call_voi_p2p);
			mTvDuration = (TextView) findViewById(R.id.tv_call_voi_duration);
			mIvMute = (ImageView) findViewById(R.id.iv_call_voi_mute);
			mIvHandsFree = (ImageView) findViewById(R.id.iv_call_voi_hands_free);
			mBtnHangUp = (Button) findViewById(R.id.btn_call_voi_hangup);
			mBtnRefuse = (Button) findViewById(R.id.btn_call_voi_refuse);
			mBtnAnswer = (Button) findViewById(R.id.btn_call_voi_answer);

			mIvMute.setOnClickListener(this);
			mIvHandsFree.setOnClickListener(this);
			mBtnHangUp.setOnClickListener(this);
			mBtnRefuse.setOnClickListener(this);
			mBtnAnswer.setOnClickListener(this);

			// Keep the screen on and show over the lock screen
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
							| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
							| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

			// Get the behavior on the previous page of the current page
			mAction = getIntent().getIntExtra("action", 0);
			switch (mAction) {
			case 1:
				mUserHxInfo = (UserHxInfo) getIntent().getParcelableExtra(
						"user");
				// mUserHxInfo is dereferenced with no check, so a missing "user" extra fails here.
				mHxUsername = mUserHxInfo.hxUsername;
				mTvNickname.setText(mUserHxInfo.nickname);
				ImageLoader.getInstance().displayImage(mUserHxInfo.facefile, mCivPhoto);
				vLayIncomingBtns.setVisibility(View.GONE);
				mBtnHangUp.setVisibility(View.VISIBLE);
				mTvCallState.setText(R.string.ppc_call_state_connecting);
				// If the service is not ready, only a toast shows and the screen stays in the
				// connecting state with the hang-up button available.
				try {
					EMChatManager.getInstance().makeVoiceCall(mHxUsername);// Initiate an audio call
				} catch (EMServiceNotReadyException e) {
					e.printStackTrace();
					showToast(R.string.ppc_call_not_connected);
				}
				break;
			case 2:
				mHxUsername = getIntent().getStringExtra("username");
				mBtnHangUp.setVisibility(View.GONE);
				vLayIncomingBtns.setVisibility(View.VISIBLE);
				vLayVoiceBtns.setVisibility(View.INVISIBLE);
				// Use system ringtone
				Uri uri = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				// Ringing uses ringtone mode through the speaker; the answer button later calls
				// closeSpeaker to move audio back to the earpiece.
				audioManager.setMode(AudioManager.MODE_RINGTONE);// Set ringing
				// mode
				audioManager.setSpeakerphoneOn(true);// Play through the speaker
				mRingtone = RingtoneManager.getRingtone(this, uri);
				mRingtone.play();

				mApiClient = ApiClient.getInstance(this);
				Map<String, String> params = new HashMap<String, String>();
				// Until this lookup returns a matching contact, the nickname and photo keep their
				// layout defaults.
				params.put("hxusers", "0-" + mHxUsername);
				mApiClient.invoke("app/usercenter/queryUserByHx.json", params,
						ContactList.class,
						new ApiCompleteListener<ContactList>() {

							@Override
							public void onComplete(String api,
									ContactList data) {
								// Looks up the caller's profile by the same username that was
								// queried; if no contact matches, the display is left unchanged.
								mContact = data.getContactByHx(mHxUsername);
								if (mContact != null) {
									mTvNickname.setText(mContact.nickname);
									ImageLoader.getInstance().displayImage(
											mContact.faceFile, mCivPhoto);
								}
							}

							@Override
							public void onException(String api, Exception e) {
								// Errors are handed to the activity's own handlers, so a failed
								// lookup only loses the caller's name and photo.
								VoiceCallActivity.this.onException(api, e);
							}

							@Override
							public void onApiError(String api, ApiError error) {
								VoiceCallActivity.this.onApiError(api, error);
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
		case R.id.iv_call_voi_mute:// The mute switch is clicked
			// Each tap flips both the icon and the microphone mute, and the flag records which
			// state is current.
			if (isMuteState) {
				// Close mute
				mIvMute.setImageResource(R.drawable.em_icon_mute_normal);
				audioManager.setMicrophoneMute(false);
				isMuteState = false;
			} else {
				// Open mute
				mIvMute.setImageResource(R.drawable.em_icon_mute_on);
				audioManager.setMicrophoneMute(true);
				isMuteState = true;
			}
			break;
		case R.id.iv_call_voi_hands_free:// The hands-free switch is clicked
			// Only the click handler changes isHandsFreeState, and the ACCEPTED callback reads it
			// to decide whether to keep the speaker on.
			if (isHandsFreeState) {
				// Turn off hands-free
				mIvHandsFree.setImageResource(R.drawable.em_icon_speaker_normal);
				closeSpeaker();
				isHandsFreeState = false;
			} else {
				// Open hands-free
				mIvHandsFree.setImageResource(R.drawable.em_icon_speaker_on);
				openSpeaker();
				isHandsFreeState = true;
			}
			break;
		case R.id.btn_call_voi_hangup:// hung up the handler
			// Disabling the button blocks repeat taps while the SDK ends the call.
			mBtnHangUp.setEnabled(false);
			if (soundPool != null)
				soundPool.stop(mStreamID);
			mChronometer.stop();
			isEndCallByMe = true;
			mTvCallState.setText(R.string.ppc_call_state_hanging_up);
			// On success, nothing finishes here; the DISCONNECTED callback saves the record and
			// closes. Only if endCall throws does this branch save and finish itself.
			try {
				EMChatManager.getInstance().endCall();
			} catch (Exception e) {
				e.printStackTrace();
				saveCallRecord(0);
				finish();
			}
			break;
		case R.id.btn_call_voi_refuse:// refuse to answer
			mBtnRefuse.setEnabled(false);
			if (mRingtone != null)
				mRingtone.stop();
			try {
				EMChatManager.getInstance().rejectCall();
			} catch (Exception e1) {
				e1.printStackTrace();
				saveCallRecord(0);
				finish();
			}
			// Marked refused after the reject request; the DISCONNECTED handler may still
			// overwrite callingState before the record is saved.
			callingState = CallingState.REFUSED;
			break;
		case R.id.btn_call_voi_answer:// Answer the phone
			mBtnAnswer.setEnabled(false);
			if (mRingtone != null)
				mRingtone.stop();
			// Moves audio off the speaker that was turned on for ringing.
			closeSpeaker();
			mTvCallState.setText(R.string.ppc_call_state_accepting);
			try {
				EMChatManager.getInstance().answerCall();
			} catch (Exception e) {
				e.printStackTrace();
				saveCallRecord(0);
				finish();
				// Leaving here skips the switch to in-call buttons after a failed answer.
				break;
			}
			// Marks the call as answered before the incoming buttons are swapped for the hang-up
			// and voice controls.
			isAnswered = true;
			vLayIncomingBtns.setVisibility(View.GONE);
			mBtnHangUp.setVisibility(View.VISIBLE);
			vLayVoiceBtns.setVisibility(View.VISIBLE);

			break;
		}
	}

	@Override
	public void onCallStateChanged(EMCallStateChangeListener.CallState callState,
			EMCallStateChangeListener.CallError error) {
		switch (callState) {
		case CONNECTING:// is being connected to the peer
			runOnUiThread(new Runnable() {
				public void run() {
					mTvCallState.setText(R.string.ppc_call_state_connecting);
				}
			});
			break;
		case CONNECTED:// The connection with the peer is established
			runOnUiThread(new Runnable() {
				public void run() {
					// in order to play sound ringtone when call is connected
					if (!isIncomingCall()) {
						// Only outgoing calls play the echo sound, delayed 250 ms after connect;
						// its stream id is kept so it can be stopped later.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								mStreamID = playCallEchoSound();
							}
						}, 250);
					}
					mTvCallState.setText(R.string.ppc_call_state_connected);
				}
			});
			break;
		case DISCONNNECTED:// call ends
			// Copied into a final local so the Runnable below can read it.
			final EMCallStateChangeListener.CallError fCallError = error;
			runOnUiThread(new Runnable() {
				public void run() {
					mChronometer.stop();
					// Read after stop so the duration is frozen at the moment of disconnect; if
					// the timer never started, this is whatever text the chronometer shows.
					mCallDuration = mChronometer.getText().toString();

					// Example: on an outgoing call the peer accepts and later hangs up with no
					// error code. isAnswered is false and the call is not incoming, so the default
					// branch reaches the outgoing case. callingState is NORMAL from ACCEPTED and
					// isEndCallByMe is false, so it shows "hung up by the other side".
					switch (fCallError) {
					case REJECTED:// refuse to answer
						callingState = CallingState.BEREFUSED;
						mTvCallState.setText(R.string.ppc_call_state_berefused);
						break;
					case ERROR_TRANSPORT:// connection error
						mTvCallState
								.setText(R.string.ppc_call_state_connect_fail);
						break;
					case ERROR_INAVAILABLE:// gone offline
						callingState = CallingState.OFFLINE;
						mTvCallState.setText(R.string.ppc_call_state_offline);
						break;
					case ERROR_BUSY:// busy
						callingState = CallingState.BUSY;
						mTvCallState.setText(R.string.ppc_call_state_busy);
						break;
					case ERROR_NORESPONSE:// no response
						callingState = CallingState.NORESPONSE;
						mTvCallState
								.setText(R.string.ppc_call_state_no_response);
						break;
					default:
						// True only for incoming calls answered here; outgoing calls fall through
						// to the else branch.
						if (isAnswered) {
							callingState = CallingState.NORMAL;// caller hangs up
							// the phone
							if (isEndCallByMe) {
								mTvCallState
										.setText(R.string.ppc_call_state_hanging_up);
							} else {
								mTvCallState
										.setText(R.string.ppc_call_state_hanging_up_other);
							}
						} else {
							if (isIncomingCall()) {
								// The receiver does not answer the call
								callingState = CallingState.UNANSWERED;
								mTvCallState
										.setText(R.string.ppc_call_state_no_answer);
							} else {
								// The other party cancelled the call
								if (callingState != CallingState.NORMAL) {
									callingState = CallingState.CANCEL;
									mTvCallState
											.setText(R.string.ppc_call_state_cancelled);
								} else if (isEndCallByMe) {
									mTvCallState
											.setText(R.string.ppc_call_state_hanging_up);
								} else {
									mTvCallState
											.setText(R.string.ppc_call_state_hanging_up_other);
								}
							}
						}
						break;
					}
					// The short delay lets the final state text show; then the record is saved and
					// an 800 ms fade starts just before finish.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							saveCallRecord(0);
							Animation animation = new AlphaAnimation(1, 0);
							animation.setDuration(800);
							findViewById(R.id.lay_call_voi_root).startAnimation(
									animation);
							finish();
						}
					}, 200);

				}
			});
			break;
		case ACCEPTED:// The other party has received the call.
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Stopping the echo sound is wrapped because a failure here must not keep
						// the timer and state below from updating.
						if (soundPool != null)
							soundPool.stop(mStreamID);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The other party accepted the call, convert to the normal mode
					// Turn off the speaker unless hands-free is on
					if (!isHandsFreeState) {
						closeSpeaker();
					}

					// Shows whether the SDK reports a direct peer link or a relayed one.
					if (EMChatManager.getInstance().isDirectCall()) {
						mTvP2p.setText(R.string.ppc_call_direct);
					} else {
						mTvP2p.setText(R.string.ppc_call_relay);
					}

					mChronometer.setVisibility(View.VISIBLE);
					// Using the current elapsed time as the base starts the timer at zero when the
					// peer accepts.
					mChronometer.setBase(SystemClock.elapsedRealtime());
					// When the chronometer starts
					mChronometer.start();
					mTvCallState.setText(R.string.ppc_call_state_calling);
					// NORMAL is what the DISCONNECTED handler checks to tell an accepted outgoing
					// call from a cancelled one.
					callingState = CallingState.NORMAL;
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Ends the call and saves the record at once, without waiting for the DISCONNECTED
		// callback.
		EMChatManager.getInstance().endCall();
		mCallDuration = mChronometer.getText().toString();
		saveCallRecord(0);
		finish();
	}

	@Override
	protected String createCurrMsgId() {
		// A new random id is returned on every call to this method.
		return UUID.randomUUID().toString();
	}

	@Override
	protected boolean isIncomingCall() {
		return mAction == 2;
	}

	@Override
	protected String getCurrHxUsername() {
		return mHxUsername;
	}

	@Override
	protected String getCurrCallDuration() {
		return mCallDuration;
	}

	@Override
	protected void onDestroy() {
		// Stops a ringtone still playing if the screen closes while ringing, for example after
		// back press or a failed reject.
		if (mRingtone != null && mRingtone.isPlaying()) // Stop playing when called
			mRingtone.stop();
		super.onDestroy();
	}
}
