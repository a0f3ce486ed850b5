/*
 * Callback that hands the requested permission map back to the caller.
 */
package com.dortatro.common.utils.permisson;

import java.util.Hashtable;

public interface PermissonCallBack {
    void requestPermissionCallBack(Hashtable<String,Integer> permissonName);
}
