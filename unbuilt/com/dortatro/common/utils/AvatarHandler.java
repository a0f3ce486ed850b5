/*
 * Runs an avatar picking flow in steps. The camera or a document picker supplies an image, the
 * system crop activity cuts it to a square of mPhotoSize pixels in a timestamped file under
 * Constants.PHOTOPATH, and a background task decodes that file and gives the listener a result
 * string. The hosting Activity must forward its onActivityResult here, because request codes 18,
 * 19 and 30000 route each step to the next. The steps share state through imgFile (the camera
 * capture) and through outPutFile and outputUri (the crop target), so only one flow at a time is
 * tracked.
 */
package com.dortatro.common.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.dortatro.utils.ImageUtil;
import cn.dortatro.utils.StringUtils;
import cn.dortatro.utils.ToastUtil;
import cn.dortatro.utils.log.Logger;

import com.dortatro.common.app.Constants;
import com.dortatro.common.utils.imgloader.BitmapUtil;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AvatarHandler {

    /**
     * 拍照标识
     */
    private static final int REQUEST_CODE_CAMERA = 18;
    /**
     * 相册标识
     */
    private static final int REQUEST_CODE_ALBUM = 19;
    /**
     * 裁剪图片
     */
    private static final int PHOTO_REQUEST_CUT = 30000;
    /**
     * 图片文件
     */
    private File imgFile;
    /**
     * Held weakly so a pending handler does not keep the Activity alive; each entry point returns
     * silently once it is gone.
     */
    private WeakReference<Activity> mActivity;
    private OnFinishListener onFinishListener;

    /**
     * Set just before the crop is launched; revisePhoto refuses to continue without it, and
     * MySaveTask decodes from it.
     */
    private Uri outputUri; // 输出路径，拍照和剪切会使用
    private File outPutFile = null;
    /**
     * Width and height in pixels of the cropped output, 200 unless changed.
     */
    private int mPhotoSize = 200;

    /**
     * The listener may be null; every place that reports a result checks it first.
     */
    public AvatarHandler(Activity activity, OnFinishListener onFinishListener) {
        this.mActivity = new WeakReference<>(activity);
        this.onFinishListener = onFinishListener;
    }

    /**
     * Creates a timestamped .jpg in PHOTOPATH and asks the camera app to write into it. The result
     * comes back through onActivityResult with REQUEST_CODE_CAMERA.
     */
    public void takePhoto() {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }

        if (!Constants.PHOTOPATH.exists()) {
            Constants.PHOTOPATH.mkdirs();
        }

        imgFile = new File(Constants.PHOTOPATH, System.currentTimeMillis() + ".jpg");
        Logger.LOGD(getClass().getSimpleName(), "拍照图片的绝对路径：" + imgFile.getAbsolutePath());

        Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); // 调用摄像头
        // AndroidN 安全方案，无法再通过路径直接访问文件资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent_camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(activity,
                    "cn.gallelia.android.fileprovider", imgFile);
            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
        } else {
            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
        }

        // If no app can take the intent, imgFile is cleared, so a later camera result reports an
        // error instead of cropping.
        try {
            activity.startActivityForResult(intent_camera, REQUEST_CODE_CAMERA);
        } catch (Exception e) { // 容错(异常)
            e.toString();
            ToastUtil.showShortToast(activity, "摄像头尚未准备好");
            imgFile = null;
        }
    }

    /**
     * The picked image comes back as a content URI under REQUEST_CODE_ALBUM.
     */
    public void pickPhoto() {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }

        Intent intent_photo = new Intent(Intent.ACTION_GET_CONTENT);
        intent_photo.addCategory(Intent.CATEGORY_OPENABLE);
        intent_photo.setType("image/*");

        activity.startActivityForResult(intent_photo, REQUEST_CODE_ALBUM);
    }

    /**
     * Any result other than RESULT_OK shows the failure toast, whatever its request code. OK
     * results with request codes not listed here are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activity == null) {
            return;
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_CAMERA:
                    // The capture file stays as the crop source, and a new timestamped file
                    // becomes the crop target.
                    if (imgFile != null && imgFile.exists()) {
                        outPutFile = new File(Constants.PHOTOPATH, System.currentTimeMillis() + ".jpg");
                        outputUri = Uri.fromFile(outPutFile);
                        startPhotoZoom(imgFile, outPutFile, mPhotoSize);
                    } else {
                        String error = "拍照返回imageFile 为空" + imgFile;
                        ToastUtil.showShortToast(activity, error);
                    }
                    break;
                case REQUEST_CODE_ALBUM:
                    handleAlbum(data);
                    break;
                case PHOTO_REQUEST_CUT:
                    // A crop result with no Intent is dropped without any message.
                    if (data != null) {
                        revisePhoto(activity, data);
                    }
                    break;
            }
        } else {
            ToastUtil.showShortToast(activity, "操作失败");
        }
    }

    /**
     * 裁剪完图片：在后台保存裁剪结果
     */
    private void revisePhoto(Activity activity, Intent data) {
        if (data != null && outputUri != null) {
            new MySaveTask(data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            ToastUtil.showShortToast(activity, "选择图片发生错误，图片可能已经移位或删除");
        }
    }

    /**
     * Resolves the picked content URI to a file path through ImageUtil and crops that file. If no
     * path is found, the listener receives an empty string; this is the only route that reports
     * one.
     */
    private void handleAlbum(Intent data) {
        if (data == null || data.getData() == null || mActivity == null) {
            return;
        }
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }

        if (!Constants.PHOTOPATH.exists()) {
            Constants.PHOTOPATH.mkdirs();
        }

        outPutFile = new File(Constants.PHOTOPATH, System.currentTimeMillis() + ".jpg");
        outputUri = Uri.fromFile(outPutFile);
        String path = ImageUtil.getImageAbsolutePath(mActivity.get(), data.getData());
        if (TextUtils.isEmpty(path)) {
            ToastUtil.showShortToast(mActivity.get(), "抱歉，未能获取到您设备图片信息");
            if (onFinishListener != null) {
                onFinishListener.onFinish("");
            }
        } else {
            startPhotoZoom(new File(path), outPutFile, mPhotoSize);
        }
    }

    /**
     * Decodes the full image from the URI into memory through the application's ContentResolver.
     * Returns null if the Activity is gone, the stream cannot be opened, or decoding fails. The
     * stream is closed by try-with-resources.
     */
    private Bitmap saveImage(Uri uri) {
        Activity activity = mActivity.get();
        if (activity != null) {
            ContentResolver contentResolver = activity.getApplication().getContentResolver();
            try (InputStream inputStream = contentResolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public AvatarHandler setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
        return this;
    }

    /**
     * Launches the system crop action with a 1:1 aspect and a size by size output, for example 200
     * by 200 with the default size. The crop is written to outputFile instead of being returned in
     * the Intent. The source file is first turned into a content URI by AndroidNUtils.
     */
    public void startPhotoZoom(File oldFile, File outputFile, int size) {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri oldFileUri = AndroidNUtils.getImageContentUri(activity, oldFile);
        intent.setDataAndType(oldFileUri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", "jpg");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outputFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);

        // If no crop activity is available, the listener receives the uncropped source file's
        // path.
        try {
            activity.startActivityForResult(intent, PHOTO_REQUEST_CUT);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.LOGE(getClass().getSimpleName(), "裁剪调用异常，返回原图");
            if (onFinishListener != null && !TextUtils.isEmpty(oldFile.getAbsolutePath())) {
                onFinishListener.onFinish(oldFile.getAbsolutePath());
            }
        }
    }

    /**
     * Reads PARAM_RESPONSE_DATA_TYPE from the crop result once. A value of 1 yields a Base64
     * string; any other value, including the default 0 when the extra is absent, yields the path
     * returned by AndroidNUtils.saveBitmapByQuality at quality 80.
     */
    private class MySaveTask extends AsyncTask<Void, Void, String> {
        private int mResponseDataType;

        MySaveTask(Intent data) {
            mResponseDataType = data.getIntExtra(PARAM_RESPONSE_DATA_TYPE, 0);
        }

        @Override
        protected String doInBackground(Void... params) {
            String path = null;
            // Runs off the UI thread, so decoding the crop file does not block the UI.
            Bitmap bitmap = saveImage(outputUri);
            if (bitmap != null) {
                if (mResponseDataType != 1) {
                    // 压缩bitmap到80%
                    path = AndroidNUtils.saveBitmapByQuality(bitmap, 80);
                } else {
                    // If encoding throws, the result stays null and no callback follows.
                    String imageBase64 = null;
                    try {
                        imageBase64 = BitmapUtil.bitmapToBase64(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    path = imageBase64;
                }
            }
            // The capture and crop files are deleted and their fields cleared whether or not
            // decoding succeeded. The fields are written from the worker thread.
            if (AvatarHandler.this.imgFile != null && AvatarHandler.this.imgFile.exists()) {
                Logger.LOGD("GifHeaderParser", "删除拍照文件" + AvatarHandler.this.imgFile.delete());
                AvatarHandler.this.imgFile = null;
            }

            if (AvatarHandler.this.outPutFile != null && AvatarHandler.this.outPutFile.exists()) {
                Logger.LOGD("GifHeaderParser", "删除未压缩图片文件" + AvatarHandler.this.outPutFile.delete());
                AvatarHandler.this.outPutFile = null;
            }
            Logger.LOGD("GifHeaderParser", "压缩后图片的路径为：" + path);
            return path;
        }

        @Override
        protected void onPostExecute(String path) {
            super.onPostExecute(path);
            // Runs on the UI thread. A null or empty result, from a failed decode or encode, ends
            // the flow without telling the listener.
            if (onFinishListener != null && !StringUtils.isEmpty(path)) {
                onFinishListener.onFinish(path);
            }
        }
    }


    /**
     * 截图结果类型
     */
    public static final String PARAM_RESPONSE_DATA_TYPE = "param_response_data_type";

    /**
     * The string is a file path or a Base64 image, depending on the response type. It is empty
     * when handleAlbum cannot resolve a path.
     */
    public interface OnFinishListener {
        void onFinish(String filePath);
    }

    public int getPhotoSize() {
        return mPhotoSize;
    }

    /**
     * Only crops started afterwards use the new value; the value is not checked.
     */
    public void setPhotoSize(int photoSize) {
        this.mPhotoSize = photoSize;
    }
}
