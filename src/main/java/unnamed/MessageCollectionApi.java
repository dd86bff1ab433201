/*
 * Builds and sends REST requests for deferred ("delay") messages and for collected messages and
 * links. Each request follows the same path. An MXRequest is filled with an HTTP method, an
 * MXInterface endpoint and name/value parameters. The caller's WBViewCallBack is attached to an
 * anonymous MXRequestCallBack through setViewCallBack, and both go to a fresh MXAPIManager that
 * runs execute. Most callbacks pass the raw response straight on. loadCollections instead parses
 * the response, caches the users it references, starts one batch graph load for cloud-file items
 * and delivers a list of CollectionObject. The class keeps no state, so calls do not depend on one
 * another or on their order.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraphRuby;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 收藏和待办
 */
public class MessageCollectionApi {

    /**
     * Declares no fields, so one instance can serve any number of calls.
     */
    public MessageCollectionApi() {
    }

    /**
     * 获取待办消息
     */
    public void getDelayMessages(final int page, final int page_count, final WBViewCallBack callBack) {
        // Pages through deferred messages: page and page_count go out as the page and page_size
        // query parameters, so page 2 with page_count 20 sends page=2 and page_size=20.
        MXLog.log("mxdebug","[ChatToolBarHelper] [getDealLaterMessage] !");
        MXRequest mxRequest = new MXRequest();
        mxRequest.setMethod(MXMethod.GET);
        mxRequest.setApiInterface(MXInterface.DELAY_MESSAGES);
        List<BasicNameValuePair> param = new ArrayList();
        param.add(new BasicNameValuePair("page", String.valueOf(page)));
        param.add(new BasicNameValuePair("page_size", String.valueOf(page_count)));
        mxRequest.setParams(param);
        mxRequest.setHeaders(null);
        mxRequest.setBody(null);

        // Unlike the other callbacks here, both overrides log the outcome and check the inherited
        // mCallBack for null before forwarding, so a missing view callback only skips delivery.
        MXRequestCallBack mxCallBack = new MXRequestCallBack() {
            @Override
            public void failure(MXError error) {
                MXLog.log("mxdebug","[ChatToolBarHelper] [getDealLaterMessage] error:{}",error);
                if (mCallBack != null) {
                    mCallBack.failure(error);
                }
            }

            @Override
            public void success(Object data) {
                MXLog.log("mxdebug","[ChatToolBarHelper] [getDealLaterMessage] success:{}",data);
                if (mCallBack != null) {
                    mCallBack.success(data);
                }
            }
        };

        // The caller's callback is attached before the manager is built and run, so it is in place
        // before execute starts the request; each call builds its own MXAPIManager.
        mxCallBack.setViewCallBack(callBack);
        MXAPIManager mxAPIManager = new MXAPIManager(mxCallBack);
        mxAPIManager.execute(mxRequest);
    }

    /**
     * 标记所有待办消息为已完成
     */
    public void markAllDelayMessagesDone(WBViewCallBack callBack) {
        MXRequest mxRequest = new MXRequest();
        mxRequest.setMethod(MXMethod.POST);
        mxRequest.setHeaders(null);
        mxRequest.setBody(null);

        List<BasicNameValuePair> param = new ArrayList();
        // The only parameter is all=true, and the endpoint gets 0 from insertParam rather than a
        // message id, unlike markDelayMessageDone, which passes the id.
        param.add(new BasicNameValuePair("all", String.valueOf(true)));
        mxRequest.setParams(param);
        mxRequest.setApiInterface(MXInterface.DELAY_MESSAGES_ALL_DONE.insertParam(0));
        MXRequestCallBack mxCallBack = new MXRequestCallBack() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        mxCallBack.setViewCallBack(callBack);
        MXAPIManager mxAPIManager = new MXAPIManager(mxCallBack);
        mxAPIManager.execute(mxRequest);
    }

    /**
     * 添加待办消息
     */
    public void addDelayMessage(int msgId, String brief, WBViewCallBack callBack) {
        MXRequest mxRequest = new MXRequest();
        mxRequest.setMethod(MXMethod.POST);
        mxRequest.setHeaders(null);
        mxRequest.setBody(null);

        List<BasicNameValuePair> param = new ArrayList();
        param.add(new BasicNameValuePair("message_id", String.valueOf(msgId)));
        // The brief is optional: a null or empty string leaves the parameter out, so only
        // message_id is sent.
        if (!TextUtils.isEmpty(brief)) {
            param.add(new BasicNameValuePair("brief", brief));
        }
        mxRequest.setParams(param);
        mxRequest.setApiInterface(MXInterface.ADD_DELAY_MESSAGES);
        MXRequestCallBack mxCallBack = new MXRequestCallBack() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        mxCallBack.setViewCallBack(callBack);
        MXAPIManager mxAPIManager = new MXAPIManager(mxCallBack);
        mxAPIManager.execute(mxRequest);
    }

    /**
     * 标记待办消息为已完成
     */
    public void markDelayMessageDone(int msgId, WBViewCallBack callBack) {
        MXRequest mxRequest = new MXRequest();
        mxRequest.setMethod(MXMethod.POST);
        mxRequest.setHeaders(null);
        mxRequest.setBody(null);

        List<BasicNameValuePair> param = new ArrayList();
        param.add(new BasicNameValuePair("message_id", String.valueOf(msgId)));
        mxRequest.setParams(param);
        // The id is sent twice, as the message_id parameter and through insertParam on the
        // endpoint.
        mxRequest.setApiInterface(MXInterface.DELAY_MESSAGES_DONE.insertParam(msgId));
        MXRequestCallBack mxCallBack = new MXRequestCallBack() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        mxCallBack.setViewCallBack(callBack);
        MXAPIManager mxAPIManager = new MXAPIManager(mxCallBack);
        mxAPIManager.execute(mxRequest);
    }

    /**
     * 删除收藏信息
     * ids   多个id</br>
     */
    public void deleteCollections(String ids, WBViewCallBack callBack) {
        MXRequest mxRequest = new MXRequest();
        mxRequest.setMethod(MXMethod.DELETE);
        mxRequest.setHeaders(null);
        mxRequest.setBody(null);

        List<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
        // ids is sent as one string with no splitting or checking here, so the caller must already
        // have formatted the several ids.
        param.add(new BasicNameValuePair("ids", ids));
        mxRequest.setParams(param);
        mxRequest.setApiInterface(MXInterface.COLLECTION_DELETE_MULTI);

        MXRequestCallBack mxCallBack = new MXRequestCallBack() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        mxCallBack.setViewCallBack(callBack);
        MXAPIManager mxAPIManager = new MXAPIManager(mxCallBack);
        mxAPIManager.execute(mxRequest);
    }

    /**
     * 删除收藏信息
     */
    public void deleteCollection(int id, WBViewCallBack callBack) {
        MXRequest mxRequest = new MXRequest();
        mxRequest.setMethod(MXMethod.DELETE);
        mxRequest.setHeaders(null);
        mxRequest.setBody(null);
        // No parameters are sent; the single id reaches the endpoint only through insertParam.
        mxRequest.setParams(null);
        mxRequest.setApiInterface(MXInterface.COLLECTION_DELETE.insertParam(id));
        MXRequestCallBack mxCallBack = new MXRequestCallBack() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        mxCallBack.setViewCallBack(callBack);
        MXAPIManager mxAPIManager = new MXAPIManager(mxCallBack);
        mxAPIManager.execute(mxRequest);
    }

    /**
     * 收藏消息
     */
    public void collectMessage(int mid, WBViewCallBack callBack) {
        // Sends the same request as collectMessageWithType without a source_type.
        collectMessageWithType(mid, null, callBack);
    }

    public void collectMessageWithType(int mid, String type, WBViewCallBack callBack) {
        MXRequest mxRequest = new MXRequest();
        mxRequest.setMethod(MXMethod.POST);
        mxRequest.setHeaders(null);
        mxRequest.setBody(null);

        List<BasicNameValuePair> param = new ArrayList();
        param.add(new BasicNameValuePair("message_id", String.valueOf(mid)));
        // source_type is sent only for a non-empty type; null, as passed by collectMessage, leaves
        // it out.
        if (!TextUtils.isEmpty(type)) {
            param.add(new BasicNameValuePair("source_type", type));
        }
        mxRequest.setParams(param);
        mxRequest.setApiInterface(MXInterface.COLLECTION_ADD);
        MXRequestCallBack mxCallBack = new MXRequestCallBack() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        mxCallBack.setViewCallBack(callBack);
        MXAPIManager mxAPIManager = new MXAPIManager(mxCallBack);
        mxAPIManager.execute(mxRequest);
    }

    public void collectLink(ShareLink link, WBViewCallBack callBack) {
        // -1 marks a link with no originating message, because the three-argument overload skips
        // message_id for any value that is not positive.
        collectLink(-1, link, callBack);
    }

    public void collectLink(int mid, ShareLink link, WBViewCallBack callBack) {
        MXRequest mxRequest = new MXRequest();
        mxRequest.setMethod(MXMethod.POST);
        mxRequest.setHeaders(null);
        mxRequest.setBody(null);

        List<BasicNameValuePair> param = new ArrayList();
        // Only positive ids are sent, so both -1 and 0 leave out message_id; the link fields below
        // are always added with whatever the ShareLink getters return.
        if (mid > 0) {
            param.add(new BasicNameValuePair("message_id", String.valueOf(mid)));
        }
        param.add(new BasicNameValuePair("title", link.getTitle()));
        param.add(new BasicNameValuePair("url", link.getUrl()));
        param.add(new BasicNameValuePair("app_url", link.getAppUrl()));
        param.add(new BasicNameValuePair("source_id", link.getSource_id()));
        param.add(new BasicNameValuePair("source_type", link.getSource_type()));
        param.add(new BasicNameValuePair("image_url", link.getThumbnail()));
        // image_url and thumbnail_url both carry getThumbnail.
        param.add(new BasicNameValuePair("thumbnail_url", link.getThumbnail()));
        mxRequest.setParams(param);
        mxRequest.setApiInterface(MXInterface.COLLECTION_ADD);
        MXRequestCallBack mxCallBack = new MXRequestCallBack() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        mxCallBack.setViewCallBack(callBack);
        MXAPIManager mxAPIManager = new MXAPIManager(mxCallBack);
        mxAPIManager.execute(mxRequest);
    }

    /**
     * 收藏多条消息
     *
     * @param ids      多个id组成的字符串
     */
    public void favoriteMessages(String ids, WBViewCallBack callBack) {
        MXRequest mxRequest = new MXRequest();
        mxRequest.setMethod(MXMethod.POST);
        mxRequest.setHeaders(null);
        mxRequest.setBody(null);

        List<BasicNameValuePair> param = new ArrayList();
        // Unlike deleteCollections, the multi-id string goes out under the name message_ids.
        param.add(new BasicNameValuePair("message_ids", ids));
        mxRequest.setParams(param);
        mxRequest.setApiInterface(MXInterface.MESSAGES_FAVORITE_MULTI);
        MXRequestCallBack mxCallBack = new MXRequestCallBack() {
            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }

            @Override
            public void success(Object data) {
                mCallBack.success(data);
            }
        };
        mxCallBack.setViewCallBack(callBack);
        MXAPIManager mxAPIManager = new MXAPIManager(mxCallBack);
        mxAPIManager.execute(mxRequest);
    }

    /**
     * 获取收藏列表
     */
    public void loadCollections(final String query, String favorite_type, final int older_than, WBViewCallBack callBack) {

        MXRequest mxRequest = new MXRequest();
        mxRequest.setMethod(MXMethod.GET);
        mxRequest.setHeaders(null);
        mxRequest.setBody(null);

        List<BasicNameValuePair> param = new ArrayList();
        // Every filter is optional: a null or empty query drops q, an older_than of -1 drops the
        // cursor and an empty favorite_type drops the type, while limit is always 10. For example,
        // query "abc", older_than 42 and no type send q=abc, older_than=42 and limit=10.
        if (!(query == null || "".equals(query))) {
            param.add(new BasicNameValuePair("q", query));
        }
        if (older_than != -1) {
            param.add(new BasicNameValuePair("older_than", String.valueOf(older_than)));
        }
        param.add(new BasicNameValuePair("limit", String.valueOf(10)));

        if (!TextUtils.isEmpty(favorite_type)) {
            param.add(new BasicNameValuePair("favorite_type", favorite_type));
        }
        mxRequest.setParams(param);
        mxRequest.setApiInterface(MXInterface.COLLECTION_LIST);

        MXRequestCallBack mxCallBack = new MXRequestCallBack() {

            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void success(Object response) {
                // A null response is reported as a success carrying null rather than as a failure,
                // and nothing is parsed.
                JSONObject data = (JSONObject) response;
                if (data == null) {
                    mCallBack.success(null);
                    return;
                }
                // Referenced users are cached before the items are parsed, so CacheEngine already
                // holds them when the list is delivered; references of other types, and users with
                // no id, are skipped.
                JSONArray references = (JSONArray) data.get("references");
                for (JSONObject reference : (List<JSONObject>) (List) references) {
                    if ("user".equals(reference.getString("type"))) {
                        if (reference.getString("id") == null) {
                            continue;
                        }
                        CachePerson person = new CachePerson().parseJson(reference);
                        // mContext is not declared in this class; it is inherited from the
                        // MXRequestCallBack being extended.
                        CacheEngine.getInstance(this.mContext).savePerson(person);
                    }
                }
                ArrayList<CollectionObject> collections = new ArrayList<CollectionObject>();
                JSONArray array = data.getJSONArray("items");

                // Source ids of cloud-file graph messages are gathered during parsing so they can
                // be requested in one batch after the loop.
                List<String> cloudFileIds = new ArrayList<>();

                if (array != null && !array.isEmpty()) {
                    CollectionObjectParser parser = new CollectionObjectParser();
                    for (int i = 0; i < array.size(); i++) {
                        // Items the parser returns as null are dropped, so the delivered list can
                        // be shorter than items; a missing or empty items array gives an empty
                        // list, not null.
                        CollectionObject object = parser.parseCollection(array.getJSONObject(i));
                        if (object != null) {
                            if (TextUtils.equals("graph_message", object.getMessage_type())) {
                                MXChatMessageGraphRuby graphRuby = object.getGraph();
                                // Only graph_message items whose graph has graph_type cloud_file
                                // add an id, and the item itself is kept either way.
                                if (graphRuby != null && TextUtils.equals(graphRuby.getGraph_type(), "cloud_file")) {
                                    cloudFileIds.add(graphRuby.getSource_id());
                                }
                            }
                            collections.add(object);
                        }
                    }
                }

                if (!cloudFileIds.isEmpty()) {
                    // Skipped when nothing was gathered, so loadGraphs only ever gets a non-empty
                    // list.
                    GraphMessageSender.getInstance().loadGraphs(mContext, cloudFileIds);
                }

                mCallBack.success(collections);
            }

            @Override
            public void failure(MXError error) {
                mCallBack.failure(error);
            }
        };
        mxCallBack.setViewCallBack(callBack);
        MXAPIManager mxAPIManager = new MXAPIManager(mxCallBack);
        mxAPIManager.execute(mxRequest);

    }

    /**
     * 搜索收藏
     */
    public void searchCollections(String query, int older_than, WBViewCallBack callBack) {
        // A search is loadCollections with no favorite_type filter, so the same query, cursor and
        // limit rules apply.
        loadCollections(query, null, older_than, callBack);
    }
}
