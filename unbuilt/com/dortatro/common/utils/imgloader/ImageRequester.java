/*
 * Second set of static Glide loaders for an Activity or a Fragment, called directly rather than
 * through data binding. When the URL is empty, they load the default drawable itself as the image.
 * Otherwise they reuse the same builder pattern as ImageLoaderUtils: a conditional width suffix,
 * DiskCacheStrategy.RESULT and placeholder IDs applied only when positive. The rounded variant
 * builds its own chain with a source-level disk cache and a bordered round transform.
 */
package com.dortatro.common.utils.imgloader;

import android.app.Activity;
import android.support.annotation.DrawableRes;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import cn.dortatro.utils.StringUtils;

import com.bumptech.glide.a_2;
import com.bumptech.glide.g_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.f;
import com.bumptech.glide.load.resource.bitmap.d;
import com.dortatro.common.app.Constants;

public class ImageRequester {

    /**
     * Copy of the ImageLoaderUtils width builder: it appends the width suffix to URLs containing
     * the tag and applies only positive drawable IDs.
     */
    private static a_2 builder(Activity context, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (url != null && url.contains(Constants.QINIUTAG)) {
            url = url + "?imageView2/2/w/" + width;
        }
        a_2<String> requestBuilder = g_2.a(context).a(url).a().e().d().a(DiskCacheStrategy.RESULT);
        if (defaultImage > 0) requestBuilder.a(defaultImage);
        if (errorImage > 0) requestBuilder.b(errorImage);
        return requestBuilder;
    }

    private static a_2 builder(Fragment context, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (url != null && url.contains(Constants.QINIUTAG)) {
            url = url + "?imageView2/2/w/" + width;
        }
        a_2<String> requestBuilder = g_2.a(context).a(url).a().e().d().a(DiskCacheStrategy.RESULT);
        if (defaultImage > 0) requestBuilder.a(defaultImage);
        if (errorImage > 0) requestBuilder.b(errorImage);
        return requestBuilder;
    }

    public static void displayImage(Fragment fragment, ImageView imageView, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        // Only the fragment is checked; a null imageView reaches the final call unchecked.
        if (fragment == null) return;
        a_2 requestBuilder;
        // For an empty URL, defaultImage is loaded as the content itself, boxed as an Integer so
        // it is requested as a resource ID. No error image or disk strategy is set on that path.
        if (StringUtils.isEmpty(url))
            requestBuilder = g_2.a(fragment).a(Integer.valueOf(defaultImage)).d().a();
        else
            requestBuilder = builder(fragment, url, width, defaultImage, errorImage);
        requestBuilder.a(imageView);
    }

    public static void displayImage(Activity activity, ImageView imageView, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (activity == null) return;
        a_2 requestBuilder;
        if (StringUtils.isEmpty(url))
            requestBuilder = g_2.a(activity).a(Integer.valueOf(defaultImage)).d().a();
        else
            requestBuilder = builder(activity, url, width, defaultImage, errorImage);
        requestBuilder.a(imageView);
    }

    //1.2 加载圆角图
    public static void displayRoundedImage(Activity activity, ImageView imageView, String url, int width, @DrawableRes int defaultImage,
                                           @DrawableRes int errorImage, int roundedSize, int borderSize) {
        if (activity == null) return;
        a_2 requestBuilder;
        if (StringUtils.isEmpty(url))
            requestBuilder = g_2.a(activity).a(Integer.valueOf(defaultImage)).d().a();
        else {
            // newUrl holds either the suffixed URL or the original, so the parameter itself stays
            // unchanged.
            String newUrl = "";
            if (url != null && url.contains(Constants.QINIUTAG))  // 七牛系列
                newUrl = url + "?imageView2/2/w/" + width;
            else newUrl = url;
            // DiskCacheStrategy.SOURCE keeps the downloaded original rather than the transformed
            // result, unlike the RESULT strategy used elsewhere.
            a_2<String> temp = g_2.a(activity).a(newUrl).d().a().a(DiskCacheStrategy.SOURCE);
            if (defaultImage > 0) temp.a(defaultImage);
            if (errorImage > 0) temp.b(errorImage);
            // GlideRoundTransform2 receives the corner size, the target width and the border size.
            requestBuilder = temp.a(new d[]{new GlideRoundTransform2(activity, roundedSize, width, borderSize)});
        }
        requestBuilder.a(imageView);
    }

    //1.3 加载 高斯模糊 Image
    public static void displayGaussian(final ImageView imageView, final Fragment fragment, String url, int width, @DrawableRes int defaultImage, @DrawableRes int errorImage) {
        if (fragment == null || imageView == null) return;
        a_2<String> requestBuilder;
        if (url != null && url.contains(Constants.QINIUTAG)) {
            // Inline copy of the suffix rule, because this request is built without the shared
            // builder.
            url += "?imageView2/2/w/" + width;
        }

        requestBuilder = g_2.a(fragment).a(url).e().d().a(DiskCacheStrategy.RESULT);
        if (defaultImage > 0) requestBuilder.a(defaultImage);
        if (errorImage > 0) requestBuilder.b(errorImage);

        // Same fixed blur arguments (23 and 4) as the blur adapters in ImageLoaderUtils.
        requestBuilder.a(new f[]{new BlurTransformation(imageView.getContext(), 23, 4)}).a(imageView);
    }
}
