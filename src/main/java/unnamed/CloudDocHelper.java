/*
 * Picks the cloud-document interface, app id, host, page paths and request bodies for one of three
 * modes. The mode comes from the integer preference read by isMdocsMode and isWpsMode: 1 or
 * missing selects the isMdocsMode branch, 3 selects the isWpsMode branch, and any other value
 * selects the third branch. No mode is cached, so every call reads the preference again and a
 * changed option applies to the next call. Callers reach the methods through the shared singleton
 * from getInstance.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ContextProvider;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;

import org.json.JSONArray;

/**
 * 统一处理 wps、mdocs 与 yozo 云盘在接口和路径上的不一致
 */
public class CloudDocHelper {

    /**
     * volatile makes the write in getInstance visible to other threads, so none of them sees a
     * half-built instance.
     */
    private static volatile CloudDocHelper instance;

    private CloudDocHelper() {}

    /**
     * The double check runs the lock only while instance is still null, and the inner check stops
     * two threads that both passed the outer check from each creating one.
     */
    public static CloudDocHelper getInstance(){
        if (null==instance){
            synchronized (CloudDocHelper.class){
                if (null==instance){
                    instance = new CloudDocHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Only the non-isMdocsMode interface takes param through insertParam; in isMdocsMode param is
     * ignored.
     */
    public MXInterface getCreateDocInterface(String param){
        if (isMdocsMode()){
            return MXInterface.MDOCS_CREATE_CLOUD_DOC;
        }else {
            return MXInterface.CONVERSATION_CREATE_CLOUD_DOC.insertParam(param);
        }
    }

    public String getDocAppId() {
        if (isWpsMode()){
            return PreferenceHelper.getString(ContextProvider.getContext(), "mx_wps_docs_app_id");
        }else if (isMdocsMode()){
            return PreferenceHelper.getString(ContextProvider.getContext(), "mx_mdocs_app_id");
        }else {
            return PreferenceHelper.getString(ContextProvider.getContext(), "mx_yozo_cloud_doc_app_id");
        }
    }

    /**
     * Only one field is sent per mode: templateId 5 and fileType 2 give {"fileType":2} in
     * isMdocsMode and {"templateId":5} otherwise.
     */
    public String buildCreateDocParams(int templateId, int fileType){
        JSONObject object = new JSONObject();
        if (isMdocsMode()) {
            object.put("fileType", fileType);
            return object.toJSONString();
        }else {
            object.put("templateId", templateId);
            return object.toJSONString();
        }
    }

    /**
     * 构建会话中创建云文档的请求内容
     * @param conversation 所属会话
     * @param basicName 文件基础名称（不带后缀）
     * @param folderGuid 所在文件夹
     * @return 请求内容
     */
    public String buildConversationDocRequest(Conversation conversation, boolean stringFlag, int flag, String basicName, String folderGuid) {
        // The name falls back in order: conversation name, then interlocutor user name, then a
        // name generated on the conversation object.
        String interlocutorName = null;
        if (conversation.getConversation_name() != null
                && !TextUtils.isEmpty(conversation.getConversation_name())) {
            interlocutorName = conversation.getConversation_name();
        } else if (conversation.getInterlocutor_user_name() != null
                && !"".equals(conversation.getInterlocutor_user_name())) {
            interlocutorName = conversation.getInterlocutor_user_name();
        } else {
            //如果无会话名称，则动态生成会话名称
            Context context = ContextProvider.getContext();
            // convertInterlocutor_user_name changes the passed conversation, so the generated name
            // stays on it after this call.
            conversation.convertInterlocutor_user_name(context);
            interlocutorName = conversation.getInterlocutor_user_name();
        }
        // Only the isMdocsMode builder gets interlocutorName and flag; the other builder gets the
        // conversation id, stringFlag, basicName and folderGuid.
        String result = getInstance().isMdocsMode()?
                new MdocsRequestBuilder(conversation.getConversation_id(),interlocutorName, stringFlag, flag, basicName, folderGuid).build():
                new YozoRequestBuilder(conversation.getConversation_id(), stringFlag, basicName, folderGuid).build();
        return result;
    }

    /**
     * 构建转存文件的参数
     * @param stringFlag 为 true 时按会话转存，否则按用户转存
     * @param conversationId conversationId
     * @param userId userId
     * @param files 文件列表
     * @return 参数 json
     */
    public String buildTransferParams(boolean stringFlag, int conversationId, int userId, JSONArray files) {
        JSONObject object = new JSONObject();
        if (stringFlag) {
            object.put("conversationId", conversationId);
        }else {
            object.put("userId", userId);
        }
        // files is an org.json array, so its text is parsed again into a fastjson array before it
        // goes into the fastjson object.
        object.put("files",JSON.parseArray(files.toString()));
        return object.toString();
    }

    public void openShareUrl(Context context, Object data){
        // data must be a fastjson JSONObject; a missing data object or shareUrl key launches
        // nothing.
        JSONObject jsonObj = ((JSONObject) data).getJSONObject("data");
        if (null!=jsonObj&&jsonObj.containsKey("shareUrl")){
            String url = jsonObj.getString("shareUrl");
            NativeOperation nativeOperation = new NativeOperation();
            // A shareUrl not starting with "http", such as "/s/abc", gets the server host put in
            // front; an empty url is passed on unchanged.
            if(!TextUtils.isEmpty(url)&&!url.startsWith("http")) {
                String baseUrl = MXKit.getInstance().getKitConfiguration().getServerHost();
                url = baseUrl.concat(url);
            }
            nativeOperation.construct(url);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, null, url, false);
        }
    }

    /**
     * The ternary groups as (isMdocsMode and department conversation) ? relate_dept_space :
     * conv_space, so a non-department conversation in isMdocsMode still uses conv_space.
     */
    public boolean isConvSpace(Conversation conversation){
        //mdocs 模式下部门会话按是否关联部门空间判断
        return getInstance().isMdocsMode() && conversation.isIs_dept_conv() ? conversation.isRelate_dept_space() : conversation.isConv_space();
    }

    public String getDocHost() {
        if (isWpsMode()){
            return PreferenceHelper.getString(ContextProvider.getContext(), "mx_wps_docs_host");
        }else if (isMdocsMode()){
            return PreferenceHelper.getString(ContextProvider.getContext(), "mx_mdocs_host");
        }else {
            return PreferenceHelper.getString(ContextProvider.getContext(), "mx_yozo_host_address");
        }
    }

    /**
     * Only the isWpsMode branch has its own file-pick key; the other two modes return the same app
     * id as getDocAppId.
     */
    public String getFilePickAppId() {
        if (isWpsMode()){
            return PreferenceHelper.getString(ContextProvider.getContext(), "mx_wps_docs_file_pick_app_id");
        }else if (isMdocsMode()){
            return PreferenceHelper.getString(ContextProvider.getContext(), "mx_mdocs_app_id");
        }else {
            return PreferenceHelper.getString(ContextProvider.getContext(), "mx_yozo_cloud_doc_app_id");
        }
    }

    public String getFolderSelectPath(){
        String path;
        if (isMdocsMode()) {
            path = "/#/selectFolderMobile";
        }else {
            path = "/#/mobile/yx/group-list?mode=dir";
        }
        return path;
    }
    /**
     * In isWpsMode the path stays the empty string.
     */
    public String getFileSelectPath(){
        String path = "";
        if (isWpsMode()){
            // wps 模式无文件选择路径
        }else if (isMdocsMode()) {
            path = "/#/selectFile";
        }else {
            path = "/#/mobile/yx/group-list?mode=all";
        }
        return path;
    }

    public MXInterface getSendToChatInterface(){
        if (isWpsMode()){
            return MXInterface.SEND_WPS_CLOUD_TO_CONVERSATION;
        }else if (isMdocsMode()){
            return MXInterface.MDOCS_TRANSFER_IM;
        }else {
            return MXInterface.SEND_CLOUD_FILE_TO_CHAT;
        }
    }

    public MXInterface getLocalTransferInterface(){
        return isMdocsMode()?MXInterface.MDOCS_LOCAL_FILE_TRANSFER:MXInterface.LOCAL_FILE_TRANS_TO_CLOUD;
    }


    /**
     * 判断是否是 mdocs 模式
     * @return 云盘选项为 1 时返回 true
     */
    public boolean isMdocsMode() {
        // The default of 1 makes a missing option count as isMdocsMode.
        return PreferenceHelper.getInt(ContextProvider.getContext(), "mx_cloud_option",1) == 1;
    }

    /**
     * 判断是否是 Wps 模式
     * @return 云盘选项为 3 时返回 true
     */
    public boolean isWpsMode(){
        // Both checks read the same option with the same default, so at most one of them is true.
        return PreferenceHelper.getInt(ContextProvider.getContext(), "mx_cloud_option",1) == 3;
    }
}
