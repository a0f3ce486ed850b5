/*
 * Requests a set of runtime permissions for an activity and calls PermissonCallBack only when all
 * of them pass. requestPermission turns the map's keys into a name array, passes it to b's b call
 * and subscribes to the Boolean it emits. On true it also checks each permission's app-op mode
 * through requestROMPermissons; on false it shows a dialog listing the permissions' labels with a
 * button that opens the settings screen. The map's values are string resource ids, used only for
 * that dialog text. pushPermissonState separately reports whether notifications are enabled.
 */
package com.dortatro.common.utils.permisson;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationManagerCompat;

import cn.dortatro.utils.StringUtils;
import cn.dortatro.utils.apk.IntentUtils;
import cn.dortatro.utils.log.Logger;

import com.b.a.b;
import com.dortatro.common.R;
import com.dortatro.common.app.BaseApplication;
import com.dortatro.common.view.popuwindow.CommonDialogFragment;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import io.reactivex.functions.Consumer;

import java.util.Hashtable;
import java.util.Iterator;

public class RequestPermissonUtil {
    private RequestPermissonUtil() {

    }

    /**
     * 请求权限
     * @param activity 当前页面
     * @param map 权限集合  如Manifest.permission.READ_PHONE_STATE,key= permission  value =整型id
     * @param permissonCallBack 回调，返回map集合给调用的用户
     */
    public static void requestPermission(final RxAppCompatActivity activity, final Hashtable<String, Integer> map, final PermissonCallBack permissonCallBack) {
        new b(activity).b(formatPermisson(map)).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean aBoolean) throws Exception {
                if (aBoolean) {
                    // The callback fires only if the emitted value is true and every app-op check
                    // passes; otherwise the user sees a dialog and the caller hears nothing.
                    if (requestROMPermissons(activity, formatPermisson(map))) {
                        Logger.LOGD("RequestPermissonUtil", "已授权所有权限");
                        if (null != permissonCallBack)
                            permissonCallBack.requestPermissionCallBack(map);
                    }
                } else {//没有授权
                    // R.string.bw_checkpermisson is used as a format string whose single argument
                    // is the comma-joined labels; the cancel button does nothing.
                    new CommonDialogFragment.Builder().setTitle("设置权限").setTips(String.format(activity.getResources().getString(R.string.bw_checkpermisson), RequestPermissonUtil.formatPermissonInfo(activity, map))).setSuccess(true).setBtOkStr("去授权").setTouchOutside(false).setDialogClickListener(new CommonDialogFragment.DialogClickListener() {
                        @Override
                        public void BtOkClick(int v) {
                            activity.startActivity(IntentUtils.buildSettingIntent(activity));
                        }

                        @Override
                        public void cancelClick(int v) {

                        }
                    }).build().showDialog(activity.getSupportFragmentManager());


                }
            }
        });


    }

    private static String[] formatPermisson(Hashtable<String, Integer> hashtable) {
        // Sized from the map, so an empty map gives an empty array; the order follows Hashtable
        // key iteration, which is not defined.
        String[] array = new String[hashtable.size()];
        int count = 0;
        Iterator<String> iterator = hashtable.keySet().iterator();
        while (iterator.hasNext()) {
            array[count] = iterator.next();
            count++;
        }
        return array;
    }

    private static String formatPermissonInfo(Context context, Hashtable<String, Integer> hashtable) {
        StringBuffer sb = new StringBuffer();
        Iterator<String> iterator = hashtable.keySet().iterator();
        while (iterator.hasNext()) {
            // Each value must be a valid string resource id. A comma follows every label and the
            // last one is cut off below, so labels Camera and Storage give "Camera,Storage".
            sb.append(context.getString(hashtable.get(iterator.next())) + ",");
        }
        if (sb.length() > 0) {
            String info = sb.substring(0, sb.length() - 1);
            return info;
        } else
            return "";
    }

    /**
     * 	逐个检查 AppOps 中的权限，未开启时弹窗提示
     * @param context 当前页面
     * @param ops 权限集合
     * @return 全部开启返回 true
     */
    private static boolean requestROMPermissons(RxAppCompatActivity context, String... ops) {
        // A null activity or an empty name list counts as all granted.
        if (context == null || ops.length == 0) return true;
        for (String op : ops) {
            // Stops at the first op reported off and shows a single dialog naming the app, so
            // later ops are not checked.
            if (!requestROMPermisson(context, op)) {
                String appName = context.getResources().getString(R.string.app_name);
                new CommonDialogFragment.Builder().setTips("应用检测到您未在安全中心开启权限,为正常使用本功能，请前往安全中心-" + appName + "-权限控制中开启权限！").setSuccess(true).setTouchOutside(false).build().showDialog(context.getSupportFragmentManager());
                return false;
            }
        }
        return true;
    }


    /**
     * 获取某权限在 AppOps 中的状态，mode 为 MODE_IGNORED 时视为未开启
     *
     * @param context 上下文
     * @param op 权限名
     * @return 未被拒绝返回 true
     */
    public static boolean requestROMPermisson(Context context, String op) {
        boolean isPermission = true;
        // A null context, an empty op or an API below 23, which maps permissions to app-ops,
        // defaults to granted.
        if (context != null && !StringUtils.isEmpty(op)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Object object = context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
                    AppOpsManager appOpsManager = (AppOpsManager) object;
                    // Any exception from this lookup is swallowed and leaves the result true.
                    int mode = appOpsManager.checkOpNoThrow(AppOpsManager.permissionToOp(op), Binder.getCallingUid(), context.getPackageName());
                    // Only MODE_IGNORED counts as denied; every other mode returns true.
                    if (mode == AppOpsManager.MODE_IGNORED) isPermission = false;
                } catch (Exception e) {

                }
            }
        }
        return isPermission;
    }

    /**
     * 判断推送权限是否打开
     * @return 通知是否开启
     */
    public static boolean pushPermissonState() {
        // Uses the application context, so it can be called without an activity.
        NotificationManagerCompat compat = NotificationManagerCompat.from(BaseApplication.appContext);
        return compat.areNotificationsEnabled();
    }
}
