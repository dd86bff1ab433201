package unnamed;

import android.content.Context;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import android.text.TextUtils;
import com.welbefen.kit.internal.common.bean.WBNetworkPO;
import com.welbefen.kit.internal.common.bean.WBUnreadNetworkNotfiPO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import org.apache.http.NameValuePair;

public class ConversationApi extends ConversationService {

    public ConversationApi(){

    }


    public void applyRequest(int id, int messageID, WBViewCallBack callBack){
        RequestBuilder2 rq = new RequestBuilder2();
        rq.setHeaders(null);
        rq.setBody(null);
        rq.setMethod(MXMethod.POST);
        List<NameValuePair> list = new ArrayList<>();
        if (messageID > 0)
            list.add(new BasicNameValuePair("message_id", String.valueOf(messageID)));

        rq.setParams(list);
        rq.setUrl(MXInterface.APPLY_REQUEST.insertParam(id));
        ApiCallback api = new ApiCallback(){

            @Override
            public void failure(MXError e) {
                mCallBack.failure(e);
            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
        };
        api.setViewCallBack(callBack);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(rq);
    }


    public void rejectRequest(int id, int messageID, WBViewCallBack callBack){
        RequestBuilder2 rq = new RequestBuilder2();
        rq.setHeaders(null);
        rq.setBody(null);
        rq.setMethod(MXMethod.POST);
        List<NameValuePair> list = new ArrayList<>();
        if (messageID > 0)
            list.add(new BasicNameValuePair("message_id", String.valueOf(messageID)));

        rq.setParams(list);
        rq.setUrl(MXInterface.REJECT_REQUEST.insertParam(id));
        ApiCallback api = new ApiCallback(){

            @Override
            public void failure(MXError e) {
                mCallBack.failure(e);
            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
        };
        api.setViewCallBack(callBack);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(rq);
    }


    public void getUnreadCount( WBViewCallBack callBack){
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setParams(new ArrayList<NameValuePair>());
        requestBuilder.setUrl(MXInterface.GET_UNREAD_COUNT);
        ApiCallback api  = new ApiCallback(){

            @Override
            public void failure(MXError e) {
                mCallBack.failure(e);
            }

            @Override
            public void success(Object object) {
                WBUnreadNetworkNotfiPO ntNoPO = new WBUnreadNetworkNotfiPO();
                ArrayList<WBUnreadNetworkNotfiPO> list = (ArrayList<WBUnreadNetworkNotfiPO>) ntNoPO.collectionConvert(object, WBUnreadNetworkNotfiPO.class);
                HashMap<String, WBUnreadNetworkNotfiPO> cacheMap = new HashMap<>();
                WBUnreadNetworkNotfiPO po = null;
                WBNetworkPO network = null;
                for (Iterator<WBUnreadNetworkNotfiPO> it = list.iterator(); it.hasNext();){
                    po = it.next();
                    String key = String.valueOf(po.getId());
                    cacheMap.put(key,po);
                }
                List<WBNetworkPO> networkPOList = MXCacheManager.getInstance().getCurrentUser().getJoined_networks();
                for (Iterator<WBNetworkPO> networkIt = networkPOList.iterator(); networkIt.hasNext();){
                    network = networkIt.next();
                    String key = String.valueOf(network.getId());
                    WBUnreadNetworkNotfiPO unread = cacheMap.get(key);
                    if (unread != null){
                        network.setUnseen_notification_count(unread.getUnseen_notification_count());
                        network.setUnseen_private_messages_count(unread.getUnseen_private_messages_count());
                        network.setPending_requests_count(unread.getPending_requests_count());
                        network.setFollowing_feed_count(unread.getFollowing_feed_unseen_count());
                    }
                }
                mCallBack.success(list);
            }
        };
        api.setViewCallBack(callBack);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(requestBuilder);
    }


    @Deprecated
    public void checkDnsLookup (WBViewCallBack callBack) {
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.GET);
        requestBuilder.setParams(null);
        requestBuilder.setUrl(MXInterface.COMMON_SERVER_REQUEST.insertParam("https://www.dnspod.cn/Httpdns/Query?dn=www.baidu.com"));
        ApiCallback api = new ApiCallback(){

            @Override
            public void failure(MXError e) {
                mCallBack.failure(e);
            }

            @Override
            public void success(Object object) {
                if (object != null)
                    mCallBack.success(object);
                else
                    mCallBack.failure(new MXError());
            }
        };
        api.setViewCallBack(callBack);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(requestBuilder);
    }

    public void clearUnreadMessage(int id, int feedId, WBViewCallBack callBack){
        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.POST);
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("message_id", String.valueOf(id)));
        list.add(new BasicNameValuePair("feed_id", String.valueOf(feedId)));
        requestBuilder.setParams(list);
        requestBuilder.setUrl(MXInterface.CLEAR_UNREAD_MESSAGE);
        ApiCallback api = new ApiCallback() {

            @Override
            public void failure(MXError e) {
                mCallBack.failure(e);
            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
        };
        api.setViewCallBack(callBack);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(requestBuilder);
    }



    public void registerNotification(String realIp, String netType,  String deviceId, String token, String deviceSn,
                                     String deviceOSVersion, String deviceFingerprint, String deviceName, String clientVersion, WBViewCallBack callBack){
        RequestBuilder2 rq = new RequestBuilder2();
        if (!TextUtils.isEmpty(realIp)) {
            TreeMap<String, String> mapHeader = new TreeMap<>();
            mapHeader.put("Mx-Real-Ip", realIp);
            rq.setHeaders(mapHeader);
        } else {
            rq.setHeaders(null);
        }
        rq.setBody(null);
        rq.setMethod(MXMethod.POST);
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("apn_token", token));
        list.add(new BasicNameValuePair("device_uuid", deviceId));
        list.add(new BasicNameValuePair("device_sn", deviceSn));
        list.add(new BasicNameValuePair("device_os_version", deviceOSVersion));
        list.add(new BasicNameValuePair("device_fingerprint", deviceFingerprint));
        list.add(new BasicNameValuePair("device_name", deviceName));
        list.add(new BasicNameValuePair("client_version", clientVersion));
        list.add(new BasicNameValuePair("net_type", netType));
        rq.setParams(list);
        rq.setUrl(MXInterface.REGIST_NOTIFICATION);
        ApiCallback api = new ApiCallback(){

            @Override
            public void failure(MXError e) {
                mCallBack.failure(e);
            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
        };
        api.setViewCallBack(callBack);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(rq);
    }
}
