/*
 * Sends three kinds of network-related HTTP requests, each assembled the same way. A
 * RequestBuilder2 gets the method, URL and parameters, and an anonymous ApiCallback inspects or
 * converts the response. The caller's WBViewCallBack is attached to that callback, and a
 * RequestExecutor runs the builder. checkNetworkStatus also starts a connection-quality check
 * after a successful reply and logs its outcome. loadNetworks turns a list response into
 * ExternalNetworkPO objects, and operateNetwork returns the single network found in the response.
 * Inside each ApiCallback, results and errors are passed on through mCallBack.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.ExternalNetworkPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.NetworkListType;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NetworkService {

    /**
     * 网络状态监测的API，用于实时监测网络状况的接口。
     */
    public void checkNetworkStatus(long networkID, final String url, final WBViewCallBack callBack){
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        // The network ID is inserted into the endpoint path instead of being sent as a parameter,
        // so the parameter list below stays empty.
        MXInterface reqUrl = MXInterface.CHECK_NETWORK_STATUS.insertParam(networkID);
        builder.setUrl(reqUrl);
        builder.setHeaders(null);
        builder.setQueryParams(null);
        // Of the three requests here, only this one explicitly asks for asynchronous execution and
        // caching; the other two leave the builder's defaults.
        builder.setAsync(true);
        builder.setCached(true);
        List<NameValuePair> params  = new ArrayList<>();
        builder.setParams(params);
        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                // A null or empty error message is logged as an empty string, together with the
                // request URL and a network summary, before the error is forwarded unchanged.
                String result = "";
                if(!TextUtils.isEmpty(error.getMessage())){
                    result = error.getMessage();
                }
                MXLog.log("exception", "[ErrorHandler][handleException][failure] \nrequest url: " + url +
                        "\nresponse result: " + result + "\n" + "networkInfo: " + NetworkUtils.getNetworkSummary(mContext));
                mCallBack.failure(error);
            }

            @Override
            public void success(final Object result) {
                // A null result skips the quality check and is passed straight to the caller.
                if (result == null) {
                    mCallBack.success(result);
                    return;
                }
                // A non-null result is cast to a fastjson JSONObject, so any other result type
                // fails here with a ClassCastException.
                final JSONObject resultJson = (JSONObject) result;
                // 当网络请求成功的时候,开始执行网速监测
                NetworkUtils.requestConnectionQuality(mContext,new WBViewCallBack(mContext) {

                    @Override
                    public void failure(MXError error) {
                        // When the quality check fails, the log entry records the quality as POOR
                        // rather than a measured value.
                        super.failure(error);
                        MXLog.log("exception", "[ErrorHandler][handleException][success] \nrequest url: " + url +
                                "\nresponse result: " + resultJson.toString() + "\n" + "networkInfo: " + NetworkUtils.getNetworkSummary(context) +context.getString(R.string.mx_network_detect_quality)+ ConnectionQuality.POOR.toString());
                    }

                    @Override
                    public void success(Object object) {
                        MXLog.log("exception", "[ErrorHandler][handleException][success] \nrequest url: " + url +
                                "\nresponse result: " + resultJson.toString() + "\n" + "networkInfo: " + NetworkUtils.getNetworkSummary(context) +context.getString(R.string.mx_network_detect_quality)+ object.toString());
                    }
                });
                mCallBack.success(result);
            }
        };
        // Attaches the caller's callback to the ApiCallback before the request is executed.
        apiCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallBack);
        executor.execute(builder);
    }

    /**
     * 拉取我参与的，我管理的，相关的，企业网络
     */
    public void loadNetworks(NetworkListType type, final WBViewCallBack callBack) {
        List<NameValuePair> params = new ArrayList<>();
        // The current identity's ID is sent as has_joined_by. A missing current user or identity
        // throws a NullPointerException before any request is built.
        params.add(new BasicNameValuePair("has_joined_by", String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId())));
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        // The list type selects the endpoint for mine, ours or related networks. Any other value
        // leaves the URL unset on the builder.
        switch (type){
            case NETWORK_MINE:{
                builder.setUrl(MXInterface.MY_NETWORKS);
                break;
            }
            case NETWORK_OURS:{
                builder.setUrl(MXInterface.OUR_NETWORKS);
                break;
            }
            case NETWORK_RELETAVE:{
                builder.setUrl(MXInterface.RELATED_NETWORKS);
                break;
            }
            default:
                break;
        }
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setParams(params);
        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                ExternalNetworkPO bean = new ExternalNetworkPO();
                // The raw result is cast to an ArrayList, and collectionConvert turns it into a
                // list of ExternalNetworkPO that is handed to the caller.
                ArrayList networks = (ArrayList) bean.collectionConvert
                        ((ArrayList) result, ExternalNetworkPO.class);
                mCallBack.success(networks);
            }
        };
        apiCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallBack);
        executor.execute(builder);
    }

    /**
     * 根据 hasJoin 以 POST 或 DELETE 方式操作网络
     */
    public void operateNetwork(String networkID,boolean hasJoin,final WBViewCallBack callBack) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        RequestBuilder2 builder = new RequestBuilder2();
        // hasJoin true sends POST and false sends DELETE, both to the same URL built from
        // networkID.
        if(hasJoin){
            builder.setMethod(MXMethod.POST);
        } else{
            builder.setMethod(MXMethod.DELETE);
        }
        builder.setUrl(MXInterface.OPERATE_NETWORKS.insertParam(networkID));
        builder.setHeaders(null);
        builder.setQueryParams(null);
        builder.setParams(params);
        ApiCallback apiCallBack = new ApiCallback() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object result) {
                // The response is expected to be a map whose "meta" entry is a JSONObject holding
                // the network under "network". A missing meta entry throws a NullPointerException.
                HashMap<String, Object> resultMap = (HashMap<String, Object>) result;
                JSONObject meta = (JSONObject) resultMap.get("meta");
                Object networkObj = meta.get("network");
                ExternalNetworkPO bean = new ExternalNetworkPO();
                ExternalNetworkPO retrievedBean = (ExternalNetworkPO) bean.mapToBean(networkObj);
                mCallBack.success(retrievedBean);
            }
        };
        apiCallBack.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(apiCallBack);
        executor.execute(builder);
    }
}
