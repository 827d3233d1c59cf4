/*
 * Launch screen that starts the update service, may show a one-time welcome fragment, and installs
 * the bundled database from assets on a background thread before moving to the main screen.
 * DBCheckTask reads the version number in the asset file name and compares it with any installed
 * database of the same base name. When the asset is newer or nothing is installed, it copies the
 * asset into the database directory. It reports back through StartHandler messages. StartHandler
 * times the check from onCreate so the screen stays up at least two seconds, and it does not
 * navigate while the welcome is showing.
 */
package com.obdefen.ui.start;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.prirovio.partner.AppConfig;
import com.prirovio.partner.R;
import com.obdefen.db.DBUtils;
import com.obdefen.service.UpdateService;
import com.obdefen.ui.BaseActivity;
import com.obdefen.ui.main.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Create the start activity<br/>
 * 启动页
 */
public class StartActivity extends BaseActivity {
    private static final String TAG = StartActivity.class.getSimpleName();

    /**
     * Message codes: the check task sends 3, 4 and 5, and onCreate and the handler itself send 1
     * and 2.
     */
    private static final int MSG_TO_MAIN = 0x1;
    private static final int MSG_SHOW_WELCOME = 0x2;
    private static final int MSG_CHECK_FILE_DONE_N = 0x3; // 检查：数据库已是最新；不用替换数据库文件
    private static final int MSG_CHECK_FILE_DONE_U = 0x4; // 检查：数据库版本较旧；已删老库；需要替换数据库文件
    private static final int MSG_UPDATE_FILE_DONE = 0x5;

    /**
     * Compared with the stored welcome version, and stored once the welcome is shown, so raising
     * it shows the welcome one more time to each user.
     */
    private static final int SPLASH_VER_CODE = 0x1; // 新闪屏，版本号
    private AppConfig mAppConfig;
    /**
     * Set in onCreate before the check task starts; when true, the completion messages skip
     * navigation and isUmengRecordActivity reports false.
     */
    private boolean isShowingSplash = false;
    private long mStartTime;
    private long mEndTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_start);
        mAppConfig = AppConfig.getInstance(getApplicationContext());
        // 启动服务
        Intent startUpdate = new Intent(getApplicationContext(), UpdateService.class);
        startService(startUpdate);
        // 启动页
        if (mAppConfig.getWelcomeShowedVerNum() < SPLASH_VER_CODE) {
            isShowingSplash = true;
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_WELCOME, 1000);
        }
        // Recorded just before the task starts so the handler can measure how long the database
        // check took.
        mStartTime = System.currentTimeMillis();
        new Thread(new DBCheckTask()).start();
        MobclickAgent.openActivityDurationTrack(false);
    }

    @Override
    protected boolean isUmengRecordActivity() {
        return !isShowingSplash;
    }

    @Override
    public void onBackPressed() {
        // 屏蔽系统返回键
    }

    /**
     * Created as a field while the activity is built on the main thread, so it handles on the main
     * looper messages the check task posts from its worker thread.
     */
    private Handler mHandler = new StartHandler(this);

    private static class StartHandler extends Handler {
        private StartActivity mActivity;

        public StartHandler(StartActivity act) {
            mActivity = act;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The default label shares this branch, so any code not listed also opens the main
                // screen and finishes this one.
                case MSG_TO_MAIN:
                default:
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.show(mActivity);
                            mActivity.finish();
                        }
                    });
                    break;
                case MSG_CHECK_FILE_DONE_N:
                case MSG_UPDATE_FILE_DONE:
                    // Example: if the check finishes 500 ms after onCreate, MSG_TO_MAIN is delayed
                    // 1500 ms; at 2500 ms it is sent at once.
                    mActivity.mEndTime = System.currentTimeMillis();
                    long times = mActivity.mEndTime - mActivity.mStartTime;
                    if (!mActivity.isShowingSplash) {
                        if (times < 2000) {
                            sendEmptyMessageDelayed(MSG_TO_MAIN, 2000 - times);
                        } else {
                            sendEmptyMessage(MSG_TO_MAIN);
                        }
                    }
                    break;
                // Only marks that the old file was deleted; the copy that follows sends
                // MSG_UPDATE_FILE_DONE, which does the timing.
                case MSG_CHECK_FILE_DONE_U:
                    break;
                case MSG_SHOW_WELCOME:
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
                            ft.add(android.R.id.content, new WelcomeFragment());
                            ft.commitAllowingStateLoss();
                            // Storing the version after adding the fragment is what keeps the
                            // welcome from showing on the next launch.
                            mActivity.mAppConfig.setWelcomeShowed(SPLASH_VER_CODE);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Substring used to find the bundled database among the top-level asset names; the full name
     * is expected in the form base_version.db.
     */
    private static final String DB_ONLY_NAME = "international";

    private class DBCheckTask implements Runnable {
        private String mTag;

        public DBCheckTask() {
            mTag = TAG + "." + DBCheckTask.class.getSimpleName();
        }

        @Override
        public void run() {
            // Stays null when no asset name contains the marker, and in that case the task ends
            // without sending any message.
            String asDBName = null;
            try {
                String[] fileNames = getAssets().list("");
                for (String name : fileNames) {
                    if (name.contains(DB_ONLY_NAME)) {
                        asDBName = name;
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e(mTag, Log.getStackTraceString(e));
            }
            if (!TextUtils.isEmpty(asDBName)) {
                // Example: international_3.db splits into base international and version 3; a name
                // with no number after an underscore makes valueOf throw.
                String[] ss = asDBName.replace(".db", "").split("_");
                String onlyName = ss[0];
                int asVer = Integer.valueOf(ss[1]);
                String[] inDBNames = databaseList();
                // Only the first installed database whose name contains the base and ends in .db
                // is compared, and its version is parsed the same way.
                for (String name : inDBNames) {
                    if (name.contains(onlyName) && name.endsWith(".db")) {
                        int inVer = Integer.valueOf(name.replace(".db", "")
                                .split("_")[1]);
                        Log.d(mTag + "[run]", "^o^ -- 数据库版本：新-" + asVer + "；旧-" + inVer);
                        // An equal or newer installed version keeps the file and ends the task, so
                        // no copy is made.
                        if (asVer <= inVer) {
                            mHandler.sendEmptyMessage(MSG_CHECK_FILE_DONE_N);
                            return;
                        } else {
                            File oldFile = getDatabasePath(name);
                            if (oldFile.exists()) {
                                oldFile.delete();
                                Log.d(mTag + "[run]", "^o^ -- 旧版数据库文件已删除：" + oldFile
                                        .getPath());
                            } else {
                                Log.d(mTag + "[run]", "^o^ -- 旧版数据库文件无法删除：文件不存在");
                            }
                            mHandler.sendEmptyMessage(MSG_CHECK_FILE_DONE_U);
                        }
                        break;
                    }
                }
                // Reached both after the old version is deleted and when no installed database
                // matched, so a first install also copies.
                File outDBFile = getDatabasePath(asDBName);
                // The directory is derived by stripping the file name from the absolute path, and
                // it is created when missing so the output stream can open.
                File dbPath = new File(
                        outDBFile.getAbsolutePath().replace(asDBName, ""));
                if (outDBFile.exists()) {
                    outDBFile.delete();
                    Log.d(mTag + "[run]", "^o^ -- 新版数据库文件已存在（同名文件）：已删除");
                } else if (!dbPath.exists()) {
                    dbPath.mkdir();
                    Log.d(mTag + "[run]", "^o^ -- 数据库目录不存在：已创建");
                }
                Log.d(mTag + "[run]", "^o^ -- 创建数据库文件：" + outDBFile
                        .getPath());
                InputStream inStream = null;
                OutputStream outStream = null;
                try {
                    inStream = getAssets().open(asDBName);
                    outStream = new FileOutputStream(outDBFile);
                    byte[] byteData = new byte[1024];
                    int length;
                    while ((length = inStream.read(byteData)) > 0) {
                        outStream.write(byteData, 0, length);
                    }
                    outStream.flush();
                    outStream.close();
                    inStream.close();
                    // The name is handed to DBUtils only after a complete copy.
                    DBUtils dbUtils = DBUtils.getInstance(getApplicationContext());
                    dbUtils.setDBName(asDBName);
                    mHandler.sendEmptyMessage(MSG_UPDATE_FILE_DONE);
                } catch (IOException e) {
                    Log.e(mTag, Log.getStackTraceString(e));
                    // Completion is still signalled on failure, so the launch screen moves on
                    // instead of waiting.
                    mHandler.sendEmptyMessage(MSG_UPDATE_FILE_DONE);
                } finally {
                    // Releases the streams when an exception skips the closes in the try block;
                    // null streams are skipped.
                    closeQuietly(outStream);
                    closeQuietly(inStream);
                }
            }
        }

        /**
         * Logs any IOException from close instead of throwing it, so cleanup in finally cannot
         * replace the outcome of the copy.
         */
        private void closeQuietly(Closeable c) {
            if (c == null) {
                return;
            }
            try {
                c.close();
            } catch (IOException e) {
                Log.e(mTag, Log.getStackTraceString(e));
            }
        }
    }
}
