/*
 * Holds the app's shared external-storage locations: a mount check plus six fixed folders under a
 * gallelia directory on external storage, all computed once when the class is first loaded.
 */
package cn.gallelia.framework.constants;

import android.os.Environment;

import java.io.File;

public class StoragePaths {
    /**
     * Read once at class load, so it does not follow later mount or unmount events.
     */
    public static final boolean sdCardMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    /**
     * Not final, but the six folder paths below copy its path during class initialization, so
     * reassigning it later leaves them unchanged; building these File objects does not create the
     * folders.
     */
    public static File externalStorageDir = Environment.getExternalStorageDirectory();

    /**
     * 存储图片的目录
     */
    public static final File imageDir = new File(externalStorageDir.getAbsolutePath() + "/gallelia/image/");

    /**
     * 下载文件存储的目录
     */
    public static final File downloadDir = new File(externalStorageDir.getAbsolutePath() + "/gallelia/download/");

    /**
     * 临时文件目录
     */
    public static final File tempDir = new File(externalStorageDir.getAbsolutePath() + "/gallelia/temp/");

    /**
     * 音频文件的目录
     */
    public static final File audioFileDir = new File(externalStorageDir.getAbsolutePath() + "/gallelia/audio_file/");

    /**
     * H5音频文件的目录
     */
    public static final File h5AudioFileDir = new File(externalStorageDir.getAbsolutePath() + "/gallelia/h5_audio_file/");

    /**
     * 上传文件目录
     */
    public static final File uploadDir = new File(externalStorageDir.getAbsolutePath() + "/gallelia/upload/");
}
