/*
 * Builds each screen from two layers. The subclass layout, inflated through data binding, goes
 * into the container of the activity_base layout, whose app bar and toolbar are configured when
 * the toolbar is shown, and the whole root is then added to the window's content frame. A
 * VaryViewHelperController wraps the content and switches it between loading, error, empty and
 * normal states, with retry clicks returning to the content. Toolbar buttons and texts call
 * overridable hooks, whose defaults go back or do nothing.
 */
package cn.gallelia.common.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.gallelia.common.R;
import cn.gallelia.common.widget.varyview.VaryViewHelperController;
import cn.gallelia.utils.StringUtils;
import cn.gallelia.utils.ViewUtils;

import com.google.android.material.appbar.AppBarLayout;

public abstract class BaseToolbarActivity<SV extends ViewDataBinding> extends BaseRxAppCompatActivity implements ActivityTitleInterface {

    /**
     * Created in setUpView; until then every state method returns without doing anything.
     */
    private VaryViewHelperController mVHController;

    protected Toolbar mToolbar;
    protected AppBarLayout mAppBarLayout;
    protected TextView tvTitle;
    protected SV bindingView;
    protected ImageView toolbar_iv_right;
    /**
     * The custom loading view last shown, kept so showContentView can detach it.
     */
    private View mCustomLoadingView;


    @Override
    protected void setUpView(@LayoutRes int layoutId) {
        super.setUpView(layoutId);
        // Inflated without a parent, so the layout root's layout_* attributes are not applied; the
        // container later gives it default layout params.
        bindingView = DataBindingUtil.inflate(LayoutInflater.from(this), layoutId, null, false);
        // The root of activity_base must be a LinearLayout for this cast to succeed.
        LinearLayout rootView = (LinearLayout) View.inflate(this, R.layout.activity_base, null);

        // With the toolbar hidden, mAppBarLayout, mToolbar and tvTitle stay null: setTitle then
        // does nothing, while setToolBarVisible and the app bar setters need the toolbar shown.
        if (isShowToolBar()) {
            mAppBarLayout = rootView.findViewById(R.id.abl_layout);
            mToolbar = rootView.findViewById(R.id.toolbar);
            tvTitle = rootView.findViewById(R.id.toolbar_title);
            mAppBarLayout.setVisibility(View.VISIBLE);
            setToolbar(rootView);
        }

        View actualContent = bindingView.getRoot();
        mVHController = getViewHelperController(actualContent);

        ViewGroup viewGroup = rootView.findViewById(R.id.bw_fl_container);
        viewGroup.addView(actualContent);

        // Subclasses opt in through isShowLoading to start in the loading state.
        if (isShowLoading()) {
            //开始初始化已经有Loading
            showLoading();
        }

        // The root is added to the content frame directly instead of through setContentView, as
        // the last step after toolbar and state setup.
        ViewGroup decor = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        decor.addView(rootView);
    }

    /**
     * Subclasses can override this to supply their own controller for the content view.
     */
    protected VaryViewHelperController getViewHelperController(View view) {
        return new VaryViewHelperController(view);
    }

    public void showLoading() {
        showLoading("");
    }

    public void showLoading(String msg) {
        if (mVHController == null) {
            return;
        }
        // createLoadingView is asked on each call. A non-null view is shown and msg is ignored;
        // otherwise the controller shows msg, which is empty from the no-argument overload.
        mCustomLoadingView = createLoadingView();
        if (mCustomLoadingView != null) {
            mVHController.showLoading(mCustomLoadingView);
        } else {
            mVHController.showLoading(msg);
        }
    }

    public void showContentView() {
        if (mVHController == null) {
            return;
        }

        // After the controller restores the content, its root is forced visible and any custom
        // loading view is removed from its parent.
        mVHController.restore();
        View contentView = bindingView.getRoot();
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (mCustomLoadingView != null) {
            if (mCustomLoadingView.getParent() != null) {
                ((ViewGroup) mCustomLoadingView.getParent()).removeView(mCustomLoadingView);
                mCustomLoadingView = null;
            }
        }
    }

    protected View createLoadingView() {
        return null;
    }


    /**
     * 默认不自动显示Loading，继承页面可以override设置
     */
    public boolean isShowLoading() {
        return false;
    }

    public boolean isShowUnderLine() {
        return false;
    }

    public boolean isShowToolBar() {
        return true;
    }

    public void showError(String errorMsg) {
        if (mVHController == null) {
            return;
        }
        // The retry click calls onRetryLoad, which by default goes back to the content view.
        mVHController.showError(errorMsg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryLoad();
            }
        });
    }

    /**
     * Display error view on your Views.
     *
     * @param customErrorView custom error view
     */
    public void showError(View customErrorView) {
        if (mVHController == null) {
            return;
        }
        mVHController.showError(customErrorView);
    }

    public void showEmpty(CharSequence msg) {
        if (mVHController == null) {
            return;
        }
        mVHController.showEmpty(msg, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetryLoad();
            }
        });
    }

    /**
     * Display info view on your Views.
     *
     * @param customEmptyView custom empty view
     */
    public void showEmpty(View customEmptyView) {
        if (mVHController == null) {
            return;
        }
        // A custom empty view's click calls onEmptyLoad, which is empty by default, unlike the
        // text version, which retries through onRetryLoad.
        mVHController.showEmpty(customEmptyView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEmptyLoad();
            }
        });
    }

    /**
     * It will be called, when user clicks the retry button.
     */
    public void onRetryLoad() {
        if (mVHController == null) {
            return;
        }
        showContentView();
    }

    public void onEmptyLoad() {
    }

    public void setToolBarVisible(boolean visible) {
        // Requires the toolbar to be shown, since mAppBarLayout is only set then.
        mAppBarLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("NewApi")
    private void setToolbar(View view) {
        // An action bar that is already set is kept. The title is shown in tvTitle instead of the
        // action bar's own title, and home-as-up makes the navigation icon appear.
        if (getSupportActionBar() == null) {
            setSupportActionBar(mToolbar);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Values above zero are used as drawable resource ids; zero or less keeps the default
            // icon.
            if (getLeftImage() > 0) {
                actionBar.setHomeAsUpIndicator(getLeftImage());
            }
        }
        if (getRightImage() > 0) {
            // getRightImage replaces the toolbar's overflow menu icon.
            mToolbar.setOverflowIcon(ContextCompat.getDrawable(this, getRightImage()));
        }

        toolbar_iv_right = view.findViewById(R.id.toolbar_iv_right);
        // The left and right text views are shown only when their text is non-empty, and their
        // clicks go to setLeftTvClick and setRightTvClick.
        if (!StringUtils.isEmpty(getLeftText())) {
            TextView leftTv = (TextView) view.findViewById(R.id.toolbar_tv_left);
            leftTv.setVisibility(View.VISIBLE);
            leftTv.setText(getLeftText());
            leftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLeftTvClick();
                }
            });
        }

        if (!StringUtils.isEmpty(getRightText())) {
            TextView rightTv = (TextView) view.findViewById(R.id.toolbar_tv_right);
            rightTv.setVisibility(View.VISIBLE);
            rightTv.setText(getRightText());
            rightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRightTvClick();
                }
            });
        }

        // The navigation icon goes to setLeftImageClick, which calls onBackPressed by default and
        // which BaseDrawerLayoutActivity overrides to open its drawer.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLeftImageClick();
            }
        });

        if (isShowUnderLine()) {
            view.findViewById(R.id.toolbar_under_line).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Overrides ActionBar Back button.
     */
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
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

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
        if (item.getItemId() == android.R.id.home) {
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
        if (tvTitle == null) {
            return;
        }
        // The title view is made visible before its text is set; without a toolbar nothing
        // happens.
        if (tvTitle.getVisibility() != View.VISIBLE) {
            tvTitle.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(@NonNull CharSequence title) {
        if (tvTitle == null) {
            return;
        }
        if (tvTitle.getVisibility() != View.VISIBLE) {
            tvTitle.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(title);

    }

    @Override
    public void SetShadow(float shadow) {
        // Values of zero or less, and NaN, are ignored. Otherwise the app bar is shown and the
        // value is applied as its alpha, so 0.5 gives a half-transparent bar.
        if (mAppBarLayout == null || !(shadow > 0f)) {
            return;
        }
        if (mAppBarLayout.getVisibility() != View.VISIBLE) {
            mAppBarLayout.setVisibility(View.VISIBLE);
        }
        setAppBarLayoutAlpha(shadow);
    }

    @Override
    protected void DestroyViewAndThing() {
    }


    protected void setRightImage(int resId, View.OnClickListener listener, boolean isSelect) {
        // A resolved drawable shows the right image with its selected state and click listener; a
        // null drawable hides it and clears the listener. When the toolbar is not shown the view
        // is null and nothing happens.
        Drawable drawable = ContextCompat.getDrawable(BaseToolbarActivity.this, resId);
        if (toolbar_iv_right == null) {
            return;
        }
        if (drawable != null) {
            ViewUtils.showView(toolbar_iv_right);
            toolbar_iv_right.setImageDrawable(drawable);
            toolbar_iv_right.setSelected(isSelect);
            toolbar_iv_right.setOnClickListener(listener);
        } else {
            ViewUtils.goneView(toolbar_iv_right);
            toolbar_iv_right.setOnClickListener(null);
        }
    }


    protected ImageView getRightImageView() {
        return toolbar_iv_right;
    }
}
