/*
 * Builds permission data for a cloud document: a list of auth options plus two maps from auth type
 * id to conversation ids and to user ids. It reads these from a server JSON object or from an Auth
 * bean, and falls back to a built-in five-option list when none is given. Display text for a type
 * comes from the option text first, then from a user auth meta entry, then from a localized
 * default. The singleton runs at most one background request per task key and holds it in
 * tasksByKey until the request ends. On success it parses the result, hands it to AuthUpdater and
 * then calls the listeners stored in listenersByKey under bizPlugin_id, so a listener must be
 * added before a result arrives to receive it.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.card.plugin.MXCloudDocPlugin;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynamicAuthManager {


    private static volatile DynamicAuthManager  instance;

    /**
     * A null auth gives an empty result. Without an "options" array, the default options are used
     * and the arrays named by their keys are read from auth. Example: {"view_user_ids":[7,9]}
     * gives user.get(1) = [7,9] and conversation.get(1) = [], because a missing array parses to an
     * empty list.
     */
    public static MXCloudDocPlugin.DynamicAuth parseDynamicAuth(JSONObject auth){
       MXCloudDocPlugin.DynamicAuth  dynamicAuth;


        if(auth==null){
            dynamicAuth= MXCloudDocPlugin.DynamicAuth.createEmpty();

        }else{

            JSONArray options = auth.getJSONArray("options");

            if(options==null||options.isEmpty()){
                dynamicAuth= MXCloudDocPlugin.DynamicAuth.createEmpty();

                 List<MXCloudDocPlugin.AuthOption> defaultOptions = defaultOptions();

                dynamicAuth.options = defaultOptions;
                 for(MXCloudDocPlugin.AuthOption option : defaultOptions){
                    // Id 0 is the "cannot view" option, which has no id lists, so no map entry is
                    // made for it.
                    if(option==null||option.id==0){

                        continue;
                    }
                    if(option.conversation_ids_key!=null){
                        JSONArray conversations = auth.getJSONArray(option.conversation_ids_key);
                        List<Integer> integers = parseIntList(conversations);
                        dynamicAuth.conversation.put(option.id,integers);
                    }
                    if(option.user_ids_key!=null){
                        JSONArray user = auth.getJSONArray(option.user_ids_key);
                        List<Integer> integers = parseIntList(user);
                        dynamicAuth.user.put(option.id,integers);
                    }


                }

            }else{
                // Server-supplied options are each added to the list before the id check, so an id
                // 0 option is still listed. Each key string names another array in the same auth
                // object. Example: {"id":2,"user_ids_key":"editors"} fills user.get(2) from
                // auth.editors.
                dynamicAuth= MXCloudDocPlugin.DynamicAuth.createEmpty();
                dynamicAuth.options= new ArrayList<>();
                for(int i=0;i<options.size();i++){
                    JSONObject jsonObject = options.getJSONObject(i);
                    if(jsonObject==null){
                        continue;
                    }
                    // getIntValue yields 0 when "id" is absent, so such an entry is treated like
                    // the no-access option and gets no map entries.
                    int id = jsonObject.getIntValue("id");
                    String text = jsonObject.getString("text");
                    String conversation_ids_key = jsonObject.getString("conversation_ids_key");
                    String user_ids_key = jsonObject.getString("user_ids_key");
                    dynamicAuth.options.add(new MXCloudDocPlugin.AuthOption(id,text,conversation_ids_key,user_ids_key));
                    if(id==0){
                        continue;
                    }
                    // Unlike the default branch, which only checks for null, an empty key string
                    // here is skipped as well as a null one.
                    if(!TextUtils.isEmpty(conversation_ids_key)){
                        JSONArray conversations = auth.getJSONArray(conversation_ids_key);
                        List<Integer> integers = parseIntList(conversations);
                        dynamicAuth.conversation.put(id,integers);
                    }
                    if(!TextUtils.isEmpty(user_ids_key)){
                        JSONArray user = auth.getJSONArray(user_ids_key);
                        List<Integer> integers = parseIntList(user);
                        dynamicAuth.user.put(id,integers);
                    }

                }

            }

        }



        return dynamicAuth;

    }

    /**
     * The default options are always set. For a non-null auth, all four types 1, 2, 3 and 4 are
     * filled in both maps, with null lists replaced by empty ones, so later lookups for those ids
     * never get null.
     */
    public static MXCloudDocPlugin.DynamicAuth buildDynamicAuth(MXCloudDocPlugin.Auth auth){

        MXCloudDocPlugin.DynamicAuth  dynamicAuth = MXCloudDocPlugin.DynamicAuth.createEmpty();

        dynamicAuth.options=defaultOptions();

        if(auth==null){
            return dynamicAuth;
        }else{
            // auth types: 1 view, 2 edit, 4 download, 3 manage
            dynamicAuth.conversation.put(1,nonNullIds(auth.view_conversation_ids));
            dynamicAuth.conversation.put(2,nonNullIds(auth.edit_conversation_ids));
            dynamicAuth.conversation.put(4,nonNullIds(auth.download_conversation_ids));
            dynamicAuth.conversation.put(3,nonNullIds(auth.manage_conversation_ids));
            dynamicAuth.user.put(1,nonNullIds(auth.view_user_ids));
            dynamicAuth.user.put(2,nonNullIds(auth.edit_user_ids));
            dynamicAuth.user.put(4,nonNullIds(auth.download_user_ids));
            dynamicAuth.user.put(3,nonNullIds(auth.manage_user_ids));
        }
        return dynamicAuth;
    }


    /**
     * Precedence is option text, then meta text, then the localized default. Example: with
     * authType 2, no text in either list gives the "can edit" string.
     */
    public static String describeAuth(Context context, int authType, MXCloudDocPlugin.DynamicAuth dynamicAuth, List<MXCloudDocPlugin.UserAuthMeta> userAuths, boolean isPersonal) {
        String optionText = findOptionText(dynamicAuth, authType);
        if (!TextUtils.isEmpty(optionText)) {
            return optionText;
        }
        String metaText = findMetaText(userAuths, authType);
        if (!TextUtils.isEmpty(metaText)) {
            return metaText;
        }
        return defaultDescription(context, authType, isPersonal);
    }

    /**
     * isPersonal matters only for type 1. Any id outside 1 to 4, including 0, falls through to the
     * "cannot view" string.
     */
    private static String defaultDescription(Context context, int authType, boolean isPersonal) {
        if (authType == 3) {
            return context.getString(R.string.mx_chat_graph_auth_des_can_manager);
        }
        if (authType == 2) {
            return context.getString(R.string.mx_chat_graph_auth_des_can_edit);
        }
        if (authType == 1) {
            if (isPersonal)
            {
                return context.getString(R.string.mx_chat_graph_auth_des_can_view_only);
            }
            else
            {
                return context.getString(R.string.mx_chat_graph_auth_des_can_view);
            }
        }
        if (authType == 4) {
            return context.getString(R.string.mx_chat_graph_auth_des_can_download);
        }
        return context.getString(R.string.mx_chat_graph_auth_des_can_not_view);
    }

    /**
     * Returns "" rather than null when there is no option or no text can be found.
     */
    public static String optionText(MXCloudDocPlugin.AuthOption option, List<MXCloudDocPlugin.UserAuthMeta> userAuths) {
        if (option == null) {
            return "";
        }
        if (!TextUtils.isEmpty(option.text)) {
            return option.text;
        }
        String text = findMetaText(userAuths, option.id);
        return text != null ? text : "";
    }

    /**
     * The first option whose id matches and whose text is non-empty wins. Later options with the
     * same id are ignored.
     */
    private static String findOptionText(MXCloudDocPlugin.DynamicAuth dynamicAuth, int authType) {
        if (dynamicAuth == null || dynamicAuth.options == null) {
            return null;
        }
        Iterator authOption = dynamicAuth.options.iterator();
        while (authOption.hasNext()) {
            MXCloudDocPlugin.AuthOption option = (MXCloudDocPlugin.AuthOption) authOption.next();
            if (option != null && option.id == authType && !TextUtils.isEmpty(option.text)) {
                return option.text;
            }
        }
        return null;
    }

    /**
     * The first meta whose id matches and whose text is non-empty wins. A null list or no match
     * gives null, which lets describeAuth fall through.
     */
    private static String findMetaText(List<MXCloudDocPlugin.UserAuthMeta> userAuths, int authType) {
        if (userAuths == null) {
            return null;
        }
        Iterator userAuth = userAuths.iterator();
        while (userAuth.hasNext()) {
            MXCloudDocPlugin.UserAuthMeta meta = (MXCloudDocPlugin.UserAuthMeta) userAuth.next();
            if (meta != null && meta.id == authType && !TextUtils.isEmpty(meta.text)) {
                return meta.text;
            }
        }
        return null;
    }

    /**
     * Ids are listed in the order 0, 1, 2, 4, 3, so manage comes last. The key names match the
     * JSON fields that parseDynamicAuth reads when the server sends no options.
     */
    private static List<MXCloudDocPlugin.AuthOption> defaultOptions() {
        List<MXCloudDocPlugin.AuthOption> result = new ArrayList();
        result.add(new MXCloudDocPlugin.AuthOption(0, ContextProvider.getContext().getString(R.string.mx_chat_graph_auth_des_can_not_view), null, null));
        result.add(new MXCloudDocPlugin.AuthOption(1, ContextProvider.getContext().getString(R.string.mx_chat_graph_auth_des_can_view_only), "view_conversation_ids", "view_user_ids"));
        result.add(new MXCloudDocPlugin.AuthOption(2, ContextProvider.getContext().getString(R.string.mx_chat_graph_auth_des_can_edit), "edit_conversation_ids", "edit_user_ids"));
        result.add(new MXCloudDocPlugin.AuthOption(4, ContextProvider.getContext().getString(R.string.mx_chat_graph_auth_des_can_download), "download_conversation_ids", "download_user_ids"));
        result.add(new MXCloudDocPlugin.AuthOption(3, ContextProvider.getContext().getString(R.string.mx_chat_graph_auth_des_can_manager), "manage_conversation_ids", "manage_user_ids"));
        return result;
    }

    /**
     * Null or empty input gives Collections.emptyList(), which cannot be added to. A null element
     * becomes 0 through getIntValue.
     */
    private static List<Integer> parseIntList(JSONArray jsonArray) {
        if (jsonArray == null||jsonArray.isEmpty()) {
            return Collections.emptyList();
        }
        List<Integer> integers = new ArrayList<>(jsonArray.size());
        for(int i=0;i<jsonArray.size();i++){
            integers.add(jsonArray.getIntValue(i));
        }
        return integers;
    }

    /**
     * When dynamicAuth has options, that same list is returned, not a copy. Otherwise options are
     * built from the metas, or from defaultUserMetas when none are given, with both key fields
     * null.
     */
    public static List<MXCloudDocPlugin.AuthOption> resolveOptions(MXCloudDocPlugin.DynamicAuth dynamicAuth, List<MXCloudDocPlugin.UserAuthMeta> userAuths) {
        if (dynamicAuth != null && dynamicAuth.options != null && !dynamicAuth.options.isEmpty()) {
            return dynamicAuth.options;
        }
        if (userAuths == null || userAuths.isEmpty()) {
            userAuths = defaultUserMetas();
        }
        List<MXCloudDocPlugin.AuthOption> options = new ArrayList();
        Iterator userAuth = userAuths.iterator();
        while (userAuth.hasNext()) {
            MXCloudDocPlugin.UserAuthMeta meta = (MXCloudDocPlugin.UserAuthMeta) userAuth.next();
            if (meta != null) {
                options.add(new MXCloudDocPlugin.AuthOption(meta.id, meta.text, null, null));
            }
        }
        return options;
    }

    /**
     * Returns the given list itself when it is non-null.
     */
    private static List<Integer> nonNullIds(List<Integer> ids) {
        return ids == null ? Collections.<Integer>emptyList() : ids;
    }

    /**
     * When metas are given, the first meta with a matching id decides, and no match gives false.
     * With no metas, only type 3 (manage) counts as manage access.
     */
    public static boolean hasManageAccess(int authType, List<MXCloudDocPlugin.UserAuthMeta> userAuths) {
        if (userAuths != null && !userAuths.isEmpty()) {
            Iterator userAuth = userAuths.iterator();
            while (userAuth.hasNext()) {
                MXCloudDocPlugin.UserAuthMeta meta = (MXCloudDocPlugin.UserAuthMeta) userAuth.next();
                if (meta != null && meta.id == authType) {
                    return meta.manage;
                }
            }
            return false;
        }
        return authType == 3;
    }

    /**
     * Mirrors defaultOptions in ids and texts, and only id 3 has manage set.
     */
    public static List<MXCloudDocPlugin.UserAuthMeta> defaultUserMetas() {
        List<MXCloudDocPlugin.UserAuthMeta> result = new ArrayList();
        result.add(new MXCloudDocPlugin.UserAuthMeta(0, ContextProvider.getContext().getString(R.string.mx_chat_graph_auth_des_can_not_view), false));
        result.add(new MXCloudDocPlugin.UserAuthMeta(1, ContextProvider.getContext().getString(R.string.mx_chat_graph_auth_des_can_view_only), false));
        result.add(new MXCloudDocPlugin.UserAuthMeta(2, ContextProvider.getContext().getString(R.string.mx_chat_graph_auth_des_can_edit), false));
        result.add(new MXCloudDocPlugin.UserAuthMeta(4, ContextProvider.getContext().getString(R.string.mx_chat_graph_auth_des_can_download), false));
        result.add(new MXCloudDocPlugin.UserAuthMeta(3, ContextProvider.getContext().getString(R.string.mx_chat_graph_auth_des_can_manager), true));
        return result;
    }

    /**
     * Double-checked locking. The volatile field stops another thread from seeing a half-built
     * instance.
     */
    public static DynamicAuthManager getInstance(){
        if(instance==null){
            synchronized (DynamicAuthManager.class){
                if(instance==null){
                    instance=new DynamicAuthManager();
                }
            }
        }
        return instance;
    }

    private DynamicAuthManager(){
    }

    /**
     * An entry exists while a request for its key is in flight, and it blocks duplicate requests
     * with that key.
     */
    private Map<String,AsyncAuthTask> tasksByKey = new HashMap<>();

    /**
     * Keyed by bizPlugin + "_" + id, without the conversation, unlike the task key.
     */
    private  Map<String,List<AsyncAuthListener>> listenersByKey=new HashMap<>();


    /**
     * A task is built only to compute its key. It is stored before it is queued, so a repeat call
     * made while it runs is dropped. The conversation must be non-null, because taskKey reads its
     * id.
     */
    public void startAsync(Context context, long wbId, Conversation conversation, String bizClassName, String bizPlugin, int authType){
        AsyncAuthTask task = new AsyncAuthTask(context, wbId, conversation, bizClassName, bizPlugin,authType);
        AsyncAuthTask currentTask = tasksByKey.get(task.taskKey());
        if(currentTask!=null){
            return;
        }
        tasksByKey.put(task.taskKey(),task);
        ThreadPoolManager.getGlobalThreadPool().execute(task);
    }



    public void removeTask(String key){
        tasksByKey.remove(key);
    }

    /**
     * Adding the same listener twice gets it called twice for each result.
     */
    public void addListener(String bizPlugin, long id, AsyncAuthListener listener){
        String key = bizPlugin+"_"+id;
        List<AsyncAuthListener> asyncAuthListeners = listenersByKey.get(key);
        if(asyncAuthListeners==null){
            asyncAuthListeners= new ArrayList<>();
        }
        asyncAuthListeners.add(listener);
        listenersByKey.put(key,asyncAuthListeners);
    }

    /**
     * The key has no conversation in it, so listeners for a document hear results coming from any
     * conversation's request.
     */
    public void notifyListeners(String bizPlugin, Conversation conversation, long wbId, MXCloudDocPlugin.DynamicAuth dynamicAuth){
        String key = bizPlugin+"_"+wbId;
        List<AsyncAuthListener> asyncAuthListeners = listenersByKey.get(key);
        if(asyncAuthListeners==null){
            return;
        }
        for(AsyncAuthListener listener : asyncAuthListeners){
            if(listener!=null){
                listener.onAsyncAuthResult(conversation,wbId,dynamicAuth);
            }
        }
    }

    /**
     * List.remove drops only the first equal listener. An emptied list stays in the map.
     */
    public void removeListener(String bizPlugin, long id, AsyncAuthListener listener){
        if(listener==null){
            return;
        }
        String key = bizPlugin+"_"+id;
        List<AsyncAuthListener> asyncAuthListeners = listenersByKey.get(key);

        if(asyncAuthListeners==null){
            return;
        }
        asyncAuthListeners.remove(listener);
        listenersByKey.put(key,asyncAuthListeners);
    }


    public interface AsyncAuthListener{
        void onAsyncAuthResult(Conversation conversation, long id, MXCloudDocPlugin.DynamicAuth dynamicAuth);
    }


    /**
     * Holds the parameters of one auth request. Its key is conversationId_bizPlugin_id.
     */
    static class AsyncAuthTask implements Runnable{

        Context context;
        long id;
        Conversation conversation;
        String bizClassName;
        String bizPlugin;

        int authType;

        AsyncAuthTask(Context context, long id, Conversation conversation, String bizClassName, String bizPlugin, int authType){
            this.context=context;
            this.id=id;
            this.conversation=conversation;
            this.bizClassName=bizClassName;
            this.bizPlugin=bizPlugin;
            this.authType=authType;
        }

        String taskKey(){
            return conversation.getConversation_id()+"_"+bizPlugin+"_"+id;
        }



        @Override
        public void run() {
            // Every outcome removes the task, so a later startAsync with the same key can request
            // again.
            new ConversationService().requestDynamicAuth(context, conversation, bizClassName, bizPlugin, authType, new WBViewCallBack(context){


                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    DynamicAuthManager.getInstance().removeTask(taskKey());
                }

                @Override
                public void success(Object object) {
                    super.success(object);
                    // A null result or no current user ends the task without notifying listeners.
                    if(object==null){
                        DynamicAuthManager.getInstance().removeTask(taskKey());
                        return;
                    }
                    UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();

                    if(currentUser==null){
                        DynamicAuthManager.getInstance().removeTask(taskKey());
                        return;
                    }

                    // The success payload is cast to JSONObject before parsing. The result is
                    // stored through AuthUpdater for the current account before the task is
                    // removed and listeners are called.
                    MXCloudDocPlugin.DynamicAuth  dynamicAuth = DynamicAuthManager.parseDynamicAuth((JSONObject)object);
                    AuthUpdater.getInstance().updateAuth(getContext(),id,dynamicAuth,bizPlugin,currentUser.getAccount_id());
                   DynamicAuthManager.getInstance().removeTask(taskKey());
                    DynamicAuthManager.getInstance().notifyListeners(bizPlugin, conversation,id,dynamicAuth);
                }
            });
        }
    }
}
