package unnamed;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieDrawable;

/**
 * A shape model that turns into the content drawn for a layer.
 */
public interface ContentModel {
    @Nullable
    Content2 toContent(LottieDrawable drawable, com.airbnb.lottie.model.layer.a layer);
}
