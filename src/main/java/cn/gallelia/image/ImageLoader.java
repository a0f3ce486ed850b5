package cn.gallelia.image;

import android.content.Context;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into ImageViews with Glide. The placeholder shows while loading and when the url is
 * null.
 */
public class ImageLoader {

    /** Loads at width x height with the corners rounded to radius; errorRes 0 keeps the placeholder on failure. */
    public static void load(Context context, ImageView view, String url, int width, int height, int radius,
                            int errorRes, int placeholderRes) {
        into(Glide.with(context).load(url), view, width, height, radius, errorRes, placeholderRes);
    }

    /** Loads at size x size, tied to the fragment's lifecycle. */
    public static void load(Fragment fragment, ImageView view, String url, int size, int radius, int placeholderRes) {
        into(Glide.with(fragment).load(url), view, size, size, radius, 0, placeholderRes);
    }

    private static void into(RequestBuilder<?> request, ImageView view, int width, int height, int radius,
                             int errorRes, int placeholderRes) {
        RequestOptions options = new RequestOptions().override(width, height).placeholder(placeholderRes)
                .error(errorRes == 0 ? placeholderRes : errorRes);
        if (radius > 0) {
            options = options.transform(new RoundedCorners(radius));
        }
        request.apply(options).into(view);
    }
}
