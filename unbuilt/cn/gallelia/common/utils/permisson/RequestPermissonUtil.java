/*
 * Requests Android runtime permissions for an activity and runs related permission checks.
 * requestPermission and requestPermissionGeneral take a map from permission string to the
 * string-resource ID of its display name and pass the map's keys to b(...). When the subscribed
 * result is granted, they run each permission through requestROMPermisson's app-op check before
 * calling the callback with the same map. When it is not granted, they show a dialog listing the
 * permission names, with a button that opens settings. The remaining methods check the
 * notification and unknown-source install state and build the settings intent for the install
 * case.
 */
package cn.gallelia.common.utils.permisson;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import cn.gallelia.common.R;
import cn.gallelia.common.view.popuwindow.CommonDialogFragment;
import cn.gallelia.framework.ui.base.FrameworkApplication;
import cn.gallelia.log.AppLog;
import cn.gallelia.utils.StringUtils;
import cn.gallelia.utils.apk.IntentUtils;

import com.b.a.b;

import io.reactivex.functions.Consumer;

import java.util.Hashtable;
import java.util.Iterator;

public class RequestPermissonUtil {

    /**
     * Private so the class is used only through its static methods.
     */
    private RequestPermissonUtil() {
    }

    /**
     * 通用直接调用系统api授权，用于特殊权限
     *
     * @param activity
     * @param permissionMap 授权信息key:权限,value:权限中文名
     * @param back
     */
    public static void requestPermissionGeneral(AppCompatActivity activity, Hashtable<String, Integer> permissionMap, PermissonCallBack back) {
        // The permission keys, in Hashtable iteration order rather than insertion order, go to
        // b(...), and each Boolean the subscription emits picks one of the two branches below.
        b rxPermissions = new b(activity);
        rxPermissions
                .b(formatPermisson(permissionMap)).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean granted) throws Exception {
                if (granted) {
                    // A granted result is not enough on its own. Every permission is checked again
                    // against app-ops, and if any fails, a dialog is shown and back is never
                    // called. formatPermisson rebuilds the key array here.
                    if (requestROMPermissionsGeneral(activity, formatPermisson(permissionMap))) {
                        AppLog.debug("RequestPermissonUtil", "已授权所有权限");
                        if (back != null) {
                            back.requestPermissionCallBack(permissionMap);
                        }
                    }
                } else {
                    // The tips text is R.string.bw_checkpermisson used as a format string, filled
                    // with the comma-joined display names from formatPermissonInfo.
                    new CommonDialogFragment.Builder()
                            .setTitle("设置权限")
                            .setTips(String.format(activity.getResources().getString(R.string.bw_checkpermisson), formatPermissonInfo(activity, permissionMap)))
                            .setSuccess(true)
                            .setBtOkStr("去授权")
                            .setTouchOutside(false)
                            .setDialogClickListener(new CommonDialogFragment.DialogClickListener() {
                                @Override
                                public void BtOkClick(int orderRuleType) {
                                    // Opens the intent from IntentUtils.buildSettingIntent.
                                    // Nothing here re-runs the request afterwards, so the caller
                                    // must ask again to get the callback.
                                    activity.startActivity(IntentUtils.buildSettingIntent(activity));
                                }

                                @Override
                                public void cancelClick(int orderRuleType) {

                                }
                            })
                            .build()
                            .showDialog(activity.getSupportFragmentManager());

                }
            }
        }, new Consumer<Throwable>() {
            // Errors from the subscription are consumed with no action, so neither the callback
            // nor a dialog follows them.
            @Override
            public void accept(Throwable throwable) {

            }
        });
    }

    /**
     * Stops at the first permission whose app-op check fails, shows a single dialog naming the
     * app, and returns false. A null activity or an empty array returns true.
     */
    private static boolean requestROMPermissionsGeneral(AppCompatActivity activity, String... permissonArray) {
        boolean result = true;
        if (activity == null || permissonArray.length == 0) {
            return result;
        }
        for (String permisson : permissonArray) {
            boolean bPermisson = requestROMPermisson(activity, permisson);
            if (!bPermisson) {
                String appName = activity.getResources().getString(R.string.app_name);
                new CommonDialogFragment.Builder()
                        .setTips("应用检测到您未在安全中心开启权限,为正常使用本功能，请前往安全中心-" + appName + "-权限控制中开启权限！")
                        .setSuccess(true)
                        .setTouchOutside(false)
                        .build()
                        .showDialog(activity.getSupportFragmentManager());
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * 请求授权
     *
     * @param activity
     * @param permissionMap 授权信息key:权限,value:权限中文名
     * @param back
     */
    @SuppressLint("CheckResult")
    public static void requestPermission(AppCompatActivity activity, Hashtable<String, Integer> permissionMap, PermissonCallBack back) {
        // With no activity there is nothing to subscribe from or show a dialog on, so the method
        // returns without calling back.
        if (activity == null) {
            return;
        }
        b rxPermissions = new b(activity);
        rxPermissions
                .b(formatPermisson(permissionMap)).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(@NonNull Boolean granted) {
                if (granted) {
                    // Same two-stage check as the general variant: the app-op pass must also
                    // succeed before back receives the original map.
                    if (requestROMPermissons(activity, formatPermisson(permissionMap))) {
                        AppLog.debug("RequestPermissonUtil", "已授权所有权限");
                        if (back != null) {
                            back.requestPermissionCallBack(permissionMap);
                        }
                    }
                } else {
                    new CommonDialogFragment.Builder()
                            .setTitle("设置权限")
                            .setTips(String.format(activity.getResources().getString(R.string.bw_checkpermisson), formatPermissonInfo(activity, permissionMap)))
                            .setSuccess(true)
                            .setBtOkStr("去授权")
                            .setTouchOutside(false)
                            .setDialogClickListener(new CommonDialogFragment.DialogClickListener() {
                                @Override
                                public void BtOkClick(int orderRuleType) {
                                    activity.startActivity(IntentUtils.buildSettingIntent(activity));
                                }

                                @Override
                                public void cancelClick(int orderRuleType) {

                                }
                            })
                            .build()
                            .showDialog(activity.getSupportFragmentManager());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {

            }
        });
    }

    private static String[] formatPermisson(Hashtable<String, Integer> permisson) {
        // The array is sized to the map, so every key fills exactly one slot. An empty map gives a
        // zero-length array.
        String array[] = new String[permisson.size()];
        Iterator<String> iterator = permisson.keySet().iterator();
        int i = 0;
        while (iterator.hasNext()) {
            String key = iterator.next();
            array[i] = key;
            i++;
        }
        return array;
    }

    private static String formatPermissonInfo(Context context, Hashtable<String, Integer> permisson) {
        StringBuffer permissonInfo = new StringBuffer();
        Iterator<String> iterator = permisson.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // Each value is a string-resource ID, resolved through the context. A comma is added
            // after every name, including the last.
            permissonInfo.append(context.getString(permisson.get(key)) + ",");
        }
        if (permissonInfo.length() > 0) {
            // Drops the final comma. For names "Camera" and "Storage" the buffer holds
            // "Camera,Storage," and the result is "Camera,Storage". An empty map returns an empty
            // string.
            return permissonInfo.substring(0, permissonInfo.length() - 1);
        }
        return permissonInfo.toString();
    }

    /**
     * 检测各品牌手机权限
     *
     * @param activity
     * @param permissonArray
     * @return true 已经授权
     */
    private static boolean requestROMPermissons(AppCompatActivity activity, String... permissonArray) {
        // Starts as granted, so a null activity or no permissions counts as success.
        boolean result = true;
        if (activity == null || permissonArray.length == 0) {
            return result;
        }
        for (String permisson : permissonArray) {
            // Checks in array order and breaks on the first failure, so at most one dialog appears
            // per call.
            boolean bPermisson = requestROMPermisson(activity, permisson);
            if (!bPermisson) {
                String appName = activity.getResources().getString(R.string.app_name);
                new CommonDialogFragment.Builder()
                        .setTips("应用检测到您未在安全中心开启权限,为正常使用本功能，请前往安全中心-" + appName + "-权限控制中开启权限！")
                        .setSuccess(true)
                        .setTouchOutside(false)
                        .build()
                        .showDialog(activity.getSupportFragmentManager());
                result = false;
                break;
            }
        }
        return result;
    }

    // 获取Rom权限
    public static boolean requestROMPermisson(Context context, String permission) {
        // A null context or an empty permission is treated as granted rather than as an error.
        if (context == null || StringUtils.isEmpty(permission)) {
            return true;
        }
        boolean result = true;
        // Below M, which maps permissions to app-ops, no app-op check runs and the result stays true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                AppOpsManager appOpsManager = (AppOpsManager) context.getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
                // The op is the one the permission maps to, and only MODE_ERRORED counts as
                // denied, so MODE_IGNORED or a default mode still passes.
                int m = appOpsManager.checkOpNoThrow(AppOpsManager.permissionToOp(permission), Binder.getCallingUid(), context.getPackageName());
                // 只有 MODE_ERRORED 视为未授权
                result = (m != AppOpsManager.MODE_ERRORED);
            } catch (Exception e) {
                // Any failure in the app-op lookup, such as a permission with no op or a missing
                // service, counts as granted so the caller is never blocked by it.
                result = true;
            }
        }
        return result;
    }

    /**
     * 检测推送权限状态 获取通知权限
     *
     * @return
     */
    public static boolean pushPermissonState() {
        boolean isEnableState;
        // Uses the application instance from FrameworkApplication rather than a caller's context.
        // It reports whether notifications are enabled for the whole app, not for any single
        // channel.
        isEnableState = NotificationManagerCompat.from(FrameworkApplication.Companion.getInstance()).areNotificationsEnabled();
        return isEnableState;
    }

    /**
     * 检测安装apk权限
     *
     * @param context
     * @return true:已授权
     */
    public static boolean checkInstallApkPermissions(Context context) {
        // API 26 is Android O, where installing from unknown sources became a per-app setting.
        // Below it, the method returns true without checking.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    /**
     * 安装apk intent 获取跳转授权界面
     *
     * @param context
     * @return
     */
    public static Intent getInstallApkIntent(Context context) {
        // The package URI points the settings screen at this app's own entry.
        Uri uri = Uri.parse("package:" + context.getPackageName());
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            return new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        }
        // Below API 26 there is no per-app install setting to open, so callers must handle the
        // null.
        return null;
    }
}
