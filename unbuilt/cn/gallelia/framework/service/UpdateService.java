/*
 * Downloads an app package from the app_download_uri extra and installs it once the download
 * finishes. onHandleIntent runs on the IntentService worker thread and builds a DownInfo whose
 * listener shows a start toast through runOnMainThread and installs from the save path on onNext.
 * The save path, the download directory plus a file name taken from the URI, is set before
 * HttpDownManager starts the download.
 */
package cn.gallelia.framework.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.gallelia.log.LogHelper;
import cn.gallelia.framework.constants.StoragePaths;
import cn.gallelia.framework.ui.base.FrameworkApplication;
import cn.gallelia.http.download.DownInfo;
import cn.gallelia.http.download.HttpDownManager;
import cn.gallelia.http.listener.HttpDownOnNextListener;
import cn.gallelia.utils.ToastUtil;
import cn.gallelia.utils.apk.AppUtils;

public class UpdateService extends IntentService {
    /**
     * The system needs this no-argument constructor to create the service; the name becomes the
     * worker thread's name.
     */
    public UpdateService() {
        this("UpdateService");
    }

    public UpdateService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A missing intent or an empty URI ends the request without any download.
        if (intent == null) {
            return;
        }
        String uri = intent.getStringExtra("app_download_uri");
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        DownInfo downInfo = new DownInfo(uri, new HttpDownOnNextListener() {
            @Override
            public void onStart() {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLongToast(getApplicationContext(), "新版本应用开始下载...");
                        LogHelper.debug("开始下载" + Thread.currentThread().getName());
                    }
                });
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onNext(Object o) {
                // The object delivered here is cast to DownInfo, and its save path is used as the
                // package file to install.
                installDownloadedApk((DownInfo) o);
            }

            public void installDownloadedApk(DownInfo downInfo) {
                LogHelper.debug("下载成功");
                AppUtils.installApp(getBaseContext(), downInfo.getSavePath(), "cn.gallelia.android.fileprovider");
            }
        });
        LogHelper.debug(StoragePaths.downloadDir + HttpDownManager.getFileName(uri));
        // The path has to be set before startDown, because installDownloadedApk reads it back from
        // the same DownInfo.
        downInfo.setSavePath(StoragePaths.downloadDir + HttpDownManager.getFileName(uri));
        HttpDownManager.getInstance().startDown(downInfo);
    }


    private void runOnMainThread(Runnable runnable){
        if (runnable == null) {
            return;
        }
        // Runs the task inline when already on the main looper's thread; otherwise it is queued on
        // the application's handler, since a toast must not be shown from the worker thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            FrameworkApplication.Companion.getHandler().post(runnable);
        }
    }
}
