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

public class ConversationApi {

    // 修改会话名称
    public void renameConversation(String name, int conversationId, WBViewCallBack callBack) {

        RequestBuilder2 builder = new RequestBuilder2();
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setMethod(MXMethod.PUT);
        List parameterList = new ArrayList<>();
        parameterList.add(new BasicNameValuePair("only_admin_change_name", name));//是否只允许管理员修改群名称
        builder.setParams(parameterList);
        builder.setUrl(MXInterface.CONVERSATION_NAME_MODIFY.insertParam(conversationId));

        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);
            }
        };

        // The view callback is attached before execute, so the forwarding methods above have a
        // target when the response arrives.
        back.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }

    // 添加vip用户
    public void addVipUsers(int conversationId, String userIds, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setBody(null);
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("user_ids", userIds));
        builder.setParams(params);
        builder.setUrl(MXInterface.CONVERSATION_ADD_VIP.insertParam(conversationId));
        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);

            }
        };
        back.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }

    //卡片插件交互
    public void interactCardPlugin(String json, WBViewCallBack callBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setUrl(MXInterface.CARD_PLUGIN_INTERACT_POST);
        builder.setHeaders(null);
        builder.setBody(null);
        // The JSON string is sent unchanged as the request body. This request sets no form
        // parameters.
        builder.setRawBody(json);
        builder.setContentType("application/json");

        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);
            }
        };
        back.setViewCallBack(callBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }

    public void uploadYozoFile(int conversationId, String fileSourceType, String fileSign, WBViewCallBack viewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setBody(null);
        builder.setUrl(MXInterface.UPLOAD_YOZO_FILE_BY_CONVERSATION);
        List parameter1s = new ArrayList<>();
        // The id goes as a decimal string, for example 42 becomes "42".
        parameter1s.add(new BasicNameValuePair("conversationId", String.valueOf(conversationId)));//会话或群 ID
        parameter1s.add(new BasicNameValuePair("fileSourceType", fileSourceType));//文件来源类型
        parameter1s.add(new BasicNameValuePair("fileSign", fileSign));//文件签名
        builder.setParams(parameter1s);
        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object json) {
                mCallBack.success(json);
            }
        };
        back.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);
    }

    public uj3<Object> getConversationMembers(
            Context context,
            int conversationId,
            int timeOutSecond
    ) {
        String reqPath = "/api/v1/conversations/" + conversationId;

        RequestBuilder2 requestBuilder = new RequestBuilder2();
        requestBuilder.setHeaders(null);
        requestBuilder.setBody(null);
        requestBuilder.setMethod(MXMethod.GET);
        // The value is a count of seconds, as the parameter name says.
        requestBuilder.setTimeout(timeOutSecond);
        List params = new ArrayList<>();
        // Sends the literal string "true".
        params.add(new BasicNameValuePair("user_ids_only", String.valueOf(true)));
        requestBuilder.setParams(params);
        // Uses a path relative to the server rather than a full URL, for example
        // "/api/v1/conversations/42".
        requestBuilder.setPath(reqPath);

        // The request runs inside the emitter body; executeRequest reports the members result
        // through the emitter.
        return uj3.A(emitter -> executeRequest(
                        context,
                        requestBuilder,
                        conversationId,
                        emitter
                )
        )
                .Z0(Schedulers.io())
                .E0(h6.c());
    }

    public void storeFileToCloud(String fileId, String folderId, WBViewCallBack viewCallBack) {
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.POST);
        builder.setHeaders(null);
        builder.setBody(null);
        List params = new ArrayList<>();
        params.add(new BasicNameValuePair("fileId", fileId));//fileId存储到云盘的文件id
        // folderId is sent under the key parentId.
        params.add(new BasicNameValuePair("parentId", folderId));//parentId存储到云盘的用户文件夹id
        builder.setParams(params);
        builder.setUrl(MXInterface.STORE_FILE_TO_CLOUD_STORAGE);

        ApiCallback back = new ApiCallback() {

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object object) {
                mCallBack.success(object);
            }
        };
        back.setViewCallBack(viewCallBack);
        RequestExecutor executor = new RequestExecutor(back);
        executor.execute(builder);

    }

    public ConversationApi(){

    }


    public void applyRequest(int id, int messageID, WBViewCallBack clazz){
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
        api.setViewCallBack(clazz);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(rq);
    }


    public void rejectRequest(int id, int messageID, WBViewCallBack clazz){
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
        api.setViewCallBack(clazz);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(rq);
    }


    public void getUnreadCount( WBViewCallBack clazz){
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
                WBNetworkPO epo = null;
                for (Iterator<WBUnreadNetworkNotfiPO> it = list.iterator(); it.hasNext();){
                    po = it.next();
                    String key = String.valueOf(po.getId());
                    cacheMap.put(key,po);
                }
                List<WBNetworkPO> networkPOList = MXCacheManager.getInstance().getCurrentUser().getJoined_networks();
                for (Iterator<WBNetworkPO> it1 = networkPOList.iterator(); it1.hasNext();){
                    epo = it1.next();
                    String key = String.valueOf(epo.getId());
                    WBUnreadNetworkNotfiPO unpo = cacheMap.get(key);
                    if (unpo != null){
                        epo.setUnseen_notification_count(unpo.getUnseen_notification_count());
                        epo.setUnseen_private_messages_count(unpo.getUnseen_private_messages_count());
                        epo.setPending_requests_count(unpo.getPending_requests_count());
                        epo.setFollowing_feed_count(unpo.getFollowing_feed_unseen_count());
                    }
                }
                mCallBack.success(list);
            }
        };
        api.setViewCallBack(clazz);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(requestBuilder);
    }


    @Deprecated
    public void checkDnsLookup (WBViewCallBack clazz) {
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
        api.setViewCallBack(clazz);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(requestBuilder);
    }

    public void clearUnreadMessage(int id, int feedId, WBViewCallBack clazz){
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
        api.setViewCallBack(clazz);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(requestBuilder);
    }



    public void registerNotification(String realIp, String netType,  String deviceId, String token, String deviceSn,
                                     String deviceOSVersion, String deviceFingerprint, String deviceName, String clientVersion, WBViewCallBack clazz){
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
        api.setViewCallBack(clazz);
        RequestExecutor ex = new RequestExecutor(api);
        ex.execute(rq);
    }
}
