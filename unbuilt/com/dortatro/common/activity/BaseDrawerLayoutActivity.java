/*
 * Adds a navigation drawer on top of the toolbar activity. After the base class attaches the
 * layout, the drawer and navigation view are looked up by id. An ActionBarDrawerToggle is created
 * and fed every drawer event, so its indicator follows the drawer. Menu taps go to the subclass
 * and then close the drawer. The back key closes an open drawer first. The toolbar's navigation
 * icon and the home item both open the drawer instead of going back.
 */
package com.dortatro.common.activity;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.dortatro.common.R;

public abstract class BaseDrawerLayoutActivity<SV extends ViewDataBinding> extends BaseToolbarActivity<SV> {

    /**
     * Both views are set in setUpView by id lookup; the inflated layout must contain drawer_layout
     * and navigation_view, or initNavigationView fails on a null view.
     */
    protected DrawerLayout mDrawerLayout;
    protected NavigationView mNavigationView;

    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void setUpView(@LayoutRes int layoutResID) {
        // Must run first: the base class attaches the inflated layout to the window, and only then
        // can the ids be found.
        super.setUpView(layoutResID);
        mDrawerLayout = getView(R.id.drawer_layout);
        mNavigationView = getView(R.id.navigation_view);
        initNavigationView();
    }

    //获取所有菜单的ids
    protected abstract int[] getMenuItemIds();

    //设置菜单item监听
    protected NavigationView.OnNavigationItemSelectedListener setUpNavigationItemSelectedListener() {
        // The subclass result is ignored: the listener always closes the start drawer and returns
        // true, which marks the item as selected.
        return new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                onMenuItemOnClick(item);
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        };
    }

    //菜单点击监听 NavigationView
    protected abstract boolean onMenuItemOnClick(MenuItem item);

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press with the drawer open only closes the drawer and is consumed; otherwise
        // normal back handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mDrawerLayout.isDrawerOpen(mNavigationView)) {
            mDrawerLayout.closeDrawer(mNavigationView);
            return true;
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

    /**
     * Replaces the base toolbar's home-to-back behaviour, so the home item opens the drawer
     * instead of finishing the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            mDrawerLayout.openDrawer(GravityCompat.START); // 打开 DrawerLayout
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mDrawerToggle is already built, because setUpView runs inside onCreate; syncing again
        // after state restore aligns the indicator with a drawer reopened by restoration.
        mDrawerToggle.syncState();
    }

    //初始化NavigationView
    private void initNavigationView() {
        mNavigationView.setNavigationItemSelectedListener(setUpNavigationItemSelectedListener());
        mDrawerLayout.addDrawerListener(new CustomDrawerListener());
        // The two strings are the accessibility descriptions for opening and closing; no Toolbar
        // is passed, so the toggle works through the activity's support action bar.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.app_name, R.string.app_menu);
        mDrawerToggle.syncState();
    }

    /**
     * Forwards every drawer event to the toggle so its indicator tracks slide progress and open or
     * closed state.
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
