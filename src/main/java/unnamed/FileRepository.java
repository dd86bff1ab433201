/*
 * Turns raw FilePO records into DecorateFilePO objects that carry a localized origin label
 * (fileCreator) and a download status. The records come either from the local database or from
 * server listings. The local paths (getDecoratedFiles, searchLocalFiles) go through decorateFiles,
 * which reads stored original_type and original_id codes. The server paths (requestFiles,
 * searchUploadedFiles) first cache the people and groups listed in the response's references. They
 * then derive the original type from each file's conversation or group id before labelling it. The
 * remaining public methods send follow, delete and upload requests through RequestBuilder2 and
 * RequestExecutor. Each anonymous ApiCallback forwards its outcome to mCallBack after the caller's
 * WBViewCallBack is handed over with setViewCallBack. Group and user state is shared through the
 * MXCacheManager singleton.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.AbstractPO;
import com.welbefen.kit.internal.common.bean.DecorateFilePO;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.FileQueryType;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FileRepository {

    /**
     * Copies each FilePO field into a new DecorateFilePO one by one. A field added to FilePO is
     * lost here unless a matching line is added. fileCreator and fileStatus are not set; every
     * caller fills them in afterwards.
     */
    private DecorateFilePO toDecoratedFile(FilePO filePO) {
        DecorateFilePO decorateFilePO = new DecorateFilePO();
        decorateFilePO.setAccess_control(filePO.getAccess_control());
        decorateFilePO.setApi_url(filePO.getApi_url());
        decorateFilePO.setCatalog(filePO.getCatalog());
        decorateFilePO.setConversation_id(filePO.getConversation_id());
        decorateFilePO.setCreated_at(filePO.getCreated_at());
        decorateFilePO.setCreator_id(filePO.getCreator_id());
        decorateFilePO.setDescription(filePO.getDescription());
        decorateFilePO.setDownload_url(filePO.getDownload_url());
        decorateFilePO.setGroup_id(filePO.getGroup_id());
        decorateFilePO.setIcon(filePO.getIcon());
        decorateFilePO.setId(filePO.getId());
        decorateFilePO.setFile_id(filePO.getFile_id());
        decorateFilePO.setIs_followed_by(filePO.isIs_followed_by());
        decorateFilePO.setName(filePO.getName());
        decorateFilePO.setPreview_url(filePO.getPreview_url());
        decorateFilePO.setSize(filePO.getSize());
        decorateFilePO.setThumbnail_url(filePO.getThumbnail_url());
        decorateFilePO.setType(filePO.getType());
        decorateFilePO.setUpdate_at(filePO.getUpdate_at());
        decorateFilePO.setUpdate_count(filePO.getUpdate_count());
        decorateFilePO.setOpen_preview_url(filePO.getOpen_preview_url());
        decorateFilePO.setListener(filePO.getListener());
        decorateFilePO.setStatus(filePO.getStatus());
        decorateFilePO.setContent_type(filePO.getContent_type());
        decorateFilePO.setDownload_at(filePO.getDownload_at());
        decorateFilePO.setOriginal_image(filePO.isOriginal_image());
        decorateFilePO.setOwa_url(filePO.getOwa_url());
        decorateFilePO.setFingerprint(filePO.getFingerprint());
        decorateFilePO.setOriginal_id(filePO.getOriginal_id());
        decorateFilePO.setOriginal_type(filePO.getOriginal_type());
        decorateFilePO.setLocal_file_path(filePO.getLocal_file_path());
        decorateFilePO.setFile_pointer(filePO.getFile_pointer());

        return decorateFilePO;
    }

    /**
     * Returns a group only if its id is among the current identity's display groups; a cached
     * group outside that list yields null. For example, with display groups ["12"] and a cache key
     * "12", id "12" returns that group, while id "7" returns null even if "7" is cached.
     * TextUtils.equals is null-safe, so a null id simply matches no key.
     */
    private GroupPO findCachedGroup(String id) {
        HashMap<String, GroupPO> cachedGroups = MXCacheManager.getInstance().cachedGroups();

        List<String> displayGroups = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getDisplayGroups();

        if (!displayGroups.contains(id)) {
            return null;
        }

        for (String keyId : cachedGroups.keySet()) {
            if (TextUtils.equals(keyId, id)) {
                return cachedGroups.get(keyId);
            }
        }

        return null;
    }

    /**
     * Picks a display title in priority order: the remark, then the conversation name, then the
     * interlocutor's user name, and finally "". A null conversation also gives "", so the result
     * is never null.
     */
    private static String resolveConversationTitle(Conversation conversation) {
        if (conversation == null) {
            return "";
        }

        if (!TextUtils.isEmpty(conversation.getConversation_remark())) {
            return conversation.getConversation_remark();
        }

        if (!TextUtils.isEmpty(conversation.getConversation_name())) {
            return conversation.getConversation_name();
        }

        String interlocutorUserName = conversation.getInterlocutor_user_name();
        return interlocutorUserName == null ? "" : interlocutorUserName;
    }

    /**
     * Labels files loaded from local storage. It reads the original_type and original_id codes
     * saved with each file rather than the conversation and group ids that the server path uses.
     * The output list keeps the input order, one entry per input file.
     */
    private List<DecorateFilePO> decorateFiles(Context context, int identityId, List<FilePO> filePOList) {
        List<DecorateFilePO> decorateFilePOList = new ArrayList<>();

        for (FilePO filePO : filePOList) {
            DecorateFilePO decorateFilePO = toDecoratedFile(filePO);

            // The creator lookup happens for every file but is only used by case 2 and the default
            // branch.
            CachePerson cachePerson = MXPersonCacheHolder.getInstance().getCachePersonByID(context, decorateFilePO.getCreator_id());
            // type and id start at 0. If original_type is null or not numeric, parsing stops at
            // the first failure and type stays 0, so the default branch runs. If only original_id
            // fails, type keeps its parsed value and id stays 0. For example, original_type "1"
            // with original_id "x" gives type 1 and id 0, so the conversation lookup uses id 0.
            int type = 0;
            int id = 0;
            String original_type = decorateFilePO.getOriginal_type();
            try {
                type = Integer.parseInt(original_type);
                id = Integer.parseInt(decorateFilePO.getOriginal_id());
            } catch (Exception e) {
                //没有相应原始类型数据,暂不处理
                e.printStackTrace();
            }
            // original types: 1 multi-user chat, 2 one-to-one chat, 3 OCU chat, 4 circle, 5 link, 6 mail
            switch (type) {
                // The circle case uses the original_id string directly, not the parsed id, so a
                // non-numeric group id still gets a lookup.
                case 4:
                    GroupPO groupPO = findCachedGroup(decorateFilePO.getOriginal_id());
                    if (groupPO != null) {
                        decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_circle), groupPO.getName()));
                    } else {
                        decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_unkown_circle));
                    }
                    break;
                // One-to-one chat: when the creator is not in the person cache, fileCreator is
                // left unset rather than given a fallback label.
                case 2:
                    if (cachePerson != null) {
                        decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin), cachePerson.getName()));
                    }
                    break;
                // OCU chat: the label uses the conversation name, falling back to the
                // interlocutor's user name when the name is empty. A missing conversation gets the
                // unknown-OCU text.
                case 3:
                    Conversation conversation = ConversationManager.getInstance(context).getConversation(id, identityId);
                    if (conversation != null) {
                        if (TextUtils.isEmpty(conversation.getName())) {
                            decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_ocu), conversation.getInterlocutor_user_name()));
                        } else {
                            decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_ocu), conversation.getName()));
                        }
                    } else {
                        decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_unkown_ocu));
                    }
                    break;
                // This case reuses the conversation variable declared in case 3, which is legal
                // because the whole switch is one scope. The secret-chat text replaces the title
                // only when the conversation has a non-empty name. An empty name always uses the
                // formatted multi-chat label built from resolveConversationTitle.
                case 1:
                    conversation = ConversationManager.getInstance(context).getConversation(id, identityId);
                    if (conversation != null) {
                        String title = resolveConversationTitle(conversation);
                        if (TextUtils.isEmpty(conversation.getName())) {
                            decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_multi), title));
                        } else {
                            if (conversation.isSecretChat()) {
                                decorateFilePO.setFileCreator(context.getResources().getString(R.string.mx_conversation_secret_file_download_from));
                            } else {
                                decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin_multi), title));
                            }
                        }
                    } else {
                        decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_unkown_chat));
                    }
                    break;
                case 6:
                    decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_mail));
                    break;
                case 5:
                    decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_link));
                    break;
                // Type 0 (unparsed) and any unlisted code land here. The label names the cached
                // creator if there is one, otherwise it falls back to the link-origin text.
                default:
                    if (cachePerson != null) {
                        decorateFilePO.setFileCreator(String.format(context.getString(R.string.mx_conversation_file_pick_download_origin), cachePerson.getName()));
                    } else {
                        decorateFilePO.setFileCreator(context.getString(R.string.mx_conversation_file_pick_download_origin_link));
                    }
                    break;
            }
            // The status is computed after labelling, once per file, from the download manager's
            // view of the decorated object.
            decorateFilePO.setFileStatus(DownloadManager.getInstance(context).getFileStatus(decorateFilePO));
            decorateFilePOList.add(decorateFilePO);
        }

        return decorateFilePOList;
    }

    /**
     * Builds and sends a paged GET for a server file listing, then decorates the returned items.
     * Only the user, group and topic listings put an id into the path. groupId, userId and topicId
     * are ignored for the other query types.
     */
    private void requestFiles(FileQueryType queryType, int groupId, int userId, int topicId, int page, String queryKeywords, WBViewCallBack callBack) {
        List<NameValuePair> querys = new ArrayList<NameValuePair>();
        RequestBuilder2 builder = new RequestBuilder2();
        builder.setMethod(MXMethod.GET);
        switch (queryType) {
            case FILE_FOLLOW_BY_ME:
                builder.setInterface(MXInterface.GET_FOLLOWED_FILE_LIST);
                break;
            case FILE_UPLOAD_BY_ME:
                builder.setInterface(MXInterface.GET_UPLOADED_FILE_LIST);
                break;
            case FILE_OWN_BY_USERS:
                builder.setInterface(MXInterface.GET_USER_FILE_LIST.insertParam(userId));
                break;
            case FILE_GROUP:
                builder.setInterface(MXInterface.GET_GROUP_FILE_LIST.insertParam(groupId));
                break;
            case FILE_ABOUT_TOPIC:
                builder.setInterface(MXInterface.GET_TOPIC_FILE_LIST.insertParam(topicId));
                break;
        }
        // 设置limit
        querys.add(new BasicNameValuePair("limit", "20"));
        // 传递identityId
        querys.add(new BasicNameValuePair("is_followed_by", String.valueOf(MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId())));
        // 设置页码
        querys.add(new BasicNameValuePair("page", String.valueOf(page)));

        // The search term is sent only when it is non-empty, percent-encoded with Uri.encode. For
        // example, "a b" is sent as "a%20b".
        if (!TextUtils.isEmpty(queryKeywords)) {
            querys.add(new BasicNameValuePair("q", Uri.encode(queryKeywords)));
        }
        // A listing request has no extra headers and no upload files; its parameters are the
        // limit, identity, page and optional search term.
        builder.setHeaders(null);
        builder.setUploadFiles(null);
        builder.setParams(querys);

        // Runs when the request finishes. success expects the body to be a HashMap with an "items"
        // list and a "references" JSON array.
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object body) {
                AbstractPO filePO = new FilePO();
                HashMap<String,Object> decorateMap = (HashMap<String, Object>) body;
                // collectionConvert turns the raw items into FilePO objects.
                ArrayList<FilePO> filePOList = (ArrayList<FilePO>) filePO.collectionConvert(decorateMap.get("items"), FilePO.class);

                JSONArray references = (JSONArray) decorateMap.get("references");

                HashMap<String,GroupPO> groupPOResult = MXCacheManager.getInstance().cachedGroups();
                HashMap<String,GroupPO> groups = new HashMap<String, GroupPO>();
                // The raw double cast lets the JSONArray be iterated as JSONObjects. Each element
                // must be a JSON object with a "type" field; other types are skipped.
                for (JSONObject object : (Iterable<JSONObject>) (Iterable) references) {
                    String type = object.getString("type");
                    // User references are stored through CacheEngine so their names can be looked
                    // up later.
                    if ("user".equals(type)) {
                        CachePerson cachePerson = new CachePerson().parseJson(object);
                        CacheEngine.getInstance(mContext).savePerson(cachePerson);
                    } else if ("group".equals(type)) {
                        // Cache keys are the group id as a decimal string. An existing cached
                        // group is updated in place with the new name and avatar. Otherwise a new
                        // GroupPO is mapped from the JSON. Either way the group goes into the
                        // batch for cacheGroups.
                        GroupPO groupPO = groupPOResult.get(String.valueOf(object.getIntValue("id")));
                        if (groupPO != null) {
                            groupPO.setName(object.getString("name"));
                            groupPO.setAvatar_url(object.getString("avatar_url"));
                        } else {
                            groupPO = (GroupPO) new GroupPO().mapToBean(object);
                        }
                        groups.put(String.valueOf(groupPO.getId()), groupPO);
                    }
                }

                //将group缓存
                if (!groups.isEmpty()) {
                    // The group cache is written only when at least one group reference was
                    // present.
                    MXCacheManager.getInstance().cacheGroups(groups);
                }

                // Labels each listed file. A non-empty conversation id takes precedence over a
                // group id. The codes written to original_type follow the mapping noted in
                // decorateFiles: 1 multi-user, 2 one-to-one, 3 OCU, 4 circle.
                List<DecorateFilePO> filePOs = new ArrayList<>();
                for (FilePO file : filePOList) {
                    DecorateFilePO decorateFilePO = toDecoratedFile(file);
                    MXCacheManager mxCacheManager = MXCacheManager.getInstance();
                    // original_id becomes the conversation id. Integer.parseInt requires that id
                    // to be numeric, or a NumberFormatException escapes success.
                    if (!TextUtils.isEmpty(decorateFilePO.getConversation_id())) {
                        String conversationID = decorateFilePO.getConversation_id();
                        decorateFilePO.setOriginal_id(conversationID);
                        Conversation conversation = ConversationManager.getInstance(mContext).getConversation(Integer.parseInt(conversationID), mxCacheManager.getCurrentUser().getCurrentIdentity().getId());
                        if (conversation != null) {
                            // Multi-user conversations follow the same secret-chat rule as
                            // decorateFiles but use the upload-direction strings.
                            if (conversation.isMultiUser()) {
                                decorateFilePO.setOriginal_type(String.valueOf(1));
                                String conversationTitle = resolveConversationTitle(conversation);
                                if (TextUtils.isEmpty(conversation.getName())) {
                                    decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_multi), conversationTitle));
                                } else {
                                    if (conversation.isSecretChat()) {
                                        decorateFilePO.setFileCreator(mContext.getResources().getString(R.string.mx_conversation_secret_file_download_to));
                                    } else {
                                        decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_multi), conversationTitle));
                                    }
                                }
                            } else {
                                // Non-multi-user conversations are either OCU (type 3) or
                                // one-to-one (type 2). Both labels use the interlocutor's user
                                // name.
                                if (conversation.isOCUConversation()) {
                                    decorateFilePO.setOriginal_type(String.valueOf(3));
                                    decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_ocu), conversation.getInterlocutor_user_name()));
                                } else {
                                    decorateFilePO.setOriginal_type(String.valueOf(2));
                                    decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_to), conversation.getInterlocutor_user_name()));
                                }
                            }
                        } else {
                            // An unknown conversation keeps whatever original_type the file
                            // already had; only the label is set.
                            decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow_conversation));
                        }
                    } else if (!TextUtils.isEmpty(decorateFilePO.getGroup_id())) {
                        // A file that belongs to a group is marked as circle type 4 with the group
                        // id as original_id. findCachedGroup still requires the group to be among
                        // the display groups, so a group cached just above can still yield the
                        // unknown-circle label.
                        decorateFilePO.setOriginal_type(String.valueOf(4));
                        decorateFilePO.setOriginal_id(String.valueOf(decorateFilePO.getGroup_id()));

                        GroupPO groupPO = findCachedGroup(decorateFilePO.getOriginal_id());

                        if (groupPO != null) {
                            decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_circle), groupPO.getName()));
                        } else {
                            decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow_circle));
                        }
                    } else {
                        // A file with neither a conversation id nor a group id gets the generic
                        // unknown-origin label.
                        decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow));
                    }
                    // The status is computed after labelling, in the same way as decorateFiles.
                    decorateFilePO.setFileStatus(DownloadManager.getInstance(mContext).getFileStatus(decorateFilePO));
                    filePOs.add(decorateFilePO);
                }
                // Passes the decorated list to the callback, in the same order as the server's
                // items.
                mCallBack.success(filePOs);
            }
        };

        // The view callback is attached before execute, so the anonymous callback has a target to
        // report to.
        apiCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(builder);
    }

    /**
     * Reads every stored file for the identity from FileDbService and labels the list
     * synchronously on the calling thread.
     */
    public List<DecorateFilePO> getDecoratedFiles(Context context, int identityId) {
        List<FilePO> filePOs = FileDbService.getInstance(context).listFiles(identityId);
        return decorateFiles(context, identityId, filePOs);
    }


    /**
     * Same as getDecoratedFiles, but the database filters by keywords first.
     */
    public List<DecorateFilePO> searchLocalFiles(Context context, int identityId, String keywords) {
        List<FilePO> filePOs = FileDbService.getInstance(context).searchFiles(identityId, keywords);
        return decorateFiles(context, identityId, filePOs);
    }

    /**
     * Deletes one file by turning its id into the string form that deleteUploadFiles puts into the
     * path.
     */
    public void deleteUploadFileById(int fileId, WBViewCallBack callBack) {
        deleteUploadFiles(String.valueOf(fileId), callBack);
    }

    /**
     * Follow and unfollow use the same FOLLOW_FILE path with the file id: GET follows and DELETE
     * unfollows. The parameter list is empty, and the raw response is passed through unchanged.
     */
    public void setFileFollowed(int fileId, boolean follow, WBViewCallBack callBack) {
        RequestBuilder2 builder2 = new RequestBuilder2();
        List params = new ArrayList();
        if (!follow) {
            builder2.setMethod(MXMethod.DELETE);
        } else {
            builder2.setMethod(MXMethod.GET);
        }
        builder2.setInterface(MXInterface.FOLLOW_FILE.insertParam(fileId));
        builder2.setHeaders(null);
        builder2.setUploadFiles(null);
        builder2.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object o) {
                mCallBack.success(o);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(builder2);
    }

    /**
     * A listing without a search term; requestFiles then sends no "q" parameter.
     */
    public void queryFiles(FileQueryType queryType, int groupId, int userId, int topicId, int page, WBViewCallBack callBack) {
        requestFiles(queryType, groupId, userId, topicId, page, null, callBack);
    }

    /**
     * intStringArray is inserted into the DELETE_UPLOAD_FILES path as given, so its format must
     * match what that interface expects. Success passes the raw body through.
     */
    public void deleteUploadFiles(String intStringArray, WBViewCallBack callBack) {
        RequestBuilder2 builder2 = new RequestBuilder2();
        List params = new ArrayList();
        builder2.setMethod(MXMethod.DELETE);

        builder2.setInterface(MXInterface.DELETE_UPLOAD_FILES.insertParam(intStringArray));

        builder2.setHeaders(null);
        builder2.setUploadFiles(null);
        builder2.setParams(params);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object o) {
                mCallBack.success(o);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(builder2);
    }

    /**
     * Searches the current user's uploads on the server. When there is no current user or
     * identity, or the keywords are empty, it returns without ever calling the callback. No limit
     * or page parameter is sent.
     */
    public void searchUploadedFiles(String keywords, WBViewCallBack callBack) {
        UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
        if (currentUser == null || currentUser.getCurrentIdentity() == null || TextUtils.isEmpty(keywords)) {
            return;
        }

        // is_followed_by carries the current identity id, as in requestFiles.
        List params = new ArrayList();
        params.add(new BasicNameValuePair("is_followed_by", String.valueOf(currentUser.getCurrentIdentity().getId())));
        params.add(new BasicNameValuePair("q", keywords));

        RequestBuilder2 builder2 = new RequestBuilder2();
        builder2.setMethod(MXMethod.GET);
        builder2.setInterface(MXInterface.GET_UPLOADED_FILE_LIST);

        builder2.setHeaders(null);
        builder2.setUploadFiles(null);
        builder2.setParams(params);
        // Handles the response exactly as requestFiles does: it caches the user and group
        // references, then labels each item by its conversation or group.
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object o) {
                AbstractPO filePO = new FilePO();
                HashMap<String,Object> decorateMap = (HashMap<String, Object>) o;
                // The body must be a HashMap containing "items" and a "references" JSONArray.
                ArrayList<FilePO> filePOList = (ArrayList<FilePO>) filePO.collectionConvert(decorateMap.get("items"), FilePO.class);

                JSONArray references = (JSONArray) decorateMap.get("references");

                HashMap<String,GroupPO> groupPOResult = MXCacheManager.getInstance().cachedGroups();
                HashMap<String,GroupPO> groups = new HashMap<String, GroupPO>();
                for (JSONObject object : (Iterable<JSONObject>) (Iterable) references) {
                    String type = object.getString("type");
                    if ("user".equals(type)) {
                        CachePerson cachePerson = new CachePerson().parseJson(object);
                        CacheEngine.getInstance(mContext).savePerson(cachePerson);
                    } else if ("group".equals(type)) {
                        // Existing cached groups are updated in place; new ones are mapped from
                        // the JSON and then batched for caching.
                        GroupPO groupPO = groupPOResult.get(String.valueOf(object.getIntValue("id")));
                        if (groupPO != null) {
                            groupPO.setName(object.getString("name"));
                            groupPO.setAvatar_url(object.getString("avatar_url"));
                        } else {
                            groupPO = (GroupPO) new GroupPO().mapToBean(object);
                        }
                        groups.put(String.valueOf(groupPO.getId()), groupPO);
                    }
                }

                //将group缓存
                if (!groups.isEmpty()) {
                    MXCacheManager.getInstance().cacheGroups(groups);
                }

                List<DecorateFilePO> filePOs = new ArrayList<>();
                for (FilePO file : filePOList) {
                    DecorateFilePO decorateFilePO = toDecoratedFile(file);
                    MXCacheManager mxCacheManager = MXCacheManager.getInstance();
                    // The conversation id takes precedence over the group id, and Integer.parseInt
                    // requires a numeric conversation id.
                    if (!TextUtils.isEmpty(decorateFilePO.getConversation_id())) {
                        String conversationID = decorateFilePO.getConversation_id();
                        decorateFilePO.setOriginal_id(conversationID);
                        Conversation conversation = ConversationManager.getInstance(mContext).getConversation(Integer.parseInt(conversationID), mxCacheManager.getCurrentUser().getCurrentIdentity().getId());
                        if (conversation != null) {
                            if (conversation.isMultiUser()) {
                                decorateFilePO.setOriginal_type(String.valueOf(1));
                                String conversationTitle = resolveConversationTitle(conversation);
                                if (TextUtils.isEmpty(conversation.getName())) {
                                    decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_multi), conversationTitle));
                                } else {
                                    if (conversation.isSecretChat()) {
                                        decorateFilePO.setFileCreator(mContext.getResources().getString(R.string.mx_conversation_secret_file_download_to));
                                    } else {
                                        decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_multi), conversationTitle));
                                    }
                                }
                            } else {
                                if (conversation.isOCUConversation()) {
                                    decorateFilePO.setOriginal_type(String.valueOf(3));
                                    decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_ocu), conversation.getInterlocutor_user_name()));
                                } else {
                                    decorateFilePO.setOriginal_type(String.valueOf(2));
                                    decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_conversation_to), conversation.getInterlocutor_user_name()));
                                }
                            }
                        } else {
                            decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow_conversation));
                        }
                    } else if (!TextUtils.isEmpty(decorateFilePO.getGroup_id())) {
                        // Group files get type 4 and the group id as original_id. The label needs
                        // the group to be among the identity's display groups.
                        decorateFilePO.setOriginal_type(String.valueOf(4));
                        decorateFilePO.setOriginal_id(String.valueOf(decorateFilePO.getGroup_id()));

                        GroupPO groupPO = findCachedGroup(decorateFilePO.getOriginal_id());

                        if (groupPO != null) {
                            decorateFilePO.setFileCreator(String.format(mContext.getString(R.string.mx_my_loadup_circle), groupPO.getName()));
                        } else {
                            decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow_circle));
                        }
                    } else {
                        decorateFilePO.setFileCreator(mContext.getString(R.string.mx_my_loadup_unknow));
                    }
                    // Each file's status is computed after its label, then the file is added in
                    // server order.
                    decorateFilePO.setFileStatus(DownloadManager.getInstance(mContext).getFileStatus(decorateFilePO));
                    filePOs.add(decorateFilePO);
                }

                // Reports the decorated list to the callback once every item has been processed.
                mCallBack.success(filePOs);
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(builder2);
    }

    /**
     * Uploads one local file with a POST to UPLOAD_FILE. No parameters are set. The File is
     * created from the path as given.
     */
    public void uploadFile(String filePath, WBViewCallBack callBack) {
        RequestBuilder2 builder2 = new RequestBuilder2();
        builder2.setHeaders(null);
        builder2.setMethod(MXMethod.POST);
        builder2.setInterface(MXInterface.UPLOAD_FILE);
        List<UploadFile> files = new ArrayList<UploadFile>();
        files.add(new UploadFile(new File(filePath)));
        builder2.setUploadFiles(files);
        ApiCallback apiCallback = new ApiCallback() {
            @Override
            public void failure(MXError mxError) {
                mCallBack.failure(mxError);
            }

            @Override
            public void success(Object body) {
                // A non-null body is converted to FilePO objects, and each becomes a reference
                // string. For example, id 42 becomes "uploaded_file:42". A null body reports
                // success with null instead of an empty list.
                if(body!=null){
                    ArrayList<String> fileIds = new ArrayList<>();
                    AbstractPO filePO = new FilePO();
                    ArrayList<FilePO> filePOList = (ArrayList<FilePO>) filePO.collectionConvert(body, FilePO.class);
                    for(FilePO file : filePOList){
                        fileIds.add(String.format("uploaded_file:%d",file.getId()));
                    }
                    mCallBack.success(fileIds);
                }else{
                    mCallBack.success(null);
                }
            }
        };
        apiCallback.setViewCallBack(callBack);
        RequestExecutor requestExecutor = new RequestExecutor(apiCallback);
        requestExecutor.execute(builder2);
    }
}
