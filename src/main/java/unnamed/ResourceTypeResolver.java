package unnamed;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * The Resource Resolver types
 */
public interface ResourceTypeResolver {
  /**
   * Type names for the type argument of resolveUrl.
   */
  String REQUEST = "request";
  String IMAGE = "image";
  String FONT = "font";
  String VIDEO = "video";
  String LINK = "link";
  String BUNDLE = "bundle";
  String WEB = "web";
  String OTHERS = "others";

  /**
   * Resolve the url by the type and url
   */
  @NonNull Uri resolveUrl(WeexInstance instance, String type, Uri uri);
}
