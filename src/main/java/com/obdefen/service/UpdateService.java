/*
 * Fetches update info from the server once when created and hands it over by broadcast when the
 * main screen asks. onCreate registers a receiver for three actions and starts the "app/init.json"
 * request, whose result lands in mUpdateInfo. MAIN_START makes the handler poll every 100 ms until
 * the data exists, then broadcast UP_INFO_SENT carrying it. MAIN_RECEIVE or MAIN_TIMEOUT drops any
 * pending poll and stops the service.
 */
package com.obdefen.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.UpdateInfo;

public class UpdateService extends Service implements ApiCompleteListener<UpdateInfo> {

    private static final String TAG = UpdateService.class.getSimpleName();

    private ApiClient mApiClient;
    private UpdateInfo mUpdateInfo;
    /**
     * A no-arg Handler uses the looper of the thread building the service, so polling and stopping
     * run on that thread.
     */
    private Handler mHandler = new UpHandler(this);

    private static final int MSG_SEND_UPINFO = 1;
    private static final int MSG_STOP_SERVICE = 2;

    private BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.obdefen.action.MAIN_START":
                    // Each MAIN_START starts its own polling chain, so two of them lead to two
                    // UP_INFO_SENT broadcasts once the data arrives.
                    mHandler.sendEmptyMessage(MSG_SEND_UPINFO);
                    break;
                case "com.obdefen.action.MAIN_RECEIVE":
                case "com.obdefen.action.MAIN_TIMEOUT":
                    mHandler.sendEmptyMessage(MSG_STOP_SERVICE);
                    break;
            }
        }

    };

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG + "[onCreate]", "^o^ -- " + TAG + " onCreate()");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.obdefen.action.MAIN_START");
        intentFilter.addAction("com.obdefen.action.MAIN_RECEIVE");
        intentFilter.addAction("com.obdefen.action.MAIN_TIMEOUT");
        registerReceiver(mUpdateReceiver, intentFilter);

        mApiClient = ApiClient.getInstance(getApplicationContext());
        // If the request fails, both failure callbacks leave mUpdateInfo null, so a started poll
        // keeps retrying until MAIN_RECEIVE or MAIN_TIMEOUT arrives.
        mApiClient.invoke("app/init.json", null, UpdateInfo.class, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onComplete(String api, UpdateInfo data) {
        mUpdateInfo = data;
    }

    @Override
    public void onException(String api, Exception e) {
    }

    @Override
    public void onApiError(String api, ApiError error) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG + "[onDestroy]", "^o^ -- " + TAG + " onDestroy()");

        unregisterReceiver(mUpdateReceiver);
    }

    /**
     * Static nested class holding the service explicitly; it reads mUpdateInfo and calls
     * sendBroadcast and stopSelf through that reference.
     */
    private static class UpHandler extends Handler {

        private UpdateService mService;

        public UpHandler(UpdateService service) {
            mService = service;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SEND_UPINFO:
                    if (mService.mUpdateInfo == null) {
                        // With data arriving 350 ms after MAIN_START, checks run at 0, 100, 200
                        // and 300 ms with no data, and the broadcast goes out on the check at
                        // about 400 ms.
                        sendEmptyMessageDelayed(MSG_SEND_UPINFO, 100);
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("com.obdefen.action.UP_INFO_SENT");
                        intent.putExtra("data", mService.mUpdateInfo);
                        mService.sendBroadcast(intent);
                    }
                    break;
                case MSG_STOP_SERVICE:
                    // Pending polls are removed first so none fires after stopSelf and broadcasts
                    // from a stopping service.
                    if (hasMessages(MSG_SEND_UPINFO)) {
                        removeMessages(MSG_SEND_UPINFO);
                    }
                    mService.stopSelf();
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }

    }

}
