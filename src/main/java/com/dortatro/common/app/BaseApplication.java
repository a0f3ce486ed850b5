/*
 * Base Application that picks the storage root for the shared file paths at startup, publishes a
 * static context, colour and Handler, and registers itself for every activity's lifecycle
 * callbacks. The started and stopped callbacks keep a count of visible activities. When that count
 * falls to zero, the time is recorded and onAppBackground fires, and the next start with a
 * recorded time fires onAppForeground. It also forces the default font scale on its Resources, so
 * system text-size changes are not applied.
 */
package com.dortatro.common.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import androidx.annotation.ColorRes;
import android.util.Log;

import cn.gallelia.utils.log.Logger;

import java.io.File;

@SuppressLint("NewApi")
 public abstract class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "BaseApplication";
    public static Context appContext;
    @ColorRes
    public static int appColor;
    //应用切换到后台时的时间戳
    private long backgroundStamp = 0;
    /**
     * Created in onCreate, which Android runs on the main thread; getHandler returns null before
     * that.
     */
    private static Handler handler;
    /**
     * Counts activities that have started but not yet stopped; zero means no activity is visible.
     */
    private byte activityCount;

    /**
     * 主线程中的handler
     * @return Handler
     */
    public static Handler getHandler() {
        return handler;
    }
    /**
     * 主要用于初始化一些操作
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the external storage root when it is mounted, or else this app's own external files
        // directory.
        Constants.APPDATAPATH = Constants.SDREADANDWRITE ? Environment.getExternalStorageDirectory() : getExternalFilesDir(null);
        // The derived paths follow the root chosen here.
        Constants.PHOTOPATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/image/");
        Constants.DOWNLOADPATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/download/");
        Constants.SHAREIMAGEPATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/share_image/");
        Constants.AUDIOPATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/audio_file/");
        Constants.H5_AUDIO_PATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/h5_audio_file/");
        Logger.LOGD(getClass().getSimpleName(), "是否有sd" + Constants.SDREADANDWRITE + "分配sd卡路径："+ Constants.APPDATAPATH);
        appContext = this;
        // From this point the callbacks below receive the lifecycle of every activity.
        this.registerActivityLifecycleCallbacks(this);
        appColor=getappColor();
        handler = new Handler();
    }
    @ColorRes
    protected abstract int getappColor();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.LOGD(TAG, "onActivityCreated - " + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Logger.LOGD(TAG, "onActivityStarted - " + activity);
        activityCount++;
        // backgroundStamp is nonzero only after a stop brought the count to zero. So the first
        // launch does not call onAppForeground, but a return from the background does.
        if (backgroundStamp > 0) {
            onAppForeground();
        }
        backgroundStamp = 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Logger.LOGD(TAG, "onActivityResumed - " + activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Logger.LOGD(TAG, "onActivityPaused - " + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Logger.LOGD(TAG, "onActivityStopped - " + activity);
        activityCount--;
        // Example: A starts (1), B starts (2), A stops (1), B stops (0), and the app goes to the
        // background. Switching from A to B never reaches zero, because B starts before A stops.
        if (activityCount == 0) {
            backgroundStamp = System.currentTimeMillis();
            onAppBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Logger.LOGD(TAG, "onActivitySaveInstanceState - " + activity);

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Logger.LOGD(TAG, "onActivityDestroyed - " + activity);

    }

    /**
     * 应用切换至前台
     */
    protected void onAppForeground() {
    }

    /**
     * 应用切换至后台
     */
    protected void onAppBackground() {

    }
    /**
     * 检测配置在系统发生改变时调用.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Calling getResources resets the font scale before the superclass handles the change.
        if (newConfig.fontScale != 1)//非默认值
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Any scale other than 1 is replaced with a default configuration, so the system font size
        // setting is not applied. The Resources are fetched again after the update.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return super.getResources();
    }

    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate:程序终止");
        // Clears the static context and stops lifecycle tracking before the superclass runs.
        appContext=null;
        unregisterActivityLifecycleCallbacks(this);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory低内存执行");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory程序在内存清理的时候执行");
        super.onTrimMemory(level);
    }

}
