/*
 * Static helpers that load remote images into an ImageView through Glide, for an Activity or a
 * support Fragment; most are exposed as data-binding adapters. The binding adapters build their
 * request with a private builder overload, which may append a width suffix to the URL, sets
 * DiskCacheStrategy.RESULT, and attaches placeholder and error drawables only when their IDs are
 * positive. The adapters that take no placeholder attributes read the two static fields set by
 * initImageLoader, so that call should come before the first load. getImgPathFromCache resolves a
 * cached file on the IO scheduler and reports its path on the main thread.
 */
package com.dortatro.common.utils.imgloader;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.databinding.BindingAdapter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.a_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.resource.bitmap.d;
import com.bumptech.glide.request.b.b;
import com.dortatro.common.app.Constants;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class ImageLoaderUtils {
    /**
     * Shared fallback drawable IDs for the adapters without their own placeholder attributes. The
     * -1 start value is never applied, because every builder only applies an ID greater than zero.
     */
    private static int defaultImage = -1;//默认加载img
    private static int errorImage = -1;//加载错误img

    private ImageLoaderUtils() {
    }

    /**
     * 初始化默认加载图片和加载错误图片
     */
    public static void initImageLoader(@DrawableRes int defaultImage, @DrawableRes int errorImage) {
        // Overwrites the shared defaults for every later call. A value of 0 or below turns the
        // matching drawable off again, because of the > 0 checks in the builders.
        ImageLoaderUtils.defaultImage = defaultImage;
        ImageLoaderUtils.errorImage = errorImage;
    }

    //<editor-fold desc="activity data binding">
    @BindingAdapter(value = {"android:activity", "android:url"})
    public static void displayImage(final ImageView imageView, final Activity activity, String url) {
        // When either argument is null (for example, before the binding variable is set), the
        // method returns without starting a request and the view keeps its current content.
        if (activity == null || imageView == null) return;
        // This overload passes no width, so the URL goes to the builder unchanged.
        a_2 requestBuilder = builder(activity, url, defaultImage, errorImage);
        requestBuilder.a(imageView);
    }

    //2.2加载 限定大小的 Image
    @BindingAdapter(value = {"android:activity", "android:url", "android:width"})
    public static void displayImage(final ImageView imageView, final Activity activity, String url, int width) {
        if (activity == null || imageView == null) return;
        // Width only matters when the URL contains Constants.QINIUTAG; then the builder appends it
        // as a query suffix, and for any other URL it is ignored.
        a_2 requestBuilder = builder(activity, url, width, defaultImage, errorImage);
        requestBuilder.a(imageView);
    }

    //2.3加载指定  设置图片 加载错误图片 的image
    @BindingAdapter(value = {"android:activity", "android:url", "android:width", "android:defaultImage", "android:errorImage"})
    public static void displayImage(final ImageView imageView, final Activity activity, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (activity == null || imageView == null)
            return;
        // The defaultImage and errorImage parameters shadow the static fields, so the attribute
        // values are used here and initImageLoader's values are not.
        a_2 requestBuilder = builder(activity, url, width, defaultImage, errorImage);
        requestBuilder.a(imageView);
    }
    //</editor-fold>

    //<editor-fold desc="fragment data binding">
    //1.1 fragment 加载
    @BindingAdapter(value = {"android:fragment", "android:url"})
    public static void displayImage(final ImageView imageView, final Fragment fragment, String url) {
        if (fragment == null || imageView == null)
            return;
        // Same path as the Activity variant, but the request is obtained from the fragment instead
        // of an activity.
        a_2 requestBuilder = builder(fragment, url, defaultImage, errorImage);
        requestBuilder.a(imageView);
    }

    //2.2加载 限定大小的 Image
    @BindingAdapter(value = {"android:fragment", "android:url", "android:width"})
    public static void displayImage(final ImageView imageView, final Fragment fragment, String url, int width) {
        if (fragment == null || imageView == null) return;
        a_2 requestBuilder = builder(fragment, url, width, defaultImage, errorImage);
        requestBuilder.a(imageView);
    }

    //2.3加载指定  设置图片 加载错误图片 的image
    @BindingAdapter(value = {"android:fragment", "android:url", "android:width", "android:defaultImage", "android:errorImage"})
    public static void displayImage(final ImageView imageView, final Fragment fragment, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (fragment == null || imageView == null) return;
        a_2 requestBuilder = builder(fragment, url, width, defaultImage, errorImage);
        requestBuilder.a(imageView);
    }
    //</editor-fold>

    //<editor-fold desc="1.1加载圆角 Image">
    @BindingAdapter(value = {"android:activity", "android:url", "android:width", "android:roundedSize"})
    public static void displayRoundedCornerImage(final ImageView imageView, final Activity activity, String url, int width, int roundedSize) {
        if (activity == null || imageView == null) return;
        a_2 requestBuilder = builder(activity, url, width, defaultImage, errorImage);
        // The round-corner transform is added to the built request before it targets the view,
        // with roundedSize passed straight through to GlideRoundTransform.
        requestBuilder.a(new d[]{new GlideRoundTransform(imageView.getContext(), roundedSize)}).a(imageView);
    }

    //1.2加载指定  设置 加载错误image 圆角的image
    @BindingAdapter(value = {"android:activity", "android:url", "android:width", "android:defaultImage", "android:errorImage", "android:roundedSize"})
    public static void displayRoundedCornerImage(final ImageView imageView, final Activity activity, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage, int roundedSize) {
        if (activity == null || imageView == null) return;
        a_2 requestBuilder = builder(activity, url, width, defaultImage, errorImage);
        requestBuilder.a(new d[]{new GlideRoundTransform(imageView.getContext(), roundedSize)}).a(imageView);
    }

    //2.1fragment 加载 限定大小的 圆角 Image
    @BindingAdapter(value = {"android:fragment", "android:url", "android:width", "android:roundedSize"})
    public static void displayRoundedCornerImage(final ImageView imageView, final Fragment fragment, String url, int width, int roundedSize) {
        if (fragment == null || imageView == null) return;
        a_2 requestBuilder = builder(fragment, url, width, defaultImage, errorImage);
        requestBuilder.a(new d[]{new GlideRoundTransform(imageView.getContext(), roundedSize)}).a(imageView);
    }

    //2.2fragment 加载指定  设置 加载错误image 圆角的image
    @BindingAdapter(value = {"android:fragment", "android:url", "android:width", "android:defaultImage", "android:errorImage", "android:roundedSize"})
    public static void displayRoundedCornerImage(final ImageView imageView, final Fragment fragment, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage, int roundedSize) {
        if (fragment == null || imageView == null) return;
        a_2 requestBuilder = builder(fragment, url, width, defaultImage, errorImage);
        requestBuilder.a(new d[]{new GlideRoundTransform(imageView.getContext(), roundedSize)}).a(imageView);
    }
    //</editor-fold>

    //<editor-fold desc="1.1加载圆形 Image">
    @BindingAdapter(value = {"android:activity", "android:roundImageUrl", "android:width", "android:defaultImage", "android:errorImage",})
    public static void displayRoundImage(final ImageView imageView, final Activity activity, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (activity == null || imageView == null)
            return;
        a_2 requestBuilder = builder(activity, url, width, defaultImage, errorImage);
        // Instead of a transform, a custom target receives the decoded Bitmap and wraps it in a
        // circular RoundedBitmapDrawable. The placeholder and error drawables set by the builder
        // therefore stay uncropped.
        b bitmapImageTarget = new b(imageView) {
            @Override
            protected void setResource(Bitmap resource) {
                // The activity's Resources give the drawable the screen density for the bitmap.
                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        };
        requestBuilder.a(bitmapImageTarget);
    }

    //1.2fragment 加载圆形 Image
    @BindingAdapter(value = {"android:fragment", "android:roundImageUrl", "android:width", "android:defaultImage", "android:errorImage",})
    public static void displayRoundImage(final ImageView imageView, final Fragment fragment, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (fragment == null || imageView == null) return;
        a_2 requestBuilder = builder(fragment, url, width, defaultImage, errorImage);
        // The Fragment variant rounds the image differently: it applies GlideCircleTransform,
        // built from the fragment's host activity, rather than using a custom target.
        requestBuilder.a(new d[]{new GlideCircleTransform(fragment.getActivity())}).a(imageView);
    }
    //</editor-fold>

    //<editor-fold desc="1.1加载gif Image">
    @BindingAdapter(value = {"android:activity", "android:gifUrl", "android:width", "android:defaultImage", "android:errorImage",})
    public static void displayGif(ImageView imageView, Activity activity, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (imageView == null || activity == null) return;
        final e_2<String> requestBuilder;
        // The GIF request uses a different chain type (e_2) from the shared builders, so the width
        // suffix and the placeholder checks are repeated inline here.
        if (url != null && url.contains(Constants.QINIUTAG)) {
            url = url + "?imageView2/2/w/" + width;
        }

        requestBuilder = g_2.a(activity).a(url).l().a().d().e().a(DiskCacheStrategy.RESULT);
        if (defaultImage > 0) requestBuilder.a(defaultImage);
        if (errorImage > 0) requestBuilder.b(errorImage);
        requestBuilder.a(imageView);
    }

    //1.2加载gif Fragment Image
    @BindingAdapter(value = {"android:fragment", "android:gifUrl", "android:width", "android:defaultImage", "android:errorImage",})
    public static void displayGif(ImageView imageView, Fragment fragment, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (imageView == null || fragment == null) return;
        final e_2<String> requestBuilder;
        if (url != null && url.contains(Constants.QINIUTAG)) {
            url = url + "?imageView2/2/w/" + width;
        }
        requestBuilder = g_2.a(fragment).a(url).l().a().e().d().a(DiskCacheStrategy.RESULT);
        // Same rule as the builders: only positive resource IDs are applied.
        if (defaultImage > 0) requestBuilder.a(defaultImage);
        if (errorImage > 0) requestBuilder.b(errorImage);
        requestBuilder.a(imageView);
    }
    //</editor-fold>

    //<editor-fold desc="1.1加载 高斯模糊 Image">
    @BindingAdapter(value = {"android:activity", "android:gaussianUrl", "android:width", "android:defaultImage", "android:errorImage"})
    public static void displayGaussian(final ImageView imageView, final Activity activity, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (activity == null || imageView == null) return;
        a_2 requestBuilder = builder(activity, url, width, defaultImage, errorImage);
        // Every blurred image uses the fixed arguments 23 and 4. To change the blur for one screen
        // you would need a new overload, because these are not binding attributes.
        requestBuilder.a(new f[]{new BlurTransformation(imageView.getContext(), 23, 4)}).a(imageView);
    }

    //1.2fragment 加载 高斯模糊 Image
    @BindingAdapter(value = {"android:fragment", "android:gaussianUrl", "android:width", "android:defaultImage", "android:errorImage"})
    public static void displayGaussian(final ImageView imageView, final Fragment fragment, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (fragment == null || imageView == null) return;
        a_2 requestBuilder = builder(fragment, url, width, defaultImage, errorImage);
        requestBuilder.a(new f[]{new BlurTransformation(imageView.getContext(), 23, 4)}).a(imageView);
    }
    //</editor-fold>

    //<editor-fold desc="清理缓存">
    public static void GuideClearDiskCache(Context context) {
        g_2.a(context).i();  // 清理磁盘缓存 需要在子线程中执行
    }

    public static void GuideClearMemory(Context context) {
        g_2.a(context).h();  //清理内存缓存  可以在UI主线程中进行
    }
    //</editor-fold>

    private static a_2 builder(Activity context, String url, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        // Without a width, the URL is requested exactly as given, even when it contains
        // Constants.QINIUTAG.
        a_2<String> requestBuilder = g_2.a(context).a(url).a().d().e().a(DiskCacheStrategy.RESULT);
        if (defaultImage > 0) requestBuilder.a(defaultImage);
        if (errorImage > 0) requestBuilder.b(errorImage);
        return requestBuilder;
    }

    private static a_2 builder(Activity context, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        // Example: a URL "a.jpg" that contains the tag, with width 300, is requested as
        // "a.jpg?imageView2/2/w/300". The suffix is added with '?' regardless of what the URL
        // already holds.
        if (url != null && url.contains(Constants.QINIUTAG)) {
            url = url + "?imageView2/2/w/" + width;
        }
        a_2<String> requestBuilder = g_2.a(context).a(url).a().e().d().a(DiskCacheStrategy.RESULT);
        if (defaultImage > 0) requestBuilder.a(defaultImage);
        if (errorImage > 0) requestBuilder.b(errorImage);
        return requestBuilder;
    }

    /**
     * Fragment counterpart of the no-width builder above; the chain and the placeholder rules are
     * identical.
     */
    private static a_2 builder(Fragment context, String url, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        a_2<String> requestBuilder = g_2.a(context).a(url).a().e().d().a(DiskCacheStrategy.RESULT);
        if (defaultImage > 0) requestBuilder.a(defaultImage);
        if (errorImage > 0) requestBuilder.b(errorImage);
        return requestBuilder;
    }

    /**
     * Fragment counterpart of the width builder: the same suffix rule, disk strategy and
     * positive-ID checks.
     */
    private static a_2 builder(Fragment context, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (url != null && url.contains(Constants.QINIUTAG)) {
            url = url + "?imageView2/2/w/" + width;
        }
        a_2<String> requestBuilder = g_2.a(context).a(url).a().e().d().a(DiskCacheStrategy.RESULT);
        if (defaultImage > 0) requestBuilder.a(defaultImage);
        if (errorImage > 0) requestBuilder.b(errorImage);
        return requestBuilder;
    }


    //<editor-fold desc="外部显示图片 fragment/activity">
    public static void displayImage(Activity context, String url, ImageView imageView) {
        if (context == null || imageView == null)
            return;
        // The helpers in this block for non-binding callers set no disk strategy and no error
        // image.
        g_2.a(context).a(url).d().a().a(imageView);
    }
    public static void displayImage(Activity context, String url, ImageView imageView, int defaultImage) {
        if (context == null || imageView == null)return;
        // The placeholder here is passed through without the > 0 check the builders use.
        g_2.a(context).a(url).d().a().a(defaultImage).a(imageView);
    }
    public static void displayImage(Fragment fragment, String url, ImageView imageView) {
        if (fragment == null || imageView == null)
            return;
        g_2.a(fragment).a(url).d().a().a(imageView);
    }
    public static void displayImage(Fragment fragment, String url, ImageView imageView, int defaultImage) {
        if (fragment == null || imageView == null)
            return;
        g_2.a(fragment).a(url).a().d().a().a(defaultImage).a(imageView);
    }
    public static void displayImage(Activity context,ImageView imageView,  String url, int width) {
        if (context == null || imageView == null)
            return;
        // Same conditional width suffix as the builders. A URL without the tag loads at its
        // original address.
        if (url != null && url.contains(Constants.QINIUTAG)) {
            url = url + "?imageView2/2/w/" + width;
        }
        g_2.a(context).a(url).d().a().a(imageView);
    }
    public static void displayImage(Activity context,ImageView imageView,  String url, int width, int defaultImage) {
        if (context == null || imageView == null)
            return;
        if (url != null && url.contains(Constants.QINIUTAG)) {
            url = url + "?imageView2/2/w/" + width;
        }
        g_2.a(context).a(url).d().a().a(defaultImage).a(imageView);
    }
    /**
     * Accepts a ready Drawable as placeholder instead of a resource ID, for callers that build one
     * at runtime.
     */
    public static void displayImage(Activity context,ImageView imageView,  String url, int width, Drawable defaultImage) {
        if (context == null || imageView == null)
            return;
        if (url != null && url.contains(Constants.QINIUTAG)) {
            url = url + "?imageView2/2/w/" + width;
        }
        g_2.a(context).a(url).d().a().a(defaultImage).a(imageView);
    }
    public static void displayImage(Fragment context,ImageView imageView,  String url, int width, int defaultImage) {
        if (context == null || imageView == null)
            return;
        if (url != null && url.contains(Constants.QINIUTAG)) {
            url = url + "?imageView2/2/w/" + width;
        }
        // Fragment variant with a width; like the Activity ones, it sets no error image.
        g_2.a(context).a(url).a().d().a(defaultImage).a(imageView);
    }
    //</editor-fold>

    //通过回调获取 
    public static void getImgPathFromCache(Application mApplication, final String url, int width, int hight, final GlidePathListener mListener) {
        // With no Application, the method returns silently and the listener is never called.
        if (mApplication == null) return;
        // Copied into a final local so the anonymous subscriber can capture it.
        final Application finalMApplication = mApplication;

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // width and hight are passed on with the URL to build a future for a File.
                com.bumptech.glide.request.a_2<File> future = g_2.b(finalMApplication).a(url).c(width, hight);

                try {
                    // future.get() blocks until the file is available or the load fails, which is
                    // why the work is subscribed on Schedulers.io().
                    File cacheFile = future.get();
                    // Emits only the absolute path, never the File object, so callers receive a
                    // plain string.
                    emitter.onNext(cacheFile.getAbsolutePath());
                } catch (Exception e) {
                    // Any failure, including a null file that makes getAbsolutePath throw, becomes
                    // an empty string, so the listener is still called exactly once per request.
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        // A null listener is tolerated: the lookup still runs, but its result is
                        // dropped.
                        if (mListener != null)
                            mListener.getFilePath(url, s);  // 通过回调返回本地缓存的绝对路径，失败时为空字符串
                    }
                });
    }
}
