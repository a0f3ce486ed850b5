/*
 * Abstract hooks that BaseRxAppCompatActivity calls with the activity as each of its create,
 * start, resume, pause, stop and destroy callbacks runs.
 */
package com.dortatro.common.activity;

import android.app.Activity;

public abstract class ActivityLifeCycle {
    protected abstract void onCreate(Activity activity);

    protected abstract void onStart(Activity activity);

    protected abstract void onResume(Activity activity);

    protected abstract void onPause(Activity activity);

    protected abstract void onStop(Activity activity);

    protected abstract void onDestroy(Activity activity);
}
