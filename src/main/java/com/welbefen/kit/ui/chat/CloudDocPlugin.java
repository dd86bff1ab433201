/*
 * Shows a shared cloud document in the chat as a card with icon, file name, optional creator line
 * and a secrecy badge, and opens its preview on tap. getPluginView reads the JSON plugin content,
 * falling back to the nested cloud_file_data object for name, id and secrecy. The tap handler
 * looks up the message and its conversation to derive a conversation type and name, then asks
 * ChatController for the preview; secret files first go through the password entry from MXAPI and
 * open only on its success callback.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.ui.chat.internal.ChatController;

import unnamed.ChatDatabase;
import unnamed.FileUtils2;
import unnamed.ImageUtil;

public class CloudDocPlugin extends MXChatPlugin {

  /**
   * These views are reassigned on every getPluginView call, so they point at the most recently
   * built card; the click handler uses captured locals instead.
   */
  private ImageView iconView;

  private TextView fileNameView;

  private TextView creatorNameView;

  //云盘密级标识
  private ImageView secrecyIconView;

  @Override
  public View getPluginView(final Context context, String pluginContent, final int messageID) {
    View retView = View.inflate(context, R.layout.mx_conversation_cloud_doc_plugin_item_view, null);
    fileNameView = (TextView) retView.findViewById(R.id.mx_cloud_doc_name);
    creatorNameView = (TextView) retView.findViewById(R.id.mx_cloud_doc_creator);
    iconView = (ImageView) retView.findViewById(R.id.mx_cloud_doc_icon);
    secrecyIconView = (ImageView) retView.findViewById(R.id.file_is_secrecy_flag);

    // pluginContent must parse to a JSON object, because the reads below use it directly.
    final JSONObject content = JSON.parseObject(pluginContent);

    String fileName = content.getString("file_name");
    String creatorName = content.getString("creator_name");

    JSONObject cloudFileData = content.getJSONObject("cloud_file_data");

    final String fileId = content.getString("fileId");

    // Top-level fields win; the nested object is read only when a top-level value is empty.
    // Example: no file_name and cloud_file_data fileName a.docx gives a.docx.
    if(TextUtils.isEmpty(fileName) && cloudFileData !=null){
      fileName = cloudFileData.getString("fileName");
    }
    final String finalFileId;
    if(TextUtils.isEmpty(fileId) && cloudFileData !=null){
      finalFileId = cloudFileData.getString("fileId");
    }else{

      finalFileId = fileId;
    }

    final boolean isSecrecy;
    // A present is_secrecy key decides even when cloud_file_data says otherwise; with neither
    // source the file counts as not secret.
    if(content.containsKey("is_secrecy")){
      isSecrecy = content.getBooleanValue("is_secrecy");
    }else if(cloudFileData != null){
      isSecrecy = cloudFileData.getBooleanValue("isSecret");
    }else{
      isSecrecy = false;
    }

    if (isSecrecy) {
      secrecyIconView.setVisibility(View.VISIBLE);
    } else {
      secrecyIconView.setVisibility(View.GONE);
    }

    final String finalFileName = fileName;
    final String finalCreatorName = creatorName;

    // The icon comes from the MIME type guessed from the file name, turned into an absolute URL
    // before loading.
    String fileFormat = MimeUtils.getMimeTypeByFileName(finalFileName);
    String iconKey = FileUtils2.getFileIconUrl(fileFormat);

    fileNameView.setText(fileName);
    if (TextUtils.isEmpty(finalCreatorName)) {
      creatorNameView.setVisibility(View.GONE);
    } else {
      creatorNameView.setVisibility(View.VISIBLE);
      creatorNameView.setText(context.getString(R.string.mx_conversation_cloud_file_creator,finalCreatorName));
    }

    ImageLoader.getInstance()
        .displayImage(ImageUtil.toAbsoluteUrl(iconKey), iconView);
    // Nothing happens on tap unless a current user with an identity is cached.
    retView.setOnClickListener(v -> {
      UserAccount currentUser =
              MXCacheManager.getInstance().getCurrentUser();
      if (currentUser != null && currentUser.getCurrentIdentity() != null) {
        int userID =
                currentUser.getCurrentIdentity().getId();
        final String login_name = currentUser.getLogin_name();

        ConversationMessage msg =
            ChatDatabase.getInstance(context).queryMessage(
                String.valueOf(messageID),
                String.valueOf(userID));

        Conversation conversation = ChatDatabase.getInstance(context).getConversation(msg.getConversation_id(),userID);
        final String type;
        String name;
        // type is group for multi-user conversations and single otherwise; a conversation missing
        // from the database is treated as group with an empty name. The name prefers the
        // conversation name, then member names, computing member names on demand if both are
        // empty.
        if (conversation != null) {
          type = conversation.isMultiUser() ? "group" : "single";
          String conName = conversation.getConversation_name();
          name = !TextUtils.isEmpty(conName) ? conName
              : conversation.getInterlocutor_user_name();
          if (TextUtils.isEmpty(name)) {
            conversation.convertInterlocutor_user_name(
                context);
            name = conversation.getInterlocutor_user_name();
          }
        } else {
          type = "group";
          name = "";
        }
        final String conversationName = name;
        final boolean isMultiUser = conversation != null && conversation.isMultiUser();
        // The last argument is 1002 for multi-user conversations and 1001 otherwise; both branches
        // pass the same arguments and differ only in whether the password entry runs first.
        if(!isSecrecy){
          //非密级文件直接打开
          ChatController.getInstance()
                  .requestCloudDocPreviewUrlAndOpen(context, finalFileId, finalFileName,
                          conversationName, type,true,
                          isMultiUser? 1002: 1001);
        }else {
          //密级文件需要二次输入密码弹出授权窗口
          MXAPI.getInstance(context).startAuthPasswordEntry(context, login_name,new MXCommonCallBack() {
            // mxError is ignored, so the preview does not open.
            @Override public void mxError(Object object) {
            }

            @Override public void onSuccess(Object data) {
              ChatController.getInstance()
                      .requestCloudDocPreviewUrlAndOpen(context, finalFileId, finalFileName,
                              conversationName, type,true,
                              isMultiUser? 1002: 1001);
            }
          });
        }
      }
    });

    return retView;
  }

  @Override public View getPluginMessageView(Context context, String pluginContent, int messageID,
      ConversationMessage message, int direction) {
    return null;
  }

  @Override public void createPluginMessage(Context context, MXChatPluginMessageSender sender) {

  }
}
