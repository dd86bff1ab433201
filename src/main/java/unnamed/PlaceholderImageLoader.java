/*
 * Image loader that only supplies the conversation image placeholder drawable; cancel and load do
 * nothing.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;

/**
 * 只提供占位图，不做实际加载。
 */
class PlaceholderImageLoader extends ImageLoader3 {
    @Nullable
    @Override
    public Drawable placeholder(@NonNull ImageRequest request) {
        // mutate() gives this request its own drawable state, so later tinting does not alter
        // other users of the same resource.
        return ContextProvider.getContext().getResources().getDrawable(R.drawable
                .mx_conversation_image_msg_place).mutate();
    }

    @Override
    public void cancel(@NonNull ImageRequest request) {

    }

    @Override
    public void load(@NonNull ImageRequest request) {

    }
}
