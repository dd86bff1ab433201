/*
 * Sends the safe deposit box requests to the server and turns their JSON results into app objects.
 * Each public call builds its method, endpoint and form params and hands them to execute, which
 * runs a RequestExecutor and, on success, passes the result through an optional mapper before the
 * view callback sees it. items pulls the record array out of either a bare array or an object
 * wrapper. File upload takes a separate path through FileUploader2.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.SafeDepositBoxInfo;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Server calls of the safe deposit box (strongbox): its encrypted messages (list, save, update,
 * delete), the box records of uploaded files, their preview address, and file upload.
 */
public class CloudFileDownloader {

    private interface ResultMapper {
        Object map(Object result);
    }

    /**
     * Failures reach the view callback unchanged; a success is mapped first, unless mapper is
     * null, in which case the raw result is passed on.
     */
    private void execute(MXMethod method, MXInterface api, List<NameValuePair> params,
            final ResultMapper mapper, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(method);
        builder.setUrl(api);
        builder.setHeaders(null);
        builder.setParams(params);
        ApiCallback callback = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object obj) {
                mCallBack.success(mapper == null ? obj : mapper.map(obj));
            }
        };
        callback.setViewCallBack(callBack);
        new RequestExecutor(callback).execute(builder);
    }

    /**
     * Turns alternating key and value strings into form params; an odd trailing key is dropped, so
     * params("limit", "20") gives one pair and params("id") gives none.
     */
    private static List<NameValuePair> params(String... keyValues) {
        List<NameValuePair> params = new ArrayList<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
        }
        return params;
    }

    /**
     * Accepts a bare array, or an object holding its array under "items" (checked first) or
     * "data"; any other result yields null, and so can an object with neither key.
     */
    private static JSONArray items(Object result) {
        if (result instanceof JSONArray) {
            return (JSONArray) result;
        }
        if (result instanceof JSONObject) {
            JSONObject object = (JSONObject) result;
            return object.containsKey("items") ? object.getJSONArray("items") : object.getJSONArray("data");
        }
        return null;
    }

    /**
     * Messages older than id (-1 for the newest), as safe-box CollectionObjects.
     */
    public void loadStrongBoxMessages(int id, int limit, WBViewCallBack callBack) {
        List<NameValuePair> params = params("limit", String.valueOf(limit));
        // An id of -1 asks for the newest page, so no id param is sent.
        if (id != -1) {
            params.add(new BasicNameValuePair("id", String.valueOf(id)));
        }
        execute(MXMethod.GET, MXInterface.STRONGBOX_DATA, params, result -> {
            List<CollectionObject> objects = new ArrayList<>();
            JSONArray array = items(result);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    CollectionObject object = array.getJSONObject(i).toJavaObject(CollectionObject.class);
                    // Every parsed record is flagged as a safe-box item before it is returned.
                    object.setSafe_deposit_box(true);
                    objects.add(object);
                }
            }
            // An empty list, not null, when the result holds no array.
            return objects;
        }, callBack);
    }

    public void saveStrongBoxMessage(String data, WBViewCallBack callBack) {
        execute(MXMethod.POST, MXInterface.STRONGBOX_DATA, params("data", data), null, callBack);
    }

    public void sendMessages(String encryptedData, WBViewCallBack callBack) {
        saveStrongBoxMessage(encryptedData, callBack);
    }

    public void updateSafeBoxRemote(String encryptedData, int id, WBViewCallBack callBack) {
        execute(MXMethod.POST, MXInterface.UPDATE_STRONGBOX_DATA,
                params("id", String.valueOf(id), "data", encryptedData), null, callBack);
    }

    public void deleteStrongBoxMessage(CollectionObject object, WBViewCallBack callBack) {
        String boxFile = object.getBoxFileId();
        // A missing or non-numeric box file id becomes 0: "" or "a1" gives 0, while "42" gives 42.
        int boxFileId = TextUtils.isEmpty(boxFile) || !TextUtils.isDigitsOnly(boxFile) ? 0 : Integer.parseInt(boxFile);
        // Both ids go into the DELETE path; there are no form params and no mapper, so the raw
        // result reaches the callback.
        execute(MXMethod.DELETE, MXInterface.DELETE_STRONGBOX_DATA.insertParam(object.getWaterlineId(), boxFileId),
                null, null, callBack);
    }

    /**
     * The box records (SafeDepositBoxInfo) of uploaded files, ids comma-separated.
     */
    public void queryFileInfos(String uploadFileIds, WBViewCallBack callBack) {
        execute(MXMethod.GET, MXInterface.GET_STRONGBOX_FILE_ID.insertParam(uploadFileIds), null, result -> {
            List<SafeDepositBoxInfo> infos = new ArrayList<>();
            JSONArray array = items(result);
            if (array != null) {
                for (int i = 0; i < array.size(); i++) {
                    infos.add(array.getJSONObject(i).toJavaObject(SafeDepositBoxInfo.class));
                }
            } else if (result instanceof JSONObject) {
                infos.add(((JSONObject) result).toJavaObject(SafeDepositBoxInfo.class));
            }
            return infos;
        }, callBack);
    }

    /**
     * The preview address (owa_url) of a box file.
     */
    public void download(int fileId, String fileName, WBViewCallBack callBack) {
        execute(MXMethod.GET, MXInterface.PREVIEW_STRONGBOX_DATA,
                params("boxfileid", String.valueOf(fileId), "filename", fileName), result -> {
                    if (result instanceof JSONObject) {
                        // An object result gives its owa_url field, null if absent; any other
                        // non-null result is turned into text as it is.
                        return ((JSONObject) result).getString("owa_url");
                    }
                    return result == null ? null : String.valueOf(result);
                }, callBack);
    }

    /**
     * Uploads go through FileUploader2 against the TUS upload endpoint and report to the listener
     * rather than a view callback; execute is not used.
     */
    public void uploadFiles(Context context, List<UploadChunker> uploadItems, FileUploader2.UploadListener listener) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setUrl(MXInterface.UPLOAD_FILE_TUS);
        new FileUploader2().upload(context, uploadItems, builder, listener);
    }
}
