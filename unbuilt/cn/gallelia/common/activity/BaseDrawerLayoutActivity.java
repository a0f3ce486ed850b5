/*
 * Adds a navigation drawer to the toolbar activity: once the base layout is built, it looks up the
 * drawer and navigation view, routes menu selections to the subclass, and drives an
 * ActionBarDrawerToggle from drawer events. The toolbar's navigation icon, the home item and the
 * back key open or close the drawer instead of leaving the screen.
 */
package cn.gallelia.common.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import cn.gallelia.common.R;

import com.google.android.material.navigation.NavigationView;

public abstract class BaseDrawerLayoutActivity<SV extends ViewDataBinding> extends BaseToolbarActivity {
    private ActionBarDrawerToggle mDrawerToggle;
    protected DrawerLayout mDrawerLayout;
    protected NavigationView mNavigationView;

    @Override
    protected void setUpView(@LayoutRes int layoutId) {
        // super must run first, because it inflates the layout and adds it to the content frame;
        // only then can these ids be found.
        super.setUpView(layoutId);
        mDrawerLayout = (DrawerLayout) getView(R.id.drawer_layout);
        mNavigationView = (NavigationView) getView(R.id.navigation_view);
        initNavigationView();
    }

    /**
     * get menu item ids for listener
     *
     * @return menu item id array
     */
    protected abstract int[] getMenuItemIds();

    /**
     * set up navigation item selected listener
     */
    protected NavigationView.OnNavigationItemSelectedListener setUpNavigationItemSelectedListener() {
        return new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                // The subclass's boolean result is ignored; the drawer always closes and the item
                // is reported as handled.
                BaseDrawerLayoutActivity.this.onMenuItemOnClick(menuItem);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        };
    }

    /**
     * navigation item selected
     */
    protected abstract boolean onMenuItemOnClick(MenuItem menuItem);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open drawer and consumes the key; default handling runs only
            // when the drawer is closed.
            if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
                mDrawerLayout.closeDrawer(mNavigationView);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The toolbar's navigation icon calls this, not onOptionsItemSelected; it opens the drawer too.
     */
    @Override
    public void setLeftImageClick() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Replaces the base behavior, which calls onBackPressed for the home item.
        if (item.getItemId() == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mDrawerToggle is created in setUpView during onCreate; syncing again here matches the
        // indicator to any drawer state restored before onPostCreate.
        mDrawerToggle.syncState();
    }

    private void initNavigationView() {
        mNavigationView.setNavigationItemSelectedListener(setUpNavigationItemSelectedListener());
        // The listener reads mDrawerToggle only when each event fires, so creating the toggle on
        // the next line is still in time.
        mDrawerLayout.addDrawerListener(new CustomDrawerListener());
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name,
                R.string.app_menu);
        mDrawerToggle.syncState();
    }

    /**
     * Forwards all four drawer callbacks to the toggle so its indicator follows the drawer's slide
     * and open state.
     */
    private class CustomDrawerListener implements DrawerLayout.DrawerListener {
        @Override
        public void onDrawerOpened(View drawerView) {
            mDrawerToggle.onDrawerOpened(drawerView);
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            mDrawerToggle.onDrawerClosed(drawerView);
        }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
        }

        @Override
        public void onDrawerStateChanged(int newState) {
            mDrawerToggle.onDrawerStateChanged(newState);
        }
    }
}
