package unnamed;

import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSONObject;

/**
 * A home page view of the app center: its life cycle, back navigation and the functions a page
 * calls on it.
 */
public interface HomeViewInterface {

    boolean canGoBack();

    void create(JSONObject data);

    void destroy();

    void executeFunction(String functionName, ValueCallback<String> callback);

    void goBack();

    void networkChange();

    void pause();

    void resume(JSONObject data);
}
