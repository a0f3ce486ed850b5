/*
 * Base activity that gives subclasses a fixed startup order. Intent extras are read first, then
 * the view is built, then data is set up. After that, an optional ActivityLifeCycle observer is
 * notified. The same observer is forwarded each later lifecycle callback. On destroy, the subclass
 * teardown runs before the observer is told and released. It also tracks whether instance state
 * has been saved since the last start, and wraps Intent creation for starting other activities.
 */
package com.dortatro.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.View;

import cn.dortatro.utils.HideUtil;

import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

abstract class BaseRxAppCompatActivity extends RxAppCompatActivity {

    /**
     * Fetched once in onCreate from getActivityLefife; null by default, and every forwarding call
     * checks for null.
     */
    private ActivityLifeCycle mLifeCycle;
    /**
     * True between onSaveInstanceState and the next onStart or onRestoreInstanceState; subclasses
     * read it through isOnSaveInstanceInvoked.
     */
    private boolean mOnSaveInstanceInvoked = false; //当前内容是否已被保存

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifeCycle = getActivityLefife();
        getWindow().setBackgroundDrawable(null);//取消背景图片
        HideUtil.init(this);//初始化软键盘

        // Extras are handed over before setUpView, so subclasses can use them while building
        // views; with no extras, getBundleExtras is not called at all.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            getBundleExtras(extras);
        }
        // The view is built before setUpData, so data setup can reach views; the observer hears
        // onCreate only after both.
        setUpView(getContentViewLayoutID());
        setUpData(savedInstanceState);
        if (mLifeCycle != null) {
            mLifeCycle.onCreate(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclass teardown runs before the observer's onDestroy; the reference is then cleared,
        // so later callbacks skip it.
        DestroyViewAndThing();
        if (mLifeCycle != null) {
            mLifeCycle.onDestroy(this);
            mLifeCycle = null;
        }
    }

    //绑定布局
    @LayoutRes
    protected abstract int getContentViewLayoutID();


    //初始化布局
    protected void setUpView(@LayoutRes int layoutResID) {
    }

    //获取Activity初始化传入的参数
    protected void getBundleExtras(Bundle extras) {
    }

    //初始化数据
    protected void setUpData(Bundle mBundle) {
    }

    //销毁操作(如activity承载了videoview，需要release)
    protected abstract void DestroyViewAndThing();

    protected ActivityLifeCycle getActivityLefife() {
        return null;
    }

    /**
     * Unchecked cast: the type is inferred from the assignment, so a mismatched view type throws
     * ClassCastException at the call site, and a missing id yields null.
     */
    protected <T extends View> T getView(@IdRes int id) {
        return (T) findViewById(id);
    }

    public void readyGo(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * A null bundle starts the activity with no extras rather than failing.
     */
    public void readyGo(Class<?> clazz, Bundle mBundle) {
        Intent intent = new Intent(this, clazz);
        if (null != mBundle) {
            intent.putExtras(mBundle);
        }
        startActivity(intent);
    }

    /**
     * Starts the next activity before finishing this one, so the new activity is launched from a
     * still-live context.
     */
    protected void readyGoThenKill(Class<?> clazz) {
        readyGo(clazz);
        finish();
    }

    protected void readyGoThenKill(Class<?> clazz, Bundle mBundle) {
        readyGo(clazz, mBundle);
        finish();
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(this, clazz);
        startActivityForResult(intent, requestCode);
    }

    protected void readyGoForResult(Class<?> clazz, int requestCode, Bundle mBundle) {
        Intent intent = new Intent(this, clazz);
        if (null != mBundle) {
            intent.putExtras(mBundle);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new start clears the saved-state flag, so it only reports saves made after the most
        // recent onStart.
        setOnSaveInstanceInvokedFlag(false);
        if (mLifeCycle != null) {
            mLifeCycle.onStart(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mLifeCycle != null) {
            mLifeCycle.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mLifeCycle != null) {
            mLifeCycle.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLifeCycle != null) {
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

    protected void setOnSaveInstanceInvokedFlag(boolean invoke) {
        this.mOnSaveInstanceInvoked = invoke;
    }
}
