/*
 * Wraps Glide behind one shared instance. Each string or Uri source passes through checkModel, so
 * http(s) addresses carry the current request headers while other models go to Glide unchanged.
 * The display overloads build one request tagged with a logging listener and apply the given
 * options. They then add a thumbnail, animation suppression, a transform or a caller listener
 * before loading into the view. Preload and async loading call checkModel directly with a custom
 * target; the async form wraps the load in an Observable whose request starts on the main thread.
 */
package com.welbefen.kit.internal.core.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import io.reactivex.Observable;

/**
 * Loads images into views through Glide. http(s) addresses carry the headers set in
 * TunnelUrlFetcher.requestHeaders (the user's token and network).
 */
public class ImageLoader {

    /**
     * Uses the memory cache and keeps the decoded, transformed resource on disk; overloads without
     * explicit options fall back to it.
     */
    public static final RequestOptions DEFAULT_OPTIONS =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /**
     * Uses neither the memory nor the disk cache, so every load fetches again.
     */
    public static final RequestOptions CACHE_NONE =
            new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);

    /**
     * Keeps the original fetched data on disk instead of the transformed result.
     */
    public static final RequestOptions AVATAR_OPTIONS =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA);

    public static final RequestOptions ARTICLE_SMALL_OPTIONS =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    public static final RequestOptions ARTICLE_BIG_OPTIONS =
            new RequestOptions().skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    /** Keeps the fetched data on disk, so the file can be found again through the disk cache. */
    public static final RequestOptions downloadOptions =
            new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA);

    public static final ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ImageLoader instance;

    /**
     * Answers preloadImage, with the requested address as the tag.
     */
    public interface PreloadCallback {
        void onSuccess(Object tag, Drawable resource);

        void onError(Object tag, Throwable e);
    }

    public static ImageLoader getInstance() {
        // Checked once without the lock and again inside it, so two threads that race here create
        // only one instance.
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /**
     * The Glide model for an address: http(s) addresses become a GlideUrl with the request
     * headers; anything else (file paths, file://, content://) is loaded as it is.
     */
    public static Object checkModel(String url) {
        if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
            // The headers are read on each call, so later requests pick up changed values.
            Map<String, String> headers = TunnelUrlFetcher.requestHeaders;
            // Without headers the address still becomes a GlideUrl, just with no extra headers.
            if (headers == null || headers.isEmpty()) {
                return new GlideUrl(url);
            }
            LazyHeaders.Builder builder = new LazyHeaders.Builder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Entries with a null key or a null value are left out.
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
            return new GlideUrl(url, builder.build());
        }
        // Null and non-http strings are returned unchanged, leaving Glide to interpret them.
        return url;
    }

    /**
     * Only String and Uri sources go through checkModel, a Uri by its string form; resource ids,
     * files and other models pass through untouched.
     */
    private static Object toModel(Object source) {
        if (source instanceof String) {
            return checkModel((String) source);
        }
        if (source instanceof Uri) {
            return checkModel(source.toString());
        }
        return source;
    }

    private RequestBuilder<Drawable> request(Object model, ImageView imageView, RequestOptions options) {
        // Glide is bound to the view's context, so the load follows that context's lifecycle where
        // Glide can find one.
        RequestBuilder<Drawable> builder = Glide.with(imageView.getContext()).load(toModel(model))
                .listener(new LoggerRequestListener<Drawable>("ImageLoader"));
        // Null options leave Glide's defaults in place instead of DEFAULT_OPTIONS.
        if (options != null) {
            builder = builder.apply(options);
        }
        return builder;
    }

    public void displayImage(Object model, ImageView imageView) {
        displayImage(model, imageView, DEFAULT_OPTIONS);
    }

    public void displayImage(Object model, ImageView imageView, RequestOptions options) {
        request(model, imageView, options).into(imageView);
    }

    /**
     * With animate false, GIFs show their first frame and no transition runs.
     */
    public void displayImage(Object model, ImageView imageView, RequestOptions options, boolean animate) {
        RequestBuilder<Drawable> builder = request(model, imageView, options);
        if (!animate) {
            builder = builder.dontAnimate();
        }
        builder.into(imageView);
    }

    public void displayImage(Object model, ImageView imageView, ImageLoadingListener listener) {
        displayImage(model, imageView, DEFAULT_OPTIONS, listener);
    }

    public void displayImage(Object model, ImageView imageView, RequestOptions options,
                             final ImageLoadingListener listener) {
        RequestBuilder<Drawable> builder = request(model, imageView, options);
        if (listener != null) {
            builder = builder.addListener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                            boolean isFirstResource) {
                    // The caller is told of the failure, and returning false lets Glide still show
                    // its error state on the view.
                    listener.onLoadFailed(imageView);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                               DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide still place the drawable in the view after the
                    // caller is told.
                    listener.onLoadCompleted(imageView, resource);
                    return false;
                }
            });
        }
        builder.into(imageView);
    }

    /**
     * Shows the thumbnail while the full-size image loads.
     */
    public void displayImage(String thumbnailUrl, String url, ImageView imageView, RequestOptions options,
                             Boolean animate) {
        // Both requests share the options, and the thumbnail request also gets the headers and the
        // logging listener.
        RequestBuilder<Drawable> builder = request(url, imageView, options)
                .thumbnail(request(thumbnailUrl, imageView, options));
        // A null animate keeps Glide's default transition; only false turns it off.
        if (animate != null && !animate) {
            builder = builder.dontAnimate();
        }
        builder.into(imageView);
    }

    public void displayRoundedImage(Object model, ImageView imageView, int radius) {
        // Clones DEFAULT_OPTIONS so the transform does not alter the shared constant; the second
        // argument, 0, is the margin.
        displayImage(model, imageView, DEFAULT_OPTIONS.clone()
                .transform(new RoundedCornersTransformation(radius, 0)));
    }

    public void preloadImage(Context context, String url) {
        // Only fills Glide's caches: no listener is attached and nothing is shown.
        Glide.with(context).load(checkModel(url)).apply(DEFAULT_OPTIONS).preload();
    }

    public void preloadImage(Context context, final String url, final PreloadCallback callback) {
        // A fresh anonymous target receives the result; onLoadCleared does nothing because the
        // drawable is handed to the callback and not held here.
        Glide.with(context).load(checkModel(url)).apply(DEFAULT_OPTIONS).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                if (callback != null) {
                    // The original url string is passed back as the tag, so the caller can match
                    // the answer to its request.
                    callback.onSuccess(url, resource);
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    // Glide's own error is not passed on; the callback gets a new exception naming
                    // the address.
                    callback.onError(url, new Exception("image load failed: " + url));
                }
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public <T> Observable<T> loadImageAsync(Context context, String url, Class<T> resourceClass) {
        // Delegates with DEFAULT_OPTIONS.
        return loadImageAsync(context, url, DEFAULT_OPTIONS, resourceClass);
    }

    /**
     * Emits the loaded resource once and completes, or emits the load error.
     */
    public <T> Observable<T> loadImageAsync(final Context context, final String url, final RequestOptions options,
                                             final Class<T> resourceClass) {
        // Nothing loads until a subscriber arrives; the Glide request is then handed to
        // ThreadHelper.runOnMain.
        return Observable.create(emitter -> ThreadHelper.runOnMain(() -> {
            // as(resourceClass) picks the decoded type, such as Bitmap or Drawable, so T must be a
            // type Glide can produce.
            RequestBuilder<T> builder = Glide.with(context).as(resourceClass).load(checkModel(url));
            if (options != null) {
                builder = builder.apply(options);
            }
            builder.into(new CustomTarget<T>() {
                @Override
                public void onResourceReady(@NonNull T resource, @Nullable Transition<? super T> transition) {
                    // A successful load gives exactly one onNext followed by onComplete.
                    emitter.onNext(resource);
                    emitter.onComplete();
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // The error carries only the address, not Glide's cause.
                    emitter.onError(new Exception("image load failed: " + url));
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        }));
    }
}
