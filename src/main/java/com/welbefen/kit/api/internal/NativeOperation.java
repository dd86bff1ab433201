package com.welbefen.kit.api.internal;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.TextViewUtils;

public class NativeOperation {
    private String operation;
    /**
     * 透传的参数
     */
    private JSONArray param;
    /**
     * Set from a "callbackIndex" parameter, URL-decoded.
     */
    private String callbackIndex;
    /**
     * Only "conversation_id" parameters land here; being a LinkedHashMap, getExtParamForUrl emits
     * entries in the order they were parsed.
     */
    private Map<String, String> extParamMap = new LinkedHashMap<>();
    /**
     * Every other key with a non-empty value goes here, URL-decoded; a repeated key keeps its last
     * value.
     */
    private Map<String, String> urlParamMap = new HashMap<>();
    private boolean isFromJs;
    private String h5Parameters;
    private String routeUrl;
    private int messageId;
    private String appLaunchPath;

    /**
     * 解析scheme
     */
    public void construct(String scheme) {
        // A null or empty scheme leaves every field as it was; fields are never cleared, so a
        // second call on the same object adds to or overwrites the first call's results.
        if (!TextUtils.isEmpty(scheme)) {
            //如果scheme里面包含$$，则跳过后面的参数
            if (scheme.contains("$$")) {
                // Only the piece right after the first "$$" is kept and later pieces are dropped;
                // "$$" takes precedence over "#", so a "#" before the "$$" stays part of the
                // scheme.
                String[] splitArray = scheme.split("\\$\\$");
                scheme = splitArray[0];
                if (splitArray.length > 1) {
                    h5Parameters = splitArray[1];
                }
            } else if (scheme.contains("#")) {
                //如果scheme里面包含#，则跳过后面的参数
                String[] splitArray = scheme.split("#");
                scheme = splitArray[0];
                if (splitArray.length > 1) {
                    routeUrl = splitArray[1];
                }
            }

            // Example: "op?a=1&b=2" gives operation "op" and query "a=1&b=2"; with a second "?"
            // there are three pieces and the query is skipped entirely.
            String[] array = scheme.split("\\?");
            this.operation = array[0];
            String queryString = null;
            if (array.length == 2) {
                queryString = array[1];
            }
            if (queryString != null && !"".equals(queryString)) {
                String[] queryParams = queryString.split("&");
                handleParmaArray(queryParams);
            }
            if (array.length > 0) {
                //解析appLaunchPath：去掉launchApp://前缀和应用标识，保留其后的路径
                String split = array[0];
                if (split.startsWith("launchApp://")) {
                    split = split.substring(12);
                    if (!TextUtils.isEmpty(split)) {
                        String[] separateParams = split.split("/");
                        if (separateParams != null && separateParams.length > 1) {
                            appLaunchPath = split.substring(separateParams[0].length());
                        }
                    }
                }
            }
        }
    }

    private void handleParmaArray(String[] params) {
        for (String param : params) {
            // A piece with no "=", or with "=" only at its end ("k=" splits to one piece), takes
            // the single-value branch; a piece with more than one "=" matches neither branch and
            // is ignored.
            String[] kvPairs = param.split("=");
            if (kvPairs.length == 1) {
                // may has an json object
                if (kvPairs[0] == null || "".equals(kvPairs[0])) {
                    continue;
                }
                try {
                    String decodeString = URLDecoder.decode(kvPairs[0], "UTF-8");
                    JSONObject object = null;
                    try {
                        // A value that fails to parse as a JSON object is logged here and then
                        // falls through to handleSingleParameter.
                        object = JSON.parseObject(decodeString);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                    if (object != null) {
                        handleJsonParameters(object);
                    } else {
                        // Each such piece replaces param, so the last bare value in the query
                        // wins.
                        handleSingleParameter(decodeString);
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            } else if (kvPairs.length == 2) {
                handleKVParameter(kvPairs[0], kvPairs[1]);
            }
        }
    }

    private void handleSingleParameter(String decodeString) throws java.io.UnsupportedEncodingException {
        JSONArray array = new JSONArray();
        array.add(decodeString);
        this.param = array;
    }

    private void handleKVParameter(String key, String value) {
        // Empty keys or values are dropped silently.
        if (key == null || "".equals(key)) {
            return;
        }
        if(value == null || "".equals(value)){
            return;
        }
        if ("args".equals(key)) {
            try {
                String prePend = "";
                // An all-digit value is wrapped in double quotes before JSON.parseArray; other
                // values must already be JSON array text. A parse failure is logged and param
                // keeps its previous value.
                if (TextViewUtils.isAllDigits(URLDecoder.decode(value, "UTF-8"))) {
                    prePend = "\"";
                }
                this.param = JSON.parseArray(prePend + URLDecoder.decode(value, "UTF-8") + prePend);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        } else if ("callbackIndex".equals(key)) {
            try {
                this.callbackIndex = URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                MXLog.e("mx_app_warning", e);
            }
        } else if ("conversation_id".equals(key)) {
            try {
                this.extParamMap.put(key, URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        } else {
            try {
                JSONObject object = null;
                try {
                    // The value is parsed before URL-decoding, so only a value sent as raw JSON is
                    // expanded; its entries can set param, callbackIndex or the maps as if they
                    // were separate query parameters.
                    object = JSON.parseObject(value);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                if (object != null) {
                    handleJsonParameters(object);
                }
                // The value is stored whether or not it was JSON, so a JSON value appears both
                // expanded and under its own key.
                urlParamMap.put(key, URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }
        }
    }

    /**
     * 把JSON对象里的每个键值对按key/value参数处理
     */
    private void handleJsonParameters(JSONObject jsParams) {
        Iterator it = jsParams.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
            // Nested objects or arrays are turned back into JSON text here, so handleKVParameter
            // parses them again, recursing once per level; values also pass through URLDecoder,
            // which turns "+" into a space.
            handleKVParameter(entry.getKey(), entry.getValue().toString());
        }
    }

    /**
     * Defaults to 1000 unless the int constructor or setScenarioId sets it; construct does not
     * touch it.
     */
    private int scenarioId = 1000;

    public NativeOperation() {
    }

    public NativeOperation(int scenarioId) {
        this.scenarioId = scenarioId;
    }

    public String getAppLaunchPath() {
        return appLaunchPath;
    }

    public String getCallbackIndex() {
        return callbackIndex;
    }

    /**
     * Example: {conversation_id=42} gives "conversation_id=42", and an empty map gives "". Values
     * are joined as stored, already decoded, without re-encoding.
     */
    public String getExtParamForUrl() {
        String str = "";
        if (!extParamMap.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, String> entry : extParamMap.entrySet()) {
                builder.append(entry.getKey());
                builder.append("=");
                builder.append(entry.getValue());
                builder.append("&");
            }
            str = builder.toString();
            if (str.indexOf("&") != -1) {
                // Drops the trailing "&" left by the loop.
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    /**
     * Returns the live map, so changes made by the caller affect this object and
     * getExtParamForUrl.
     */
    public Map<String, String> getExtParamMap() {
        return extParamMap;
    }

    public String getH5Parameters() {
        return h5Parameters;
    }

    public int getMessageId() {
        return messageId;
    }

    public String getOperation() {
        return operation;
    }

    public JSONArray getParam() {
        return param;
    }

    public String getRouteUrl() {
        return routeUrl;
    }

    public int getScenarioId() {
        return scenarioId;
    }

    public Map<String, String> getUrlParamMap() {
        return urlParamMap;
    }

    public boolean isFromJs() {
        return isFromJs;
    }

    public void setAppLaunchPath(String appLaunchPath) {
        this.appLaunchPath = appLaunchPath;
    }

    public void setCallbackIndex(String callbackIndex) {
        this.callbackIndex = callbackIndex;
    }

    /**
     * Replaces the map reference; iteration order in getExtParamForUrl then follows the supplied
     * map.
     */
    public void setExtParamMap(Map<String, String> extParamMap) {
        this.extParamMap = extParamMap;
    }

    public void setFromJs(boolean fromJs) {
        isFromJs = fromJs;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public void setParam(JSONArray param) {
        this.param = param;
    }

    public void setRouteUrl(String routeUrl) {
        this.routeUrl = routeUrl;
    }

    public void setScenarioId(int scenarioId) {
        this.scenarioId = scenarioId;
    }

    public void setUrlParamMap(Map<String, String> urlParamMap) {
        this.urlParamMap = urlParamMap;
    }

    @Override
    public String toString() {
        return "NativeOperation{" +
                "operation='" + operation + '\'' +
                ", param=" + param +
                ", callbackIndex='" + callbackIndex + '\'' +
                ", extParamMap=" + extParamMap +
                ", urlParamMap=" + urlParamMap +
                ", isFromJs=" + isFromJs +
                ", h5Parameters='" + h5Parameters + '\'' +
                ", routeUrl='" + routeUrl + '\'' +
                ", messageId=" + messageId +
                ", appLaunchPath='" + appLaunchPath + '\'' +
                '}';
    }
}
