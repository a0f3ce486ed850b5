/*
 * Lets the user pick an avatar by taking a photo with the camera or choosing one from a gallery,
 * then sends it to the system crop activity as a square of mPhotoSize pixels. The cropped file is
 * decoded on a background thread and saved either as a compressed file path or as Base64, and the
 * result goes to OnFinishListener. The work happens in steps across calls: takePhoto and pickPhoto
 * start activities, and the host must forward its onActivityResult here so each request code
 * advances to the next step. Instance fields carry state between steps: imgFile holds the camera
 * temp file, and outPutFile/outputUri hold the crop target that MySaveTask reads and deletes. The
 * activity is held weakly, so every step returns quietly once the activity has been collected.
 */
package cn.gallelia.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import cn.gallelia.framework.constants.StoragePaths;
import cn.gallelia.image.ImageUtils;
import cn.gallelia.log.AppLog;
import cn.gallelia.utils.ImageUtil;
import cn.gallelia.utils.StringUtils;
import cn.gallelia.utils.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AvatarHandler {
    private static final String TAG = "AvatarHandler";
    /**
     * These request codes are matched in onActivityResult, so the host must forward its results
     * with the codes unchanged.
     */
    private static final int REQUEST_CODE_CAMERA = 18; // 拍照请求
    private static final int REQUEST_CODE_ALBUM = 19;// 相册选取图片的请求码
    private static final int PHOTO_REQUEST_CUT = 30000; // 剪裁头像请求
    /**
     * Extra read from the crop result intent: 1 makes the listener receive Base64 text, and any
     * other value, including a missing extra (0), gives a saved file path.
     */
    public static final String PARAM_RESPONSE_DATA_TYPE = "param_response_data_type";
    private File imgFile;// 拍照保存的图片
    private Uri outputUri;// 剪裁回调的图片
    private File outPutFile = null;

    public interface OnFinishListener {
        void onFinish(String result);
    }

    private WeakReference<Activity> mActivity;

    private OnFinishListener onFinishListener;
    // 预设图片大小,单位像素，默认200x200
    private int mPhotoSize = 200;

    public AvatarHandler(Activity activity, OnFinishListener listener) {
        super();
        mActivity = new WeakReference<Activity>(activity);
        onFinishListener = listener;
    }

    /**
     * 拍照
     */

    public void takePhoto() {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        if (!StoragePaths.imageDir.exists()) {
            StoragePaths.imageDir.mkdirs();
        }
        // Each call replaces imgFile with a new name based on the current milliseconds, so only
        // the most recent capture is tracked.
        imgFile = new File(StoragePaths.imageDir, System.currentTimeMillis() + ".jpg");
        AppLog.debug(getClass().getSimpleName(), "拍照图片的绝对路径：" + imgFile.getAbsolutePath());
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

        // 指定调用相机拍照后照片的存储路径
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri = FileProvider.getUriForFile(activity, "cn.gallelia.android.fileprovider", imgFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
        }
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (Exception e) {
            String message = e.toString();
            ToastUtil.showShortToast(activity, "摄像头尚未准备好");
            // Clearing the file means a later camera result falls into the "imageFile empty" toast
            // branch instead of cropping.
            imgFile = null;
        }

    }

    // 选择图片
    public void pickPhoto() {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }
        // -1 is Activity.RESULT_OK.
        if (resultCode == -1) {// 操作成功
            switch (requestCode) {
                case PHOTO_REQUEST_CUT:
                    if (data != null) {
                        revisePhoto(activity, data);
                    }
                    break;
                case REQUEST_CODE_CAMERA:
                    // Camera step: a fresh crop target is created and outputUri points at it
                    // before the crop starts, because MySaveTask later reads that URI.
                    if (imgFile != null && imgFile.exists()) {
                        outPutFile = new File(StoragePaths.imageDir, System.currentTimeMillis() + ".jpg");
                        outputUri = Uri.fromFile(outPutFile);
                        startPhotoZoom(imgFile, outPutFile, mPhotoSize);
                    } else {
                        ToastUtil.showShortToast(activity, "拍照返回imageFile 为空" + imgFile);
                    }
                    break;
                case REQUEST_CODE_ALBUM:
                    handleAlbum(data);
                    break;
            }
        } else {// 操作失败
            // Only these three codes show the cancel toast; other codes are ignored, so the host
            // can forward all its results here.
            if (requestCode == PHOTO_REQUEST_CUT || requestCode == REQUEST_CODE_ALBUM ||
                    requestCode == REQUEST_CODE_CAMERA) {
                ToastUtil.showShortToast(activity, "操作取消");
            }
        }
    }


    private void revisePhoto(Activity activity, Intent data) {
        // 剪切成功，将其保存下来
        if (data != null && outputUri != null) {
            MySaveTask task = new MySaveTask(data);
            // Runs on the thread pool executor, and onPostExecute delivers the result on the main
            // thread.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtil.showShortToast(activity, "选择图片发生错误，图片可能已经移位或删除");
        }
    }

    private class MySaveTask extends AsyncTask<Void, Void, String> {
        private int mResponseDataType = 0;

        MySaveTask(Intent data) {
            super();
            // Defaults to 0, which means a file path result.
            mResponseDataType = data.getIntExtra(PARAM_RESPONSE_DATA_TYPE, 0);
        }

        @Override
        protected String doInBackground(Void... params) {
            // A null bitmap leaves localPath null, so the listener is not called, though the temp
            // files below are still deleted.
            Bitmap bitmap = saveImage(outputUri);
            String localPath = null;
            if (bitmap != null) {
                // Example: with the extra set to 1, the listener receives a Base64 string; with 0
                // or 2, it receives the path of a JPEG saved at quality 80.
                if (mResponseDataType != 1) {
                    localPath = AndroidNUtils.saveBitmapByQuality(bitmap, 80);
                } else {
                    try {
                        localPath = ImageUtils.toBase64(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Both temp files are deleted whether or not decoding worked, because the compressed
            // copy or the Base64 text replaces them.
            if (imgFile != null && imgFile.exists()) {
                // 拍照时产生的临时文件，压缩后的不需要
                boolean delete = imgFile.delete();
                AppLog.debug(TAG, "刪除拍照文件" + delete);
                imgFile = null;
            }
            if (outPutFile != null && outPutFile.exists()) {
                // 剪裁时产生的临时文件，压缩后的不需要
                boolean delete = outPutFile.delete();
                AppLog.debug(TAG, "刪除未压缩图片文件" + delete);
                outPutFile = null;
            }
            AppLog.debug(TAG, "压缩后图片的路径为：" + localPath);
            return localPath;
        }

        @Override
        protected void onPostExecute(String localPath) {
            super.onPostExecute(localPath);
            // Empty or null results are dropped here, unlike handleAlbum, which sends "" on
            // failure.
            if (onFinishListener != null && !StringUtils.isEmpty(localPath)) {
                onFinishListener.onFinish(localPath);
            }
        }
    }

    /**
     * 处理相册返回
     */
    private void handleAlbum(Intent data) {
        // A missing URI returns without notifying the listener.
        if (data == null || data.getData() == null) {
            return;
        }
        if (mActivity == null || mActivity.get() == null) {
            return;
        }
        if (!StoragePaths.imageDir.exists()) {
            StoragePaths.imageDir.mkdirs();
        }
        // The crop target is set before the path lookup, so outputUri is ready when the crop
        // result arrives.
        outPutFile = new File(StoragePaths.imageDir, System.currentTimeMillis() + ".jpg");
        outputUri = Uri.fromFile(outPutFile);
        String picPath = ImageUtil.getImageAbsolutePath(mActivity.get(), data.getData());
        // An unresolvable gallery URI notifies the listener with an empty string so the caller can
        // end its flow.
        if (TextUtils.isEmpty(picPath)) {
            ToastUtil.showShortToast(mActivity.get(), "抱歉，未能获取到您设备图片信息");
            if (onFinishListener != null) {
                onFinishListener.onFinish("");
            }
            return;
        }
        startPhotoZoom(new File(picPath), outPutFile, mPhotoSize);

    }

    private Bitmap saveImage(Uri uri) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return null;
        }
        // try-with-resources closes the stream; any failure, including a missing file, returns
        // null instead of throwing.
        try (InputStream is = activity.getApplication().getContentResolver().openInputStream(uri)) {
            Bitmap result = BitmapFactory.decodeStream(is);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public AvatarHandler setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
        return this;
    }

    /**
     * @param size 绝对像素
     */
    public void startPhotoZoom(File source, File output, int size) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }

        // Asks a crop activity for a 1:1 crop scaled to size by size pixels, written to the output
        // file rather than returned in the result intent.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // The source file is passed as a content URI built by AndroidNUtils, not as a file URI.
        Uri uri = AndroidNUtils.getImageContentUri(activity, source);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("scale", true);
        //黑边
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "jpg");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        try {
            activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(getClass().getSimpleName(), "裁剪调用异常，返回原图");
            if (onFinishListener != null && !TextUtils.isEmpty(source.getAbsolutePath())) {
                onFinishListener.onFinish(source.getAbsolutePath());
            }
        }

    }

    public int getPhotoSize() {
        return mPhotoSize;
    }

    public void setPhotoSize(int size) {
        // The new size applies to crops started after this call, since mPhotoSize is read when a
        // camera or gallery result arrives.
        mPhotoSize = size;
    }

}
