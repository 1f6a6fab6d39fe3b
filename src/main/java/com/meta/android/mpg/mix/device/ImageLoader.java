/*
 * Loads a URL into an ImageView as a bitmap through Glide, choosing a scaling transformation from
 * the view's scale type, optionally rounding the corners, and showing named drawables while
 * loading and on failure. The two shorter load overloads only fill in defaults and pass them to
 * the full one. The full one reports start, success and failure to an optional callback from its
 * own target. preload warms Glide's cache for a URL at a given size using the application context
 * instead of a view.
 */
package com.meta.android.mpg.mix.device;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import com.meta.android.mpg.foundation.internal.ResourceHelper;

/**
 * image加载工具类
 */
public class ImageLoader {

    /**
     * Rounds the corners by 100dp converted to pixels and uses the default head drawable both
     * while loading and on failure, with no callback.
     */
    public static void load(ImageView imageView, String url) {
        int cornerRadius = DimenUtil.dp2px(imageView.getContext(), 100.0f);
        load(imageView, url, cornerRadius, "mpg_default_head", "mpg_default_head", null);
    }

    /**
     * load图片
     *
     * @param imageView    目标ImageView
     * @param url          图片url
     * @param cornerRadius 图片圆角值(像素一般取整数)，小于等于0表示不设置圆角
     */

    public static void load(ImageView imageView, String url, int cornerRadius) {
        // No callback; the same placeholder drawable covers both the loading and the failed state.
        load(imageView, url, cornerRadius, "mpg_image_place_holder", "mpg_image_place_holder", null);
    }

    /**
     * load图片
     *
     * @param imageView       目标ImageView
     * @param url             图片url
     * @param cornerRadius    图片圆角值(像素一般取整数)，小于等于0表示不设置圆角
     * @param placeholderName 加载中占位图名称
     * @param errorName       加载失败占位图名称
     */

    public static void load(ImageView imageView, String url, int cornerRadius, String placeholderName, String errorName, ImageLoadCallback callback) {
        // Without a view or context there is nothing to bind the Glide request to, so it is
        // dropped after a log line.
        if (imageView == null || imageView.getContext() == null) {
            DebugLog.log("display image imageview or context is null");
            return;
        }

        BitmapTransformation concreteTransformation;
        //根据不同的ScalarType选择Glide进行缩放的策略
        ScaleType scaleType = imageView.getScaleType();
        // Glide's transformation replaces the view's own scaling, so the scale type is mapped to
        // the matching transform; every other type, such as FIT_XY or MATRIX, is treated as center
        // crop.
        if (scaleType == ScaleType.FIT_CENTER) {
            concreteTransformation = new FitCenter();
        } else if (scaleType == ScaleType.CENTER_INSIDE) {
            concreteTransformation = new CenterInside();
        } else {
            //默认是centerCrop处理
            concreteTransformation = new CenterCrop();
        }

        RequestOptions requestOptions = new RequestOptions();
        // transforms applies its arguments in order, so the image is scaled or cropped first and
        // the corners are rounded on that result, keeping them at the visible edges.
        if (cornerRadius > 0) {
            requestOptions.transforms(concreteTransformation, new RoundedCorners(cornerRadius));
        } else {
            requestOptions.transform(concreteTransformation);
        }

        // Drawable names are turned into resource ids through ResourceHelper when the request is
        // built; an empty name leaves Glide without a placeholder or error image.
        if (!TextUtils.isEmpty(placeholderName)) {
            requestOptions.placeholder(ResourceHelper.getDrawableId(placeholderName));
        }

        if (!TextUtils.isEmpty(errorName)) {
            requestOptions.error(ResourceHelper.getDrawableId(errorName));
        }

        // ALL keeps both the original download and the transformed result in the disk cache.
        requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

        try {
            // asBitmap makes the target receive a Bitmap, which is what the callback gets; the
            // image fades in over 50 ms.
            Glide.with(imageView)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .transition(BitmapTransitionOptions.withCrossFade(50))
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // The super call first puts the bitmap on the view, so the callback sees
                        // the view already updated.
                        super.onResourceReady(resource, transition);
                        if (callback != null) {
                            callback.onLoadSuccess(resource);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The super call shows the error drawable before the callback is told.
                        super.onLoadFailed(errorDrawable);
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                    }

                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholderDrawable) {
                        // The super call shows the placeholder; the callback's onLoadStart
                        // therefore runs before either success or failure.
                        super.onLoadStarted(placeholderDrawable);
                        if (callback != null) {
                            callback.onLoadStart();
                        }
                    }
                });
        } catch (Exception e) {
            // Exceptions raised while building the request, for example Glide.with on a destroyed
            // activity, are logged instead of reaching the caller.
            DebugLog.logError(e);
        }
    }

    /**
     * No transformations or placeholders are applied, and any exception is silently dropped.
     */
    public static void preload(String url, int width, int height) {
        try {
            Glide.with(AppContext.getContext())
                .load(url)
                .preload(width, height);
        } catch (Exception e) {
            // ignore
        }
    }

    public interface ImageLoadCallback {
        void onLoadSuccess(Bitmap bitmap);

        void onLoadFailed();

        void onLoadStart();
    }
}
