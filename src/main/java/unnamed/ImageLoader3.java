/*
 * Defines the contract an image loading backend must meet: start a load, cancel one, and supply a
 * placeholder drawable for a request.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 定义图片加载的统一标准，框架使用者可自定义扩展
 */
public abstract class ImageLoader3 {
    /**
     * 执行图片加载
     */
    public abstract void load(@NonNull ImageRequest request);

    /**
     * 清理图片加载
     */
    public abstract void cancel(@NonNull ImageRequest request);

    /**
     * 预置图片
     */
    @Nullable
    public abstract Drawable placeholder(@NonNull ImageRequest request);

    /**
     * 创建一个空的加载器
     */
    @NonNull
    public static ImageLoader3 noOp() {
        // The no-op loader is a PlaceholderImageLoader, and each call makes a new instance.
        return new PlaceholderImageLoader();
    }
}
