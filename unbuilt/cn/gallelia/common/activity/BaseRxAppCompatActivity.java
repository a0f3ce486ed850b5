package cn.gallelia.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.InflateException;
import android.view.View;

import androidx.annotation.LayoutRes;

import cn.gallelia.log.AppLog;
import cn.gallelia.ui.statusbar.ImmersiveHelper;
import cn.gallelia.utils.HideUtil;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * Base activity that fixes the order of setup in onCreate: read the immersive setting, obtain an
 * optional lifecycle hook, initialize HideUtil, pass intent extras, build the view, then set up
 * data. Each later lifecycle callback is forwarded to the hook when one exists. A flag records
 * whether instance state has been saved, and helper methods start other activities with optional
 * extras.
 */
abstract class BaseRxAppCompatActivity extends RxAppCompatActivity implements ImmersiveHelper.StatusBarStyle {
    private static final String TAG = "BaseRxAppCompatActivity";

    private ActivityLifeCycle mLifeCycle;
    /**
     * True from onSaveInstanceState until the next onStart or onRestoreInstanceState clears it.
     */
    private boolean mOnSaveInstanceInvoked = false;
    private boolean mEnableImmersive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEnableImmersive = ImmersiveHelper.isImmersive(this);
        mLifeCycle = getActivityLefife();
        HideUtil.init(this);
        // Extras are handed over before setUpView, so subclasses can use them while building their
        // views; without extras there is no call.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            getBundleExtras(bundle);
        }
        try {
            setUpView(getContentViewLayoutID());
        } catch (InflateException ex) {
            AppLog.error(TAG, "layoutId: " + getContentViewLayoutID());
        }
        setUpData(savedInstanceState);
        // The hook sees onCreate only after the view and data are set up.
        if (null != mLifeCycle) {
            mLifeCycle.onCreate(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DestroyViewAndThing();
        // The hook is cleared after onDestroy so no later forwarding can reach it.
        if (null != mLifeCycle) {
            mLifeCycle.onDestroy(this);
            mLifeCycle = null;
        }
    }

    protected void getBundleExtras(Bundle extras) {
    }

    @LayoutRes
    protected abstract int getContentViewLayoutID();

    protected void setUpView(@LayoutRes int layoutId) {
    }

    protected void setUpData(Bundle savedInstanceState) {
    }

    protected abstract void DestroyViewAndThing();

    public void readyGo(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    public void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoThenKill(Class<?> clazz) {
        // finish runs after startActivity, so the new screen is launched while this one is still
        // alive.
        readyGo(clazz);
        finish();
    }

    protected void readyGoThenKill(Class<?> clazz, Bundle bundle) {
        readyGo(clazz, bundle);
        finish();
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    protected <T extends View> T getView(int resId) {
        // The cast to T is unchecked, so a wrong type surfaces as a ClassCastException where the
        // result is assigned.
        return (T) findViewById(resId);
    }

    protected ActivityLifeCycle getActivityLefife() {
        // Returning null, the default, turns off all lifecycle forwarding.
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reset the flag when activity is in foreground
        setOnSaveInstanceInvokedFlag(false);
        if (null != mLifeCycle) {
            mLifeCycle.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mLifeCycle) {
            mLifeCycle.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mLifeCycle) {
            mLifeCycle.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != mLifeCycle) {
            mLifeCycle.onStop(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setOnSaveInstanceInvokedFlag(true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        setOnSaveInstanceInvokedFlag(false);
    }

    protected boolean isOnSaveInstanceInvoked() {
        return mOnSaveInstanceInvoked;
    }

    protected void setOnSaveInstanceInvokedFlag(boolean flag) {
        this.mOnSaveInstanceInvoked = flag;
    }


    @Override
    public boolean isImmersive() {
        // Fixed once in onCreate from ImmersiveHelper.isImmersive.
        return mEnableImmersive;
    }

    @Override
    public int getStatusBarColor() {
        // Status bar defaults are the helper's default color, with light mode on and full screen
        // off; subclasses override these methods to change them.
        return ImmersiveHelper.DEFAULT_STATUS_BAR_COLOR;
    }

    @Override
    public boolean isStatusBarLightMode() {
        return true;
    }

    @Override
    public boolean isFullScreenMode() {
        return false;
    }
}
