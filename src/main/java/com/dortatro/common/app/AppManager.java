/*
 * Tracks open activities as weak references in a static list, so a tracked activity can still be
 * garbage-collected, and offers lookups, removal, finishing by class and whole-app exit. Callers
 * add activities in the order they open, and getCurrentActivity reads from the end, so the last
 * added live entry counts as current. The list is created on first add or read and is dropped by
 * release or AppExit. The singleton keeps the Application, which is used only when background
 * processes are killed on exit.
 */
package com.dortatro.common.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能：自定义的Activity管理器
 */

public class AppManager {
    /**
     * Lazily created singleton, again after release. Only the Application from the call that creates
     * it is kept; other arguments are ignored.
     */
    private static volatile AppManager instance;
    /**
     * Static, so it is shared across instances. Entries whose activity was collected stay in the
     * list until removed, and each check calls get() to skip them.
     */
    private static List<WeakReference<Activity>> mActivities;
    private Application mApplication;

    private AppManager(Application application) {
        mApplication = application;
    }

    public static AppManager getInstance(Application application) {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager(application);
                }
            }
        }
        return instance;
    }

    /**
     * Drops the list, the Application reference and the singleton instance.
     */
    public void release() {
        if (mActivities != null) {
            mActivities.clear();
            mActivities = null;
        }
        mApplication = null;
        instance = null;
    }

    @Nullable
    public Activity getCurrentActivity() {
        if (mActivities == null) {
            return null;
        }
        // Walks from newest to oldest. With entries [A, collected, C] it returns C; if C were also
        // collected it would return A.
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (mActivities.get(i).get() != null) {
                return mActivities.get(i).get();
            }
        }
        return null;
    }

    public List<WeakReference<Activity>> getActivityList() {
        if (mActivities == null) {
            mActivities = new ArrayList<>();
        }
        return mActivities;
    }

    /**
     * 添加Activity
     */
    public synchronized void addActivity(Activity activity) {
        if (mActivities == null) {
            mActivities = new ArrayList<>();
        }
        mActivities.add(new WeakReference<Activity>(activity));
    }

    /**
     * 移除Activity
     */
    public void removeActivity(@NonNull Activity activity) {
        if (mActivities == null) {
            return;
        }
        synchronized (AppManager.class) {
            for (int i = 0; i < mActivities.size(); i++) {
                // Matches by equals on the live referent; entries whose activity was collected are
                // left in place.
                if (mActivities.get(i).get() != null && mActivities.get(i).get().equals(activity)) {
                    mActivities.remove(i);
                }
            }
        }
    }

    public void removeActivity(int position) {
        if (mActivities == null) {
            return;
        }
        synchronized (AppManager.class) {
            // Out-of-range positions, including negatives, are ignored rather than throwing.
            if (position >= 0 && position < mActivities.size()) {
                mActivities.remove(position);
            }
        }
    }

    public void killActivity(Class<?> clazz) {
        if (mActivities == null) {
            return;
        }
        for (WeakReference<Activity> activityWeakReference : mActivities) {
            // Compares exact runtime classes, so an instance of a subclass of clazz is not
            // finished. This method does not remove the entry from the list.
            if (activityWeakReference.get() != null && activityWeakReference.get().getClass().equals(clazz)) {
                activityWeakReference.get().finish();
            }
        }
    }

    /**
     * 判断某个Activity的实例是否还存活
     */
    public boolean activityInstanceIsLive(Class<?> clazz) {
        if (mActivities != null) {
            for (WeakReference<Activity> activityWeakReference : mActivities) {
                if (activityWeakReference.get() != null && activityWeakReference.get().getClass().equals(clazz)) {
                    return true;
                }
            }
        }
        return false;
    }

    public synchronized void clear() {
        // getActivityList creates the list when it is null, so the clear below always has a list
        // to act on.
        for (WeakReference<Activity> activity : getActivityList()) {
            if (activity.get() != null) {
                activity.get().finish();
            }
        }
        mActivities.clear();
    }

    /**
     * 退出应用程序
     */
    @SuppressLint("NewApi")
    public void AppExit() {
        try {
            // Finishing first lets each tracked activity receive finish before System.exit ends
            // the process. The list is then dropped.
            clear();
            mActivities = null;
            // After release there is no Application to kill processes with; the app still exits.
            if (mApplication != null) {
                ActivityManager activityMgr = (ActivityManager) mApplication
                        .getSystemService(Context.ACTIVITY_SERVICE);
                activityMgr.killBackgroundProcesses(mApplication.getPackageName());
            }
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
