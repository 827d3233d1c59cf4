/*
 * Sets up process-wide services when the app starts: multidex, the image picker and then, only in
 * the main process, the Baidu map SDK, EaseUI and Easemob chat, an incoming-call receiver,
 * Universal Image Loader and Umeng sharing with WeChat and QQ keys. onCreate runs once per
 * process, so it asks getAppName for the current process name and stops early in any process not
 * named after the package. A static reference to the instance lets other code obtain a Context
 * through getAppContext.
 */
package com.prirovio.partner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.imnjh.imagepicker.PickerConfig;
import com.imnjh.imagepicker.SImagePicker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.obdefen.receiver.ChatCallReceiver;
import com.obdefen.ui.easeui.EaseUI;
import com.obdefen.util.GlideImageLoader;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;

import java.util.Iterator;
import java.util.List;

import org.litepal.LitePalApplication;

/**
 * 自定义application，提供程序级的一些特殊处理
 */
public class Application extends LitePalApplication {

    private static final String TAG = Application.class.getSimpleName();
    private ChatCallReceiver mChatCallReceiver;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load by the time initialisation runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new MultiDexApplication().onCreate();
        // Assigned before the process check, so getAppContext returns this instance in every
        // process, service processes included.
        instance=this;
        // The image picker is set up ahead of the process check, so it runs in every process of
        // the app.
        SImagePicker.init(
                new PickerConfig.Builder().setAppContext(this)   //程序全局的上下文，必填
                        .setImageLoader(new GlideImageLoader())  //图片加载器，必填
                        .setToolbaseColor(Color.parseColor("#99e542"))
                        .build());

        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        // 如果app启用了远程的service，此application:onCreate会被调用2次
        // 为了防止环信SDK被初始化2次，加此判断会保证SDK被初始化1次
        // 默认的app会在以包名为默认的process name下运行，如果查到的process
        // name不是app的process name就立即返回
        if (processAppName == null || !processAppName.equalsIgnoreCase("com.prirovio.partner")) {
            // Any process whose name differs from the package, or whose name was not found (null),
            // returns here, leaving the map, chat, image loader and share setup undone.
            Log.e(TAG, "enter the service process!");

            // 则此application::onCreate 是被service 调用的，直接返回
            return;
        }
        //初始化百度地图 SDK
        SDKInitializer.initialize(getApplicationContext());

        EaseUI.getInstance().init(this);
        //初始化环信
        EMChat.getInstance().init(getApplicationContext());
        //关闭环信调试模式
        EMChat.getInstance().setDebugMode(false);

        //注册消息 处理通话
        IntentFilter callFilter = new IntentFilter(EMChatManager.getInstance().getIncomingCallBroadcastAction());
        // Reuses an existing receiver if one is set, otherwise creates it, then registers it for
        // the chat SDK's incoming-call broadcast action.
        if (mChatCallReceiver == null) {
            mChatCallReceiver = new ChatCallReceiver();
        }
        registerReceiver(mChatCallReceiver, callFilter);


        //imagerLoader Options的处理
        DisplayImageOptions.Builder disBuilder = new DisplayImageOptions.Builder();
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);

        disBuilder.cacheInMemory(true);
        disBuilder.cacheOnDisk(true);
        DisplayImageOptions options = disBuilder.build();

        builder.defaultDisplayImageOptions(options);
        // Image loading threads run two steps below normal priority, so decoding competes less
        // with the UI thread.
        builder.threadPriority(Thread.NORM_PRIORITY - 2);
        // Keeps only one decoded size per image in the memory cache.
        builder.denyCacheImageMultipleSizesInMemory();
        //设置二级存储模式
        builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // LIFO loads the most recently requested image first.
        builder.tasksProcessingOrder(QueueProcessingType.LIFO);

        ImageLoaderConfiguration ilc = builder.build();
        ImageLoader.getInstance().init(ilc);

        //设置Debug模式
        Config.DEBUG = false;
        // Initialises Umeng sharing with this context before the WeChat and QQ platform keys are
        // set.
        UMShareAPI.get(this);


        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * Walks the running processes and returns the name of the one whose pid matches; if none
     * matches it returns null, which onCreate treats as a non-main process.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            try {
                if (info.pid == pID) {
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
                // 忽略异常，继续查找下一个进程
            }
        }
        // Reached only when no process matched, so the logged name is null.
        Log.d(TAG + "[getAppName]", "ProcessName:" + processName);
        return processName;
    }
    /**
     * Assigned in onCreate, so getAppContext returns null until that has run.
     */
    private static Application instance;
    public  static Context getAppContext(){
        return instance;
    }

    public class ImplMultiDexApplication extends  MultiDexApplication{
        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            MultiDex.install(this);
        }

        @Override
        public void onCreate() {
            super.onCreate();
        }
    }

    public class ImplliteApplication extends LitePalApplication{
        @Override
        public void onCreate() {
            super.onCreate();
        }
    }
}
