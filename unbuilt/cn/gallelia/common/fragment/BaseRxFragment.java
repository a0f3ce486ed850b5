/*
 * Wraps a subclass's data-binding layout in a frame container and switches that content between
 * loading, content, error and empty states through a VaryViewHelperController. It runs setUpData
 * at most once per created view: setUserVisibleHint and onActivityCreated both call
 * checkIfLoadData, which waits until onViewCreated has run setUpView and marked the view ready.
 * When lazy loading is on (the default), setUpData also waits for the fragment to be visible to
 * the user. onDestroyView resets both flags so a recreated view loads again, and a restored saved
 * state counts as already loaded. Subclasses supply the layout id and the DestroyViewAndThing
 * cleanup, which onDestroy calls last.
 */
package cn.gallelia.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.gallelia.common.R;
import cn.gallelia.common.widget.varyview.VaryViewHelperController;

import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseRxFragment<VD extends ViewDataBinding> extends RxFragment {

    private static final String TAG = "BaseRxFragment";

    //视图,数据懒加载标识
    private boolean isViewInitialized, isDataInitialized;
    /**
     * When false, visibility changes are ignored and data loads as soon as the view exists and
     * onActivityCreated runs.
     */
    private boolean isLazyLoadEnabled = true;

    protected VD bindingView;

    /**
     * Set in onAttach and cleared in onDestroy, so it is null outside that window.
     */
    protected RxAppCompatActivity context;

    protected MaterialSearchView mMaterialSearchView;

    /**
     * Stays null when getContentViewLayoutID returns 0 and becomes null after onDestroy; every
     * show method returns early while it is null.
     */
    private VaryViewHelperController mVHController = null;

    /**
     * Takes effect on the next checkIfLoadData call; once data has loaded it changes nothing until
     * onDestroyView resets the flags.
     */
    public void enableLazyLoad(boolean enable) {
        isLazyLoadEnabled = enable;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be an RxAppCompatActivity, or this cast throws
        // ClassCastException.
        context = (RxAppCompatActivity) activity;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before the view exists; in that case isViewInitialized is false and the
        // later onActivityCreated call does the load instead.
        if (isLazyLoadEnabled) {
            checkIfLoadData();
        }
    }

    /**
     * 检查是否执行加载数据(存在懒加载机制)
     */
    private void checkIfLoadData() {
        // setUpData runs at most once per view: the fragment must be visible or lazy loading off,
        // its view set up, and data not yet loaded or restored.
        if ((getUserVisibleHint() || !isLazyLoadEnabled) && isViewInitialized && !isDataInitialized) {
            // The flag is set after the call, so if setUpData throws, a later visibility change
            // will try the load again.
            setUpData();
            isDataInitialized = true;
        }
    }

    /**
     * 获取加载本界面的view
     */
    @Deprecated
    protected View getLoadingTargetView() {
        return new View(context);
    }

    /**
     * 跳转
     */
    public void readyGo(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        startActivity(intent);
    }

    /**
     * 传包跳转
     */
    public void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        // A null bundle still starts the activity, just with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 带请求码跳转
     */
    public void readyGoForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        // The result comes back to this fragment's onActivityResult, not the activity's.
        startActivityForResult(intent, requestCode);
    }

    /**
     * 带请求码&&传包跳转
     */
    public void readyGoForResult(Class<?> clazz, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }

    //初始化数据
    public void setUpData() {

    }

    //初始化视图
    public void setUpView(View view) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getContentViewLayoutID();
        // A layout id of 0 skips data binding, so bindingView and mVHController stay null and the
        // fragment falls back to the superclass view.
        if (layoutId != 0) {
            final FrameLayout fl = (FrameLayout) inflater.inflate(R.layout.fragment_base, container, false);
            // The frame is passed as the parent so the child gets FrameLayout layout params, and
            // attachToRoot is false because the child is added explicitly below.
            bindingView = DataBindingUtil.inflate(inflater, layoutId, fl, false);
            View childView = bindingView.getRoot();
            mVHController = new VaryViewHelperController(childView);
            fl.addView(childView);
            // The controller already exists here, so subclasses that return true from
            // isShowLoading see the loading state from the first frame.
            if (isShowLoading()) {
                showLoading();
            }
            return fl;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Called before super.onViewCreated so that the menu callbacks below are active for this
        // view.
        if (setUpHasOptionsMenu()) {
            setHasOptionsMenu(true);
        }
        super.onViewCreated(view, savedInstanceState);
        if (setUpHasSearchView()) {
            // The search view is looked up in the activity's layout, so it is null if the activity
            // has no R.id.search_view.
            mMaterialSearchView = getActivity().findViewById(R.id.search_view);
        }
        // With saved state, the default onRestoreInstanceState marks data as loaded, so setUpData
        // is skipped after recreation.
        if (savedInstanceState != null) {
            //Restore the fragment's state here
            onRestoreInstanceState(savedInstanceState);
        }
        // setUpView runs before the view flag is set, so setUpData can never run before setUpView.
        setUpView(view);
        //标识视图初始化
        isViewInitialized = true;
    }

    //恢复Bundle参数
    protected void onRestoreInstanceState(@Nullable Bundle savedInstanceState) {
        // Overrides that skip this call leave the flag false, so setUpData runs again after
        // restoration.
        isDataInitialized = true;
    }

    /**
     * 是否显示等待提示框、默认不显示
     */
    public boolean isShowLoading() {
        return false;
    }

    //是否显示toolBar
    public boolean isShowToolBar() {
        return true;
    }

    //fragment填充的xml文件id
    protected abstract int getContentViewLayoutID();

    //销毁资源
    protected abstract void DestroyViewAndThing();

    /**
     * 是否打开options开放，即是否显示ToolBar上的action
     */
    protected boolean setUpHasOptionsMenu() {
        return false;
    }

    /**
     * ToolBar布局，Menu布局的donext
     */
    protected void setUpToolBarMenu(Menu menu) {

    }

    /**
     * 是否显示SearchView
     */
    protected boolean setUpHasSearchView() {
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the R.id.operate item is handled here; all other items go to the superclass.
        if (item.getItemId() == R.id.operate) {
            toolbarOperateClick(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * toolbar的菜单Item的点击事件处理
     */
    protected void toolbarOperateClick(MenuItem item) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // When the search view is off, the menu must contain an action_search item, because the
        // result of findItem is used without a null check.
        if (!setUpHasSearchView()) {
            menu.findItem(R.id.action_search).setVisible(false);
        }
        setUpToolBarMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both flags are reset so that a view recreated later, for example in a pager, loads its
        // data again.
        isViewInitialized = false;
        isDataInitialized = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // These fields are cleared before DestroyViewAndThing runs, so subclass cleanup cannot use
        // context, the controller or the search view.
        mVHController = null;
        context = null;
        mMaterialSearchView = null;
        DestroyViewAndThing();
    }

    protected View createLoadingView() {
        return null;
    }

    /**
     * 显示加载进度  子类可以自定义显示方式
     */
    public void showLoading() {
        if (mVHController == null) {
            return;
        }
        // The no-argument form delegates with an empty text, so createLoadingView still takes
        // precedence.
        showLoading("");
    }

    /**
     * 显示加载进度 子类可以自定义显示方式
     */
    public void showLoading(String loadingText) {
        if (mVHController == null) {
            return;
        }
        // A subclass that returns a view from createLoadingView gets that custom view; otherwise
        // the controller shows its text-based loading view.
        View loadingView = createLoadingView();
        if (loadingView != null)
            mVHController.showLoading(loadingView);
        else {
            mVHController.showLoading(loadingText);
        }
    }

    /**
     * 显示内容布局  子类可以自定义显示方式
     */
    public void showContentView() {
        if (mVHController == null) {
            return;
        }
        // The controller's overlay is removed first, then the bound root is made visible in case a
        // state change hid it.
        mVHController.restore();

        View contentView = bindingView.getRoot();
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 页面级别的提示信息   子类可以自定义显示方式
     */
    public void showError(String hint) {
        if (mVHController == null) {
            return;
        }
        // Tapping the error view calls onRetryLoad, which is empty by default.
        mVHController.showError(hint, new View.OnClickListener() {
            @Override
            public void onClick(View v){
                onRetryLoad();
            }
        });

    }

    public void onRetryLoad() {

    }

    /**
     * 页面级别的自定义错误布局
     */

    public void showError(View view) {
        if (mVHController == null) {
            return;
        }
        // A custom error view gets no click handler, so onRetryLoad is not wired here.
        mVHController.showError(view);
    }

    public void showEmpty(CharSequence emptyText) {
        if (mVHController == null) {
            return;
        }
        // Tapping the empty view calls onEmptyLoad, which is empty by default.
        mVHController.showEmpty(emptyText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyLoad();
            }
        });
    }

    public void showEmpty(View view) {
        if (mVHController == null) {
            return;
        }
        mVHController.showEmpty(view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyLoad();
            }
        });
    }

    public void onEmptyLoad() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This is the second load trigger, covering a fragment that is already visible or has lazy
        // loading off, after onViewCreated has set up the view.
        checkIfLoadData();
    }
}
