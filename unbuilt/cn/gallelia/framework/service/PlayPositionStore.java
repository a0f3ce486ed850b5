/*
 * Persists the index of the last started track in shared preferences under one fixed key, using
 * the application context, so callers need no Context.
 */
package cn.gallelia.framework.service;

import android.content.Context;

import cn.gallelia.framework.ui.base.FrameworkApplication;
import cn.gallelia.utils.SPUtils;

import java.util.WeakHashMap;

public class PlayPositionStore {

    private final static WeakHashMap<Context, Object> cache = new WeakHashMap<>();


    public static void savePosition(int position){
        SPUtils.putInt(FrameworkApplication.Companion.getAppContext(), "music_old_pos", position);
    }

}
