package com.dortatro.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dortatro.common.R;
import com.dortatro.common.widget.varyview.VaryViewHelperController;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Base fragment. It inflates the bound layout inside fragment_base and loads data lazily, at most
 * once per view. Loading, error and empty states go through VaryViewHelperController.
 */
public abstract class BaseRxFragment<VD extends ViewDataBinding> extends RxFragment {
    private static final String TAG = "BaseRxFragment";
    //view是否初始化过了
    private boolean isViewInitialized;
    //是否加载过数据
    private boolean isDataInitialized;
    //是否支持懒加载
    private boolean isLazyLoadEnabled = true;
    /**
     * 加载界面辅助类
     */
    private VaryViewHelperController mVHController = null;
    protected RxAppCompatActivity context;
    protected VD bindingView;
    protected MaterialSearchView mMaterialSearchView;
    /**
     * When false, visibility changes no longer trigger loading. Data then loads only from
     * onActivityCreated.
     */
    public void enableLazyLoad(boolean isLazyLoadEnabled) {
        this.isLazyLoadEnabled = isLazyLoadEnabled;
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an RxAppCompatActivity, otherwise this cast throws ClassCastException.
        this.context = (RxAppCompatActivity) activity;
    }

    //Fragment可见状态改变
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This may arrive before the view exists. checkIfLoadData then does nothing, and
        // onActivityCreated tries again.
        if (isLazyLoadEnabled) {
            checkIfLoadData();
        }
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null (which
     * is the default implementation).  This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p/>
     * <p>If you return a View from here, you will later be called in
     * {@link #onDestroyView} when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        int layoutID = getContentViewLayoutID();
        // A layout ID of 0 means no binding. bindingView and the helper then stay null, and the
        // show methods return early.
        if (layoutID != 0) {
            view = inflater.inflate(R.layout.fragment_base, container, false);
            // The FrameLayout is passed only to build layout params; the bound root is added to it
            // below.
            bindingView = DataBindingUtil.inflate(inflater, layoutID, (FrameLayout) view, false);
            View v = bindingView.getRoot();
            mVHController = new VaryViewHelperController(v);
            ((FrameLayout) view).addView(v);
            if (isShowLoading()) {
                showLoading();
            }
        } else {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    /**
     * Called immediately after {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * has returned, but before any saved state has been restored in to the view.
     * This gives subclasses a chance to initialize themselves once
     * they know their view hierarchy has been completely created.  The fragment's
     * view hierarchy is not however attached to its parent at this point.
     *
     * @param view               The View returned by {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Set before super so the options menu callbacks are enabled for this fragment.
        if (setUpHasOptionsMenu()) {
            setHasOptionsMenu(true);
        }
        super.onViewCreated(view, savedInstanceState);
        if(setUpHasSearchView()){//是否有搜搜索按钮
            // The search view is looked up in the host activity's layout, so the host must contain
            // R.id.search_view.
            mMaterialSearchView = (MaterialSearchView) getActivity().findViewById(R.id.search_view);
        }
        // A restore marks the data as loaded, so setUpData is not run again after recreation.
        if (savedInstanceState != null) {
          onRestoreInstanceState(savedInstanceState);
        }
        setUpView(view);
        // Set after setUpView so that setUpData never runs before the view is set up.
        this.isViewInitialized = true;

    }


    /**
     * Subclasses that override this should call super to keep the loaded flag set.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        //方便 子类覆写
        isDataInitialized = true;
    }

    /**
     * 是否有Searchview
     */
    protected boolean setUpHasSearchView() {
        return false;
    }

    /**
     * 是否有OptionsMenu
     */
    protected boolean setUpHasOptionsMenu() {
        return false;
    }

    protected void setUpToolBarMenu(Menu menu) {
    }

    protected void toolbarOperateClick(MenuItem item) {
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.operate) {
            toolbarOperateClick(item);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if(!setUpHasSearchView()){//是否有搜搜索按钮
            // When the search view is disabled, the menu must contain action_search, because this
            // item is not null-checked.
            MenuItem item = menu.findItem(R.id.action_search);
            item.setVisible(false);
        }
        setUpToolBarMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both flags are reset so the data loads again when the view is recreated.
        this.isViewInitialized = false;
        this.isDataInitialized = false;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.mVHController = null;
        this.context = null;
        this.mMaterialSearchView=null;
        // Runs after the helper, context and search view references have been cleared.
        DestroyViewAndThing();
    }


    protected abstract void DestroyViewAndThing();
    public abstract void setUpView(View view);

    public abstract void setUpData();

    private void checkIfLoadData() {
        // Loads only when the fragment is visible or lazy loading is off, the view is ready, and the
        // data has not loaded yet.
        if ((getUserVisibleHint() || !isLazyLoadEnabled) && isViewInitialized && !isDataInitialized) {
            setUpData();
            isDataInitialized = true;
        }
    }

    //返回本Fragment的contentView
    protected abstract int getContentViewLayoutID();

    //获取loading——view
    @Deprecated
    protected View getLoadingTargetView() {
        return new View(context);
    }

    public void readyGo(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    public void readyGo(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }


    public void readyGoForResult(Class<?> cls, int requestCode) {
        Intent intent = new Intent(getActivity(), cls);
        startActivityForResult(intent, requestCode);
    }

    public void readyGoForResult(Class<?> cls, int requestCode, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        startActivityForResult(intent, requestCode);
    }


    /**
     * 网络无响应 点击重试
     */
    public void onRetryLoad() {/* Space */}

    /**
     * 无数据时 点击重试
     */
    public void onEmptyLoad() {/* Space */}

    public void showLoading() {
        if (mVHController == null) {
            return;
        }
        showLoading("");
    }

    public void showLoading(String msg) {
        if (mVHController == null) {
            return;
        }
        View loadingView = createLoadingView();
        // A subclass-supplied loading view takes priority over the message.
        if (loadingView != null) {
            mVHController.showLoading(loadingView);
        } else {
            mVHController.showLoading(msg);
        }

    }

    protected View createLoadingView() {
        return null;
    }

    public void showContentView() {
        if (mVHController == null) {
            return;
        }
        mVHController.restore();
        View contentView = bindingView.getRoot();
        // Makes sure the bound root is shown after the helper restores the content.
        if (contentView.getVisibility() != View.VISIBLE)
            contentView.setVisibility(View.VISIBLE);
    }


    public void showError(String msg) {
        if (mVHController == null) {
            return;
        }
        mVHController.showError(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryLoad();
            }
        });
    }

    public void showError(View schoolerror) {
        if (mVHController == null) {
            return;
        }
        mVHController.showError(schoolerror);
    }


    public void showEmpty(CharSequence message) {
        if (mVHController == null) {
            return;
        }
        mVHController.showEmpty(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyLoad();
            }
        });
    }

    public void showEmpty(View empty) {
        if (mVHController == null) {
            return;
        }
        mVHController.showEmpty(empty, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyLoad();
            }
        });
    }

    /**
     * 是否有Toolbar
     */
    public boolean isShowToolBar() {
        return true;
    }

    /**
     * 是否显示loading
     */
    public boolean isShowLoading() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getUserVisibleHint defaults to true, so fragments outside a pager load here. A fragment
        // whose hint came before its view also loads here.
        checkIfLoadData();
    }


}
