/*
 * Builds every screen inside a shared frame inflated from activity_base. The subclass layout is
 * inflated through data binding, and its root is placed in the frame's content container. When
 * enabled, the frame's toolbar is set up from the ActivityTitleInterface getters. The frame is
 * then appended to the window's content view. A VaryViewHelperController wraps the content root
 * and switches it between content, loading, error and empty states. Retry taps come back through
 * onRetryLoad, and taps on a custom empty view come back through onEmptyLoad.
 */
package com.dortatro.common.activity;

import android.annotation.SuppressLint;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dortatro.utils.StringUtils;
import cn.dortatro.utils.ViewUtils;

import com.dortatro.common.R;
import com.dortatro.common.widget.varyview.VaryViewHelperController;

public abstract class BaseToolbarActivity<SV extends ViewDataBinding> extends BaseRxAppCompatActivity
        implements ActivityTitleInterface {

    protected Toolbar mToolbar;
    /**
     * Binding for the subclass layout, created in setUpView with no parent; its root is the view
     * the state controller wraps.
     */
    protected SV bindingView;
    private VaryViewHelperController mVHController;

    /**
     * The toolbar fields stay null when isShowToolBar returns false, because they are only
     * assigned in that branch.
     */
    protected TextView tvTitle;
    protected ImageView toolbar_iv_right;
    private View mCustomLoadingView;
    protected AppBarLayout mAppBarLayout;

    @Override
    protected void setUpView(@LayoutRes int layoutResID) {
        super.setUpView(layoutResID);
        // Inflated without a parent and not attached, so the root can be added to the frame's
        // container below.
        bindingView = DataBindingUtil.inflate(LayoutInflater.from(this), layoutResID, null, false);
        LinearLayout llToolbar = (LinearLayout) View.inflate(this, R.layout.activity_base, null);
        if (isShowToolBar()) {
            mAppBarLayout = (AppBarLayout) llToolbar.findViewById(R.id.abl_layout);
            mToolbar = (Toolbar) llToolbar.findViewById(R.id.toolbar);
            tvTitle = (TextView) llToolbar.findViewById(R.id.toolbar_title);
            mAppBarLayout.setVisibility(View.VISIBLE);
            setToolbar(llToolbar);
        }
        View container = bindingView.getRoot();
        // The controller is built around the content root before that root is added to the
        // container; subclasses can supply their own through getViewHelperController.
        mVHController = getViewHelperController(container);
        ViewGroup fl_content = (ViewGroup) llToolbar.findViewById(R.id.bw_fl_container);
        fl_content.addView(container);
        // The loading state is shown before the frame is attached to the window, so a subclass
        // returning true from isShowLoading opens on the loading view.
        if (isShowLoading()) showLoading();
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        rootView.addView(llToolbar);
    }

    //*********************************加载中，缺省，错误页设置************************
    protected VaryViewHelperController getViewHelperController(View container) {
        return new VaryViewHelperController(container);
    }

    public boolean isShowLoading() {
        return false;
    }

    public void showLoading() {
        showLoading("");
    }

    public void showLoading(String message) {
        if (mVHController == null) return;
        // A non-null view from createLoadingView wins and the message is ignored; the view is kept
        // so showContentView can detach it later.
        mCustomLoadingView = createLoadingView();
        if (null != mCustomLoadingView) {
            mVHController.showLoading(mCustomLoadingView);
        } else {
            mVHController.showLoading(message);
        }
    }

    public void showContentView() {
        if (mVHController == null) return;
        mVHController.restore();
        View container = bindingView.getRoot();
        // Forces the content root visible again, in case it was hidden while another state was
        // shown.
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        // Removes the custom loading view from whatever parent holds it and drops the reference,
        // so the next showLoading creates a fresh one.
        if (mCustomLoadingView != null && mCustomLoadingView.getParent() != null) {
            ((ViewGroup) mCustomLoadingView.getParent()).removeView(mCustomLoadingView);
            mCustomLoadingView = null;
        }
    }

    public void showError(String message) {
        if (mVHController == null) return;
        // Taps on the error view call onRetryLoad, which by default just returns to the content
        // view.
        mVHController.showError(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryLoad();
            }
        });
    }

    //使用自定义的加载错误页
    public void showError(View customErrorView) {
        if (mVHController == null) return;
        mVHController.showError(customErrorView);
    }

    public void showEmpty(CharSequence emptyMsg) {
        if (mVHController == null) return;
        mVHController.showEmpty(emptyMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryLoad();
            }
        });
    }

    public void showEmpty(View customNoDataView) {
        if (mVHController == null) return;
        // Unlike the message overload, taps on a custom empty view call onEmptyLoad, which does
        // nothing by default.
        mVHController.showEmpty(customNoDataView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyLoad();
            }
        });
    }

    public void onRetryLoad() {
        if (mVHController == null) return;
        showContentView();
    }

    public void onEmptyLoad() {

    }

    //*******************************************************Toolbar设置********************
    protected View createLoadingView() {
        return null;
    }

    @SuppressLint("NewApi")
    private void setToolbar(View llToolbar) {
        // Installs the toolbar as the action bar only when none is set, so an existing one is
        // kept.
        if (getSupportActionBar() == null) {
            setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because titles go to tvTitle through setTitle.
            actionBar.setDisplayShowTitleEnabled(false);//不显示Toolbar中自带的标题
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Resource ids are positive, so 0 from getLeftImage keeps the default up arrow.
            if (getLeftImage() > 0) {
                actionBar.setHomeAsUpIndicator(getLeftImage());
            }
        }
        if (getRightImage() > 0) {
            // The right image replaces the overflow menu icon; it is separate from
            // toolbar_iv_right, which only setRightImage fills.
            mToolbar.setOverflowIcon(ContextCompat.getDrawable(this, getRightImage()));
        }

        toolbar_iv_right = (ImageView) llToolbar.findViewById(R.id.toolbar_iv_right);

        // The text buttons are shown, and get click listeners, only when their text is non-empty;
        // otherwise they keep the visibility set in the layout.
        if (!StringUtils.isEmpty(getLeftText())) {
            TextView leftTv = (TextView) llToolbar.findViewById(R.id.toolbar_tv_left);
            leftTv.setVisibility(View.VISIBLE);
            leftTv.setText(getLeftText());
            leftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setLeftTvClick();
                }
            });
        }

        if (!StringUtils.isEmpty(getRightText())) {
            TextView rightTv = (TextView) llToolbar.findViewById(R.id.toolbar_tv_right);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText(getRightText());
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setRightTvClick();
                }
            });
        }

        // The navigation icon routes to setLeftImageClick, which by default goes back and which
        // subclasses may override.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLeftImageClick();
            }
        });

        if (isShowUnderLine()) {
            llToolbar.findViewById(R.id.toolbar_under_line).setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowToolBar() {
        return true;
    }

    /**
     * mAppBarLayout is only assigned when isShowToolBar returned true in setUpView; the same holds
     * for setAppBarLayoutAlpha and setAppBarLayoutVisibility.
     */
    public void setToolBarVisible(boolean visible) {
        mAppBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isShowUnderLine() {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Removing the navigation icon also removes the tap target that calls setLeftImageClick.
     */
    public void hideTitleLeftImage() {
        if (mToolbar != null) {
            mToolbar.setNavigationIcon(null);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item acts as back; the drawer subclass overrides this to open its drawer.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void setAppBarLayoutAlpha(float alpha) {
        mAppBarLayout.setAlpha(alpha);
    }

    protected void setAppBarLayoutVisibility(boolean visibility) {
        mAppBarLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setTitle(@NonNull String title) {
        if (tvTitle == null) return;
        if (tvTitle.getVisibility() != View.VISIBLE) {
            tvTitle.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(title);
    }

    /**
     * 设置标题文字
     */
    @Override
    public void setTitle(@NonNull CharSequence title) {
        if (tvTitle == null) return;
        if (tvTitle.getVisibility() != View.VISIBLE) {
            tvTitle.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(title);
    }

    @Override
    public void setLeftImageClick() {
        onBackPressed();
    }

    @Override
    public void setLeftTvClick() {

    }

    @Override
    public void setRightTvClick() {

    }

    @Override
    public void SetShadow(float elevation) {
        // The value becomes the app bar's alpha, not its elevation. For example, 0.5f makes the
        // bar visible at half opacity, while 0 or a negative value leaves it unchanged.
        if (mAppBarLayout != null && elevation > 0.0f) {
            if (mAppBarLayout.getVisibility() != View.VISIBLE) {
                mAppBarLayout.setVisibility(View.VISIBLE);
            }
            setAppBarLayoutAlpha(elevation);
        }
    }

    /**
     * A drawable id of 0 hides the right image and removes its listener. Nothing happens when the
     * toolbar is hidden.
     */
    protected void setRightImage(int drawableId, View.OnClickListener listener, boolean select) {
        // The drawable is resolved before the null check on the view, so an invalid non-zero id
        // throws even when the toolbar is hidden.
        Drawable rightImg = drawableId == 0 ? null : ContextCompat.getDrawable(this, drawableId);
        if (toolbar_iv_right == null) return;
        if (rightImg != null) {
            ViewUtils.showView(toolbar_iv_right);
            toolbar_iv_right.setImageDrawable(rightImg);
            // The selected flag lets a state-list drawable show its selected image.
            toolbar_iv_right.setSelected(select);
            toolbar_iv_right.setOnClickListener(listener);
        } else {
            ViewUtils.goneView(toolbar_iv_right);
            toolbar_iv_right.setOnClickListener(null);
        }
    }

    protected ImageView getRightImageView() {
        return toolbar_iv_right;
    }

    @Override
    protected void DestroyViewAndThing() {

    }
}
