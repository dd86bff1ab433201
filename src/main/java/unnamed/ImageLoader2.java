/*
 * Contract for putting an image from a URL into an ImageView at a given quality, reporting through
 * a callback.
 */
package unnamed;

import android.widget.ImageView;

import com.taobao.weex.dom.WXImageQuality;

public interface ImageLoader2 {

    void setImage(String url, ImageView imageView, WXImageQuality quality, ImageCallback callback);
}
