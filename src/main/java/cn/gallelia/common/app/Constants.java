package cn.gallelia.common.app;

import android.os.Environment;

import java.io.File;

public class Constants {
    private Constants() {
    }

    //网络状态改变
    public static final int NET_STATUS_UNAVAILABLE = 0;
    public static final int NET_STATUS_WIFI = 1;
    public static final int NET_STATUS_MOBILE = 2;


    public static final String ACTION_NET_STATUS_CHANGE = "cn.gallelia.android.action.net.status";
    public static final String KEY_NET_STATUS_CHANGE = "key_net_status_change";
    public static final String FILEPROVIDERPATH = "cn.gallelia.android.fileprovider";


    /**
     * Read once when the class loads; later mount or unmount changes are not reflected.
     */
    public static final boolean SDREADANDWRITE = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    /**
     * Not final; BaseApplication.onCreate reassigns it.
     */
    public static File APPDATAPATH = Environment.getExternalStorageDirectory();//应用程序的存储路径
    /**
     * This and the paths below are built from APPDATAPATH at class load, e.g. root +
     * "/gallelia/image/", and again by BaseApplication.onCreate when it reassigns APPDATAPATH.
     */
    public static File PHOTOPATH =
            new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/image/");//应用图片存储路径
    public static File DOWNLOADPATH =
            new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/download/");//下载文件存储路径
    public static File SHAREIMAGEPATH =
            new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/share_image/");//分享图片存储路径

    public static File AUDIOPATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/audio_file/");//音频文件存储路径
    public static File H5_AUDIO_PATH = new File(Constants.APPDATAPATH.getAbsolutePath() + "/gallelia/h5_audio_file/");//H5里内置音频文件存储路径
}
