/*
 * Holds shared keys, network status codes and storage paths as static fields. The paths start
 * under the external storage root, and BaseApplication.onCreate reassigns APPDATAPATH and all five
 * derived folders when the app starts. SDREADANDWRITE is evaluated once, when the class loads.
 */
package com.dortatro.common.app;

import android.os.Environment;

import java.io.File;

public class Constants {
    //标识七牛
    public static String QINIU_TAG ="##@@@##¥";
    //七牛url
    public static final String QINIU_URI="?imageView2/2/w/";
    /**
     * Three network states as distinct int codes: none, Wi-Fi and mobile.
     */
    public static final int NET_STATUS_UNAVAILABLE = 0;
    public static final int NET_STATUS_WIFI = 1;
    public static final int NET_STATUS_MOBILE = 2;
    // 网络监听
    public static final String ACTION_NET_STATUS_CHANGE = "cn.gallelia.android.action.net.status";
    public static final String KEY_NET_STATUS_CHANGE = "key_net_status_change";
    /**
     * fileProvider的authorities
     */
    public static final String FILEPROVIDERPATH = "cn.gallelia.android.fileprovider";
    /**
     * 当前是否有sd卡的读写权限
     */
    public static final boolean SDREADANDWRITE = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    /**
     * 应用数据的根路径，默认为SD卡根目录，应用启动时会重新分配
     */
    public static File APPDATAPATH= Environment.getExternalStorageDirectory();
    //图片缓存位置
    public static File PHOTOPATH = new File(APPDATAPATH.getAbsolutePath()+"/gallelia/image/");
    //下载的路径
    public static File DOWNLOADPATH = new File(APPDATAPATH.getAbsolutePath() + "/gallelia/download/");
    //分享的图片缓存
    public static File SHAREIMAGEPATH = new File(APPDATAPATH.getAbsolutePath() + "/gallelia/share_image/");
    //音频文件的路径
    public static File AUDIOPATH = new File(APPDATAPATH.getAbsolutePath() + "/gallelia/audio_file/");
    //H5音频的路径
    public static File H5_AUDIO_PATH =new File(APPDATAPATH.getAbsolutePath() + "/gallelia/h5_audio_file/");

    /**
     * Private constructor, so no instances are created from outside; every member is static.
     */
    private Constants() {
    }
}
