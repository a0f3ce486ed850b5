/*
 * Keeps one process-wide AppManager that records Activities as weak references in a static list,
 * so screens can be found, finished or counted without being held in memory. Callers register an
 * Activity with addActivity and drop it with removeActivity. The reading methods look only at live
 * referents and skip entries whose Activity has been collected. clear finishes every live Activity
 * and empties the list. AppExit does that, kills the package's background processes and ends the
 * process. release drops the list, the Application and the singleton.
 */
package cn.gallelia.common.app;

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
 * 类描述：应用程序Activity管理类：用于Activity管理和应用程序退出
 */
public class AppManager {
    /**
     * Created with the first Application passed in, and again after release; the argument on
     * other calls is ignored.
     */
    private static volatile AppManager instance;
    /**
     * Shared by every instance and null until addActivity or getActivityList creates it, and again
     * after release or AppExit, so each method checks for null first.
     */
    private static List<WeakReference<Activity>> mActivities;
    private Application mApplication;

    private AppManager(Application application) {
        mApplication = application;
    }

    /**
     * 单一实例
     */
    public static AppManager getInstance(Application application) {

        // Double-checked locking: the unlocked check keeps later calls lock-free, the locked check
        // stops two racing threads from each creating an instance, and volatile makes the finished
        // object visible to other threads.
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
     * 释放资源
     */
    public void release() {
        if (mActivities != null) {
            mActivities.clear();
            mActivities = null;
        }
        mApplication = null;
        // With the singleton cleared, the next getInstance call builds a new manager around the
        // Application it is given.
        instance = null;
    }

    /**
     * 获取当前activity，可能返回null
     */
    @Nullable
    public Activity getCurrentActivity() {
        // Returns null both when nothing was ever added and when every recorded Activity has been
        // collected.
        if (mActivities == null) {
            return null;
        }
        // mActivities弱引用，destroy需要释放了，需要从尾部，返回第一个获取的
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (mActivities.get(i).get() != null) {
                return mActivities.get(i).get();
            }
        }
        return null;
    }

    /**
     * Creates the list on first use so callers never get null; the shared list itself is returned,
     * so a caller's changes alter the manager's records.
     */
    public List<WeakReference<Activity>> getActivityList() {
        if (mActivities == null) {
            mActivities = new ArrayList<>();
        }
        return mActivities;
    }

    /**
     * 添加Activity到堆栈
     */
    public synchronized void addActivity(Activity activity) {
        if (mActivities == null) {
            mActivities = new ArrayList<>();
        }
        // Duplicates are not checked, so adding the same Activity twice records it twice.
        mActivities.add(new WeakReference<>(activity));
    }

    /**
     * 移除某activity
     *
     * @param activity
     */
    public void removeActivity(@NonNull Activity activity) {
        if (mActivities == null) {
            return;
        }
        synchronized (AppManager.class) {
            // Matches by equals against live referents only; entries whose Activity was collected
            // stay in the list.
            for (int i = 0; i < mActivities.size(); i++) {
                if (mActivities.get(i).get() != null) {
                    if (mActivities.get(i).get().equals(activity)) {
                        mActivities.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 移除某activity
     *
     * @param index
     */
    public void removeActivity(int index) {
        if (mActivities == null) {
            return;
        }
        synchronized (AppManager.class) {
            // Only indices from 0 to size - 1 are removed; any other index is ignored.
            if (index >= 0 && index < mActivities.size()) {
                mActivities.remove(index);
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    public void killActivity(Class<?> cls) {
        if (mActivities == null) {
            return;
        }
        for (WeakReference<Activity> activityWeakReference : mActivities) {
            if (activityWeakReference.get() != null) {
                // Matches the exact runtime class, so subclasses of cls are not finished; finished
                // Activities stay in the list until removed.
                if (activityWeakReference.get().getClass().equals(cls)) {
                    activityWeakReference.get().finish();
                }
            }
        }
    }

    /**
     * 指定类是否有实例
     */
    public boolean activityInstanceIsLive(Class<?> cls) {
        if (mActivities == null) {
            return false;
        }
        for (WeakReference<Activity> activityWeakReference : mActivities) {
            if (activityWeakReference.get() != null) {
                // Same exact-class match as killActivity, so a live subclass instance does not
                // count.
                if (activityWeakReference.get().getClass().equals(cls)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 清除所有Activity
     */
    public synchronized void clear() {
        // Iterating getActivityList creates the list if it is null, so the clear below never sees
        // null.
        for (WeakReference<Activity> activity : getActivityList()) {
            if (activity.get() != null) {
                activity.get().finish();//不用remove了
            }
        }
        mActivities.clear();
    }

    /**
     * 退出应用程序，操作系统级别，系统级的操作，输出信息，捕获异常
     */
    @SuppressLint("NewApi")
    public void AppExit() {
        try {
            clear();
            // Set to null after clear, so any later call to getActivityList or addActivity starts
            // a new list.
            mActivities = null;
            // After release there is no Application to kill processes with; the app still exits.
            if (mApplication != null) {
                ActivityManager activityMgr = (ActivityManager) mApplication.getSystemService(Context.ACTIVITY_SERVICE);
                activityMgr.killBackgroundProcesses(mApplication.getPackageName());
            }
            // System.exit ends the process; the catch only logs exceptions thrown before it, such
            // as from finishing Activities or the system service.
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
