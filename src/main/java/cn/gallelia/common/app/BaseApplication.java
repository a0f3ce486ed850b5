/*
 * Sets the app's storage paths in Constants at start-up and publishes a static Context, a colour
 * resource and a Handler. It also tracks whether any Activity is started. The Application
 * registers itself for Activity lifecycle callbacks in onCreate and unregisters in onTerminate.
 * onActivityStarted and onActivityStopped keep a count of started Activities and call the
 * onAppBackground and onAppForeground hooks that subclasses may override. getResources resets any
 * non-default font scale, so text size ignores the system font setting. Subclasses supply the
 * colour through getappColor.
 */
package cn.gallelia.common.app;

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

    /**
     * Set in onCreate and cleared in onTerminate; null before onCreate runs.
     */
    public static Context appContext;
    /**
     * Number of started, not yet stopped Activities; as a byte it wraps after 127.
     */
    private byte activityCount;
    /**
     * Time the count last fell to zero, or 0 while in the foreground; a non-zero value marks a
     * return from background.
     */
    private long backgroundStamp = 0;
    @ColorRes
    public static int appColor;

    private static Handler handler;

    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses the external storage root when it is mounted, otherwise the app-specific external
        // files directory.
        Constants.APPDATAPATH = Constants.SDREADANDWRITE ? Environment.getExternalStorageDirectory() : getExternalFilesDir(null);
        // The derived paths follow the root chosen here.
        Constants.PHOTOPATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/image/");
        Constants.DOWNLOADPATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/download/");
        Constants.SHAREIMAGEPATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/share_image/");
        Constants.AUDIOPATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/audio_file/");
        Constants.H5_AUDIO_PATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/h5_audio_file/");
        Logger.LOGD(this.getClass().getSimpleName(), "是否有sd" + Constants.SDREADANDWRITE + "分配sd卡路径：" + Constants.APPDATAPATH);
        appContext = this;
        this.registerActivityLifecycleCallbacks(this);
        appColor = getappColor();
        // Created without a Looper argument, so it posts to the thread that runs onCreate.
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
        // Foreground fires only after a background transition, so the first start at launch (count
        // 0 to 1, stamp 0) calls no hook.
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
        // Zero means no Activity remains started, so the app counts as backgrounded until the next
        // start.
        if (0 == activityCount) {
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

    protected void onAppBackground() {

    }

    protected void onAppForeground() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called for its side effect only: getResources rewrites the configuration and its return
        // value is unused.
        if (newConfig.fontScale != 1)
            getResources();
        super.onConfigurationChanged(newConfig);
    }

    //原则就是检查到有字体缩放配置生效，就给他重置回原生状态。
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Any scale other than 1.0 replaces the whole configuration with defaults, whose font
        // scale is 1, before the updated resources are returned.
        if (resources.getConfiguration().fontScale != 1.0f) {
            android.content.res.Configuration configuration = new android.content.res.Configuration();
            configuration.setToDefaults();
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return super.getResources();
    }

    /**
     * 程序终止的时候执行
     */
    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate:程序终止");
        // Cleared before unregistering, so no static reference to this Application remains.
        appContext = null;
        this.unregisterActivityLifecycleCallbacks(this);
        super.onTerminate();
    }

    /**
     * 低内存的时候执行
     */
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
