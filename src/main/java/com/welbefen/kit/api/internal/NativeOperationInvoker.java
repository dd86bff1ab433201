package com.welbefen.kit.api.internal;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.internal.circle.MessageDetailActivity;
import com.welbefen.kit.internal.common.bean.circle.MessageItemPO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationFileAndImageActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.plugin.android.chat.ChatPluginAnnounce;
import com.welbefen.kit.plugin.android.chat.ChatPluginAtMe;
import com.welbefen.kit.plugin.android.chat.ChatPluginCollection;
import com.welbefen.kit.plugin.android.chat.ChatPluginFile;
import com.welbefen.kit.plugin.android.chat.ChatPluginImage;
import com.welbefen.kit.plugin.android.chat.ChatPluginOpenCamera;
import com.welbefen.kit.plugin.android.chat.ChatPluginSendImage;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WifiDebugActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.MXNewAppCenterMineActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXDialog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

import unnamed.ChatDatabase;
import unnamed.ConversationApi;
import unnamed.PreferenceHelper;

/**
 * Kept as one shared instance handed out by getInstance; the private constructor keeps other code
 * from creating more.
 */
public class NativeOperationInvoker {

	/**
	 * Used both for the scan started by the showScan branch and for startActivityForResult of the
	 * thread detail screen, so a caller's onActivityResult sees both results under this same code.
	 */
	public static final int REQUEST_CODE_SCAN_ONE = 1;

	public static final String NATIVE_ACTION = "native://";

	public static final String NATIVE_CALENDAR = NATIVE_ACTION + "calendar";

	public static final String NATIVE_EMAIL = NATIVE_ACTION + "email";

	public static final String NATIVE_ATUSER = NATIVE_ACTION + "atUser";

	public static final String NATIVE_APP_CENTER = NATIVE_ACTION + "mx_workbench_native";

	public static final String NATIVE_SHOW_USER_DETAIL = NATIVE_ACTION
			+ "showUser";

	public static final String NATIVE_SHOW_THREAD = NATIVE_ACTION
			+ "showThread";
	public static final String NATIVE_SHOW_SCAN = NATIVE_ACTION
			+ "showScan";
	
	/**
	 * The constants from here on are private, so only handleNativeInvoke matches against them.
	 */
	private static final String NATIVE_SHOW_GROUP = NATIVE_ACTION + "showGroup";

	private static final String NATIVE_PENDING_REQUEST = NATIVE_ACTION
			+ "pendingRequest";

	private static final String NATIVE_ANNOUNCE = NATIVE_ACTION +  "chatAnnounce";

	private static final String NATIVE_AT_ME = NATIVE_ACTION +  "atMe";

	private static final String NATIVE_CHAT_FILE = NATIVE_ACTION +  "chatFile";

	private static final String NATIVE_SEND_FILE = NATIVE_ACTION +  "sendFile";
	
	private static final String NATIVE_COLLECTION = NATIVE_ACTION +  "collection";

	private static final String NATIVE_CHAT_PLUGIN_ANNOUNCE = NATIVE_ACTION + "chatPluginAnnounce";

	private static final String NATIVE_CHAT_PLUGIN_AT_ME = NATIVE_ACTION + "chatPluginAtMe";

	private static final String NATIVE_CHAT_PLUGIN_FILE = NATIVE_ACTION + "chatPluginFile";

	private static final String NATIVE_CHAT_PLUGIN_COLLECTION = NATIVE_ACTION + "chatPluginCollection";

	private static final String NATIVE_CHAT_PLUGIN_IMAGE = NATIVE_ACTION + "chatPluginImage";

	private static final String NATIVE_CHAT_PLUGIN_CAMERA= NATIVE_ACTION + "chatPluginCamera";

	private static final String NATIVE_CHAT_PLUGIN_SEND_IMAGE= NATIVE_ACTION + "chatPluginSendImage";

	private static final String NATIVE_EXECUTE_REQUEST= NATIVE_ACTION + "request";

	private static final String NATIVE_GROUP_SOLITAIRE= NATIVE_ACTION + "groupSolitaire";

	/**
	 * The "mxDevApp" name opens the Wi-Fi debug screen.
	 */
	private static final String NATIVE_SHOW_WIFI_DEBUG= NATIVE_ACTION + "mxDevApp";


	/**
	 * Created lazily on the first getInstance call.
	 */
	private static NativeOperationInvoker uniqueInstance = null;

	private NativeOperationInvoker() {
	}

	/**
	 * Chooses the permissions the scan asks for: CAMERA always, plus READ_MEDIA_IMAGES on API 33
	 * (TIRAMISU) and later, or READ_EXTERNAL_STORAGE below that.
	 */
	public static String[] getHuaweiScanPermissions() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return new String[] {
					Manifest.permission.CAMERA,
					Manifest.permission.READ_MEDIA_IMAGES
			};
		} else {
			return new String[] {
					Manifest.permission.CAMERA,
					Manifest.permission.READ_EXTERNAL_STORAGE
			};
		}
	}

	/**
	 * The check and the creation both happen while holding the class lock, so concurrent first
	 * callers end up with one instance and every later call returns that same object.
	 */
	public static NativeOperationInvoker getInstance() {
		synchronized (NativeOperationInvoker.class) {
			if (uniqueInstance == null) {
				synchronized (NativeOperationInvoker.class) {
					uniqueInstance = new NativeOperationInvoker();
				}
			}
		}
		return uniqueInstance;
	}

	/**
	 * Same as the three-argument form with no action to run on denial.
	 */
	public static void startHuaweiScan(final Activity activity, final int requestCode) {
		startHuaweiScan(activity, requestCode, null);
	}

	/**
	 * The scan is started only from onGranted; its result comes back to the activity's
	 * onActivityResult under requestCode.
	 */
	public static void startHuaweiScan(final Activity activity, final int requestCode, final Runnable onPermissionDenied) {
		PermissionRequest request = new PermissionRequest(activity);
		String[] permissions = getHuaweiScanPermissions();
		request.requestPermissions(permissions, new PermissionListener() {
			@Override
			public void onGranted() {
				ScanUtil.startScan(activity, requestCode, new HmsScanAnalyzerOptions.Creator().create());
			}

			@Override
			public void onDenied(List<String> deniedPermissionList) {
				// Denial and the rationale case are handled the same way: a dialog built from the
				// denied permission list, then the optional onPermissionDenied callback.
				PermissionRequest.showDialog(activity, PermissionRequest.deniedPermissionToMsg(deniedPermissionList));
				if (onPermissionDenied != null) {
					onPermissionDenied.run();
				}
			}

			@Override
			public void onShouldShowRationale(List<String> deniedPermissionList) {
				PermissionRequest.showDialog(activity, PermissionRequest.deniedPermissionToMsg(deniedPermissionList));
				if (onPermissionDenied != null) {
					onPermissionDenied.run();
				}
			}
		});
	}

	/**
	 * Runs its guards in order (null argument, empty operation, missing prefix), each returning
	 * false, and then checks the branches one by one. A branch that needs a JSON param but gets a
	 * null or empty array falls through to the final false. The method is synchronized on the
	 * instance, but dialog clicks and request callbacks run later, after it has returned.
	 */
	public synchronized boolean handleNativeInvoke(Activity context,
			NativeOperation nativeOp,
			final NativeOperationInvokerListener listener) {

		if (nativeOp == null || context == null) {
			return false;
		}

		if (nativeOp.getOperation() == null || "".equals(nativeOp.getOperation())) {
			return false;
		}

		if (!nativeOp.getOperation().startsWith(NATIVE_ACTION)) {
			//不可识别的native://协议
			return false;
		}

		// Opens the thread detail screen; the first JSON param is parsed as the thread id, e.g.
		// ["42"] gives thread_id 42, and a value that is not a number throws NumberFormatException
		// out of this method.
		if (NATIVE_SHOW_THREAD.equals(nativeOp.getOperation())) {
			if (nativeOp.getParam() != null 
					&& !nativeOp.getParam().isEmpty()) {
				MessagePO message = new MessagePO();
				MessageItemPO messageItem = new MessageItemPO();
				messageItem.setThread_id(Integer.parseInt(nativeOp.getParam().getString(0)));
				message.setMessageItemPO(messageItem);
				Intent intent = new Intent(context, MessageDetailActivity.class);
				if (nativeOp.getExtParamMap() != null) {
					Map<String, String> extParamMap = nativeOp.getExtParamMap();
					String isConversationTopicMessage = extParamMap.get("isConversationTopicMessage");
					String conversationId = extParamMap.get("conversation_id");
					intent.putExtra("isConversationTopicMessage", isConversationTopicMessage);
					intent.putExtra("conversation_id", conversationId);
				}

				intent.putExtra("message", message);
				Map<String, String> urlParamMap = nativeOp.getUrlParamMap();
				if (urlParamMap != null) {
					// Boolean.valueOf gives false for null or any text other than "true" (case
					// ignored), so only notification=true sets the flag.
					intent.putExtra("notification", Boolean.valueOf(urlParamMap.get("notification")));
				}
				context.startActivityForResult(intent, NativeOperationInvoker.REQUEST_CODE_SCAN_ONE);
				return true;
			}
		} else if (NATIVE_SHOW_GROUP.equals(nativeOp.getOperation())) {
			if (nativeOp.getParam() != null 
					&& !nativeOp.getParam().isEmpty()) {
				int groupId = Integer.parseInt(nativeOp.getParam().getString(0));
				
				// A group that is not among the current identity's groups only shows a toast; the
				// branch still returns true.
				if (MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getCurrentGroup(groupId) == null) {
					WBSysUtils.toast(context,
							R.string.mx_message_group_delete, Toast.LENGTH_SHORT);
				} else {
					MXUIEngine.getInstance().switchToCircle(context, groupId);
					// The calling activity is finished only when the chat manager reports the
					// circle tag.
					if(MXUIEngine.getInstance().getChatManager().isContainsCircleTag()) {
						context.finish();
					}
				}
				return true;
			}
		} else if (NATIVE_PENDING_REQUEST.equals(nativeOp.getOperation())) {
			// Declared final so the click listener can read it after this method has returned.
			final JSONArray operationParam = nativeOp.getParam();
			if (operationParam != null 
					&& !operationParam.isEmpty()) {
				MXDialog.Builder builder = new MXDialog.Builder(context);
				builder.setTitle(context.getResources().getString(R.string.mx_operation));
				// The item index arrives as which: 0 is agree, 1 is refuse, and anything else
				// (cancel) only dismisses.
				builder.setItems(new String[] {
						context.getResources().getString(R.string.mx_agree),
						context.getResources().getString(R.string.mx_refuse),
						context.getResources().getString(R.string.mx_cancel) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									ConversationApi api = new ConversationApi();
									// Sends the first param, parsed as an int, with the message
									// id. On success it marks the stored article "approved" under
									// the current identity id and then tells the listener, if
									// there is one.
									api.applyRequest(
											Integer.parseInt(operationParam.getString(0)),
											nativeOp.getMessageId(),
											new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

												@Override
												public void failure(MXError error) {
													super.failure(error);
												}

												@Override
												public void success(Object object) {
													final int id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
													WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_already_accept), Toast.LENGTH_SHORT);
													ChatDatabase.getInstance(mContext).updateArticleAction(id, nativeOp.getMessageId(), "approved");
													if (listener != null) {
														listener.onNativeOperationInvoked();
													}
												}

											});
									// The dialog is dismissed right after the request is issued,
									// before its reply arrives.
									dialog.dismiss();
								} else if (which == 1) {
									ConversationApi api = new ConversationApi();
									// Mirrors the agree path but calls rejectRequest and stores
									// "rejected".
									api.rejectRequest(
											Integer.parseInt(operationParam.getString(0)),
											nativeOp.getMessageId(),
											new WBViewCallBack(context, true, context.getResources().getString(R.string.mx_warning_dialog_title), context.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

												@Override
												public void failure(MXError error) {
													super.failure(error);
												}

												@Override
												public void success(Object object) {
													final int id = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
													WBSysUtils.toast(mContext, mContext.getString(R.string.mx_toast_already_refuse), Toast.LENGTH_SHORT);
													ChatDatabase.getInstance(mContext).updateArticleAction(id, nativeOp.getMessageId(), "rejected");
													if (listener != null) {
														listener.onNativeOperationInvoked();
													}
												}

											});

									dialog.dismiss();
								} else {
									dialog.dismiss();
								}
							}
						});
				builder.show();
				return true;
			}
		} else if (NATIVE_SHOW_SCAN.equals(nativeOp.getOperation())) {
			// Takes no params and returns true whether or not the permissions are later granted.
			NativeOperationInvoker.startHuaweiScan(context, REQUEST_CODE_SCAN_ONE);
			return true;
		}
		else if (NATIVE_SHOW_USER_DETAIL.equals(nativeOp.getOperation())) {
			if (nativeOp.getParam() != null 
					&& !nativeOp.getParam().isEmpty()) {
				int userId = Integer
						.parseInt(nativeOp.getParam().getString(0));
				// An id of zero or below falls through to the final false.
				if (userId > 0) {
					WBSysUtils.viewPersonInfo(context, userId);
					return true;
				}
			}
		} else if (NATIVE_SHOW_WIFI_DEBUG.equals(nativeOp.getOperation())) {
			// Without a query map, ip and port stay null and are still put into the intent as
			// extras.
			Map<String,String>urlParams=nativeOp.getUrlParamMap();
			String ip=null;
			String port=null;
			if(urlParams!=null){
				ip=urlParams.get("ip");
				port=urlParams.get("port");
			}
			Intent intent = new Intent(context, WifiDebugActivity.class);
			// NEW_TASK lets the debug screen start in its own task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ip",ip);
			intent.putExtra("port",port);
			context.startActivity(intent);
			return true;
		} else if (NATIVE_CHAT_PLUGIN_ANNOUNCE.equals(nativeOp.getOperation())
				|| NATIVE_ANNOUNCE.equals(nativeOp.getOperation())) {
			ChatPluginAnnounce.openAnnounce(context,nativeOp.getExtParamMap());
			return true;
		} else if (NATIVE_CHAT_PLUGIN_AT_ME.equals(nativeOp.getOperation())
				|| NATIVE_AT_ME.equals(nativeOp.getOperation())) {
			// The only branch that catches exceptions: any exception thrown by openAtMe turns into
			// a false result instead of propagating.
			try {
				ChatPluginAtMe.openAtMe(context, nativeOp.getExtParamMap());
				return true;
			}catch (Exception e){
				return false;
			}
		} else if (NATIVE_CHAT_PLUGIN_FILE.equals(nativeOp.getOperation())) {
			ChatPluginFile.openFile(context,nativeOp.getExtParamMap());
			return true;
		} else if(NATIVE_CHAT_PLUGIN_IMAGE.equals(nativeOp.getOperation())){
			ChatPluginImage.openImage(context,nativeOp.getExtParamMap());
			return true;
		}else if(NATIVE_CHAT_PLUGIN_CAMERA.equals(nativeOp.getOperation())) {
			ChatPluginOpenCamera.showDialog(context);
			return true;
		}else if (NATIVE_CHAT_PLUGIN_SEND_IMAGE.equals(nativeOp.getOperation())) {
			ChatPluginSendImage.sendImage(context);
			return true;
		} else if(NATIVE_CHAT_PLUGIN_COLLECTION.equals(nativeOp.getOperation())
				|| NATIVE_COLLECTION.equals(nativeOp.getOperation())) {
			ChatPluginCollection.openCollection(context,nativeOp.getExtParamMap());
			return true;
		} else if (NATIVE_CHAT_FILE.equals(nativeOp.getOperation())) {
			// With no "type" query value, the combined files-and-images screen opens for the ext
			// map's conversation_id. Otherwise only the first comma-separated token counts:
			// "file,image" opens the file list, and any other token opens images.
			Map<String, String> extParamMap = nativeOp.getExtParamMap();
			String type = nativeOp.getUrlParamMap().get("type");
			String conversation_id;
			if(TextUtils.isEmpty(type)){
				conversation_id = extParamMap.get("conversation_id");
				Intent intent = new Intent(context, ConversationFileAndImageActivity.class);
				// The extra is stored under "Conversation_id" with a capital C, unlike the map key
				// read above.
				intent.putExtra("Conversation_id", conversation_id);
				context.startActivity(intent);
			}else{
				String[] types =type.split(",");
				if(TextUtils.equals(types[0], "file")){
					ChatPluginFile.openFile(context,extParamMap);
				}else{
					ChatPluginImage.openImage(context,extParamMap);
				}
			}
			return true;
		}else if (NATIVE_SEND_FILE.equals(nativeOp.getOperation())) {
			// Only a first token of "camera" or "image" does anything; an empty type or any other
			// value still returns true.
			String type = nativeOp.getUrlParamMap().get("type");
			if(!TextUtils.isEmpty(type)){
				String[] types =type.split(",");
				if(TextUtils.equals(types[0], "camera")){
					ChatPluginOpenCamera.showDialog(context);
				}else if(TextUtils.equals(types[0], "image")){
					ChatPluginSendImage.sendImage(context);
				}
			}
			return true;
		} else if (NATIVE_EXECUTE_REQUEST.equals(nativeOp.getOperation())) {
			// Takes the HTTP method and url from the query map and URL-decodes the url with the
			// one-argument URLDecoder.decode, which uses the platform default charset. The request
			// is sent with an empty parameter list, and both callbacks are empty, so the caller
			// learns nothing of the outcome.
			final Map<String, String> urlParamMap = nativeOp.getUrlParamMap();
			String type = urlParamMap.get("method");
			String url = urlParamMap.get("url");
			if(!TextUtils.isEmpty(url)){
				url= URLDecoder.decode(url);
			}
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			MXAPI.getInstance(context).invokeRequest(type, url, params, null, null, new MXRequestCallBack(context) {
				@Override
				public void onSuccess(String result) {
				}
				@Override
				public void onFailure(MXError error) {
				}
			});
			return true;
		}
		else if(NATIVE_GROUP_SOLITAIRE.equals(nativeOp.getOperation())) {
			// Builds a new operation for the solitaire app, puts the query "id" into its ext map
			// under "solitaire", and passes it to UrlAppLaunchHelper.
			String id = nativeOp.getUrlParamMap().get("id");
			NativeOperation nativeOperation = new NativeOperation();
			nativeOperation.construct("launchApp://gl_group_solitaire");
			nativeOperation.getExtParamMap().put("solitaire", id);
			UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOperation, "launchApp://gl_group_solitaire", null, false);
			return true;
		}
		else if (NATIVE_CALENDAR.equals(nativeOp.getOperation())) {
			// Reads the calendar app id from preferences and rebuilds the incoming nativeOp itself
			// from the launchApp string, unlike the solitaire branch, which makes a new object.
			String operationStr = "launchApp://" + PreferenceHelper.getString(context, "mx_calendar_app_id");
			nativeOp.construct(operationStr);
			UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOp, operationStr, null, false);
			return true;
		}
		else if (NATIVE_ATUSER.equals(nativeOp.getOperation())) {
			String userId = nativeOp.getUrlParamMap().get("userId");
			if (!TextUtils.isEmpty(userId)) {
				// Broadcasts the parsed id with the app signature permission as receiver
				// permission, so only receivers holding that permission get it; an empty userId
				// sends nothing but still returns true.
				int uid = Integer.valueOf(userId);
				Intent intent = new Intent("mxkit_conversation_at_user");
				intent.putExtra("contact_user_id", uid);
				context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
			}
			return true;
		}
		else if (NATIVE_APP_CENTER.equals(nativeOp.getOperation())) {
			MXNewAppCenterMineActivity.start(context);
			return true;
		}
		else if(NATIVE_EMAIL.equals(nativeOp.getOperation())){
			// Same launch pattern as the calendar branch, with the app id taken from MXMail.
			String operationStr = "launchApp://" + MXMail.getInstance().getMailAppID(context);
			nativeOp.construct(operationStr);
			UrlAppLaunchHelper.getInstance().launchAnyUrl(context, nativeOp, operationStr, null, false);
			return true;
		}
		return false;
	}

	/**
	 * Callbacks for callers of handleNativeInvoke; only onNativeOperationInvoked is called in this
	 * class, after a pending request is approved or rejected.
	 */
	public interface NativeOperationInvokerListener {

		public void onNativeOperationInvoked();

		public void onNativeOperationCallBack(Object object);

		public void onNativeViewPlugin(View customPluginView);

	}

}
