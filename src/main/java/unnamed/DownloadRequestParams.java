package unnamed;

import com.welbefen.kit.internal.core.MXMethod;

import java.util.Map;

/**
 * What a download request sets on its connection besides the URL: the method and extra headers,
 * either of which may be null.
 */
public interface DownloadRequestParams {

    MXMethod getMethod();

    Map<String, String> getHeaders();
}
