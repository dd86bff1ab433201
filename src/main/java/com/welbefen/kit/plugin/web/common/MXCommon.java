/*
 * Connects web pages to native features as a Cordova plugin. execute takes an action name and JSON
 * arguments, runs the matching handler, and answers through the CallbackContext; some answers keep
 * that callback open for progress or later events. Picking flows store their callback in the
 * OnImageSelectListener, which execute creates on first use. They set per-request state such as
 * chooseFile, rubberStampArray, maxSize and exclusiveRes, then start a camera or picker activity
 * with a request code; onActivityResult hands the returned paths to that listener. The listener
 * registers each file in mediaMap (local id to path) and localResMap (path to metadata), and
 * uploads, deletes, previews, playback and remapUri resolve ids back to paths through
 * getLocalUrlByLocalId and these maps. onMessage records the page URL and, when a page finishes
 * loading, injects helper scripts and an XMLHttpRequest hook that adds identity headers.
 */
package com.welbefen.kit.plugin.web.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXUploadCallback;
import com.welbefen.kit.internal.common.bean.FormFile;
import com.welbefen.kit.internal.common.bean.LocalResource;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtility;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.CallbackContext;
import com.welbefen.kit.plugin.web.MXCallbackContexts;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.file.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.FileUtils2;
import unnamed.VoiceRecorder;
import unnamed.StoragePaths;
import unnamed.UploadChunker;
import unnamed.EmojiUtils;
import unnamed.FileDbService;
import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.webkit.CookieManager;
import com.welbefen.kit.helper.ThreadHelper;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.FileType;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.ui.widget.richeditor.utils.ParseUtil;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.TreeMap;
import unnamed.FileDownloader3;
import unnamed.FileUrlUtils;
import unnamed.ImageThumbUtils;
import unnamed.PreferenceHelper;
import unnamed.RequestBuilder2;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.internal.MXInternalService;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.chat.internal.ChatController;
import java.net.URLDecoder;
import org.apache.cordova.CordovaActivity;
import unnamed.ImageUtil;
import unnamed.UploadAttachmentExpander;
import unnamed.FileViewTool;
import unnamed.StringUtils2;
import unnamed.WatermarkRenderer;
import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.welbefen.kit.internal.common.MediaLibraryActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.ui.widget.MXDialog;
import unnamed.FileUploader2;
import unnamed.UserService;
import unnamed.CircleMessageApi;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import com.welbefen.kit.internal.pan.db.PanStoreContract;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.utils.logutils.LogUploader;
import java.io.FileInputStream;
import java.util.Arrays;
import org.apache.cordova.PluginResult;
import unnamed.FormDataUploader;
import unnamed.PanRepository;
import unnamed.PanUploadManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Bundle;
import com.welbefen.kit.MXConstants;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.ImageDetailsActivity;
import com.welbefen.kit.internal.common.bean.FileOpenNote;
import com.welbefen.kit.internal.common.bean.ImageUrl;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.common.search.CommonSearchActivity;
import com.welbefen.kit.internal.contact.ContactDetailPublicActivity;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.worker.PushConnectWorker;
import com.welbefen.kit.internal.core.worker.PushDataHandleWorker;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.internal.pan.object.SavePanFileInfo;
import com.welbefen.kit.plugin.api.common.CommonApi;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.plugin.web.theme.MXTheme;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import unnamed.ChatDatabase;
import unnamed.ChatMessageUtils;
import unnamed.ChatSettings;
import unnamed.CloudDocHelper;
import unnamed.ConfigManager;
import unnamed.ConversationMessageSender;
import unnamed.ConversationService;
import unnamed.ScreenShotListenManager;
import android.os.Environment;
import android.provider.MediaStore.Images.Thumbnails;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import unnamed.ImageCompressor;
import unnamed.UploadRecord;
import unnamed.UploadFinishListener;

public class MXCommon extends CordovaPlugin {

	/**
	 * Request codes for results handled in onActivityResult. The same values appear as literals in
	 * selectVideo, startRecordVideo, selectAll and in the switch of onActivityResult, and those
	 * literals are what the results are actually matched against.
	 */
	public static final int INTENT_KEY_SELECT_VIDEO = 202;
	public static final int INTENT_KEY_RECORD_VIDEO = 203;//录制视频
	public static final int INTENT_KEY_SELECT_ALL = 204;
	/**
	 * playVideoWithCallback starts the preview with 624, and onActivityResult answers
	 * mCallbackHolder when a result with this code comes back.
	 */
	private static final int REQUEST_CODE_PLAY_VIDEO = 624;
	// 图片选择接口
	private OnImageSelectListener onImageSelectListener;
	/**
	 * Time in milliseconds of the last accepted onCloudFileSelectListener call. A call less than
	 * 1000 ms later is dropped: calls at t and t+600 run once, while a call at t+1200 runs again.
	 */
	private long onFileSelectLastExecuteTimestamp;
	/**
	 * Spinner shown while a cloud file action runs. showOnFileSelectDialog only creates one while
	 * this is null, and dismissOnFileSelectDialog sets it back to null, so at most one is open at
	 * a time.
	 */
	private ProgressDialog onFileSelectDialog;
	/**
	 * Progress dialog for the uploadToPan chain. It is created for the first item, reused for
	 * later items, and dismissed and set to null once both queues are empty.
	 */
	ProgressDialog defaultProgressDialog;
	/**
	 * Static, so every plugin instance shares it. Keys are "saveFile2Cloud-" plus the callback's
	 * hash code, and values count the results still expected for that saveFile2Cloud request.
	 * Save2CloudUploadFinishListener decrements the count as uploads finish.
	 */
	private static Map<String, Integer> save2CloudRequest = new HashMap<String, Integer>();
	/**
	 * Dialog shown by upload() when progress tips are requested. Upload callbacks and
	 * uploadMixSourceTypeComplete read and dismiss it through the static getter, and each new
	 * upload replaces it.
	 */
	private FullScreenProgressDialog progressDialog;
	/**
	 * The last temporary image file. ready() points it at the camera output and base64ToLocal at
	 * the decoded PNG. Case 17 of onActivityResult reads it, and deleteLocalRes and
	 * deleteOriginalFile delete whatever it points to at the time.
	 */
	File targetFile = null;
	/**
	 * Maps a local id, the encrypted path produced by FileUrlUtils.encryptUrl, to the absolute
	 * path. Picks and stopped recordings add entries and nothing in this class removes them;
	 * getLocalUrlByLocalId, remapUri and makeRubberStamps read it.
	 */
	HashMap<String, String> mediaMap = new HashMap<String, String>();
	/**
	 * Maps an absolute path to its LocalResource metadata. The picks that fill mediaMap also fill
	 * this map. The stored content type decides upload file types, MIME types and how remapUri
	 * shows the file; picked images and photos are stored with an empty type.
	 */
	HashMap<String, LocalResource> localResMap = new HashMap<String, LocalResource>();
	/**
	 * Sizes per path that are added to the total compared with the mobile-data limit in
	 * uploadImage, uploadFile2Cloud and saveFile2Cloud. A path without an entry adds nothing, so
	 * the total then stays 0.
	 */
	HashMap<String, Long> limitUploadSizeMap = new HashMap<String, Long>();

	public static final String localResSchem = "mxlocalresources";
	public static final String localResSchemPub = "mxLocalResources";
	/**
	 * getImageNewUrlByType checks for this prefix literally to find images that belong to the
	 * current web app.
	 */
	public static final String appResSchemPub = "mxAppResources";
	public static final String localAppSchem = "mxResource";


	/**
	 * Contract between onActivityResult and the page. execute creates the one implementation,
	 * which registers each chosen path in mediaMap and localResMap and answers the callback stored
	 * with setAsyncCallbackContext.
	 */
	public static interface OnImageSelectListener {

		public void onImageSelect(String[] imgPaths) throws JSONException;
		/**
		 * The implementation in execute uses the third argument as a source kind, not a time. Kind
		 * 0 turns EXIF-rotated images upright and stores an empty content type; kinds 1 and 2
		 * store the type guessed from the file name.
		 */
		public void onFileSelect(String[] filePaths, String[] fileType, int fileAliveTime) throws JSONException;
		/**
		 * Callers in this class pass the cloud picker's title as the third argument and its
		 * timestamp as the fourth. The implementation stores them as the download URL and the size
		 * of every entry.
		 */
		public void onCloudDriveSelect(String[] filePaths, String[] fileType,String fileAliveTime, long size) throws JSONException;
		public void onFail();
		/**
		 * Results only reach the context set last. Each picking action therefore calls this before
		 * the picker opens; when none is set, results are dropped without a report.
		 */
		public void setAsyncCallbackContext(CallbackContext callbackContext);
	}


	/**
	 * One recorder is shared by startRecord, takeVoiceRecord and stopRecord, so each plugin
	 * instance tracks a single recording at a time.
	 */
	private VoiceRecorder mRecordHelper = new VoiceRecorder();
	/**
	 * Fixed when the plugin is constructed, from StoragePaths, and it ends in a separator so the
	 * recorder can append a file name directly.
	 */
	private String audioParentPath = StoragePaths.getAudioDir() + File.separator;
	/**
	 * Reused by every stopRecord. Each call overwrites its localIds, localUrls,
	 * localVoiceDurations and localNames keys.
	 */
	private JSONObject audioUrlObj = new JSONObject();
	private JSONArray audioUrlArray = null;
	/**
	 * Path of the file being recorded, read from the recorder after recording starts. stopRecord
	 * registers and reports it and does not clear it, so a later stopRecord without a new
	 * recording reports the same path.
	 */
	private String currentRecordPath = null;
	/**
	 * Path resolved by the last playVoice. pauseVoice and stopVoice act only when their own
	 * resolved path equals it, so a request naming another voice does nothing.
	 */
	private String currentPlayPath = null;
	/**
	 * Callback of the last playVideo. A second playVideo before the first preview returns replaces
	 * it.
	 */
	private CallbackContext mCallbackHolder;
	/**
	 * true for chooseFile and false for chooseImage. A camera result is then reported through
	 * onFileSelect or onImageSelect to match.
	 */
	private Boolean chooseFile = false;
	/**
	 * Watermark specification taken from the chooseFile types, or null for chooseImage.
	 * makeRubberStamps draws it on each camera photo.
	 */
	private JSONArray rubberStampArray = null;
	/**
	 * URL of the last page that started loading, set in onMessage. copyLink and openBrowser act on
	 * it.
	 */
	private String currentUrl;
	/**
	 * Collects the items of a mixed upload: uploadMixAttachment adds the non-resumable items and
	 * upload() adds the uploaded ones. uploadMixSourceTypeComplete reports the list and then
	 * clears it.
	 */
	private List<UploadChunker> finalAttachments = new ArrayList<UploadChunker>();
	/**
	 * Counter behind allocateH5UploadContextId. It is atomic, so calls from different threads
	 * never receive the same number.
	 */
	private final AtomicInteger h5UploadContextSeq = new AtomicInteger(0);
	/**
	 * Output path of the last encryptCameraPhoto call, kept so the encrypted photo can be found
	 * afterwards.
	 */
	private String encryptImageOutPath = null;
	/**
	 * A field so that the upload listener in uploadLog deletes the same zip file that was
	 * prepared. When preparation fails before the path is built, it keeps the path of the previous
	 * call.
	 */
	String zipFileFullPath = "";

	/**
	 * The "count" of the last chooseImage or chooseFile, or the first argument in the older array
	 * form. It is passed on to the album and file pickers.
	 */
	private int chooseFileCount = 0;
	/**
	 * Largest photo size in bytes, read from the "maxSize" of a chooseFile type. When it is not 0,
	 * camera photos are compressed to maxSize / 1024 KB, so 2097152 gives a 2048 KB limit, and the
	 * gallery receives it as its compression limit. It keeps its value across requests.
	 */
	private int maxSize;
	/**
	 * The "private" flag of the last choose request. When true, every chosen file is also copied
	 * into the current app's resource folder. A request without the key keeps the previous value.
	 */
	private boolean exclusiveRes = false;

	/**
	 * Set by the getPrivateResource action and never reset in this class. While true, remapUri
	 * maps local resources with a content type straight to file URIs instead of placeholders or
	 * server icons.
	 */
	private boolean getPrivateResource = false;
	/**
	 * A "key=value&key=value" string received with the "notice_product_action" message.
	 * onCloudFileSelectListener reads open_action and its arguments from it.
	 */
	private String extraParams;

	private static final String API_CHECK_H5_DEBUG = "checkH5Debug";

	private static final String API_CONVERT_RICH_TEXT = "convertRichText";
	private static final String API_DOWNLOAD_WITH_PARAMS = "downloadWithParams";
	private static final String API_DELETE_FILES = "deleteFiles";
	private static final String API_PLAY_VIDEO = "playVideo";

	private static final String BASE64_PREFIX = "data:image/png;base64,";

	private static final String BASE64_IMAGE_PRE = "data:image";

	/**
	 * Type names accepted in choose requests. createShowChooseFileDialogItem and
	 * showSelectFileOption compare them ignoring case, while collectRubberStampParameter compares
	 * BACKGROUND_CAMERA with case.
	 */
	private static final String BACKGROUND_CAMERA = "camera";

	private static final String FRONT_CAMERA = "front_camera";

	private static final String FILE_CHOOSE_ALBUM_ALL = "album_all";
	private static final String FILE_CHOOSE_ALBUM = "album";
	private static final String FILE_CHOOSE_ALBUM_PHOTO = "album_photo";
	private static final String FILE_CHOOSE_ALBUM_VIDEO = "album_video";
	private static final String FILE_RECORD_VIDEO = "record_video";

	// Static accessors used by the plugin's inner classes
	static void callShowSelectFileOption(MXCommon common, String[] types, int index, Boolean flag) {
		common.showSelectFileOption(types, index, flag);
	}

	static void callStartRecordVideo(MXCommon common, FileAttributeBean bean) {
		common.startRecordVideo(bean);
	}

	static void callSyncUserInfo(MXCommon common) {
		common.syncUserInfo();
	}

	static void callUpload(MXCommon common, List<UploadChunker> list, boolean isShowProgressTips, boolean mixType, CallbackContext callbackContext) {
		common.upload(list, isShowProgressTips, mixType, callbackContext);
	}

	static void callUploadMixSourceTypeComplete(MXCommon common, List<UploadChunker> list, boolean flag, CallbackContext callbackContext) {
		common.uploadMixSourceTypeComplete(list, flag, callbackContext);
	}

	static void callUploadToPan(MXCommon common, Context context, long parentId, List<UploadChunker> attachments, List<Integer> mxFileIds, CallbackContext callbackContext) {
		common.uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
	}

	static boolean callUseFrontCamera(MXCommon common, String[] types) {
		return common.useFrontCamera(types);
	}

	/**
	 * The map is static, so every instance reads and updates the same pending counts.
	 */
	static Map<String, Integer> getSave2CloudRequest() {
		return save2CloudRequest;
	}

	static String getAudioParentPath(MXCommon common) {
		return common.audioParentPath;
	}

	static ProgressDialog getOnFileSelectDialog(MXCommon common) {
		return common.onFileSelectDialog;
	}

	static FullScreenProgressDialog getProgressDialog(MXCommon common) {
		return common.progressDialog;
	}

	static VoiceRecorder getRecordHelper(MXCommon common) {
		return common.mRecordHelper;
	}

	static List<UploadChunker> getFinalAttachments(MXCommon common) {
		return common.finalAttachments;
	}

	static int getChooseFileCount(MXCommon common) {
		return common.chooseFileCount;
	}

	static Boolean getChooseFile(MXCommon common) {
		return common.chooseFile;
	}

	/**
	 * Builds an id such as "h5upload_12345_1", then "h5upload_12345_2" on the next call. The
	 * identity hash separates plugin instances and the counter separates calls. uploadImage and
	 * uploadFile give one to each image or video chunk as its unique suffix.
	 */
	private String allocateH5UploadContextId() {
		return "h5upload_" + System.identityHashCode(this) + "_" + h5UploadContextSeq.incrementAndGet();
	}

	/**
	 * Runs only for private choices (exclusiveRes) and a non-null path. The copy runs later on
	 * Cordova's thread pool, so the caller does not wait for it.
	 */
	private void copyChooseFileCacheToLocal(String filePath) {
		if (filePath == null) {
			return;
		}
		if (!exclusiveRes) {
			return;
		}
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				// The current app is looked up by the activity's hash code, the same key that
				// getPrivateResource and getVersionInfo use.
				final String currAppId = MXUIEngine.getInstance().getWebManager().getCurrentAppId(String.valueOf(cordova.getActivity().hashCode()));
				String currentPath = AppcenterUtils.getAppPath(currAppId);
				// Without an install path for the current app, nothing is copied.
				if (currentPath == null) {
					return;
				}
				currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator)) + File.separator;
				File srcFile = new File(filePath);
				// A source that does not exist is skipped without any report.
				if (srcFile.exists()) {
					FileUtils2.createDirectory(currentPath + "resource");
					FileUtils2.copyFile(srcFile, new File(currentPath + "resource" + File.separator + srcFile.getName()));
				}
			}
		});

	}

	/**
	 * Deletes the files behind the local resource ids in args[0].urls, then the last temporary
	 * image in targetFile. Success is sent whether or not anything was deleted, and a
	 * JSONException sends its message as the error.
	 */
	private void deleteLocalRes(JSONArray args, CallbackContext callbackContext) {
		try {
			JSONObject json = args.getJSONObject(0);
			JSONArray urls = json.getJSONArray("urls");
			if (urls == null) {
				callbackContext.error("");
				return;
			}
			for(int i = 0; i < urls.length(); i++){
				String url = urls.getString(i);
				// Only local resource URLs are resolved and deleted here; every other entry is
				// ignored.
				if (LocalResourceUrlHelper.isLocalResUrl(url)) {
					url = trimPublicLocalResUrl(url);
					url = getLocalUrlByLocalId(url);
					File file = new File(url);
					if(file.exists()){
						file.delete();
					}
				}
			}
			MXLog.log("web_error", "[deleteLocalRes] delete target file");
			// targetFile is removed on every call, even when none of the urls refers to it.
			if(targetFile != null && targetFile.exists()){
				targetFile.delete();
			}
			callbackContext.success();
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}

	}

	/**
	 * Unlike deleteLocalRes, this removes non-local URLs too, through FileDbService by URL. When
	 * the urls array is missing, the page gets "null args".
	 */
	private void deleteFiles(JSONArray args, CallbackContext callbackContext) {
		JSONObject json = (JSONObject) args.opt(0);
		JSONArray urls = json.optJSONArray("urls");
		if (urls == null) {
			if (callbackContext != null) {
				callbackContext.error("null args");
			}
			return;
		}
		for(int i = 0, l = urls.length(); i < l; i++){
			Object urlObj = urls.opt(i);
			// Entries that are not strings are skipped.
			if (urlObj instanceof String) {
				String url = (String) urlObj;
				if (LocalResourceUrlHelper.isLocalResUrl(url)) {
					url = trimPublicLocalResUrl(url);
					url = getLocalUrlByLocalId(url);
					File file = new File(url);
					// Each deletion result is only logged. The callback gets success after the
					// loop in every case.
					if (file.exists() && file.delete()) {
						MXLog.log("web", "MXCommon#delete res success: {}", url);
					}
				}
				else if (FileDbService.getInstance(cordova.getActivity()).deleteLocalFileByUrl(url)){
					MXLog.log("web", "MXCommon#delete file success: {}", urlObj);
				}
			}
		}
		if (callbackContext != null) {
			callbackContext.success();
		}
	}

	/**
	 * Removes the camera temp file in targetFile and the compressed copy at compressPath; files
	 * that are already gone are skipped.
	 */
	private void deleteOriginalFile(String compressPath) {
		if (targetFile != null && targetFile.exists()) {
			MXLog.log("web_error", "[MXCommon] [deleteOriginalFile] delete temp file");
			targetFile.delete();
		}
		File file = new File(compressPath);
		if (file.exists()) {
			MXLog.log("web_error", "[MXCommon] [deleteOriginalFile] delete compress file");
			file.delete();
		}
	}

	/**
	 * Skipped while the activity is finishing. Otherwise the work is posted to the UI thread,
	 * where the dialog is dismissed and the field cleared so the next showOnFileSelectDialog
	 * builds a new one.
	 */
	private void dismissOnFileSelectDialog() {
		if (cordova.getActivity().isFinishing()) {
			return;
		}
		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Dialog dialog = MXCommon.getOnFileSelectDialog(MXCommon.this);
				if (dialog != null && dialog.isShowing()) {
					MXCommon.getOnFileSelectDialog(MXCommon.this).dismiss();
					MXCommon.setOnFileSelectDialog(MXCommon.this, null);
				}
			}
		});
	}

	/**
	 * Builds a multipart request from args[0]: method, url, reqCharset (default UTF-8), timeout in
	 * milliseconds (default 30000), a headers object and a data array. Entries of type "value"
	 * become text fields, and every other entry names a file by local id or path. The request runs
	 * through uploadFormData on the thread pool.
	 */
	private void ajaxFormData(JSONArray args, CallbackContext callbackContext){
		String url = null;
		String method = null;
		String reqCharset = "UTF-8";
		int timeout = 30000;
		Map<String, Object> params = new HashMap<String, Object>();
		Map<String, String> headers = new HashMap<String, String>();
		List<FormFile> fileAttachments = new ArrayList<FormFile>();
		try {
			JSONObject json = args.getJSONObject(0);
			method = json.optString("method");
			url = json.optString("url");
			reqCharset = json.optString("reqCharset", reqCharset);
			timeout = json.optInt("timeout", timeout);
			JSONObject jsonHeader = json.optJSONObject("headers");
			if(jsonHeader != null){
				Iterator<String> iterator = jsonHeader.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					headers.put(key, jsonHeader.getString(key));
				}
			}
			JSONArray jsonData = json.optJSONArray("data");
			for(int i = 0; i < jsonData.length(); i++){
				JSONObject dataObj = jsonData.getJSONObject(i);
				// Each data entry holds type, name (the form field), fileName and value.
				String type = dataObj.optString("type");
				String fieldName = dataObj.optString("name");
				String name = dataObj.optString("fileName");
				String value = dataObj.optString("value");
				if(type != null && "value".equals(type)){
					params.put(fieldName, value);
				}
				else {
					// The value is first treated as a local resource id. If that mapped path does
					// not exist, the raw value is tried as a plain path, and if neither exists the
					// entry is left out without an error.
					String fullPath = value;
					fullPath = trimPublicLocalResUrl(fullPath);
					String absPath = getLocalUrlByLocalId(fullPath);
					File file = new File(absPath);
					if(file.exists()){
						byte[] b = null;
						// encryptCameraPhoto writes its output under this CameraCache folder, so
						// files found there are read with FileUtils2.readBytes instead of
						// File2Bytes.
						String cachePath = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache";
						//camera
						if(absPath != null && absPath.startsWith(cachePath)) {
							b = FileUtils2.readBytes(absPath);
						}
						else {
							b = FileUtils.File2Bytes(file);
						}
						// Without a fileName, the file's own name is used.
						if(TextUtils.isEmpty(name)){
							name = file.getName();
						}
						FormFile formFile = new FormFile(name, b, file.getName(), MimeUtility.getMimeTypeByExtension(file.getName()));
						fileAttachments.add(formFile);
						// A non-empty field name replaces the name passed to the constructor.
						if(!TextUtils.isEmpty(fieldName)){
							formFile.setName(fieldName);
						}
					}else{
						File localUrl = new File(fullPath);
						if(localUrl.exists()){
							byte[] b = null;
							String cachePath = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache";
							//camera
							if(absPath != null && absPath.startsWith(cachePath)) {
								b = FileUtils2.readBytes(absPath);
							}
							else {
								b = FileUtils.File2Bytes(localUrl);
							}
							if(TextUtils.isEmpty(name)){
								name = localUrl.getName();
							}
							FormFile formFile = new FormFile(name, b, localUrl.getName(), MimeUtility.getMimeTypeByExtension(localUrl.getName()));
							fileAttachments.add(formFile);
							if(!TextUtils.isEmpty(fieldName)){
								formFile.setName(fieldName);
							}
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
			return;
		}
		// onStart and onProgress are ignored, so the page receives only the final result.
		uploadFormData(url, method, reqCharset, timeout, headers, params, fileAttachments, new MXUploadCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(long currentSize, long totalSize) {
			}

			@Override
			public void onCompleted(Object result) {
				// The uploader's result is cast to JSONObject and sent as success.
				callbackContext.success((JSONObject) result);
			}

			@Override
			public void onError(Object error) {
				// A null error, or one that is neither MXError nor JSONObject, sends no callback.
				if(error == null) {
					return;
				}
				if(error instanceof MXError) {
					callbackContext.error(((MXError) error).getMessage());
				}
				else if(error instanceof JSONObject) {
					callbackContext.error((JSONObject) error);
				}
			}
		});
	}

	/**
	 * Builds the localized labels for the chooser. Each entry is a JSON object with "type" or a
	 * plain name, and each entry matches at most one label. Unknown types add none, and cloudDrive
	 * adds one only when the feature is enabled, so the result can be shorter than the input.
	 */
	private CharSequence[] createShowChooseFileDialogItem(String[] choosType){
		List<String> choosList = new ArrayList<String>();
		for(int i = 0; i < choosType.length; i++){
			String type = null;
			try {
				JSONObject obj = new JSONObject(choosType[i]);
				type = obj.getString("type");
			} catch (JSONException e) {
				type = choosType[i];
			}
			if(BACKGROUND_CAMERA.equalsIgnoreCase(type)
					|| FRONT_CAMERA.equalsIgnoreCase(type)){
				// camera and front_camera share one label.
				choosList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_camera));
			}
			if(FILE_RECORD_VIDEO.equalsIgnoreCase(type)){
				choosList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_record));
			}
			if(FILE_CHOOSE_ALBUM.equalsIgnoreCase(type) || FILE_CHOOSE_ALBUM_PHOTO.equalsIgnoreCase(type)){
				choosList.add(cordova.getActivity().getString(R.string.mx_app_panel_item_picture));
			}
			if(FILE_CHOOSE_ALBUM_VIDEO.equalsIgnoreCase(type)){
				choosList.add(cordova.getActivity().getString(R.string.mx_app_panel_item_video));
			}
			if(FILE_CHOOSE_ALBUM_ALL.equalsIgnoreCase(type)){
				choosList.add(cordova.getActivity().getString(R.string.mx_media_library));
			}
			if("file".equalsIgnoreCase(type)){
				choosList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_file));
			}
			if("cloudDrive".equalsIgnoreCase(type) && MXFeatureEngine.getInstance(cordova.getActivity()).isCloudDriveEnable()){
				choosList.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive));
			}
		}
		CharSequence[] options = new CharSequence[choosList.size()];
		for(int i = 0; i < choosList.size(); i++){
			options[i] = choosList.get(i);
		}
		return options;
	}

	/**
	 * Converts a clicked row back into an index of choosType by counting only the entries that
	 * produced a label. For ["x","camera","file"] with which 1: "x" has no label, "camera" is row
	 * 0 and "file" is row 1, so 2 is returned. When nothing matches, the row index is returned
	 * unchanged.
	 */
	private int chooseTypeIndex(String[] choosType, int which) {
		int shown = -1;
		for (int i = 0; i < choosType.length; i++) {
			if (createShowChooseFileDialogItem(new String[]{choosType[i]}).length > 0 && ++shown == which) {
				return i;
			}
		}
		return which;
	}

	/**
	 * Returns args[0].message, which defaults to "". When "emoji" is true, emoji codes are
	 * converted through EmojiUtils; otherwise the text is returned unchanged.
	 */
	private void convertRichText(@NonNull JSONArray args, CallbackContext callbackContext) {
		JSONObject json = null;
		try {
			json = args.getJSONObject(0);
		} catch (JSONException e) {
			MXLog.e(getClass().getSimpleName(), "error = " + e.getMessage(), e);
			callbackContext.error("转换错误");
		}

		if (json == null) {
			callbackContext.error("转换错误");
			return;
		}

		String value = json.optString("message", "");
		boolean isEmoji = json.optBoolean("emoji", false);
		if (isEmoji) {
			value = EmojiUtils.convertEmoji(webView.getContext(), value);
		}
		callbackContext.success(value);
	}

	/**
	 * Scans the type strings for watermark data and, as a side effect, sets maxSize. Each entry
	 * must be a JSON object, and the first entry that is not stops the scan, so later entries are
	 * never read.
	 */
	private JSONArray collectRubberStampParameter(String[] types){
		JSONArray array = null;
		if(types == null) return array;

		for(int i = 0; i < types.length; i++){
			JSONObject json = null;
			String type = null;
			try {
				json = new JSONObject(types[i]);
				// getString throws when "type" is missing. maxSize is then not read and keeps its
				// earlier value, and type stays null.
				type = json.getString("type");
				maxSize = json.getInt("maxSize");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(json == null){
				break;
			}
			// The watermark comes from "camera" entries or from objects without a type. A later
			// matching entry overrides an earlier one, and an entry with no "watermark" array
			// leaves the earlier array in place.
			if(type == null || BACKGROUND_CAMERA.equals(type)){
				try {
					array = json.getJSONArray("watermark");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}

	/**
	 * Expands a JSON array string into repeated pairs: key "ids" with "[\"1\",\"2\"]" gives ids=1
	 * and ids=2. A value that is not bracketed gives an empty list, which invokeAjaxRequrst treats
	 * as "send the value unsplit".
	 */
	private List<NameValuePair> appendSplitValues(String key, String value) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			if (value.startsWith("[") && value.endsWith("]")) {
				com.alibaba.fastjson.JSONArray array = (com.alibaba.fastjson.JSONArray) JSON.parse(value);
				Iterator<Object> iterator = array.iterator();
				while (iterator.hasNext()) {
					// A non-string element throws ClassCastException, which the catch below logs.
					// Pairs added before it are still returned.
					params.add(new BasicNameValuePair(key, (String) iterator.next()));
				}
			}
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		return params;
	}

	public static String convertLocalNativeUrl(String url) {
		if (url.startsWith(localAppSchem)) {
			String[] s = url.split("://");
			String[] childPath = s[1].split("/");
			if (childPath != null && childPath.length > 0) {
				String appId = childPath[0];
				String appPath = AppcenterUtils.getAppPath(appId);
				url = s[1].replaceFirst(appId, "file://" + appPath + "/www");
			}
		}
		return url;
	}

	private static final String ENCRYPT_TEMP_PATH = "encryptedTempDir";
	private static final String ENCRYPT_CAMERA_CACHE = "CameraCache";

	/**
	 * Starts the duplicate check first. Exactly one of onDuplicate or a real download follows, and
	 * the listener below covers both paths.
	 */
	private void downloadFile(final String url, RequestBuilder2 requestBuilder2, final CallbackContext callbackContext) {

		// The WebView's cookies for this URL are given to the downloader together with the request
		// builder. requestBuilder2 is null for plain download calls.
		String cookie = CookieManager.getInstance().getCookie(url);
		final FileDownloader3 downloadHelper = new FileDownloader3(cordova.getActivity().getBaseContext(), url, cookie, requestBuilder2);

		downloadHelper.setListener(new FileDownloader3.DownloadListener() {

            @Override
            public void onProgress(long progress, long total) {
                // Progress may arrive off the main thread, so each event is posted to it before
                // the JS callback runs. Every event carries the url so the page can match it to
                // its request.
                ThreadHelper.runOnMain(() -> {
                    try {
                        JSONObject jsResult = new JSONObject();
                        jsResult.put("url", url);
                        jsResult.put("progress", progress);
                        // playVoice starts downloads with a null callback, so every use of the
                        // callback in this listener is guarded.
                        if (callbackContext != null) {
                            MXCallbackContexts.mxSuccess(callbackContext, jsResult, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }

			@Override
			public void onComplete(final File file) {
				// Success is reported to the page before the file is opened. Both steps run on the
				// main looper after a 200 ms delay.
				new Handler(cordova.getActivity().getMainLooper()).postDelayed(new Runnable() {

					@Override
					public void run() {
						if (callbackContext != null)
							callbackContext.success();

						MXLog.e("FileViewTool", "[downloadFile]onComplete");

						// openFile receives the url as its completion value and shows the
						// downloaded file in the viewer.
						delegateOpenFile(MXCommon.this, url, file);

					}
				}, 200);
			}

			@Override
			public void onError(String url) {
				if (callbackContext != null) {
					// The error carries an empty message, so the page only learns that the
					// download failed.
					callbackContext.error("");
				}
			}

			@Override
			public void onDuplicate(final FilePO perFilePO, final File file) {
				// A duplicate still counts as success. The preference, which defaults to true,
				// decides between asking the user with the warning dialog and opening the existing
				// file directly.
				cordova.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (callbackContext != null) {
							callbackContext.success();
						}
						if (PreferenceHelper.getBoolean(cordova.getActivity(), "mx_show_open_or_download_dialog", true)) {
							showDownloadWarningDialog(MXCommon.this, downloadHelper, perFilePO, file);
						} else {
							// Without the dialog, the existing file opens at once, with the stored
							// record's download URL in place of the requested URL.
							delegateOpenFile(MXCommon.this, perFilePO.getDownload_url(), file);
						}
					}
				});
            }
		});

		// Everything after this call is driven by the listener, so this method returns at once.
		downloadHelper.checkDuplicateAndDownload();
	}

    // URL 下载
    private void downloadWithParams(JSONArray args, CallbackContext callbackContext) throws JSONException {
		// args[0] holds url, method and an optional header object.
		JSONObject params = args.getJSONObject(0);
        String url = params.getString("url");
		// A missing "method" key throws a JSONException to the caller. Any unrecognised verb falls
		// back to GET.
		String method = params.getString("method").toUpperCase();
		// Each call gets its own builder, which carries the method and headers into the download.
		final RequestBuilder2 requestBuilder2 = new RequestBuilder2();
		if (params.has("header")) {
			JSONObject headers = params.getJSONObject("header");
			if (headers != null && headers.length() != 0) {
				// Header values are read as strings. The TreeMap keeps them sorted by key.
				TreeMap<String, String> headerMaps = new TreeMap<>();
				Iterator<String> iterator = headers.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = headers.getString(key);
					headerMaps.put(key, value);
				}
				requestBuilder2.setHeaders(headerMaps);
			}
		}
		// The method is upper-cased before the switch, so "post" selects POST.
		switch (method) {
			case "GET":
				requestBuilder2.setMethod(MXMethod.GET);
				break;
			case "POST":
				requestBuilder2.setMethod(MXMethod.POST);
				break;
			case "PUT":
				requestBuilder2.setMethod(MXMethod.PUT);
				break;
			case "DELETE":
				requestBuilder2.setMethod(MXMethod.DELETE);
				break;
			default:
				requestBuilder2.setMethod(MXMethod.GET);
				break;
		}
		// Resolving the URL and starting the download run on Cordova's thread pool, off the
		// calling thread.
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String theUrl = url;
				// Relative URLs are resolved against the server host
				if (!TextUtils.isEmpty(theUrl) && !theUrl.startsWith("http")) {
					// The host is prepended as it is: with server host "<host>", the url
					// "/files/a.pdf" becomes "<host>/files/a.pdf", and no slash is inserted.
					theUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + theUrl;
				}
				invokeDownloadFileByUb(MXCommon.this, theUrl, requestBuilder2, callbackContext);
			}
		});
	}

	/**
	 * Only the part after the last '/' is encoded. "dir/a b.pdf" becomes "dir/a+b.pdf" because
	 * URLEncoder turns a space into '+'. A url without '/' is returned as is.
	 */
	private String encodeFileNameInUrl(String url) throws UnsupportedEncodingException {
		if (url.indexOf("/") != -1) {
			String fileName = url.substring(url.lastIndexOf("/") + 1);
			String encodedName = URLEncoder.encode(fileName, "UTF-8");
			url = url.replace(fileName, encodedName);
		}
		return url;
	}

	// 加密拍照文件
	private void encryptCameraPhoto(String tempPhotoName) {
		// 加密后的文件名
		String fileName = System.currentTimeMillis() + ".jpg";
		File decryptTempDir = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + ENCRYPT_CAMERA_CACHE);
		if (!decryptTempDir.exists()) {
			decryptTempDir.mkdirs();
		}
		MXLog.log("web_error", "[MXCommon] [encryptCameraPhoto] decryptFile path {} ", decryptTempDir.getAbsolutePath());
		// The output path is kept in a field so it can be read after encryption. The name comes
		// from the current millisecond.
		encryptImageOutPath = decryptTempDir.getAbsolutePath() + File.separator + fileName;
		MXLog.log("web_error", "[MXCommon] [encryptCameraPhoto] encryptImageOutPath path {} ", encryptImageOutPath);
		// encryptFile reads the plain photo at tempPhotoName and writes the encrypted copy to
		// encryptImageOutPath.
		FileUtils2.encryptFile(tempPhotoName, encryptImageOutPath);

	}

	/**
	 * This only builds a path. No file is created, only the directory.
	 */
	private File encryptedTempFile() {
		// The directory under the kit's cache root is created on demand. Because the file name
		// comes from the current millisecond, two calls in the same millisecond return the same
		// path.
		File encryptTempDir = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + ENCRYPT_TEMP_PATH);
		if (!encryptTempDir.exists()) {
			encryptTempDir.mkdirs();
		}
		String fileName = System.currentTimeMillis() + "decrypt_TEMP.jpg";
		return new File(encryptTempDir.getAbsolutePath() + File.separator + fileName);
	}

	/**
	 * Adds preview data to image and video uploads. Images get their own file URI, thumbnails and
	 * dimensions; videos get metadata and a JPEG cover frame. Any other type, or a missing file,
	 * leaves the UploadFile unchanged.
	 */
	private void enrichUploadFileForTusMedia(Activity activity, UploadFile uploadFile) {
		if (uploadFile == null || uploadFile.getFile() == null) {
			return;
		}

		File file = uploadFile.getFile();
		String path = file.getAbsolutePath();
		FileType prepareType = uploadFile.getFileType();
		if (prepareType == FileType.IMAGE) {
			uploadFile.setImageUris("file://" + path);
			// GIFs keep the original file as their thumbnail.
			if (FileUtils2.parseImageInfo(path).isGif) {
				uploadFile.setImageThumbnailUris("file://" + path);
			} else {
				ImageThumbUtils.ThumbnailResult thumb = ImageThumbUtils.generateThumbnails(activity, path);
				if (thumb == null || TextUtils.isEmpty(thumb.thumb200Path)
						|| TextUtils.isEmpty(thumb.thumb1280Path)) {
					uploadFile.setImageThumbnailUris("file://" + path);
				} else {
					uploadFile.setImageThumbnailUris("file://" + thumb.thumb200Path + ",file://" + thumb.thumb1280Path);
				}
			}
			// Width and height are read from the original file, not from a thumbnail.
			ParseUtil.getImageSize(activity, "file://" + path, uploadFile);
		} else if (prepareType == FileType.VIDEO) {
			uploadFile.setImageUris("file://" + path);
			ParseUtil.fillVideoMetadataForUploadFile(uploadFile);
			// MINI_KIND asks the platform for a small frame; null means no frame could be decoded.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			// Returning here leaves imageUris and the video metadata set, but gives no thumbnail.
			if (bitmap == null) {
				MXLog.log("mx_app_warning", "[MXCommon] enrichUploadFileForTusMedia video thumbnail null path={}", path);
				return;
			}
			File thumbDir = new File(StoragePaths.getCacheDir());
			// The cover is stored in the shared cache directory under a millisecond name, so each
			// call writes a new file.
			File thumbFile = new File(thumbDir, "mx_h5_video_cover_" + System.currentTimeMillis() + ".jpg");
			File parentFile = thumbFile.getParentFile();
			if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				MXLog.log("mx_app_warning", "[MXCommon] enrichUploadFileForTusMedia mkdir fail");
				return;
			}
			// The bitmap is recycled on every exit after it is created, whether mkdirs fails, the
			// write fails or the write succeeds. An IOException returns before the thumbnail URI
			// is set.
			FileOutputStream out = null;
			try {
				try {
					out = new FileOutputStream(thumbFile);
					// The cover is written as JPEG at quality 90.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.flush();
				} catch (IOException e) {
					MXLog.e("mx_app_warning", e);
					return;
				}
			} finally {
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
                        // Ignore
					}
				}
			}
			uploadFile.setImageThumbnailUris("file://" + thumbFile.getAbsolutePath());
		}
	}

	/**
	 * Reads the playback length of each AMR path through FileUtils2.getAmrDuration, in input
	 * order, for stopRecord's localVoiceDurations.
	 */
	private JSONArray getAmrDurations(JSONArray amrPaths) {
		JSONArray durations = new JSONArray();
		if (amrPaths != null && amrPaths.length() > 0) {
			int k;
			// Entries that fail to read are skipped, not padded. The result can therefore be
			// shorter than the input.
			for (k = 0; k < amrPaths.length(); k++) {
				try {
					String amrPath = amrPaths.getString(k);
					durations.put(FileUtils2.getAmrDuration(amrPath));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return durations;
	}

	private String getFileNameByPath(String path) {
		if (null != path && !TextUtils.isEmpty(path)) {
			// With no '/', lastIndexOf gives -1 and the whole path is returned. "a/b/c.amr" gives
			// "c.amr".
			int startIndex = path.lastIndexOf('/');
			return path.substring(startIndex + 1, path.length());
		} else {
			return null;
		}

	}

	/**
	 * Maps each recording path to its file name for stopRecord's localNames.
	 */
	private JSONArray getFileNames(JSONArray amrPaths) {
		JSONArray names = new JSONArray();
		if (amrPaths != null && amrPaths.length() > 0) {
			int k;
			for (k = 0; k < amrPaths.length(); k++) {
				try {
					String amrPath = amrPaths.getString(k);
					File amrFile = new File(amrPath);
					// A missing file yields "" so that the names stay index-aligned with the input
					// paths.
					if (amrFile.exists()) {
						names.put(amrFile.getName());
					} else {
						names.put("");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return names;
	}

	private String getImageNewUrlByType(String src) {
		String newSrc = src;
		// Absolute http(s) URLs are returned untouched.
		if (!newSrc.startsWith("http://") && !newSrc.startsWith("https://")) {
			if (LocalResourceUrlHelper.isLocalResUrl(newSrc)) {
				newSrc = trimPublicLocalResUrl(newSrc);
			} else if (newSrc.startsWith("mxAppResources")) {
				String appId = MXUIEngine.getInstance().getWebManager().getCurrentAppId(String.valueOf(cordova.getActivity().hashCode()));
				AppInfo currentInfo = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(cordova.getActivity(), appId);
				String newPath = newSrc.split("mxAppResources://")[1];
				if (currentInfo.getType() == 2) {
					newSrc = MXKit.getInstance().getKitConfiguration().getServerHost() + newPath;
				} else if (currentInfo.getType() == 3) {
					boolean isAssetApp = AppcenterUtils.isAssetApp(cordova.getActivity(), appId);
					String appBaseUrl = AppcenterUtils.getWebPluginLaunchBasePath(cordova.getActivity(), currentInfo.getApp_id(), isAssetApp);
					newSrc = appBaseUrl + newPath;
				}
			}
		}
		return newSrc;
	}

	/**
	 * Resolves a local resource URL to an absolute path. The id part is looked up in mediaMap
	 * first, which holds the files chosen or recorded through this instance.
	 */
	private String getLocalUrlByLocalId(String localId) {
		String music = LocalResourceUrlHelper.extractLocalId(localId);
		// A URL recorded in mediaMap wins. Otherwise one is built from the id, and the result
		// stays null if encoding fails.
		String url = mediaMap.get(music);
		if (TextUtils.isEmpty(url)) {
			try {
				url = FileUrlUtils.buildLocalUrl(music);
			} catch (UnsupportedEncodingException e) {
				MXLog.e("mx_app_warning", e);
			}
		}
		return url;
	}

	/**
	 * Returns a JS fragment of setRequestHeader calls on `this`. AUTHORIZATION is only set for
	 * requests to the server host that have not flagged their own auth header.
	 */
	private String getMXDefaultHeader(UserAccount account, String target, boolean injectToken) {
		// The token is read on every call, so a refreshed token is used by the next hook that is
		// injected.
		final UserToken userToken = MXPreferenceEngine.getInstance(webView.getContext()).getUserToken();
		StringBuilder builder = new StringBuilder();
		int nNetworkId = 0;
		if (needInjectToken(target, injectToken)) {
			if (null != account && null != account.getCurrentIdentity()) {
				nNetworkId = account.getCurrentIdentity().getNetwork_id();
				String serverHost = MXKit.getInstance().getKitConfiguration().getServerHost();
				// Declares JS locals in the send wrapper. _mx_h is the host, quoted by
				// JSONObject.quote so it is a valid JS string. _mx_u is the request URL resolved
				// against the page, and it stays empty when the URL cannot be parsed.
				builder.append("  var _mx_h = ").append(JSONObject.quote(serverHost)).append("; var _mx_u = ''; try { _mx_u = new URL(this._url, location.href).href; } catch (e) {} ");
				// _mx_n is the character right after the host prefix, or '' when the URL is
				// exactly the host.
				builder.append("  var _mx_n = _mx_u.charAt(_mx_h.length); ");
				// The page applies the same boundary rule as isUnderServerHost to each request.
				// With host "<host>", requests to "<host>/api" and "<host>?q" get the token but
				// "<host>x/api" does not. A request whose own code set an Authorization header
				// also gets none.
				builder.append(
						"  if (!this._mx_hasAuthHeader && _mx_h && _mx_u.indexOf(_mx_h) === 0 && (_mx_h.slice(-1) === '/' || _mx_n === '' || _mx_n === '/' || _mx_n === '?' || _mx_n === '#')) { this.setRequestHeader('AUTHORIZATION', 'Bearer ").append(userToken.getAccess_token()).append("'); } ");
				// NETWORK-ID is added to every request once the page qualifies, without the
				// per-request host check.
				builder.append("  this.setRequestHeader('NETWORK-ID', '").append(nNetworkId).append("'); ");
				int nDomainId = MXKit.getInstance().getCurrentDomainId(webView.getContext());
				// DOMAIN-ID is only sent for a positive domain id.
				if (nDomainId > 0) {
					builder.append("  this.setRequestHeader('DOMAIN-ID', '").append(nDomainId).append("'); ");
				}
			}
		}
		MXLog.log("mxdebug", "[MXCommon][getMXDefaultHeader] current header {} ", builder.toString());
		// Third-party headers are added only when VPN is off. nNetworkId is still 0 here if no
		// token was injected or no identity exists.
		if (!MXKit.getInstance().getKitConfiguration().isVpnEnable(webView.getContext())) {
			String thirdHeader = getMXThirdHeader(nNetworkId, target);
			if (!TextUtils.isEmpty(thirdHeader)) {
				builder.append(thirdHeader);
			}
		}
		MXLog.log("mxdebug", "[MXCommon][getMXDefaultHeader] final header {} ", builder.toString());
		return builder.toString();
	}

	/**
	 * Turns the kit's third-party header map for this network and URL into setRequestHeader calls:
	 * {"X-A":"1"} gives "this.setRequestHeader('X-A', '1');". With no headers, "" is returned.
	 */
	private String getMXThirdHeader(int networkId, String url) {
		StringBuilder builder = new StringBuilder();
		HashMap<String, String> headers = MXKit.getInstance().getThirdHeaders(networkId, url);
		if (headers != null && headers.size() > 0) {
			Set<Map.Entry<String, String>> entrySet = headers.entrySet();
			Iterator<Map.Entry<String, String>> iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				String value = entry.getValue();
				builder.append("  this.setRequestHeader('" + key + "', '").append(value).append("'); ");
			}
		}
		return builder.toString();
	}

	private void getPrivateResource(JSONArray args, CallbackContext cb) {
		try {
			JSONObject params = args.getJSONObject(0);
			// "urls" is required. Without it getJSONArray throws, and the error carries the
			// exception message.
			JSONArray array = params.getJSONArray("urls");
			if (null == array) {
				cb.error("");
			} else {
				// paths and names are parallel arrays. The selection is reported starting at index
				// 0. Only files the user picked, or the copies a private choice made in the app's
				// resource folder (see copyChooseFileCacheToLocal), are mapped.
				String appPath = AppcenterUtils.getAppPath(MXUIEngine.getInstance().getWebManager().getCurrentAppId(String.valueOf(cordova.getActivity().hashCode())));
				// An app path "/x/app/www" gives the folder "/x/app/resource". Without an app
				// path, only paths already in localResMap pass.
				String resourceFolder = appPath == null ? null : appPath.substring(0, appPath.lastIndexOf(File.separator)) + File.separator + "resource";
				String[] paths = new String[array.length()];
				for (int k = 0; k < array.length(); k++) {
					paths[k] = array.getString(k);
					if (!localResMap.containsKey(paths[k])
							&& (resourceFolder == null || !MXTheme.isInsideFolder(resourceFolder, new File(paths[k])))) {
						// The first path that was neither chosen before nor lies inside the app's
						// resource folder fails the whole request, and no file is reported.
						cb.error("Not a private resource: " + paths[k]);
						return;
					}
				}
				String[] names = new String[paths.length];
				for (int k = 0; k < names.length; k++) {
					names[k] = getFileNameByPath(paths[k]);
				}
				// execute creates the listener before it dispatches, so it exists here. With kind
				// 0, a path carrying an EXIF rotation is rewritten upright before it is
				// registered.
				onImageSelectListener.onFileSelect(paths, names, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cb.error(e.getMessage());
		}
	}

	/**
	 * Parses the text as HTML and returns the target of its first link. A plain page URL contains
	 * no link, so callers then fall back to the scheme of the server host.
	 */
	private String getSchemeToinject(String text) {
		CharSequence sequence = Html.fromHtml(text);
		Spannable strBuilder = (Spannable) sequence;
		// Returns the URL of the first link in the HTML, or null when there is no link.
		URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
		if (urls.length == 0) {
			return null;
		}
		URLSpan url = urls[0];
		return (null != url ? url.getURL() : null);

	}

	/**
	 * Answers args[0].userIds with the JSON string {"userAvatars":[...]} holding avatar URLs from
	 * the person cache, in input order.
	 */
	private String getUserAvatars(Activity activity, JSONArray args, CallbackContext cb) {
		try {
			JSONObject jsonObject = args.getJSONObject(0);
			if (jsonObject.has("userIds")) {
				JSONArray userIdArray = jsonObject.getJSONArray("userIds");
				// When userIds is absent or empty, the callback is never invoked.
				if (userIdArray == null || userIdArray.length() < 1) {
					return null;
				}
				JSONArray result = new JSONArray();

				for (int i = 0; i < userIdArray.length(); i++) {
					// Ids are read with getInt. A non-numeric id throws a JSONException, which is
					// only printed, and then no callback is sent.
					CachePerson cachePersonByID = MXPersonCacheHolder.getInstance().getCachePersonByID(activity, userIdArray.getInt(i));
					if (cachePersonByID != null && !TextUtils.isEmpty(cachePersonByID.getAvatar_url())) {
						result.put(cachePersonByID.getAvatar_url());
					} else {
						// "" keeps each avatar at the same index as its user id.
						result.put("");
					}
				}

				JSONObject jsObject = new JSONObject();
				jsObject.put("userAvatars", result);

				cb.success(jsObject.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Results reach the page only through the callback. The return value is always null.
		return null;
	}

  /**
   * Injects the Cordova check script and, for a logged-in user, an XMLHttpRequest hook
   * that adds the default headers to outgoing requests.
   */
  private void injectRemoteCordovaJSLibCheck(Object obj) {
    if (obj == null || !(obj instanceof String)) {
      return;
    }
    // onMessage passes the URL of the finished page as obj.
    String url = (String) obj;

    // With no scheme from the URL, the scheme falls back to that of the configured server host,
    // and anything not starting with "https" becomes "http".
    String schemeToinject = getSchemeToinject(url);
    // The script URL built below is relative, such as
    // "https/android_asset/appstore/plugin/core/www/cordovacheck.js?mxinject". The page resolves
    // it against its own URL, and remapUri maps anything ending in "?mxinject" back to the bundled
    // asset.
    if (schemeToinject == null) {
      String kitHost = MXKit.getInstance().getKitConfiguration().getServerHost();
      if (kitHost != null && kitHost.startsWith("https")) {
        schemeToinject = "https";
      } else {
        schemeToinject = "http";
      }
    }
    // disableInjectCordova skips only the check script. The XMLHttpRequest hook below is still
    // installed.
    if (!((MXWebActivity) this.cordova.getActivity()).disableInjectCordova) {
      ((CordovaActivity) this.cordova.getActivity())
        .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '"
          + schemeToinject
          + "/android_asset/appstore/plugin/core/www/cordovacheck.js?mxinject'); "
          + "document.body.appendChild(script);})();");
    }

    // The current user decides whether the XMLHttpRequest hook below is installed, and it supplies
    // the identity data for getMXDefaultHeader.
    final UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();

    // Without a current user and identity, no header hook is installed.
    if (currentUser == null || currentUser.getCurrentIdentity() == null) {
      return;
    }

    MXLog.log("mxdebug", "[MXCommon][injectRemoteCordovaJSLibCheck] url: {} ", url);
    // The page URL decides whether the token is injected. getMXDefaultHeader adds the
    // AUTHORIZATION code only when the page is under kitHost, as isUnderServerHost checks, or is a
    // local file.
    String kitHost = MXKit.getInstance().getKitConfiguration().getServerHost();
    MXLog.log("mxdebug", "[MXCommon][injectRemoteCordovaJSLibCheck] serverHost: {} ", kitHost);

    ((CordovaActivity) this.cordova.getActivity())
      .loadUrl("javascript:(function() {\n" + "const origOpen = window.XMLHttpRequest.prototype.open; "
        + "const origSend = window.XMLHttpRequest.prototype.send; "
        + "const origSetRequestHeader = window.XMLHttpRequest.prototype.setRequestHeader; "
        + "XMLHttpRequest.prototype.open = function (method, url, async, user, password) { "
        + "  this._url = url; "
        + "  this._mx_hasAuthHeader = false; "
        + "  origOpen.apply(this, arguments); "
        + "}; "
        + "XMLHttpRequest.prototype.setRequestHeader = function(header, value) { "
        + "  if (header && header.toLowerCase() === 'authorization') { this._mx_hasAuthHeader = true; } "
        + "  origSetRequestHeader.apply(this, arguments); "
        + "}; "
        + "XMLHttpRequest.prototype.send = function () { "
        + "  if (this.onreadystatechange) { "
        + "    this._onreadystatechange = this.onreadystatechange; "
        + "  }; "
        + "  this.onreadystatechange = onReadyStateChangeReplacement; " + "  console.log(`sending url ${this._url} body:`, arguments[0]); "

        + getMXDefaultHeader(currentUser, url, isUnderServerHost(url, kitHost))

        + "    origSend.apply(this, arguments); "
        + "  function onReadyStateChangeReplacement() { "
        + "    if (this._onreadystatechange) { "
        + "      return this._onreadystatechange.apply(this, arguments); "
        + "    }; " + "  }; "
        + "} " + "})();");
  }

  /**
   * Loads the bundled wxApiToMxApi.js into the finished page, using the same relative "?mxinject"
   * URL as the Cordova check. Unlike that script, disableInjectCordova does not affect it.
   */
  private void injectWXJS(Object obj) {
    if (obj == null || !(obj instanceof String)) {
      return;
    }
    String url = (String) obj;

    String schemeToinject = getSchemeToinject(url);
    if (schemeToinject == null) {
      String kitHost = MXKit.getInstance().getKitConfiguration().getServerHost();
      if (kitHost != null && kitHost.startsWith("https")) {
        schemeToinject = "https";
      } else {
        schemeToinject = "http";
      }
    }

    ((CordovaActivity) this.cordova.getActivity())
      .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '"
        + schemeToinject
        + "/android_asset/appstore/plugin/core/www/wxApiToMxApi.js?mxinject'); "
        + "document.body.appendChild(script);})();");
  }

  private void injectWaterMark(Object obj) {
    if (obj != null && obj instanceof String) {
      // onMessage passes the page URL as obj; anything else is ignored.
      String url = (String) obj;
      if (TextUtils.isEmpty(url)) {
        return;
      }

      String urldecoded = null;
      try {
        // Decoding first lets an encoded mxInjected parameter be found. A decoding failure leaves
        // null and ends the method.
        urldecoded = URLDecoder.decode(url, "UTF-8");
      } catch (Exception e) {
        MXLog.e("mx_app_warning", e);
      }

      if (TextUtils.isEmpty(urldecoded)) {
        return;
      }

      // The parameter is looked up in the decoded URL. Without mxInjected nothing is loaded, and
      // its value names the script "<serverHost>/injected/<value>.js".
      String injectedParam = StringUtils2.getUrlParamValue(urldecoded, "mxInjected");

      if (TextUtils.isEmpty(injectedParam)) {
        return;
      }

      // Posting to the activity's main looper runs loadUrl on the UI thread, after the current
      // call returns.
      Handler detectJSReady = new Handler(((CordovaActivity) this.cordova.getActivity()).getMainLooper());

      // mxInjected=wm1 gives "<host>/injected/wm1.js"; JSONObject.quote below turns the path into
      // a valid JS string.
      final String jsFullPath = MXKit.getInstance().getKitConfiguration().getServerHost() + "/injected/"
        + injectedParam + ".js";

      Runnable jsCheck = new Runnable() {
        @Override
        public void run() {

          ((CordovaActivity) MXCommon.this.cordova.getActivity())
            .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', "
              + JSONObject.quote(jsFullPath) + "); " + "document.body.appendChild(script);})();");
        }
      };
      detectJSReady.post(jsCheck);

    }
  }

  private void injectWebdebug() {
    // Nothing is injected unless web debugging is enabled in the preferences.
    boolean webDebugFlag = MXPreferenceEngine.getInstance(this.cordova.getActivity()).getWebDebugFlag();
    if (!webDebugFlag) {
      return;
    }

    // The stored output address is appended as the query string of debuggap.js.
    String address = MXPreferenceEngine.getInstance(this.cordova.getActivity()).getWebDebugOutputAddress();

    final String fullpath = MXKit.getInstance().getKitConfiguration().getServerHost() + "/injected/"
      + "debuggap.js?" + address;

    Runnable jscheck = new Runnable() {
      @Override
      public void run() {
        ((CordovaActivity) MXCommon.this.cordova.getActivity())
          .loadUrl("javascript:(function() { var script=document.createElement('script');  script.setAttribute('type','text/javascript');  script.setAttribute('src', '"
            + fullpath
            + "'); "
            + "document.body.appendChild(script);})();");
      }
    };
    // This uses the calling thread's looper, so the caller must run on a thread that has one.
    Handler handler = new Handler(Looper.myLooper());
    handler.post(jscheck);
  }

  /**
   * Always returns true, including when type or url is empty. In that case no request is sent and
   * callbackContext is never called. A data string that is not valid JSON throws JSONException out
   * of this method.
   */
  private boolean invokeAjaxRequrst(JSONObject args, boolean isJSONParamsExpand, boolean isFormDataSubmit,
      final CallbackContext callbackContext) throws JSONException {
    args.toString();

    // The HTTP verb comes from "type" and is upper-cased when the request is built, so "post"
    // becomes POST.
    String method = args.optString("type");
    String url = args.optString("url");
    Log.e("Tagg", "ajax url " + url);

    TreeMap<String, String> headers = new TreeMap<String, String>();
    String paramsStr = null;
    JSONObject json = null;
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    // Form values are split into multiple pairs unless the caller accepts JSON
    boolean expandParams = true;
    boolean isJsonParam = false;
    boolean isTextParam = false;
    String contentTypeValue = null;
    JSONObject jHeaders;
    // Headers are read only when isJSONParamsExpand is set. Otherwise the request goes out with no
    // caller headers and with form-style params.
    if (isJSONParamsExpand && (jHeaders = args.optJSONObject("headers")) != null) {
      for (Iterator iterator = jHeaders.keys(); iterator.hasNext(); ) {
        String key = (String) iterator.next();
        String value = jHeaders.getString(key);
        // An Accept header containing application/json keeps each data value as a single pair
        // instead of splitting it.
        if ("Accept".equals(key) && value.contains("application/json")) {
          expandParams = false;
        }
        if ("Content-Type".equals(key) && value.contains("application/json")) {
          isJsonParam = true;
          contentTypeValue = value;
        }

        // A text Content-Type also sends data as a raw string. If both checks match, the later one
        // decides contentTypeValue.
        if ("Content-Type".equals(key) && value.contains("text")) {
          isTextParam = true;
          contentTypeValue = value;
        }
        headers.put(key, value);
      }
    }
    // For JSON or text bodies, data is passed through as paramsStr and params stays empty.
    if (isTextParam || isJsonParam) {
      // For JSON or text bodies, data is sent in its string form.
      if (args.has("data")) {
        paramsStr = args.getString("data");
      }
    } else {
      if (args.has("data")) {
        try {
          // An object under "data" is turned into form params, and paramsStr stays null.
          json = args.getJSONObject("data");
          paramsStr = null;
        } catch (JSONException e) {
          // Data that is not an object is kept raw only when dataType is "json". Otherwise the
          // string itself is parsed as an object.
          if (args.has("dataType") && "json".equals(args.getString("dataType"))) {
            paramsStr = args.getString("data");
          } else {
            // A data string that is not a JSON object throws here, and the exception leaves this
            // method before any request is sent.
            json = new JSONObject(args.getString("data"));
          }
        }
      }
    }
    if (json != null) {
      for (Iterator iterator = json.keys(); iterator.hasNext(); ) {
        String key = (String) iterator.next();
        // Values are read with getString, so numbers and nested objects are sent in their string
        // form.
        String value = json.getString(key);
        if (expandParams) {
          // With expansion, a bracketed array string becomes repeated pairs through
          // appendSplitValues, and any other value becomes one pair.
          List<NameValuePair> all = this.appendSplitValues(key, value);
          if (all == null || all.isEmpty()) {
            params.add(new BasicNameValuePair(key, value));
          } else {
            params.addAll(all);
          }
        } else {
          params.add(new BasicNameValuePair(key, value));
        }
      }
    }

    // This check runs after data parsing, so malformed data still throws even when url is empty.
    if (method == null || "".equals(method) || url == null || "".equals(url)) {
      return true;
    }
    MXHttpRequestInfo requestInfo = new MXHttpRequestInfo();
    // Stays null unless a JSON or text Content-Type header was given.
    requestInfo.setContentType(contentTypeValue);
    requestInfo.setMethod(method.toUpperCase());
    requestInfo.setRequestUrl(url);
    requestInfo.setParams(params);
    requestInfo.setParamsStr(paramsStr);
    requestInfo.setHeaders(headers);
    requestInfo.setAjax(true);
    // The activity's base context serves both the service and its callback.
    MXInternalService.getInstance(this.cordova.getActivity().getBaseContext()).invokeRequest(requestInfo,
      new MXRequestCallBack(this.cordova.getActivity().getBaseContext()) {
        @Override
        public void onFailure(MXError error) {
          try {
            // The server error message is forwarded as JSON when it parses. Otherwise it is
            // wrapped as {status:-1, data:<message>, headers:{}}, so the page always gets an
            // object.
            callbackContext.error(new JSONObject(error.getMessage()));
          } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            try {
              jsonObject.put("status", -1);
              jsonObject.put("data", error.getMessage());
              jsonObject.put("headers", new JSONObject());
              callbackContext.error(jsonObject);
              MXLog.e("mx_app_warning", e);
            } catch (JSONException e1) {
              MXLog.e("mx_app_warning", e1);
            }
          }
          MXLog.d("MXCommon", "error:" + error);
          MXLog.log("error", "[invokeRequest][onFailure]logout success!{}", error);
        }

        @Override
        public void onSuccess(String response) {
          try {
            // A response that is not a JSON object is only logged, and the page gets no callback.
            callbackContext.success(new JSONObject(response));
          } catch (JSONException e) {
            MXLog.e("mx_app_warning", e);
          }
        }
      });

    return true;
  }

  /**
   * These static helpers let other classes set private state and call private methods on a given
   * instance.
   */
  static void setCurrentRecordPath(MXCommon mxCommon, String currentPath) {
    mxCommon.currentRecordPath = currentPath;
  }

  static void setOnFileSelectDialog(MXCommon mxCommon, ProgressDialog dialog) {
    mxCommon.onFileSelectDialog = dialog;
  }

  static void setProgressDialog(MXCommon mxCommon, FullScreenProgressDialog dialog) {
    mxCommon.progressDialog = dialog;
  }

  /**
   * A null response yields an error with an empty object. A response that is not a JSON array
   * gives no callback at all.
   */
  private static void replyWithJsonArray(String response, CallbackContext callbackContext) {
    if (response == null) {
      if (callbackContext != null) {
        callbackContext.error(new JSONObject());
      }
      return;
    }
    try {
      JSONArray jsonArray = new JSONArray(response);
      if (callbackContext != null) {
        callbackContext.success(jsonArray);
      }
    } catch (Exception ignored) {
    }
  }

  private void fetchUserInfoAndReply(List userIds, CallbackContext callbackContext) {
    // The user info request runs on the calling thread, and only the reply is posted to the main
    // thread.
    String selectedUserInfo = ChatController.getInstance()
      .requestUserInfo(cordova.getActivity(), StringUtils2.joinWithComma(userIds));
    ThreadHelper.runOnMain(() -> replyWithJsonArray(selectedUserInfo, callbackContext));
  }

  /**
   * Forwarder that the select listener uses to copy a chosen file for private choices.
   */
  static void invokeCopyChooseFileCacheToLocal(MXCommon mxCommon, String cachePath) {
    mxCommon.copyChooseFileCacheToLocal(cachePath);
  }

  /**
   * The bitmap is rotated before any stamps are drawn, so stamps are not turned with it. Output is
   * saved at quality 100, and any failure only prints a stack trace, leaving savePath unwritten.
   */
  private void makeRubberStamps(Bitmap bitmap, int angle, String savePath) {
    try {
      Bitmap rotateBitmap = ImageUtil.rotateBitmap(bitmap, angle);
      if (null != rubberStampArray && rubberStampArray.length() > 0) {
        // A new renderer is created for each photo and draws every entry of rubberStampArray on
        // the rotated bitmap.
        WatermarkRenderer renderer = new WatermarkRenderer();
        WBSysUtils.SaveBitmapToPath(
          renderer.applyWatermarksWithLocalRes(cordova.getActivity(), rubberStampArray, rotateBitmap, mediaMap,
            encryptedTempFile()), savePath, 100);
      } else {
        WBSysUtils.SaveBitmapToPath(rotateBitmap, savePath, 100);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Targets are matched to sources by object identity of their UploadFile, not by equality. Only
   * the first matching target takes the source's filePo and remoteId. Thumbnail entries are
   * skipped, so their upload results are never copied over.
   */
  private void mergeH5UploadResultIntoLogicalAttachments(List<UploadChunker> sourceFiles, List<UploadChunker> targetFiles) {
    if (sourceFiles == null || targetFiles == null) {
      return;
    }

    for (UploadChunker sourceChunker : sourceFiles) {
      if (sourceChunker == null || sourceChunker.getUploadFile() == null) {
        continue;
      }

      UploadFile sourceUploadFile = sourceChunker.getUploadFile();
      if (UploadAttachmentExpander.isThumbnailFormId(sourceUploadFile.getFormId())) {
        continue;
      }

      for (UploadChunker targetChunker : targetFiles) {
        if (targetChunker == null || targetChunker.getUploadFile() != sourceUploadFile) {
          continue;
        }
        targetChunker.setFilePo(sourceChunker.getFilePo());
        targetChunker.setRemoteId(sourceChunker.getRemoteId());
        break;
      }
    }
  }

  static void invokeDismissOnFileSelectDialog(MXCommon mxCommon) {
    mxCommon.dismissOnFileSelectDialog();
  }

  /**
   * With host "<host>", the URLs "<host>", "<host>/a", "<host>?q" and "<host>#f" match, but
   * "<host>x" does not. A host that ends in '/' matches any URL with that prefix.
   */
  public static boolean isUnderServerHost(String url, String serverHost) {
    if (url == null || TextUtils.isEmpty(serverHost) || !url.startsWith(serverHost)) {
      return false;
    }
    // An exact match, or a host ending in "/", leaves no partial host name that could continue
    // past the prefix.
    if (url.length() == serverHost.length() || serverHost.endsWith("/")) {
      return true;
    }
    char next = url.charAt(serverHost.length());
    return next == '/' || next == '?' || next == '#';
  }

  private boolean needInjectToken(String currentUrl, boolean currentUrlHost) {
    return currentUrlHost || currentUrl.startsWith("file://");
  }

  /**
   * Forwarder for the download that checks the size first, used from the pool thread of the
   * download action.
   */
  static void invokeDownloadFileByLong(MXCommon mxCommon, String url, long groupId,
      CallbackContext callbackContext) {
    mxCommon.downloadFile(url, groupId, callbackContext);
  }

  private void openAlbum(final int count, final int callbackId) {
    String permission = PermissionRequest.getWriteExternalStoragePermission();
    // A null permission means no runtime request is needed, so the gallery opens directly. A
    // denial does nothing.
    if (permission == null) {
      openGalleryActivity(count, callbackId);
    } else {

      // After a grant the gallery opens through the static forwarder openGallery, the same route
      // as the no-permission case.
      new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[] { permission },
        new PermissionListener() {
          @Override
          public void onGranted() {
            MXCommon.openGallery(MXCommon.this, count, callbackId);
          }

          @Override
          public void onDenied(List<String> deniedPermissions) {
          }

          @Override
          public void onShouldShowRationale(List<String> deniedPermissions) {
            PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
              PermissionRequest.deniedPermissionToMsg(deniedPermissions));
          }
        });
    }
  }

  /**
   * Type names compare case-insensitively, and each check is independent. Camera and front_camera
   * share request code 17, and both album types share 16.
   */
  private void openByChooseType(String[] imageSizeType, String type, FileAttributeBean bean) {
    if (TextUtils.isEmpty(type)) {
      return;
    }
    if ("camera".equalsIgnoreCase(type) || "front_camera".equalsIgnoreCase(type)) {
      this.openCamera(imageSizeType, 17);
    }
    if ("record_video".equalsIgnoreCase(type)) {
      this.startRecordVideo(bean);
    }
    if ("album".equalsIgnoreCase(type) || "album_photo".equalsIgnoreCase(type)) {
      this.openAlbum(bean.getCount(), 16);
    }
    if ("album_video".equalsIgnoreCase(type)) {
      this.selectVideo();
    }
    if ("album_all".equalsIgnoreCase(type)) {
      this.selectAll();
    }
    if ("file".equalsIgnoreCase(type)) {
      this.openFile(bean.getCount());
    }
    if ("cloudDrive".equalsIgnoreCase(type)) {
      this.openCloudDrive();
    }
  }

  /**
   * CAMERA is requested on every call, and the photo result comes back with requestCode.
   */
  private void openCamera(final String[] imageSizes, final int requestCode) {
    new PermissionRequest(this.cordova.getActivity()).requestPermissions(new String[] { "android.permission.CAMERA" },
      new PermissionListener() {
        @Override
        public void onGranted() {
          MXKit.getInstance().refreshInitTimestamp();
          // ready must run first. It creates targetFile, which takePhotoWithRequestCode hands to
          // the camera as the output location.
          MXCommon.this.ready("jpg");
          // useFrontCamera reads the raw item strings to choose the lens.
          MXCommon.this.takePhotoWithRequestCode(MXCommon.callUseFrontCamera(MXCommon.this, imageSizes), requestCode);
        }

        @Override
        public void onDenied(List<String> deniedPermissions) {
        }

        @Override
        public void onShouldShowRationale(List<String> deniedPermissions) {
          PermissionRequest.showDialog(MXCommon.this.cordova.getActivity(),
            PermissionRequest.deniedPermissionToMsg(deniedPermissions));
        }
      });
  }

  /**
   * Opens the cloud drive picker with code 20, whose result becomes onCloudDriveSelect. When the
   * save-to-cloud option is not displayed, a toast appears instead.
   */
  private void openCloudDrive() {
    if (!WBSysUtils.isDisplaySaveToCloudDiskOption(this.cordova.getActivity())) {
      String message = this.cordova.getActivity().getString(R.string.mx_app_store_app_install_alert);
      WBSysUtils.toast(this.cordova.getActivity(), message, Toast.LENGTH_SHORT);
      return;
    }
    PanMainActivity.startFromCordova(this, this.cordova.getActivity(), this.cordova, 20);
  }

  private void openFile(String complete, File file) {
    try {
      // The MIME type and catalog are derived from the path alone, not from the file's content.
      String fileName = file.getAbsolutePath();
      String fileType = FileUtils2.getMimeType(fileName);
      String mediaType = FileUtils2.getFileCatalog(fileType);
      MXLog.e("FileViewTool", "[openFile]fileName:" + fileName);
      MXLog.e("FileViewTool", "[openFile]mimeType:" + fileType);
      MXLog.e("FileViewTool", "[openFile]catalog:" + mediaType);
      // Audio is shown only if the file exists, with -1 and no completion value. Every other type
      // is passed to the viewer with 0 and complete whether or not the file exists.
      if ("audio".equals(mediaType)) {
        if (file.exists()) {
          FileViewTool fileDialog = new FileViewTool(this.cordova.getActivity());
          fileDialog.showMedia(file.getAbsolutePath(), "audio", null, -1, null, this.cordova.getActivity());
        }
      } else {
        FileViewTool fileDialog = new FileViewTool(this.cordova.getActivity());
        fileDialog.showMedia(file.getAbsolutePath(), mediaType, fileType, 0, complete, this.cordova.getActivity());
      }
    } catch (Exception e) {
      MXLog.e("mx_app_warning", e);
    }
  }

  private void openGalleryActivity(int count, int requestCode) {
    // Without READ_MEDIA_IMAGES the gallery does not open and no result is delivered.
    if (FileUtils2.hasPermission(this.cordova.getActivity(), "android.permission.READ_MEDIA_IMAGES")) {
      Intent intent = new Intent(this.cordova.getActivity(), GalleryActivity.class);
      intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", count);
      intent.putExtra("IS_MAX_SIZE_ENABLE", true);
      intent.putExtra("is_need_compress_before_back", true);
      // maxSize is the field value at the time of the call, which limits how far images are
      // compressed before they come back.
      intent.putExtra("compress_image_with_limit_max_size", maxSize);
      intent.putExtra("no_origin_image_btn", true);

      // The result comes back with requestCode. Case 16 in onActivityResult reads
      // "all_thumbnail_path" and falls back to "all_path".
      this.cordova.startActivityForResult(this, intent, requestCode);
    }
  }

  /**
   * Opens the recorder preview for args[0] when it is a local resource id that maps to a path.
   */
  private void openVideo(JSONArray args) {
    String videoUrl = null, localPath = null;
    try {
      videoUrl = args.get(0).toString();
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Only local resource URLs resolve to a path. Anything else, or a failed lookup, returns
    // without opening a preview.
    videoUrl = trimPublicLocalResUrl(videoUrl);

    if (LocalResourceUrlHelper.isLocalResUrl(videoUrl)) {
      localPath = getLocalUrlByLocalId(videoUrl);
    }

    if (TextUtils.isEmpty(localPath)) {
      return;
    }

    Intent intent = new Intent(this.cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);

    intent.putExtra("previewFilePath", localPath);
    intent.putExtra("INTENT_KEY_CANCELABLE", true);

    this.cordova.getActivity().startActivity(intent);
  }

  /**
   * Forwarder for the plain download with an optional request builder.
   */
  static void invokeDownloadFileByUb(MXCommon mxCommon, String shortUrl, RequestBuilder2 requestBuilder2,
      CallbackContext callbackContext) {
    mxCommon.downloadFile(shortUrl, requestBuilder2, callbackContext);
  }

  /**
   * args[0].url goes to the preview as a download URL. Playing time and total time come back
   * through onActivityResult with code 624.
   */
  private void playVideoWithCallback(JSONArray args, CallbackContext callbackContext) throws JSONException {
    if (args == null || callbackContext == null) {
      if (callbackContext != null) {
        callbackContext.error("playVideo error: args is null.");
      }
      return;
    }

    // The callback is kept so the activity result for request code 624 can answer the page later.
    this.mCallbackHolder = callbackContext;

    JSONObject json = args.getJSONObject(0);
    String fileUrl = json.optString("url");
    Intent intent = new Intent(this.cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);
    intent.putExtra("video_donwload_url", fileUrl);
    // The display name is taken from the URL.
    intent.putExtra("fileName", FileUtils2.getFileNameFromUrl(fileUrl));
    // The activity is started directly rather than through cordova.startActivityForResult, so this
    // registration is what routes the result back to this plugin.
    this.cordova.setActivityResultCallback(this);
    this.cordova.getActivity().startActivityForResult(intent, 624);
  }

	/**
	 * Like openVideo, but reads args[0].localFileId and opens the preview even when no path was
	 * resolved.
	 */
	private void previewVideo(JSONArray data) {
		JSONObject jsonObject = null;
		try {
			jsonObject = data.getJSONObject(0);
		} catch (JSONException e) {
			MXLog.log("mxdebug", "[MXCommon] [previewVideo] preview video exception");
		}

		if (jsonObject == null) return;

		String localId = null;
		try {
			localId = jsonObject.getString("localFileId");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		localId = trimPublicLocalResUrl(localId);
		String localPath = null;
		// Only local resource URLs resolve to a path; other ids leave previewFilePath null.
		if(LocalResourceUrlHelper.isLocalResUrl(localId)){
			localPath = getLocalUrlByLocalId(localId);

		}

		Intent intent = new Intent(cordova.getActivity(), ConversationMessageRecordPreviewActivity.class);
		intent.putExtra("previewFilePath", localPath);
		intent.putExtra("INTENT_KEY_CANCELABLE", true);
		cordova.getActivity().startActivity(intent);
	}

	/**
	 * Every id passes through this before getLocalUrlByLocalId, so all call sites normalise the
	 * public scheme form in the same way.
	 */
	private String trimPublicLocalResUrl(String localUrl){
		return LocalResourceUrlHelper.trimPublicLocalResUrl(localUrl);
	}

	private void selectAll(){
        // Both image and video read permissions must already be granted, otherwise nothing opens.
        // The result returns to this plugin with code 204.
        if(FileUtils2.checkPermission(cordova.getActivity(), Manifest.permission.READ_MEDIA_IMAGES)
                &&FileUtils2.checkPermission(cordova.getActivity(), Manifest.permission.READ_MEDIA_VIDEO)){
            Intent intent = new Intent(cordova.getActivity(), MediaLibraryActivity.class);
            cordova.startActivityForResult(this,intent,204);
        }

	}

	private void selectVideo(){
        // Requires video read permission. The result returns with code 202, which must stay
        // distinct from the other request codes used here (15, 16, 17, 20, 203, 204).
        if(FileUtils2.checkPermission(cordova.getActivity(), Manifest.permission.READ_MEDIA_VIDEO)){
            Intent intent = new Intent(cordova.getActivity(), VideoActivity.class);
            cordova.startActivityForResult(this,intent,202);
        }

	}

	/**
	 * Offers either opening the file that already exists or discarding its record and downloading
	 * again.
	 */
	private void showDownloadWarigDialog(final FileDownloader3 downloadHelper, final FilePO dupFile, final File existFile) {
		final MXDialog.Builder builder = new MXDialog.Builder(this.cordova.getActivity());
		builder.setTitle(this.cordova.getActivity().getBaseContext().getResources().getString(R.string.mx_system_tip));
		builder.setMessage(this.cordova.getActivity().getString(R.string.mx_error_js_api_download_before_open_alert));
		builder.setPositiveButton(R.string.mx_open, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				delegateOpenFile(MXCommon.this, dupFile.getDownload_url(),existFile);
			}
		});
		builder.setNegativeButton(R.string.mx_redownload, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The stored record of the earlier download is dropped before the new download
				// starts.
				FileDbService.getInstance(cordova.getActivity()).deleteFileById(dupFile.getId());
				// startDownload reuses the helper created in downloadFile, so its listener still
				// reports progress and opens the new file.
				downloadHelper.startDownload();
			}
		});

		builder.create().show();
	}

	private void showOnFileSelectDialog() {
		// Showing a dialog on a finishing activity fails, so nothing is shown then.
		if (cordova.getActivity().isFinishing()) {
			return;
		}

		cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The null check keeps at most one selection dialog; it is created on the UI
				// thread.
				if (getOnFileSelectDialog(MXCommon.this) == null) {
					setOnFileSelectDialog(MXCommon.this, new ProgressDialog(cordova.getActivity()));
					getOnFileSelectDialog(MXCommon.this).setCancelable(false);
					getOnFileSelectDialog(MXCommon.this).show();
				}
			}
		});
	}

	private void showPermissionDialog(String message) {
		final Activity attachActivity = this.cordova.getActivity();
		// Not cancelable, so the user must choose either settings or cancel. Cancel finishes the
		// host activity.
		AlertDialog alert = new  AlertDialog.Builder(attachActivity)
				.setTitle(attachActivity.getString(R.string.mx_run_permission_request))
				.setMessage(message).setCancelable(false)
				.setPositiveButton(attachActivity.getString(R.string.mx_run_permission_setting), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "android.settings.SETTINGS" opens the main system settings screen.
                        Intent intent = new Intent("android.settings.SETTINGS");
                        attachActivity.startActivity(intent);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        attachActivity.finish();
                    }
                }).create();
		alert.show();
		((TextView)alert.getButton(DialogInterface.BUTTON_POSITIVE)).setTextColor(attachActivity.getResources().getColor(R.color.news_text_selected));
		((TextView)alert.getButton(DialogInterface.BUTTON_NEGATIVE)).setTextColor(attachActivity.getResources().getColor(R.color.news_detail_reading_color));

		// The message view is looked up after show(), once the dialog's views exist.
		TextView messageText = (TextView) alert.findViewById(android.R.id.message);
		messageText.setTextColor(attachActivity.getResources().getColor(R.color.news_detail_reading_color));
	}

	/**
	 * A single item opens its source directly, while several items open a chooser dialog.
	 */
	private void showSelectFileOption(final String[] items, int count, Boolean filePickerSupportFolder) {
		if (items.length == 1) {
			String option = "";
			int time = 0;
			String quality = "";
			try {
				// A single item is either a JSON object with "type" or a plain option name. If it
				// fails to parse as JSON, the raw string is used, e.g. "camera" or
				// {"type":"record_video","length":10}.
				JSONObject optionItem = new JSONObject(items[0]);
				option = optionItem.getString("type");
				if (option.equalsIgnoreCase("record_video")) {
					// length and quality are only read for record_video; a missing length gives 0.
					time = optionItem.optInt("length");
					quality = optionItem.optString("quality");
				}
			} catch (JSONException e) {
				option = items[0];
			}

			// Front and back camera share one path, and the items are passed on so the camera can
			// tell them apart.
			if ("camera".equalsIgnoreCase(option) || "front_camera".equalsIgnoreCase(option)) {
				openCamera(items,17);
			} else if ("album".equalsIgnoreCase(option) || FILE_CHOOSE_ALBUM_PHOTO.equalsIgnoreCase(option)) {
				openAlbum(count,16);
			} else if (FILE_CHOOSE_ALBUM_VIDEO.equalsIgnoreCase(option)) {
				selectVideo();
			} else if (FILE_CHOOSE_ALBUM_ALL.equalsIgnoreCase(option)) {
				selectAll();
			} else if ("file".equalsIgnoreCase(option)) {
				if (FileUtils2.checkFilePermission(cordova.getActivity())) {
				    // The picker result comes back with code 15, which onActivityResult reports as
				    // file picks of kind 1.
				    FilePickerActivity.startPickerFromCordova(MXCommon.this, cordova.getActivity(), cordova, count, 15);
				}

			} else if ("cloudDrive".equalsIgnoreCase(option)) {
				// When the cloud drive option is unavailable, a toast is shown and nothing opens.
				if (!WBSysUtils.isDisplaySaveToCloudDiskOption(this.cordova.getActivity())) {
					WBSysUtils.toast(this.cordova.getActivity(), this.cordova.getActivity().getString(R.string.mx_app_store_app_install_alert), Toast.LENGTH_SHORT);
					return;
				}
				PanMainActivity.startFromCordova(MXCommon.this, this.cordova.getActivity(), cordova, 20);
			} else if ("record_video".equalsIgnoreCase(option)) {
                FileAttributeBean fileAttributeBean = new FileAttributeBean();
                fileAttributeBean.setLimitedTime(time);
                fileAttributeBean.setQuality(quality);
				// maxFileSize stays 0 here, and the recorder result comes back with code 203.
				startRecordVideo(fileAttributeBean);
			}
		} else {
			// Count and folder support are carried to whichever option the user picks.
			FileAttributeBean fileAttributeBean = new FileAttributeBean();
			fileAttributeBean.setCount(count);
			fileAttributeBean.setChooseFileFlag(filePickerSupportFolder);
			// ShowChooseFileOptionClickListener maps the clicked row back to its type entry and
			// uses the same options bean.
			new MXDialog.Builder(cordova.getActivity())
					.setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
					.setItems(createShowChooseFileDialogItem(items), new ShowChooseFileOptionClickListener(items, fileAttributeBean)).show();
		}
	}

	/**
	 * Handles startRecord with type "mp3". The type goes into the recorder's first argument, the
	 * slot takeVoiceRecord fills from "type", and the duration and size limits are 0.
	 */
	private void startRecord(final String type, final CallbackContext callbackContext) {
        PermissionRequest permissionRequest = new PermissionRequest(cordova.getActivity());
        permissionRequest.requestPermissions(new String[]{
                Manifest.permission.RECORD_AUDIO
        }, new PermissionListener() {
            @Override
            public void onGranted() {
                // Success is reported as soon as the permission is granted, before recording
                // begins.
                callbackContext.success();
                getRecordHelper(MXCommon.this).startLimitedRecord(type, getAudioParentPath(MXCommon.this), 0, 0);
                // Read after startRecord, since the path is only set once recording starts.
                setCurrentRecordPath(MXCommon.this, getRecordHelper(MXCommon.this).getRecordPath());
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {
                String message = PermissionRequest.deniedPermissionToMsg(deniedPermissions);
                showPermissionPrompt(MXCommon.this, message);
            }

            @Override
            public void onShouldShowRationale(List<String> rationalePermissions) {
                String message = PermissionRequest.deniedPermissionToMsg(rationalePermissions);
                showPermissionPrompt(MXCommon.this, message);
            }
        });


	}

	/**
	 * Needs both CAMERA and RECORD_AUDIO before the recorder opens.
	 */
	private void startRecordVideo(final FileAttributeBean fileAttributeBean) {
        PermissionRequest permissionRequest = new PermissionRequest(cordova.getActivity());
        permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
            @Override
            public void onGranted() {
                // Request code 203 identifies the recorded video result.
                ConversationMessageCameraActivity.launchForResult(MXCommon.this, cordova.getActivity(), cordova, fileAttributeBean.getLimitedTime(), fileAttributeBean.getMaxFileSize(),fileAttributeBean.getQuality(), 203);
            }

            @Override
            public void onDenied(List<String> deniedPermissions) {

            }

            @Override
            public void onShouldShowRationale(List<String> rationalePermissions) {
                // A denial is silent; only the rationale case shows a dialog.
                PermissionRequest.showDialog(cordova.getActivity(), PermissionRequest.deniedPermissionToMsg(rationalePermissions));
            }
        });

	}

	/**
	 * Loads the current user after a token login, then completes the kit's initialisation so MXKit
	 * can move to the main screen.
	 */
	private void syncUserInfo() {
		UserService userManager = new UserService();
		userManager.loadCurrentUser(new WBViewCallBack(cordova.getActivity().getBaseContext()) {
			@Override
			public void success(Object result) {
				// A null user result counts as a failed login.
				if (result != null) {
					// The listener is registered before initComplete is called, and the current
					// activity is finished afterwards.
					MXKit.getInstance().setLoginListener(new MXKit.MXKitLoginListener() {
						@Override
						public void onSuccess() {
							WBSysUtils.setHeader2ImageLoader(context);
							MXKit.getInstance().switchToMainScreen(cordova.getActivity());
						}

						@Override
						public void onFail(MXError error) {

						}

						@Override
						public void onSMSVerify() {

						}
					});
					MXKit.getInstance().initComplete(context, true);
					cordova.getActivity().finish();
				} else {
					MXKit.getInstance().loginFail();
				}
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
			}

		});
	}

	/**
	 * Reads args[0]: limitedTime, maxFileSize and an optional types array.
	 */
	private void takeVideo(JSONArray data) {
		JSONObject jsonObject = null;
		try {
			jsonObject = data.getJSONObject(0);
		} catch (JSONException e) {
			MXLog.log("mxdebug", "[MXCommon] [takeVideo] take video exception");
		}

		if (jsonObject == null) return;

		// Missing limitedTime or maxFileSize leave 0.
		int time = 0;
		try {
			time = jsonObject.getInt("limitedTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int size = 0;
		try {
			size = jsonObject.getInt("maxFileSize");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONArray modes = null;
		try {
			modes = jsonObject.getJSONArray("types");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		FileAttributeBean fileAttributeBean = new FileAttributeBean();
		// A video capture always asks for exactly one file of type 1.
		fileAttributeBean.setCount(1);
		fileAttributeBean.setFileType(1);
		fileAttributeBean.setLimitedTime(time);
		fileAttributeBean.setMaxFileSize(size);
		// Without "types", the recorder opens directly; otherwise the user picks from the listed
		// sources.
		if (modes == null || modes.length() < 1) {
			startRecordVideo(fileAttributeBean);
		} else {
			try {
				String[] items = new String[modes.length()];
				for (int i = 0; i < modes.length(); i++) {
					items[i] = modes.getString(i);
				}
				new MXDialog.Builder(this.cordova.getActivity())
						.setTitle(this.cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
						.setItems(createShowChooseFileDialogItem(items), new ShowChooseFileOptionClickListener(items, fileAttributeBean)).show();
			} catch (JSONException e) {

			}
		}
	}

	/**
	 * Starts a voice recording with limits from args[0]. "limitedTime" and "maxFileSize" default
	 * to 0 when missing, and "type" to "".
	 */
	private void takeVoiceRecord(JSONArray data) {
		JSONObject jsonObject = null;
		try {
			jsonObject = data.getJSONObject(0);
		} catch (JSONException e) {
			MXLog.log("mxdebug", "[MXCommon] [takeVideo] take video exception");
		}

		if (jsonObject == null) return;

		int duration = 0;
		try {
			duration = jsonObject.getInt("limitedTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		int maxLength = 0;
		try {
			maxLength = jsonObject.getInt("maxFileSize");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String quality = "";
		try {
			// The "type" field is passed to the recorder as the quality.
			quality = jsonObject.getString("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Recording starts immediately only when the audio permission is already held.
		if (cordova.getActivity().checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
			// The arguments are quality, target directory, duration limit and size limit.
			mRecordHelper.startLimitedRecord(quality,audioParentPath,duration,maxLength);
			currentRecordPath = mRecordHelper.getRecordPath();
		} else {
			PermissionRequest permissionRequest = new PermissionRequest(cordova.getActivity());
			permissionRequest.requestPermissions(new String[]{
					Manifest.permission.RECORD_AUDIO
			}, new PermissionListener() {
				@Override
				public void onGranted() {

				}

				@Override
				public void onDenied(List<String> deniedPermissions) {
                    String message = PermissionRequest.deniedPermissionToMsg(deniedPermissions);
					showPermissionPrompt(MXCommon.this, message);
				}

				@Override
				public void onShouldShowRationale(List<String> rationalePermissions) {
                    String message = PermissionRequest.deniedPermissionToMsg(rationalePermissions);
					showPermissionPrompt(MXCommon.this, message);
				}
			});

		}

	}

	/**
	 * Uploads the attachments and reports one JSON entry per original attachment, not per uploaded
	 * chunk. With isShowProgressTips a non-cancelable progress dialog is shown, and cancelling it
	 * aborts the upload and reports "Upload canceled".
	 */
	private void upload(final List<UploadChunker> attachments, final boolean isShowProgressTips, final boolean mixType, final CallbackContext callbackContext) {
		// A new service per call. The cancel listener and the upload share it, so cancelling stops
		// only this upload.
		final CircleMessageApi service = new CircleMessageApi();
		// Works on a copy so that merging results and the mixed-type handoff never change the
		// caller's list.
		final List<UploadChunker> finalAttachments = new ArrayList<UploadChunker>(attachments);
		// Only the expanded list is sent, and progress indicators are computed from it. Results
		// are merged back into finalAttachments when the batch completes.
		final List<UploadChunker> toUpload = UploadAttachmentExpander.expandAttachments(finalAttachments, null);
		if (isShowProgressTips) {
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A new dialog replaces the field on each upload.
					setProgressDialog(MXCommon.this, new FullScreenProgressDialog(cordova.getActivity(), R.style.dialog));
					getProgressDialog(MXCommon.this).setMax(100);
					getProgressDialog(MXCommon.this).setCancelable(false);
					getProgressDialog(MXCommon.this).show();
					getProgressDialog(MXCommon.this).setOnUploadCancelListener(new FullScreenProgressDialog.OnUploadCancelListener() {
						@Override
						public void onCancel() {
							// The cancel callback is not assumed to be on the UI thread, so the
							// dismiss is posted there.
							cordova.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									getProgressDialog(MXCommon.this).dismiss();
									service.cancelUpload();
									callbackContext.error("Upload canceled");
								}
							});
						}
					});
				}
			});
		}
		// The expanded list is uploaded, while the listener below works with both lists.
		service.uploadAttachments(cordova.getActivity(), toUpload, new FileUploader2.BatchUploadListener() {
			@Override
			public void onComplete(ArrayList<String> data, List<UploadChunker> uploadedFileResult) {
				// The merge must run before either branch below, because both read remote ids and
				// file records from finalAttachments.
				mergeH5UploadResult(MXCommon.this, uploadedFileResult, finalAttachments);
                // Mixed source types are collected and completed elsewhere, so no JSON is built
                // and the dialog is not dismissed here.
                if (mixType) {
                    getFinalAttachments(MXCommon.this).addAll(finalAttachments);
                    callUploadMixSourceTypeComplete(MXCommon.this, getFinalAttachments(MXCommon.this),isShowProgressTips,callbackContext);
                    return;
                }
				JSONArray jsonArray = new JSONArray();
				try {
					// finalAttachments is the logical list, so entries added by expansion, such as
					// thumbnails, never appear in the result.
					for (UploadChunker attachment : finalAttachments) {
						JSONObject jsonObject = new JSONObject();
						UploadFile uploadFile = attachment.getUploadFile();
						File file = uploadFile.getFile();
						String localUrl = FileUrlUtils.toLocalResId(file.getAbsolutePath());
						uploadFile.getResUrl();
						// Strips the prefix from the server id, e.g. "uploaded_file:123" becomes
						// "123".
						jsonObject.put("serverId", attachment.getRemoteId().replace("uploaded_file:",""));
						// localId and url carry the same local resource URL, built from the file's
						// absolute path.
						jsonObject.put("localId", LocalResourceUrlHelper.buildUrl(localUrl));
						jsonObject.put("url", LocalResourceUrlHelper.buildUrl(localUrl));
						if(attachment.getUploadFile() != null){
							jsonObject.put("name",attachment.getUploadFile().getFileName());
							// "size" is the chunker's total size.
							jsonObject.put("size",attachment.getTotalSize());
                            FilePO filePO = attachment.getFilePo();
                            // contentType, fingerprint and file_pointer are only added when a file
                            // record exists.
                            if (filePO != null) {
                                // Content type fallback order: the record's type, then the
                                // attachment's MIME type, then a lookup by file name, and finally
                                // "image/jpeg".
                                String conentType = filePO.getContent_type();
                                if (TextUtils.isEmpty(conentType)) {
                                    conentType = attachment.getMimeType();
                                }
                                if (TextUtils.isEmpty(conentType)) {
                                    conentType = MimeUtils.getMimeTypeByFileName(file.getName());
                                }
                                if (TextUtils.isEmpty(conentType)) {
                                    conentType = "image/jpeg";
                                }
                                jsonObject.put("contentType", conentType);
                                jsonObject.put("fingerprint", filePO.getFingerprint());
                                jsonObject.put("file_pointer", filePO.getFile_pointer());
                            }
						}
						jsonArray.put(jsonObject);

					}
					// The array is sent as a string, not as a JSON array.
					callbackContext.success(jsonArray.toString());

				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				} finally {
					// The finally block dismisses the dialog even when building the result threw.
					if (isShowProgressTips && getProgressDialog(MXCommon.this) != null) {
						cordova.getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getProgressDialog(MXCommon.this).dismiss();
							}
						});
					}
				}
			}

			@Override
			public void onFail(UploadChunker uploadChunker, final MXError error) {
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A failure is shown as a toast on the UI thread, because the listener may
						// call back from another thread.
						WBSysUtils.toast(cordova.getActivity(), error.getMessage(), Toast.LENGTH_SHORT);
						callbackContext.error(error.getMessage());
						if (isShowProgressTips && getProgressDialog(MXCommon.this) != null) {
							getProgressDialog(MXCommon.this).dismiss();
						}
					}
				});
			}

			@Override
			public void onProgress(UploadChunker uploadChunker, final int totalProgress, String indicator) {
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isShowProgressTips && getProgressDialog(MXCommon.this) != null) {
							getProgressDialog(MXCommon.this).setProgress(totalProgress);
							// The indicator is recomputed from the expanded list on each progress
							// event.
							getProgressDialog(MXCommon.this).setIndicator(UploadAttachmentExpander.getUploadProgressText(toUpload));
						}
					}
				});
			}
		});
	}

	// Static bridges that let inner classes reach private members.
	static void mergeH5UploadResult(MXCommon mxCommon, List sourceFiles, List targetFiles) {
        mxCommon.mergeH5UploadResultIntoLogicalAttachments(sourceFiles, targetFiles);

    }

	static void delegateOpenFile(MXCommon mxCommon, String path, File localParent){
        mxCommon.openFile(path, localParent);
	}

	static void delegateOpenCamera(MXCommon mxCommon, String[] items, int requestCode){
        mxCommon.openCamera(items, requestCode);
	}

	static void delegateOpenAlbum(MXCommon mxCommon, int count, int requestCode){
        mxCommon.openAlbum(count, requestCode);
	}

	static void delegateOpenByChooseType(MXCommon mxCommon, String[] items, String option, FileAttributeBean fileAttributeBean){
        mxCommon.openByChooseType(items, option, fileAttributeBean);
	}

    /**
     * Runs on Cordova's thread pool so the upload does not block the calling thread. Results
     * arrive only through callBack.
     */
    private void uploadFormData(final String url, final String method, final String reqCharset, final int timeOut, final Map<String, String> headers, final Map<String, Object> params, final List<FormFile> formFiles, final MXUploadCallback callBack) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                FormDataUploader.getInstance(cordova.getActivity().getApplicationContext()).upload(cordova.getActivity(), url, method,
                        reqCharset, timeOut, headers, params, formFiles, false, callBack);
            }
        });
    }

    /**
     * Builds a per-user zip path, removes any stale file at that path, then uploads it. If a step
     * in the try block throws, the upload still starts with whatever name and path were set up to
     * that point.
     */
    private void uploadLog(String description, final CallbackContext callbackContext) {
        MXLog.log("mxdebug", "[uploadLog]uploadLog");
        String zipFileName = "";
        try {
            // A missing current user throws here. The catch then leaves zipFileName empty and
            // zipFileFullPath at its earlier value.
            String userName = MXCacheManager.getInstance().getCurrentUser().getLogin_name();
            PackageInfo packageInfo = WBSysUtils.getCurrentPackageInfo(cordova.getActivity());
            String packageName = packageInfo.packageName;
            LogUploader.getInstance().addAppInfo(cordova.getActivity(), packageInfo, userName);
            // For example, package "com.example.app" and login "user1" give
            // "com.example.app_user1.zip".
            zipFileName = packageName + "_" + userName + ".zip";
            String sdCardPath = MXKit.getInstance().getKitConfiguration().getSdCardFolder();
            // Kept in the field so that the listener deletes the same file.
            zipFileFullPath = sdCardPath + File.separator + zipFileName;

            File logFile = new File(zipFileFullPath);
            MXLog.log("mxdebug", "[uploadLog]uploadLog zipFileFullPath{}", zipFileFullPath);
            if (logFile.exists()) {
                MXLog.log("mxdebug", "[uploadLog]uploadLog logFile.exists");
                logFile.delete();
            }
            MXLog.log("mxdebug", "[uploadLog]zip start");
            MXLog.log("mxdebug", "[uploadLog]zip finish， size:{}", logFile.length());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }

        MXLog.log("mxdebug", "[uploadLog]upload start");
        // Success and failure both keep the callback open, and a toast tells the user the outcome.
        LogUploader.getInstance().uploadLog(cordova.getActivity(), description, zipFileFullPath, zipFileName, new FileUploader2.UploadListener() {
            @Override
            public void onComplete(UploadChunker message) {
                MXLog.log("mxdebug", "[uploadLog]onComplete");
                try {
                    // The local zip is removed only after a successful upload; onFail leaves it in
                    // place.
                    File logFile = new File(zipFileFullPath);
                    MXLog.log("mxdebug", "[uploadLog]onComplete logFile size{}", logFile.length());
                    if (logFile.exists()) {
                        logFile.delete();
                        MXLog.log("mxdebug", "[uploadLog]delete finish");
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }

                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
                        // Keeping the callback lets the page receive more results on the same
                        // callback id after this one.
                        mPlugin.setKeepCallback(true);
                        callbackContext.sendPluginResult(mPlugin);
                        MXLog.log("mxdebug", "[uploadLog]delete success!");
                        WBSysUtils.toast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_upload_success), 0);
                    }
                });
            }

            @Override
            public void onFail(UploadChunker message, final MXError error) {
                MXLog.log("mxdebug", "[uploadLog]onFail");
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PluginResult mPlugin = new PluginResult(PluginResult.Status.ERROR);
                        mPlugin.setKeepCallback(true);
                        callbackContext.sendPluginResult(mPlugin);
                        WBSysUtils.toast(cordova.getActivity(), cordova.getActivity().getString(R.string.mx_log_file_upload_fail), 0);
                    }
                });
            }

            @Override
            public void onProgress(final UploadChunker message) {
                // Integer percentage: an offset of 512 and a total of 2048 give 25. A total size
                // of 0 throws ArithmeticException here.
                final long progress = message.getOffset() * 100L / message.getTotalSize();
                MXLog.log("mxdebug", "[uploadLog]uploaded:{} and progress:{}", message.getOffset(), progress);
            }

            @Override
            public void onReupload(UploadChunker message) {
                MXLog.log("mxdebug", "[uploadLog]onReupload");
            }

            @Override
            public void onSingleComplete(UploadChunker message, String filePath) {
                MXLog.log("mxdebug", "[uploadLog]onSingleComplete");
            }
        });

    }

    /**
     * Resumable attachments go through uploadRes with mixType true. The others wait in
     * finalAttachments. With no resumable items, the report is sent at once.
     */
    private void uploadMixAttachment(final List<UploadChunker> attachments, final boolean isShowProgressTips,
                                     long totalSize, final CallbackContext callbackContext) {
        // Splits the list: resumable items are uploaded now, while the others are reported
        // together with the uploaded ones.
        List<UploadChunker> messages = new ArrayList<UploadChunker>();
        for (int index = 0; index < attachments.size(); index++) {
            final UploadChunker targetMessage = attachments.get(index);
            if (targetMessage.isResumable()) {
                messages.add(targetMessage);
            } else {
                finalAttachments.add(targetMessage);
            }
        }
        if (messages.size() > 0) {
            // With mixType true, upload() adds its results to finalAttachments and then calls
            // uploadMixSourceTypeComplete itself.
            uploadRes(messages, isShowProgressTips, totalSize, true, callbackContext);
        } else {
            uploadMixSourceTypeComplete(finalAttachments, isShowProgressTips, callbackContext);
        }
    }

    /**
     * Sends one JSON object per attachment to the page, as a single string. If building the JSON
     * throws, no callback is sent, but finalAttachments is still cleared and the dialog dismissed.
     */
    private void uploadMixSourceTypeComplete(List<UploadChunker> attachments, final boolean isShowProgressTips,
                                             final CallbackContext callbackContext) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (UploadChunker message : attachments) {
                JSONObject jsonObj = new JSONObject();
                File file = message.getUploadFile().getFile();
                String localId = FileUrlUtils.toLocalId(file.getAbsolutePath());
                if (message.getRemoteId() != null) {
                    // Strips the prefix, so "uploaded_file:123" becomes "123". Without a remote id
                    // the key is left out.
                    jsonObj.put("serverId", message.getRemoteId().replace("uploaded_file:", ""));// serverId
                }
                jsonObj.put("localId", LocalResourceUrlHelper.buildUrl(localId));// localId
                jsonObj.put("url", LocalResourceUrlHelper.buildUrl(localId));// url

                if(message.getUploadFile() != null){
                    jsonObj.put("name", message.getUploadFile().getFileName());
                    // When the total size is 0, the remote path is reported under "size" instead.
                    if(message.getTotalSize() != 0){
                        jsonObj.put("size", message.getTotalSize());
                    }else {
                        jsonObj.put("size", message.getRemotePath());
                    }
                    final FilePO filePO = message.getFilePo();
                    if(filePO != null){

                        // The content type is taken from the file record, then from the message's
                        // MIME type, then guessed from the file name. If all are empty it ends at
                        // "image/jpeg".
                        String contentType = filePO.getContent_type();
                        if(TextUtils.isEmpty(contentType)){
                            contentType = message.getMimeType();
                        }
                        if(TextUtils.isEmpty(contentType)){
                            contentType = MimeUtils.getMimeTypeByFileName(file.getName());
                        }
                        if(TextUtils.isEmpty(contentType)){
                            contentType = "image/jpeg";
                        }
                        jsonObj.put("contentType", contentType);

                        jsonObj.put("fingerprint", filePO.getFingerprint());
                        jsonObj.put("file_pointer", filePO.getFile_pointer());
                    }
                }

                // With an upload URL present, this contentType replaces the one above. Its
                // fallback stops at the file-name guess, with no "image/jpeg" default.
                if (!TextUtils.isEmpty(message.getUploadUrl())) {
                    // The cloud drive download URL recorded at selection is reported as
                    // downloadUrl.
                    jsonObj.put("downloadUrl", message.getUploadUrl());
                    String mimeType = message.getMimeType();
                    if(TextUtils.isEmpty(mimeType)){
                        mimeType = MimeUtils.getMimeTypeByFileName(file.getName());
                    }
                    jsonObj.put("contentType", mimeType);
                }

                if (message.getFileName() != null) {
                    // uploadImage stores a file id found in the download store as the file name,
                    // so it is reported here as file_id.
                    jsonObj.put("file_id", message.getFileName());
                }

                jsonArray.put(jsonObj);
            }

            // The array goes to the page as a string, not as a JSON array.
            callbackContext.success(jsonArray.toString());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        } finally {
            finalAttachments.clear();
            if (isShowProgressTips) {
                if (progressDialog != null) {
                    // Dialog calls are posted to the UI thread, because this method can run from
                    // an upload callback thread.
                    cordova.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MXCommon.getProgressDialog(MXCommon.this).dismiss();
                        }
                    });
                }
            }
        }
    }

    /**
     * Uploads only with a network. On a non-WiFi connection, when totalSize is above the stored
     * limit, the user must confirm first. With no network, a toast is shown and
     * callbackContext gets the error.
     */
    private void uploadRes(final List<UploadChunker> attachments, final boolean isShowProgressTips, long totalSize,
                           final boolean mixType, final CallbackContext callbackContext) {

        ConnectivityManager cm = (ConnectivityManager) cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // WBSysUtils decides whether any network exists, and the WiFi state decides whether to
        // prompt.
        boolean hasNetwork = WBSysUtils.isNetworkConnected(cordova.getActivity());
        if (hasNetwork) {
            // if currently on WiFi
            boolean isWifi = wifiInfo != null && wifiInfo.isAvailable() && wifiInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;
            // The limit is compared directly with totalSize, so it must use the same unit. A
            // missing value leaves the limit at 0, so any non-zero size on mobile data asks for
            // confirmation. A non-numeric value throws NumberFormatException.
            String fileLimit = PreferenceHelper.getString(cordova.getActivity(), "mx_down_file_size_limit");
            // A stored limit of "1048576" with totalSize 2000000 shows the dialog off WiFi; on
            // WiFi no dialog appears.
            long fileSizeLimitLong = 0;
            if (!TextUtils.isEmpty(fileLimit)) {
                fileSizeLimitLong = Integer.parseInt(fileLimit);
            }
            if (!isWifi && totalSize > fileSizeLimitLong) {
                Resources resource = cordova.getActivity().getResources();
                WBSysUtils.showSystemDialog(cordova.getActivity(), resource.getString(R.string.mx_system_tip),
                        resource.getString(R.string.mx_file_to_server_no_wifi_confirm),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog has no negative action, so declining leaves
                                // callbackContext without a result.
                                MXCommon.callUpload(MXCommon.this, attachments, isShowProgressTips, mixType, callbackContext);
                            }
                        }, null, true);
            } else {
                upload(attachments, isShowProgressTips, mixType, callbackContext);
            }
        } else {
            // Don't have any network
            WBSysUtils.toast(cordova.getActivity(), R.string.mx_error_no_network,
                    Toast.LENGTH_SHORT);
            MXCallbackContexts.mxError(callbackContext, WBSysUtils.getNetWorkErrorMessage(cordova.getActivity()));
        }
    }

    /**
     * Uploads one item per call and calls itself again after each one finishes. All cloud-drive
     * file ids go first, then local attachments. Both lists are consumed from the head. The chain
     * ends, and the progress dialog is dismissed and cleared, once both lists are empty. mxFileIds
     * must be non-null whenever the lists are not both empty.
     */
    private void uploadToPan(final Context context, final long parentId, final List<UploadChunker> attachments,
                             final List<Integer> mxFileIds, final CallbackContext callbackContext) {
        if ((attachments == null || attachments.isEmpty()) && (mxFileIds == null || mxFileIds.isEmpty())) {
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (defaultProgressDialog != null && defaultProgressDialog.isShowing()) {
                        defaultProgressDialog.dismiss();
                        defaultProgressDialog = null;
                    }
                }
            });
            return;
        }
        if (!mxFileIds.isEmpty()) {
            int fileId = mxFileIds.get(0);
            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is created once and reused for the whole chain. Setting it to
                    // null at the end makes the next chain create a fresh one.
                    if (defaultProgressDialog == null) {
                        defaultProgressDialog = new ProgressDialog(context);
                        defaultProgressDialog.setCancelable(false);
                        defaultProgressDialog.show();
                    }
                }
            });
            PanRepository repo = new PanRepository();
            // The cloud file id goes to uploadFromMx with the target folder. Success and failure
            // both remove it and continue, so one failure does not stop the chain.
            repo.uploadFromMx(fileId, parentId, new WBViewCallBack(context) {
                @Override
                public void failure(MXError error) {
                    super.failure(error);
                    //Remove fileId
                    mxFileIds.remove(0);
                    //Upload the next item
                    MXCommon.callUploadToPan(MXCommon.this, context, parentId, attachments, mxFileIds, callbackContext);
                }

                @Override
                public void success(Object obj) {
                    super.success(obj);
                    //Remove fileId
                    mxFileIds.remove(0);
                    //Upload the next item
                    MXCommon.callUploadToPan(MXCommon.this, context, parentId, attachments, mxFileIds, callbackContext);
                }
            });
        } else if (!attachments.isEmpty()) {
            List<UploadChunker> resourceToUpload = new ArrayList<>();
            UploadChunker msg = attachments.get(0);

            // Attachments without an upload file are dropped, and the chain moves on.
            if (msg.getUploadFile() == null) {
                attachments.remove(0);
                uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                return;
            }
            UserAccount account = MXCacheManager.getInstance().getCurrentUser();
            // Without a current identity, the creator and user id columns cannot be filled, so the
            // item is skipped.
            if (account == null || account.getCurrentIdentity() == null) {
                attachments.remove(0);
                uploadToPan(context, parentId, attachments, mxFileIds, callbackContext);
                return;
            }
            ContentValues values = new ContentValues();

            values.put("name", msg.getUploadFile().getFileName());
            values.put("parent", String.valueOf(parentId));
            values.put("c_ctime", String.valueOf(System.currentTimeMillis()));
            values.put("creator", account.getCurrentIdentity().getName());
            values.put("type", "file");
            values.put("icon", "image");
            values.put("current_user_id", Integer.valueOf(account.getCurrentIdentity().getId()));
            values.put("file_local_original_path", msg.getUploadFile().getFile().getAbsolutePath());
            values.put("file_upload_status", "uploading");
            values.put("exist_status", "Y");

            // A local row marked "uploading" is inserted first. Its content Uri becomes the
            // message's remote id, which onComplete passes to saveUploadRecord.
            Uri uri = context.getContentResolver().insert(PanStoreContract.PanStoreColumns.getContentUri(context), values);
            msg.setRemoteId(uri.toString());
            resourceToUpload.add(msg);

            cordova.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (defaultProgressDialog == null) {
                        defaultProgressDialog = new ProgressDialog(context);
                        defaultProgressDialog.setCancelable(false);
                        defaultProgressDialog.show();
                    }
                }
            });
            PanRepository repo = new PanRepository();
            // Only the head attachment is sent. Each listener outcome removes it and continues the
            // chain.
            repo.uploadFiles(context, resourceToUpload, parentId, msg.getUploadFile().getFileName(), new FileUploader2.UploadListener() {
                @Override
                public void onProgress(UploadChunker message) {

                }

                @Override
                public void onReupload(UploadChunker message) {

                }

                @Override
                public void onSingleComplete(UploadChunker message, String path) {

                }

                @Override
                public void onFail(UploadChunker message, MXError error) {
                    attachments.remove(0);
                    MXCommon.callUploadToPan(MXCommon.this, context, parentId, attachments, mxFileIds, callbackContext);
                }

                @Override
                public void onComplete(UploadChunker messageExtra) {
                    // The record is saved with the content Uri of the local row, the folder, the
                    // name and the original path.
                    PanUploadManager.saveUploadRecord(context, messageExtra.getRemoteId()
                            , parentId, messageExtra.getUploadFile().getFileName(), messageExtra.getUploadFile().getFile().getAbsolutePath());
                    attachments.remove(0);
                    MXCommon.callUploadToPan(MXCommon.this, context, parentId, attachments, mxFileIds, callbackContext);
                }
            });
        }
    }

    /**
     * "camera" takes precedence over "front_camera". Neither one, or an empty array, means the
     * rear camera (false).
     */
    private boolean useFrontCamera(String[] strArr) {
        List<String> list = Arrays.asList(strArr);
        if (list.contains("camera")) {
            return false;
        }
        return list.contains("front_camera");
    }

    /**
     * Returns "success", the not-found message, or the exception message. The not-found message is
     * also returned when the source is not a readable regular file.
     */
    public String copyFile(String oldPath, String newPath) {
        try {
            File file = new File(oldPath);
            if (!file.exists()) {
                return "文件不存在";
            }
            if (file.isFile() && file.canRead()) {
                FileInputStream fileInputStream = new FileInputStream(oldPath);
                FileOutputStream fileOutputStream = null;
                try {
                    // An existing destination is deleted before writing, so the copy replaces it
                    // rather than appending.
                    if (new File(newPath).exists()) {
                        new File(newPath).delete();
                    }
                    fileOutputStream = new FileOutputStream(newPath);
                    // Copies in 1 KB chunks until read returns -1.
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int byteread = fileInputStream.read(buffer);
                        if (byteread == -1) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, byteread);
                    }
                    fileInputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    return "success";
                } finally {
                    try {
                        fileInputStream.close();
                    } catch (IOException ignored) {
                    }
                    if (fileOutputStream != null) {
                        try {
                            fileOutputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } else {
                return "文件不存在";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage();
        }
    }


    /**
     * Static forwarders that let code outside this instance call its private methods.
     */
    static void openGallery(MXCommon mxCommon, int count, int requestCode) {
        mxCommon.openGalleryActivity(count, requestCode);
    }

    static void selectAllFromCommon(MXCommon mxCommon) {
        mxCommon.selectAll();
    }

    static void selectVideoFromCommon(MXCommon mxCommon) {
        mxCommon.selectVideo();
    }

    static void showDownloadWarningDialog(MXCommon mxCommon, FileDownloader3 fileDownloader3, FilePO filePO, File file) {
        mxCommon.showDownloadWarigDialog(fileDownloader3, filePO, file);
    }

    static void showPermissionPrompt(MXCommon mxCommon, String message) {
        mxCommon.showPermissionDialog(message);
    }

    /**
     * Dispatches by action name. Returning true tells Cordova the action was handled, and
     * returning false makes Cordova report it as an invalid action. Branches answer on the calling
     * thread unless they move work to the thread pool or the UI thread.
     */
    @Override
    public boolean execute(String action, JSONArray args,
            final CallbackContext callbackContext) throws JSONException {

        if (TextUtils.isEmpty(action))
            return false;

        // Created on the first action and kept for the plugin's lifetime, so every choose flow
        // fills the same maps through it.
        if (onImageSelectListener == null) {
            onImageSelectListener = new OnImageSelectListener() {

                // Only the latest context is kept, so a new choose action replaces a pending one.
                private CallbackContext asyncCallbackContext;

                @Override
                public void setAsyncCallbackContext(CallbackContext callbackContext) {
                    this.asyncCallbackContext = callbackContext;
                }

                // For each path: an EXIF-rotated image is rewritten upright in place, a private
                // choice is copied, the path is registered under its encrypted id, and the
                // parallel arrays are filled. Empty paths and paths that fail to encode are
                // skipped, so the arrays stay aligned with each other but can be shorter than the
                // input. An empty input sends nothing.
                @Override
                public void onImageSelect(String[] originalUrls) throws JSONException {
                    JSONObject result = new JSONObject();
                    JSONArray localIds = new JSONArray();
                    JSONArray localUrls = new JSONArray();
                    JSONArray encryptUrls = new JSONArray();
                    JSONArray fileNames = new JSONArray();
                    JSONArray fileSizes = new JSONArray();
                    JSONArray timeStamps = new JSONArray();
                    String[] tempurls = new String[originalUrls.length];
                    if (originalUrls.length > 0) {
                        for (int i = 0; i < originalUrls.length; i++) {
                            String url = originalUrls[i];
                            File file = new File(url);
                            // 选中单张图片的时候读取exif信息来修改图片的显示方向
                            int rotation = ImageUtil.readExifRotation(url);
                            if (rotation != 0) {
                                // 如果方向不是0就进行顺时针的旋转。
                                Bitmap bitmap = BitmapFactory.decodeFile(url);
                                bitmap = ImageUtil.rotateBitmap(bitmap, rotation);
                                // 读取图片信息完成，进行旋转，然后将旋转后的图片信息存入文件
                                ImageUtil.saveJpeg(bitmap, url);
                            }
                            invokeCopyChooseFileCacheToLocal(MXCommon.this, url);
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    // The encrypted form of the path is the local id. mediaMap
                                    // maps it back to the path, and localResMap is keyed by the
                                    // path itself.
                                    String encryptUrl = FileUrlUtils.encryptUrl(url);
                                    LocalResource localResource = new LocalResource();
                                    // 加密url为key，文件路径为值
                                    // 存储到资源集合
                                    localResource.setContentType("");
                                    localResource.setName("");
                                    localResource.setUrl(encryptUrl);
                                    localResMap.put(url, localResource);
                                    mediaMap.put(encryptUrl, url);
                                    tempurls[i] = encryptUrl;
                                    localIds.put(LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    localUrls.put(url);
                                    // The whole file is base64-encoded into the result, so large
                                    // images make large callbacks.
                                    String base64 = FileUrlUtils.encodeBase64(new File(url));
                                    encryptUrls.put(base64);
                                    fileNames.put(file.getName());
                                    fileSizes.put(file.length());
                                    // Each timestamp is taken when its entry is built.
                                    timeStamps.put(System.currentTimeMillis());
                                } catch (UnsupportedEncodingException e) {
                                    MXLog.e("mx_app_warning", e);
                                }
                            }
                        }
                        result.put("localIds", localIds);
                        result.put("localUrls", localUrls);
                        result.put("base64", encryptUrls);
                        result.put("fileNames", fileNames);
                        result.put("fileSizes", fileSizes);
                        result.put("timestamps", timeStamps);
                        if (asyncCallbackContext != null) {
                            asyncCallbackContext.success(result.toString());
                        }

                    }

                }

                @Override
                public void onFileSelect(String[] originalUrls, String[] fileNames, int type) throws JSONException {
                    JSONObject result = new JSONObject();
                    JSONArray localIds = new JSONArray();
                    JSONArray localUrls = new JSONArray();
                    JSONArray encryptUrls = new JSONArray();
                    JSONArray localFileNames = new JSONArray();
                    JSONArray localFileSizes = new JSONArray();
                    JSONArray localtimeStamps = new JSONArray();
                    JSONArray localLocalRes = new JSONArray();
                    String[] tempurls = new String[originalUrls.length];
                    if (originalUrls.length > 0) {
                        for (int i = 0; i < originalUrls.length; i++) {
                            String url = originalUrls[i];
                            MXLog.log("web_error", "[MXCommon] [onFileSelect] url {} ", url);
                            if(type == 0) {
                                //image
                                // 选中单张图片的时候读取exif信息来修改图片的显示方向
                                int rotation = ImageUtil.readExifRotation(url);
                                if (rotation != 0) {
                                    // 如果方向不是0就进行顺时针的旋转。
                                    Bitmap bitmap = BitmapFactory.decodeFile(url);
                                    bitmap = ImageUtil.rotateBitmap(bitmap, rotation);
                                    // 读取图片信息完成，进行旋转，然后将旋转后的图片信息存入文件
                                    ImageUtil.saveJpeg(bitmap, url);
                                }
                            }
                            invokeCopyChooseFileCacheToLocal(MXCommon.this, url);
                            String fileName = fileNames[i];
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    String contentType;
                                    File localFile = new File(url);
                                    if (!localFile.exists()) {
                                        localFile.mkdir();
                                    }
                                    long size = localFile.length();
                                    String encryptUrl = FileUrlUtils.encryptUrl(url);
                                    // Without a name, the content type is null.
                                    if (fileName != null && !TextUtils.isEmpty(fileName)) {
                                        contentType = MimeUtils.getMimeTypeByFileName(fileName);
                                    } else {
                                        contentType = null;
                                    }
                                    LocalResource localResource = new LocalResource();
                                    // 加密url为key，文件路径为值
                                    // 存储到资源集合
                                    if (type ==0) {
                                        localResource.setContentType("");
                                    }else {
                                        localResource.setContentType(contentType);
                                    }

                                    localResource.setName(fileName);
                                    localResource.setUrl(encryptUrl);
                                    localResMap.put(url, localResource);
                                    mediaMap.put(encryptUrl, url);
                                    tempurls[i] = encryptUrl;

                                    JSONObject item = new JSONObject();

                                    localIds.put(LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    localUrls.put(url);
                                    String base64 = FileUrlUtils.encodeBase64(new File(url));
                                    encryptUrls.put(base64);
                                    localFileNames.put(localFile.getName());
                                    localFileSizes.put(localFile.length());
                                    localtimeStamps.put(System.currentTimeMillis());



                                    item.put("url", LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    item.put("thumbnailUrl", LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    item.put("localUrl", url);
                                    item.put("name", fileName);
                                    item.put("contentType", contentType);
                                    // Size is sent as a string here but as a number in fileSizes.
                                    item.put("size", String.valueOf(size));
                                    item.put("timestamp", System.currentTimeMillis());
                                    // The item is placed at index i, so an entry skipped earlier
                                    // leaves a null slot and the indices match the input.
                                    localLocalRes.put(i,item);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                        result.put("localIds", localIds);
                        result.put("localUrls", localUrls);
                        result.put("base64", encryptUrls);
                        result.put("fileNames", localFileNames);
                        result.put("fileSizes", localFileSizes);
                        result.put("timestamps", localtimeStamps);
                        result.put("localRes", localLocalRes);
                        if (asyncCallbackContext != null) {
                            MXLog.log("web_error", "[MXCommon] [onFileSelect] native2Js callback details {} ", result.toString());
                            // The result is sent as a JSON string.
                            asyncCallbackContext.success(result.toString());
                        }

                    }

                }

                @Override
                public void onFail() {
                    if (asyncCallbackContext != null) {
                        asyncCallbackContext.error("Image Select Fail!");
                    }
                }

                @Override
                public void onCloudDriveSelect(String[] originalUrls, String[] fileNames, String downloadUrl, long size) throws JSONException {
                    JSONObject result = new JSONObject();
                    JSONArray localRes = new JSONArray();
                    String[] tempurls = new String[originalUrls.length];
                    if (originalUrls.length > 0) {
                        for (int i = 0; i < originalUrls.length; i++) {
                            String url = originalUrls[i];
                            if (url == null) {
                                url = downloadUrl;
                            }
                            String fileName = fileNames[i];
                            if (!TextUtils.isEmpty(url)) {
                                try {
                                    String contentType;
                                    File localFile = new File(url);
                                    if (!localFile.exists()) {
                                        localFile.mkdir();
                                    }
                                    String encryptUrl = FileUrlUtils.encryptUrl(url);
                                    if (fileName != null && !TextUtils.isEmpty(fileName)) {
                                        contentType = MimeUtils.getMimeTypeByFileName(fileName);
                                    } else {
                                        contentType = null;
                                    }
                                    LocalResource localResource = new LocalResource();
                                    // 存储到资源集合
                                    localResource.setContentType(contentType);
                                    localResource.setName(fileName);
                                    localResource.setUrl(encryptUrl);
                                    localResource.setDownloadUrl(downloadUrl);
                                    localResource.setSize(size);
                                    localResMap.put(url, localResource);
                                    mediaMap.put(encryptUrl, url);
                                    tempurls[i] = encryptUrl;

                                    JSONObject item = new JSONObject();
                                    item.put("url", LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    item.put("thumbnailUrl", LocalResourceUrlHelper.buildUrl(encryptUrl));
                                    item.put("localUrl", url);
                                    item.put("name", fileName);
                                    item.put("contentType", contentType);
                                    item.put("size", String.valueOf(size));
                                    item.put("timestamp", System.currentTimeMillis());
                                    localRes.put(i, item);
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        result.put("localRes", localRes);
                        if (asyncCallbackContext != null) {
                            asyncCallbackContext.success(result.toString());
                        }

                    }
                }
            };
        }

        // args[0] names the resource the SSO token is requested for; CommonApi answers the
        // callback.
        if (action.equals("getSSOToken")) {
            String resource = args.getString(0);
            CommonApi.getInstance().getSSOToken(
                    this.cordova.getActivity().getBaseContext(), resource,
                    callbackContext);
            return true;
        } else if (action.equals("getCurrentUser")) {
            MXLog.log("web_error", "[MXCommon] [getCurrentUser]");
            JSONObject data = CommonApi.getInstance().getCurrentUser(this.cordova.getActivity());
            if (data != null) {
                MXLog.log("web_error", "[MXCommon] [getCurrentUser]data:{}", data.toString());
                callbackContext.success(data);
            } else {
                callbackContext.success(cordova.getActivity().getString(R.string.mx_error_js_api_get_user_fail));
            }
            return true;
        } else if (action.equals("getServerUrl")) {
            callbackContext.success(CommonApi.getInstance().getServerUrl(this.cordova.getActivity()));
            return true;
        } else if (action.equals("getWaterMarkUrl")) {
            callbackContext.success(CommonApi.getInstance().getWaterMarkUrl());
            return true;
        } else if (action.equals("download")) {
            MXLog.e("FileViewTool", "action is download");
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    MXLog.e("FileViewTool", "getThreadPool().execute");
                    String url = null;
                    try {
                        url = args.getString(0);
                        MXLog.e("FileViewTool", "action is download url is " + url);
                    } catch (JSONException e) {
                        MXLog.e("FileViewTool", "JSONException:" + e.toString());
                        MXLog.e("mx_app_warning", e);
                    }

                    if (!TextUtils.isEmpty(url) && url.startsWith("data:image")) {
                        boolean result = FileUtils2.saveBase64ImageToAlbum(url);
                        if(result){
                            callbackContext.success(cordova.getActivity().getString(R.string.mx_toast_pic_have_save_to_album));
                        } else {
                            callbackContext.error(cordova.getActivity().getString(R.string.mx_toast_pic_save_fail));
                        }
                        return;
                    }

                    // optLong gives 0 when args[1] is missing or not a number.
                    long size = args.optLong(1);
                    MXLog.e("FileViewTool", "action is download size is " + size);
                    if (size != 0) {
                        invokeDownloadFileByLong(MXCommon.this, url, size, callbackContext);
                        return;
                    }
                    invokeDownloadFileByUb(MXCommon.this, url, null, callbackContext);
                }
            });
            return true;
        } else if (action.equals("call")) {
            String phoneNumber = args.getString(0);
            CommonApi.getInstance().callnumber(this.cordova.getActivity(),
                    phoneNumber);
            return true;
        } else if (action.equals("getPersonInfo")) {
            String userId = args.getString(0);
            CommonApi.getInstance().getPersonInfo(
                    this.cordova.getActivity().getBaseContext(), userId,
                    callbackContext);
            return true;
        } else if (action.equals("viewPersonInfo")) {
            // A preference can forbid this action, and then the page gets "forbidden".
            if (PreferenceHelper.getBoolean(this.cordova.getActivity(), "js_api_view_person_info_forbidden")) {
                MXCallbackContexts.mxError(callbackContext, "forbidden");
                return false;
            }
            final String userId = args.optString(0);
            MXAPI.getInstance(this.cordova.getActivity()).viewPersonInfo(userId, false);
            // new Handler() binds to the calling thread's looper, and success follows about 1500
            // ms after the person page was requested.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    callbackContext.success();
                }
            }, 1500l);
            return true;
        } else if (action.equals("api")) {
            JSONObject config = args.getJSONObject(0);

            // The two false flags turn off header expansion and form-data submission.
            CommonApi.getInstance().invokeRequrst(this.cordova.getActivity(), config, false, false, callbackContext);

            return true;
        } else if (action.equals("ajax")) {
            // Offline, the page gets the same {status:-1, data, headers} shape that
            // invokeAjaxRequrst uses for failed requests.
            if (!WBSysUtils.isNetworkConnected(this.cordova.getActivity())) {
                JSONObject tips = new JSONObject();
                try {
                    tips.put("status", -1);
                    tips.put("data", this.cordova.getActivity().getResources()
                            .getString(R.string.mx_common_js_ajax_network_error));
                    tips.put("headers", new JSONObject());
                    callbackContext.error(tips);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }

            JSONObject config = args.getJSONObject(0);
            if (config != null) {
                // Page ajax calls honour their headers, because isJSONParamsExpand is true here.
                return invokeAjaxRequrst(config, true, true, callbackContext);
            } else
                return true;
        } else if (action.equals("loginWithToken")) {
            // Argument order: 0 access token, 1 token type, 2 expires-in, 3 refresh token, 4 SSO
            // token, 5 MQTT password.
            String access_token = args.optString(0);
            String token_type = args.optString(1);
            String expires_in = args.optString(2);
            String refresh_token = args.optString(3);
            String mqtt_pass = args.optString(5);
            String ssoToken = args.optString(4);

            UserToken token = new UserToken();
            token.setAccess_token(access_token);
            token.setToken_type(token_type);
            // expires_in must be a decimal number; otherwise Long.parseLong throws out of execute.
            token.setExpires_in(Long.parseLong(expires_in));
            token.setRefresh_token(refresh_token);
            token.setMqtt_password(mqtt_pass);

            // The token is saved before any network step, so later requests use it.
            MXPreferenceEngine.getInstance(cordova.getActivity()).saveUserToken(token);

            ChatSettings.getInstance().resetSelectedIndex();
            ChatSettings.getInstance().clearPageId();
            WBSysUtils.setHeader2ImageLoader(cordova.getActivity());

            if (WBSysUtils.isNetworkConnected(cordova.getActivity().getBaseContext())) {
                // The tunnel version defaults to 4.
                int type = PreferenceHelper.getInt(cordova.getActivity(), "mx_tunnel_version", 4);

                // With VPN enabled and tunnel version 4, the SSO token login runs first and the
                // user sync follows its success. Otherwise the sync runs directly.
                if (WBSysUtils.checkVPNExit() && MXKit.getInstance().getKitConfiguration().isVpnEnable(cordova.getActivity()) && type == 4) {
                    MXKit.getInstance().loginWithTokenForJs(cordova.getActivity(), ssoToken,new WBViewCallBack(cordova.getActivity()) {
                        @Override
                        public void success(Object data) {
                            callSyncUserInfo(MXCommon.this);
                        }
                    });
                } else {
                    syncUserInfo();
                }
            } else {
                // Offline, the login is marked as failed.
                MXKit.getInstance().loginFail();
            }
            return true;
        } else if (action.equals("scanQRCode") || action.equals("scanBarCode")) {
            // args[0] says whether the scanned text is wanted; args[1] is read and ignored.
            boolean needResult = args.getBoolean(0);
            args.optInt(1);
            final WebManager manager = MXUIEngine.getInstance().getWebManager();
            // The listener removes itself after one result or one cancel, so each scan answers
            // once. Without needResult, a successful scan sends nothing.
            manager.setScanListener(new WebManager.ScanListener() {
                @Override
                public void onScanResult(String result) {
                    if (needResult) {
                        callbackContext.success(result);
                    }
                    manager.setScanListener(null);
                }

                @Override public void onScanCancel() {
                    callbackContext.error("Scan Canceled!");
                    manager.setScanListener(null);
                }
            });
            MXKit.getInstance().startScan(this.cordova.getActivity());
            return true;
        } else if (action.equals("launchApp")) {
            // args[0] is the app id and args[1] the launch message. An unknown app shows a toast
            // and sends no callback.
            String appId = args.getString(0);
            String launchMessage = args.getString(1);
            AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
            AppInfo appInfo = appCenterManager.getAppInfoByAppId(this.cordova.getActivity().getBaseContext(), appId);
            if (appInfo == null) {
                WBSysUtils.toast(
                        this.cordova.getActivity(),
                        this.cordova.getActivity().getResources()
                                .getString(R.string.mx_launch_app_deneied),
                        Toast.LENGTH_LONG);
                return true;
            }
            MXAppInfo mxAppInfo = WBSysUtils.convertMXAppInfo(appInfo);
            appCenterManager
                    .launchAppInfo(this.cordova.getActivity(), mxAppInfo, launchMessage,
                            null);
            return true;
        } else if (action.equals("setAppUnreadCount")) {
            // args[0] is the app id and args[1] the unread count.
            String appId = args.getString(0);
            int unreadCount = args.getInt(1);
            AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
            appCenterManager
                    .setAppUnreadCount(this.cordova.getActivity().getBaseContext(), appId,
                            unreadCount);
            return true;
        } else if (action.equals("setAppChatUnreadCount")) {
            // Takes the same arguments, but here the manager answers the callback.
            String appId = args.getString(0);
            int unreadCount = args.getInt(1);
            AppCenterManager appCenterManager = MXUIEngine.getInstance().getAppCenterManager();
            appCenterManager
                    .setAPPMessageUnreadCount(this.cordova.getActivity().getBaseContext(), appId,
                            unreadCount,callbackContext);
            return true;
        } else if (action.equals("chooseImage") || action.equals("chooseFile")) {
            MXLog.log("web_error","[chooseFile] args {} ",args.toString());
            JSONArray types = null;
            try {
                // New form: {private, types, count}. When args[0] is not an object, the older form
                // [count, types] is read instead.
                JSONObject obj = args.getJSONObject(0);
                if (obj.has("private")) {
                    exclusiveRes = obj.getBoolean("private");
                }
                types = obj.getJSONArray("types");
                if (obj.has("count")) {
                    chooseFileCount = obj.getInt("count");
                }
            } catch (JSONException e) {
                // 兼容老版本
                chooseFileCount = args.getInt(0);
                types = args.getJSONArray(1);
            }

            // Nothing opens for an empty type list.
            if (types == null || types.length() < 1) {
                MXCallbackContexts.mxError(callbackContext, "Wrong SourceType!");
                return false;
            }
            final String[] typeStr = new String[types.length()];
            for (int i = 0; i < types.length(); i++) {
                typeStr[i] = types.getString(i);
            }
            final PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            mPlugin.setKeepCallback(true);
            if (onImageSelectListener != null) {
                // The picker result will answer this callback.
                onImageSelectListener.setAsyncCallbackContext(callbackContext);
            }

            if (action.equals("chooseFile")) {
                chooseFile = true;
                // Only chooseFile reads watermarks and maxSize from its types.
                rubberStampArray = collectRubberStampParameter(typeStr);
            } else {
                chooseFile = false;
                rubberStampArray = null;
            }

            // The chooser is built on the UI thread because it shows dialogs.
            this.cordova.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    callShowSelectFileOption(MXCommon.this, typeStr, getChooseFileCount(MXCommon.this), getChooseFile(MXCommon.this));
                }
            });
            return true;
        } else if ("base64ToLocal".equals(action)) {
            // Decodes args[0].base64 into a PNG and reports it like an image pick of kind 0. The
            // PNG becomes targetFile, so a later deleteLocalRes removes it.
            String base64 = null;
            try {
                JSONObject data = args.getJSONObject(0);
                if (data.has("base64")) {
                    base64 = data.getString("base64");
                }
            } catch (JSONException e) {
                // ignore exception
            }

            if (!TextUtils.isEmpty(base64)) {
                Bitmap bitmap = ImageUtil.decodeBase64Bitmap(base64);
                // The PNG is named from the current millisecond.
                targetFile = ImageUtil.saveBitmapAsPng(bitmap, String.valueOf(System.currentTimeMillis()));
                if (targetFile != null) {
                    if (onImageSelectListener != null) {
                        onImageSelectListener.setAsyncCallbackContext(callbackContext);
                    }
                    onImageSelectListener.onFileSelect(new String[]{targetFile.getAbsolutePath()},
                            new String[]{getFileNameByPath(targetFile.getAbsolutePath())}, 0);
                }
            }
            return true;
        } else if (action.equals("uploadFileByTus")) {
            // args[0] needs localId. Its timestamp, which defaults to -1, is echoed in every event
            // so the page can match events to its call.
            JSONObject data = args.getJSONObject(0);
            String localId = data.getString("localId");
            long timestamp = data.optLong("timestamp", -1);
            List<UploadChunker> uploadChunks = new ArrayList<>();
            localId = trimPublicLocalResUrl(localId);
            String localUrl = getLocalUrlByLocalId(localId);
            File localFile = new File(localUrl);
            // A missing file is answered with code 404 and the timestamp.
            if (!localFile.exists()) {
                //间间距之间的文件不存在
                JSONObject result = new JSONObject();
                result.put("code", 404);
                result.put("timestamp", timestamp);
                result.put("msg", cordova.getActivity()
                        .getString(R.string.mx_common_upload_file_error_file_not_exist));
                callbackContext.error(result);
                return true;
            }
            UploadFile uploadFile = new UploadFile(new File(localUrl));
            String fileName = "";
            if (localUrl.contains("/")) {
                fileName = localUrl.substring(localUrl.lastIndexOf("/") + 1);
            }
            uploadFile.setFileName(fileName);
            // The LocalResource is looked up by the resolved path, and an empty content type means
            // a picked image.
            if (TextUtils.isEmpty(localResMap.get(localUrl).getContentType())) {
                uploadFile.setFileType(FileType.IMAGE);
            } else {
                // Category names map to FileType: image, doc, video and audio, with anything else
                // UNKNOWN. An empty category leaves the type unset.
                String type = FileUtils2.getFileCategory(localResMap.get(localUrl).getContentType());
                if (!TextUtils.isEmpty(type)) {
                    if (type.equals("image")) {
                        uploadFile.setFileType(FileType.IMAGE);
                    } else if (type.equals("doc")) {
                        uploadFile.setFileType(FileType.DOC);
                    } else if (type.equals("video")) {
                        uploadFile.setFileType(FileType.VIDEO);
                    } else if (type.equals("audio")) {
                        uploadFile.setFileType(FileType.AUDIO);
                    } else
                        uploadFile.setFileType(FileType.UNKNOWN);
                }
            }

            uploadFile.setResUrl(localUrl);

            UploadChunker uploadChunk = new UploadChunker(uploadFile);
            if (TextUtils.isEmpty(localResMap.get(localUrl).getContentType())) {
                // An empty content type is sent as image/jpeg; otherwise the MIME type is guessed
                // from the file name.
                uploadChunk.setMimeType("image/jpeg");
            } else {
                uploadChunk.setMimeType(MimeUtils.getMimeTypeByFileName(fileName));
            }

            uploadChunks.add(uploadChunk);


            RequestBuilder2 rb = new RequestBuilder2();
            // The upload goes through the TUS upload interface.
            rb.setInterface(MXInterface.UPLOAD_FILE_TUS);

            // Listener callbacks move to the main thread before they touch the callback.
            new FileUploader2().uploadFiles(cordova.getActivity(), uploadChunks, rb, true, new FileUploader2.UploadListener() {
                @Override
                public void onProgress(UploadChunker uploadChunk) {
                    // Progress events keep the callback open.
                    if (uploadChunk == null)
                        return;
                    ThreadHelper.runOnMain(() -> {
                        int progress = uploadChunk.getProgress();
                        try {
                            JSONObject result = new JSONObject();
                            result.put("timestamp", timestamp);
                            result.put("progress", progress);
                            MXCallbackContexts.mxSuccess(callbackContext, result, true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });

                }

                @Override
                public void onSingleComplete(UploadChunker uploadChunk, String responseBody) {
                    ThreadHelper.runOnMain(() -> {
                        // Success is sent only when a file record exists, and its fingerprint is
                        // reported as "uuid".
                        if (uploadChunk.getFilePo() != null) {
                            String uuid = uploadChunk.getFilePo().getFingerprint();
                            try {
                                JSONObject result = new JSONObject();
                                result.put("code", 200);
                                JSONObject resultData = new JSONObject();
                                resultData.put("uuid", uuid);
                                result.put("timestamp", timestamp);
                                result.put("data", resultData);
                                callbackContext.success(result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }

                // Completion reaches the page through onSingleComplete only.
                @Override
                public void onComplete(UploadChunker uploadChunk) {

                }


                @Override
                public void onFail(UploadChunker uploadChunk, MXError error) {
                    ThreadHelper.runOnMain(() -> {
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", error.getErrorCode());
                            result.put("timestamp", timestamp);
                            result.put("msg", error.getMessage());
                            callbackContext.error(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    });

                }

                @Override public void onReupload(UploadChunker uc) {

                }
            });
            return true;
        } else if (action.equals("uploadImage") || action.equals("uploadFile")) {
            // args[0] is an array of local ids, and args[1] says whether to show the progress
            // dialog.
            JSONArray localIds = args.getJSONArray(0);
            List<UploadChunker> uploadChunks = new ArrayList<>();
            List<UploadChunker> uploadMixChunks = new ArrayList<>();
            long fileTotalSize = 0;
            for (int i = 0; i < localIds.length(); i++) {
                String localId = (String) localIds.get(i);
                localId = trimPublicLocalResUrl(localId);
                String localUrl = getLocalUrlByLocalId(localId);

                String rootPath = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache";
                String files = null;
                File localFile = new File(localUrl);
                if (!localFile.exists()) {
                    //间间距之间的文件不存在
                    return true;
                }
                UploadFile uploadFile = new UploadFile(new File(files == null ? localUrl : files));
                String fileName = "";
                if (localUrl.indexOf("/") != -1) {
                    fileName = localUrl.substring(localUrl.lastIndexOf("/") + 1);
                }
                uploadFile.setFileName(fileName);
                if (TextUtils.isEmpty(localResMap.get(localUrl).getContentType())) {
                    uploadFile.setFileType(FileType.IMAGE);
                } else {
                    String type = FileUtils2.getFileCategory(localResMap.get(localUrl).getContentType());
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("image")) {
                            uploadFile.setFileType(FileType.IMAGE);
                        } else if (type.equals("doc")) {
                            uploadFile.setFileType(FileType.DOC);
                        } else if (type.equals("video")) {
                            uploadFile.setFileType(FileType.VIDEO);
                        } else if (type.equals("audio")) {
                            uploadFile.setFileType(FileType.AUDIO);
                        } else
                            uploadFile.setFileType(FileType.UNKNOWN);
                    }
                }

                uploadFile.setResUrl(TextUtils.isEmpty(files) ? localUrl : files);
                // Images and videos get thumbnails and metadata before chunking.
                if (uploadFile.getFileType() == FileType.IMAGE || uploadFile.getFileType() == FileType.VIDEO) {
                    enrichUploadFileForTusMedia(cordova.getActivity(), uploadFile);
                }

                UploadChunker uploadChunk = new UploadChunker(uploadFile);
                if (uploadFile.getFileType() == FileType.IMAGE || uploadFile.getFileType() == FileType.VIDEO) {
                    // A unique suffix keeps concurrent uploads of the same image or video apart.
                    uploadChunk.setUniqueSuffix(allocateH5UploadContextId());
                }

                if (TextUtils.isEmpty(localResMap.get(localUrl).getContentType())) {
                    uploadChunk.setMimeType("image/jpeg");
                } else {
                    uploadChunk.setMimeType(MimeUtils.getMimeTypeByFileName(fileName));
                }
                // A file with the same name in the download root is looked up by path among the
                // current user's stored files.
                File file = new File(MXKit.getInstance().getKitConfiguration().getDownloadFileRoot() + uploadFile.getFileName());
                int file_id = 0;
                if (file.exists()) {
                    int userId = MXAPI.getInstance(this.cordova.getActivity()).currentUser().getId();
                    List<FilePO> files_in = FileDbService.getInstance(this.cordova.getActivity()).listFiles(userId);
                    for (FilePO f : files_in) {
                        if (f.getLocal_file_path().equals(file.getAbsolutePath())) {
                            file_id = f.getFile_id();
                            break;
                        }

                    }
                }
                // A found file id marks the chunk as non-resumable and carries the id as its file
                // name, which uploadMixSourceTypeComplete reports as file_id.
                if (file_id != 0) {
                    uploadChunk.setResumable(false);
                    uploadChunk.setFileName(String.valueOf(file_id));
                    uploadMixChunks.add(uploadChunk);
                } else {
                    // Cloud drive picks carry their download URL, and their size as the remote
                    // path.
                    if (localResMap.get(localUrl).getDownloadUrl() != null) {
                        uploadChunk.setResumable(false);
                        uploadChunk.setUploadUrl(localResMap.get(localUrl).getDownloadUrl());
                        uploadChunk.setRemotePath(String.valueOf(localResMap.get(localUrl).getSize()));
                        uploadMixChunks.add(uploadChunk);
                    }
                }

                // Every chunk goes into uploadChunks, including the ones also added to
                // uploadMixChunks.
                uploadChunks.add(uploadChunk);
                if (limitUploadSizeMap.containsKey(localUrl)) {
                    fileTotalSize += limitUploadSizeMap.get(localUrl);

                }
            }
            boolean stocode = args.getBoolean(1);
            // Any non-resumable item sends the batch through uploadMixAttachment; otherwise every
            // item goes through uploadRes.
            if (uploadMixChunks.size() > 0) {
                uploadMixAttachment(uploadChunks, stocode, fileTotalSize, callbackContext);
            } else {
                uploadRes(uploadChunks, stocode, fileTotalSize, false, callbackContext);
            }

            final PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            mPlugin.setKeepCallback(true);
            return true;

        } else if (action.equals("copyLink")) {
            // copyLink and openBrowser use the URL of the last page that started loading.
            MXAPI.getInstance(this.cordova.getActivity()).copyLink(
                    this.cordova.getActivity(), this.currentUrl);
            return true;
        } else if (action.equals("favoriteLink")) {
            // Calls MXShare.saveToFavorite() in the page and sends no callback.
            webView.sendJavascript("MXShare.saveToFavorite()");
            return true;
        } else if (action.equals("openBrowser")) {
            MXAPI.getInstance(this.cordova.getActivity()).openBrowser(
                    this.cordova.getActivity(), this.currentUrl);
            return true;
        } else if (action.equals("browseImages")) {
            // args: 0 is the image URLs, 1 the start position as a number or numeric string (0
            // when unparsable), and 2 an optional save flag that defaults to true.
            JSONArray urls = args.getJSONArray(0);
            int position = 0;
            if (args.get(1) instanceof Integer) {
                position = args.getInt(1);
            } else {
                String positionStr = args.getString(1);
                try {
                    position = Integer.parseInt(positionStr);
                } catch (Exception e) {
                    position = 0;
                }
            }

            boolean supports_save = true;
            if (args.length() > 2 && args.get(2) instanceof Boolean) {
                supports_save = args.getBoolean(2);
            }

            ArrayList<ImageUrl> imageUrls = new ArrayList<ImageUrl>();
            ArrayList<String> encryptUrls = new ArrayList<>();
            for (int i = 0; i < urls.length(); i++) {
                ImageUrl url = new ImageUrl();
                // getImageNewUrlByType normalises each URL first, and local ones become file URLs
                // below.
                String newurl = getImageNewUrlByType(urls.getString(i));

                // 处理本地图片
                if (LocalResourceUrlHelper.isLocalResUrl(newurl)) {
                    String localUrl = getLocalUrlByLocalId(newurl);
                    if (localUrl.startsWith("file://")) {
                        localUrl = localUrl.replace("file://", "");
                    }
                    //漫相机图片 直接copy 成 加密的文件， 进行多页面浏览
                    if (localUrl.startsWith(MXKit.getInstance().getKitConfiguration().getCacheRoot()+ File.separator+"CameraCache")){
                        InputStream inputStream = FileUtils2.openInputStream(localUrl);
                        File file = encryptedTempFile();
                        // The temp path is passed on as "encrypt_urls_js" along with the image
                        // list.
                        encryptUrls.add(file.getAbsolutePath());
                        FileUtils2.writeToFile(file,inputStream);
                        localUrl = file.getAbsolutePath();
                    }
                    String _newurl = "file://" + localUrl;

                    if (!TextUtils.isEmpty(_newurl))
                        newurl = _newurl;
                }

                url.setThumbnailUrl(newurl);
                url.setOrignalUrl(newurl);
                url.setNormalUrl(newurl);
                imageUrls.add(url);
            }
            Intent intent = new Intent(this.cordova.getActivity(), ImageDetailsActivity.class);
            intent.putExtra("encrypt_urls_js", encryptUrls);
            intent.putExtra("js_save_image_enabled", supports_save);
            intent.putExtra("image_position", position);
            intent.putExtra("intent_key_browse_js", supports_save);

            // The same URL serves as thumbnail, original and normal size.
            intent.putExtra("image_urls", imageUrls);
            intent.putExtra("intent_key_support_long_click", true);
            intent.putExtra("activity_start_anim", MXConstants.MXActivityStartAnim.ACTIVITY_START_ALPHA);
            this.cordova.getActivity().startActivity(intent);
            return true;
        } else if (action.equals("setGoBackListener")) {
            // The callback is kept, so every back press in the page reports its data.
            WebManager manager = MXUIEngine.getInstance().getWebManager();
            manager.setPageEventListener(new WebManager.WebViewPageEventListener() {
                public void onGoBack(String data) {
                    MXCallbackContexts.mxSuccess(callbackContext, data, true);
                }

                public void finish() {
                }
            });
            return true;
        } else if (action.equals("uploadLog")) {
            // args[0] becomes the log description. NO_RESULT with keepCallback leaves the callback
            // open for the upload listener.
            String currentTimestamp = args.getString(0);
            uploadLog(currentTimestamp, callbackContext);
            PluginResult pluginresult = new PluginResult(PluginResult.Status.NO_RESULT);
            pluginresult.setKeepCallback(true);
            callbackContext.sendPluginResult(pluginresult);
            return true;
        } else if (action.equals("startRecord")) {

            try {
                // Only "mp3" is accepted in this form. If args[0] is not an object with "type",
                // the exception falls back to takeVoiceRecord.
                String type = args.getJSONObject(0).getString("type");
                if (!"mp3".equals(type)) {
                    callbackContext.error("not support type");
                    return false;
                }
                startRecord(type, callbackContext);
            } catch (Exception e) {
                takeVoiceRecord(args);
            }
            return true;

        } else if (action.equals("stopRecord")) {
            // The recording is registered like a pick: its encrypted id goes into mediaMap and its
            // path into localResMap with content type "audio/amr".
            mRecordHelper.stopRecord();
            // No callback is sent when no recording path is known.
            if (currentRecordPath != null && !currentRecordPath.equals("")) {
                JSONArray amrLocalUrls = new JSONArray();
                try {
                    String encryptUrl = FileUrlUtils.encryptUrl(currentRecordPath);
                    LocalResource localResource = new LocalResource();
                    // A new array is built per call, so only the latest recording is reported.
                    audioUrlArray = new JSONArray();
                    localResource.setContentType("audio/amr");
                    localResource.setName("");
                    localResource.setUrl(encryptUrl);
                    localResMap.put(currentRecordPath, localResource);
                    mediaMap.put(encryptUrl, currentRecordPath);
                    audioUrlArray.put(LocalResourceUrlHelper.buildUrl(encryptUrl));
                    amrLocalUrls.put(currentRecordPath);
                } catch (UnsupportedEncodingException e) {
                    MXLog.e("mx_app_warning", e);
                }
                try {
                    audioUrlObj.put("localIds", audioUrlArray);
                    audioUrlObj.put("localUrls", amrLocalUrls);
                    audioUrlObj.put("localVoiceDurations", getAmrDurations(amrLocalUrls));
                    audioUrlObj.put("localNames", getFileNames(amrLocalUrls));
                    callbackContext.success(audioUrlObj.toString());
                } catch (JSONException e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            return true;
        } else if (action.equals("playVoice")) {

            // args[0] is an array whose first entry is the voice id, and args[1] an optional start
            // position.
            JSONArray array = args.getJSONArray(0);
            String localId = (String) array.get(0);
            String durationStr = args.optString(1);
            int currentPosition = 0;
            if (!TextUtils.isEmpty(durationStr)) {
                // The position must be numeric; otherwise Integer.valueOf throws.
                currentPosition = Integer.valueOf(durationStr);
            }

            localId = trimPublicLocalResUrl(localId);
            currentPlayPath = getLocalUrlByLocalId(localId);

            // 音频正在播放中， 设置音频播放进度
            if (AudioMediaManager.getInstance().isPlaying()) {
                if (currentPosition > 0) {
                    // A positive position seeks the audio that is playing instead of restarting
                    // it. Otherwise the current audio stops first.
                    AudioMediaManager.getInstance().playAudio(currentPosition);
                    return true;
                }
                AudioMediaManager.getInstance().stopAudio();
            }
            // 播放的语音文件
            File audio = new File(currentPlayPath);
            // 语音文件存在  或者 语音文件不存在
            if (audio.exists()) {
                if (!audio.exists()) {
                    MXLog.d("error", "the file is not exist,please record the audio ");
                }

                // The file becomes the current audio, and audio focus is taken from background
                // audio before playback on the music stream.
                AudioMediaManager.getInstance().setAudioFile(audio);
                AudioMediaManager.getInstance().stopBackgroundAudioFocus(this.cordova.getActivity(), true);
                AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC, currentPosition);
            } else {
                // 文件下载
                downloadFile(array.getString(0), null, null);
            }
            return true;
        } else if (action.equals("pauseVoice")) {
            JSONArray array = args.getJSONArray(0);
            // args[0][0] is the voice id. The callback gets pauseAudio's result only for the voice
            // that is playing now.
            String url = (String) array.get(0);
            url = trimPublicLocalResUrl(url);
            url = getLocalUrlByLocalId(url);
            if (url != null) {
                if (url.equals(currentPlayPath)) {
                    callbackContext.success(AudioMediaManager.getInstance().pauseAudio());
                }
            }
            return true;
        } else if (action.equals("stopVoice")) {
            JSONArray array = args.getJSONArray(0);
            // Stops only the voice that is playing now, and sends no callback.
            String url = (String) array.get(0);
            url = trimPublicLocalResUrl(url);
            url = getLocalUrlByLocalId(url);
            if (url != null) {
                if (url.equals(currentPlayPath)) {
                    AudioMediaManager.getInstance().stopAudio();
                }
            }
            return true;
        } else if (action.equals("getVersionInfo")) {
            // Reports the current app's version code and version name as version_code and
            // version_name. Nothing is sent when the name is unknown.
            String appId = MXUIEngine.getInstance().getWebManager()
                    .getCurrentAppId(String.valueOf(this.cordova.getActivity().hashCode()));
            int startVersion = AppcenterUtils
                    .getAPPVsrsionCode(this.cordova.getActivity().getBaseContext(), appId);
            String endVersion = AppcenterUtils
                    .getAPPVsrsionName(this.cordova.getActivity().getBaseContext(), appId);
            if (endVersion != null) {
                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                json.put("version_code", startVersion);
                json.put("version_name", endVersion);
                callbackContext.success(json.toJSONString());
            }
            return false;
        } else if (action.equals("h5Log")) {
            // args[0] is written to the "web_error" log.
            MXLog.log("web_error", args.getString(0));
            return true;
        } else if (action.equals("openUrlPage")) {
            Context context = this.cordova.getActivity();
            // The manager comes from the hosting MXWebActivity.
            WebManager manager = context instanceof MXWebActivity ? ((MXWebActivity) context).getWebManager() : null;

            WebManager.OnWebViewUIChangeListener webViewUIChangeListener =
                    manager.getOnWebViewUIChangeListener(String.valueOf(this.cordova.getActivity().hashCode()));
            webViewUIChangeListener.openUrlPage(args.getString(0));
            return true;
        } else if (action.equals("uploadFileToCloud")) {
            // args[0] is the local id and args[1] the file type, both passed to storeFileToCloud.
            String localId = args.getString(0);
            String fileType = args.getString(1);
            ConversationService service = new ConversationService();
            service.storeFileToCloud(localId, fileType, new WBViewCallBack(this.cordova.getActivity().getBaseContext()) {
                @Override
                public void success(Object obj) {
                    callbackContext.success();
                }

                @Override
                public void failure(MXError mxError) {

                    String msg = mxError.getMessage();
                    callbackContext.error(msg);

                }
            });
            return true;
        } else if ("checkLicense".equals(action)) {
            String code = args.getString(0);
            // The license result is sent as a string.
            callbackContext.success(String.valueOf(ConfigManager.getInstance().checkLicense(code)));
            return true;
        } else if ("jumpLogin".equals(action)) {
            // After logout, the window closes, push work stops, kit state is cleared, an MQTT stop
            // is queued, and a user conflict with an empty message is raised.
            MXKit.getInstance().logout(cordova.getActivity(), new MXKit.MXKitLogoutListener() {
                @Override
                public void onLogout() {
                    WebManager.OnWebViewUIChangeListener webViewUIChangeListener = MXUIEngine.getInstance().getWebManager()
                            .getOnWebViewUIChangeListener(String.valueOf(cordova.getActivity().hashCode()));
                    webViewUIChangeListener.closeWindow();

                    PushDataHandleWorker.stopWork(cordova.getActivity().getApplicationContext());
                    MXKit.getInstance().clear(cordova.getActivity().getApplicationContext());
                    PushConnectWorker.enqueueStopMqtt();

                    MXError mxError = new MXError();
                    mxError.setMessage("");
                    MXKit.getInstance().callbackUserConflict(mxError);
                }
            });
            return true;
        } else if ("publishChannelNotification".equals(action)) {
            // args[0] is a JSON string holding channelId and data, and data.mx_data is required.
            com.alibaba.fastjson.JSONObject data = JSON.parseObject(args.getString(0));
            String channelId = data.getString("channelId");
            if (channelId == null) {
                callbackContext.error("need channelId");
                return false;
            }
            com.alibaba.fastjson.JSONObject channelData = data.getJSONObject("data");
            if (channelData.getString("mx_data") == null) {
                callbackContext.error("need MX_Data");
                return false;
            }
            Intent intent = new Intent("com.welbefen.common.publishChannelNotification");

            intent.putExtra("mxkit_publish_channel_notification_id", channelId);
            intent.putExtra("mxkit_publish_channel_notification_data", channelData.toString());
            // The broadcast only reaches receivers that hold the app's signature permission.
            this.cordova.getActivity().sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            mPlugin.setKeepCallback(true);
            callbackContext.sendPluginResult(mPlugin);
            return true;
        } else if ("uploadFile2Cloud".equals(action)) {
            // args[0] mixes local ids and cloud file ids, and args[1] is the id of the target
            // folder.
            JSONArray jsonUrls = args.optJSONArray(0);
            long rootId = args.optLong(1);
            List<UploadChunker> uploadPan = new ArrayList<>();
            long fileTotalSize = 0;
            List<Integer> mxFileIds = new ArrayList<>();
            for (int i = 0; i < jsonUrls.length(); i++) {
                String imageUrl = (String) jsonUrls.get(i);
                // Only local res need upload, share do not need to
                if (!LocalResourceUrlHelper.isLocalResUrl(imageUrl)) {
                    try {
                        // Non-local entries that parse as integers become cloud file ids. Others
                        // fall through and are handled as local paths.
                        mxFileIds.add(Integer.parseInt(imageUrl));
                        continue;
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }

                }
                imageUrl = trimPublicLocalResUrl(imageUrl);
                imageUrl = getLocalUrlByLocalId(imageUrl);
                File localFile = new File(imageUrl);
                // Missing files are skipped.
                if (!localFile.exists())
                    continue;
                UploadFile uploadFile = new UploadFile(new File(imageUrl));
                String fileName = "";
                if (imageUrl.indexOf("/") != -1) {
                    fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                }
                uploadFile.setFileName(fileName);
                if (TextUtils.isEmpty(localResMap.get(imageUrl).getContentType())) {
                    uploadFile.setFileType(FileType.IMAGE);
                } else {
                    String type = FileUtils2.getFileCategory(localResMap.get(imageUrl).getContentType());
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("image")) {
                            uploadFile.setFileType(FileType.IMAGE);
                        } else if (type.equals("doc")) {
                            uploadFile.setFileType(FileType.DOC);
                        } else if (type.equals("video")) {
                            uploadFile.setFileType(FileType.VIDEO);
                        } else if (type.equals("audio")) {
                            uploadFile.setFileType(FileType.AUDIO);
                        } else
                            uploadFile.setFileType(FileType.UNKNOWN);
                    }
                }

                uploadFile.setResUrl(imageUrl);

                UploadChunker uploadChunk = new UploadChunker(uploadFile);
                if (TextUtils.isEmpty(localResMap.get(imageUrl).getContentType())) {
                    uploadChunk.setMimeType("image/jpeg");
                } else {
                    uploadChunk.setMimeType(MimeUtils.getMimeTypeByFileName(fileName));
                }

                uploadPan.add(uploadChunk);
                if (limitUploadSizeMap.containsKey(imageUrl)) {
                    fileTotalSize += limitUploadSizeMap.get(imageUrl);
                }

            }
            ConnectivityManager manager = (ConnectivityManager) this.cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (WBSysUtils.isNetworkConnected(this.cordova.getActivity())) {

                boolean wifi = (network != null && network.isAvailable() && network.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
                String sizeStr = PreferenceHelper.getString(this.cordova.getActivity(), "mx_down_file_size_limit");
                int size = 0;
                if (!TextUtils.isEmpty(sizeStr)) {
                    size = Integer.parseInt(sizeStr);
                }
                //当前网络不是WIFI是wang3G且文件大小大于设定值
                if (!wifi && fileTotalSize > size) {
                    Resources res = this.cordova.getActivity().getResources();
                    WBSysUtils.showSystemDialog(this.cordova.getActivity(),
                            res.getString(R.string.mx_system_tip),
                            res.getString(R.string.mx_file_to_server_no_wifi_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callUploadToPan(MXCommon.this, cordova.getActivity(), rootId, uploadPan, mxFileIds, callbackContext);
                                }
                            }, null, true);
                    // The page receives OK with keepCallback at once, before the user answers the
                    // dialog.
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
                    mPlugin.setKeepCallback(true);
                    callbackContext.sendPluginResult(mPlugin);
                    return true;

                }
                // On WiFi or under the limit, the chain starts at once.
                uploadToPan(this.cordova.getActivity(), rootId, uploadPan, mxFileIds, callbackContext);
            } else {
                WBSysUtils.toast(this.cordova.getActivity(),
                        R.string.mx_error_no_network,
                        Toast.LENGTH_SHORT);
            }

            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            mPlugin.setKeepCallback(true);
            callbackContext.sendPluginResult(mPlugin);

            return true;
        } else if ("saveFile2Cloud".equals(action)) {
            // Builds save requests for PanMainActivity instead of uploading here. Each entry is an
            // object with "url".
            JSONArray jsonUrls = args.optJSONArray(0);
            if (jsonUrls == null){
                return true;
            }
            ArrayList<SavePanFileInfo> uploadPan = new ArrayList<SavePanFileInfo>();
            List<Integer> mxFileIds = new ArrayList<>();
            long fileTotalSize = 0;
            for (int i = 0; i < jsonUrls.length(); i++) {
                JSONObject obj = (JSONObject) jsonUrls.get(i);
                String imageUrl = obj.getString("url");
                if (!LocalResourceUrlHelper.isLocalResUrl(imageUrl)) {
                    try {
                        mxFileIds.add(Integer.parseInt(imageUrl));
                        continue;
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }

                }
                imageUrl = trimPublicLocalResUrl(imageUrl);
                imageUrl = getLocalUrlByLocalId(imageUrl);
                File localFile = new File(imageUrl);
                if (!localFile.exists())
                    continue;
                SavePanFileInfo uploadFile = new SavePanFileInfo();
                String fileName = "";
                if (imageUrl.indexOf("/") != -1) {
                    fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                }
                uploadFile.setFileName(fileName);
                if (TextUtils.isEmpty(localResMap.get(imageUrl).getContentType())) {
                    // An empty content type becomes "file", "doc" becomes "word", and other
                    // categories pass through unchanged.
                    uploadFile.setFileType("file");
                } else {
                    String type = FileUtils2.getFileCategory(localResMap.get(imageUrl).getContentType());
                    if (!TextUtils.isEmpty(type)) {
                        if (type.equals("doc")) {
                            uploadFile.setFileType("word");
                        } else
                            uploadFile.setFileType(type);
                    }
                }
                uploadFile.setFilePath(imageUrl);
                // The same key ties each item, the pending count and the finish listener to this
                // call.
                uploadFile.setUniqueness("saveFile2Cloud-" + callbackContext.hashCode());
                uploadPan.add(uploadFile);
                if (limitUploadSizeMap.containsKey(imageUrl)) {
                    fileTotalSize += limitUploadSizeMap.get(imageUrl);
                }

            }
            // The count is the full url count, including cloud ids and entries skipped for missing
            // files, and each finished upload decrements it.
            save2CloudRequest.put("saveFile2Cloud-" + callbackContext.hashCode(), jsonUrls.length());

            ConnectivityManager manager = (ConnectivityManager) this.cordova.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (WBSysUtils.isNetworkConnected(this.cordova.getActivity())) {

                boolean wifi = (network != null && network.isAvailable() && network.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
                String sizeStr = PreferenceHelper.getString(this.cordova.getActivity(), "mx_down_file_size_limit");
                int size = 0;
                if (!TextUtils.isEmpty(sizeStr)) {
                    size = Integer.parseInt(sizeStr);
                }
                //当前网络不是WIFI是wang3G且文件大小大于设定值
                if (!wifi && fileTotalSize > size) {
                    Resources res = this.cordova.getActivity().getResources();
                    WBSysUtils.showSystemDialog(this.cordova.getActivity(),
                            res.getString(R.string.mx_system_tip),
                            res.getString(R.string.mx_file_to_server_no_wifi_confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(cordova.getActivity(), PanMainActivity.class);
                                    intent.putExtra("save_to_pan", true);
                                    intent.putExtra("savePanResKey", uploadPan);
                                    intent.putIntegerArrayListExtra("pan_file_id", (ArrayList<Integer>) mxFileIds);
                                    intent.putExtra("saveAfterFinish", false);
                                    // The listener is registered before the activity starts.
                                    PanUploadManager.getInstance().setUploadFinishListener(new Save2CloudUploadFinishListener("saveFile2Cloud-" + callbackContext.hashCode(), callbackContext));
                                    cordova.getActivity().startActivity(intent);
                                }
                            }, null, true);
                    PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
                    mPlugin.setKeepCallback(true);
                    callbackContext.sendPluginResult(mPlugin);
                    return true;

                }
                Intent intent = new Intent(this.cordova.getActivity(), PanMainActivity.class);
                intent.putExtra("save_to_pan", true);
                intent.putExtra("savePanResKey", uploadPan);
                intent.putIntegerArrayListExtra("pan_file_id", (ArrayList<Integer>) mxFileIds);
                intent.putExtra("saveAfterFinish", false);
                PanUploadManager.getInstance().setUploadFinishListener(new Save2CloudUploadFinishListener("saveFile2Cloud-" + callbackContext.hashCode(), callbackContext));
                this.cordova.getActivity().startActivity(intent);
            } else {
                WBSysUtils.toast(this.cordova.getActivity(),
                        R.string.mx_error_no_network,
                        Toast.LENGTH_SHORT);
            }

            PluginResult mPlugin = new PluginResult(PluginResult.Status.OK);
            mPlugin.setKeepCallback(true);
            callbackContext.sendPluginResult(mPlugin);

            return true;
        } else if ("getAppId".equals(action)) {
            // The current app id is keyed by the activity's hash code.
            String appId = MXUIEngine.getInstance().getWebManager()
                    .getCurrentAppId(String.valueOf(this.cordova.getActivity().hashCode()));
            callbackContext.success(appId);
            return true;
        } else if ("getFavoriteApps".equals(action)) {
            AppCenterManager manager = new AppCenterManager();
            // The current user's installed apps are converted into a JSON array for the page.
            manager.getInstallAppOut(this.cordova.getActivity().
                    getApplicationContext(), MXAPI.getInstance(this.cordova.getActivity()).currentUser().getId(), new AppCenterManager.MXAppCenterCallBack() {

                @Override
                public void onFail(MXError error) {
                    callbackContext.error(error.getMessage());

                }

                @Override
                public void onSuccess(List<MXAppInfo> appinfos) {
                    JSONArray array = WBSysUtils.convertMXAppInfoListToObj(appinfos);
                    callbackContext.success(array);
                }
            });
            return true;
        } else if ("showAllApps".equals(action)) {
            AppCenterManager manager = MXUIEngine.getInstance().getAppCenterManager();
            manager.addApp(cordova.getActivity());
            return true;
        } else if ("logOut".equals(action)) {
            // Runs the same cleanup as jumpLogin, except that no MQTT stop is queued. A missing UI
            // listener is tolerated, and success is sent after the cleanup.
            MXKit.getInstance().logout(cordova.getActivity(), new MXKit.MXKitLogoutListener() {
                @Override
                public void onLogout() {
                    WebManager.OnWebViewUIChangeListener webViewUIChangeListener = MXUIEngine.getInstance().getWebManager()
                            .getOnWebViewUIChangeListener(cordova.getActivity().hashCode() + "");
                    if (webViewUIChangeListener != null) webViewUIChangeListener.closeWindow();

                    PushDataHandleWorker.stopWork(cordova.getActivity().getApplicationContext());
                    MXKit.getInstance().clear(cordova.getActivity().getApplicationContext());

                    MXError mxError = new MXError();
                    mxError.setMessage("");
                    MXKit.getInstance().callbackUserConflict(mxError);
                    callbackContext.success();
                }
            });
            return true;
        } else if ("getUDID".equals(action)) {
            // An empty id reports a retry message.
            String device_id = WBSysUtils.getUniqueIdentifierByPre(cordova.getActivity());
            if (!TextUtils.isEmpty(device_id)) {
                callbackContext.success(device_id);
            } else {
                callbackContext.error("获取失败，请重试");
            }
            return true;
        } else if ("convertRichText".equals(action)) {
            this.convertRichText(args, callbackContext);
            return true;
        } else if ("selectVideoFromCamera".equals(action)) {
            // The recorded video comes back through onFileSelect, so the callback is registered
            // first.
            if (onImageSelectListener != null) {
                onImageSelectListener.setAsyncCallbackContext(callbackContext);
            }
            takeVideo(args);
            return true;
        } else if ("previewCameraVideo".equals(action)) {
            if (this.onImageSelectListener != null) {
                this.onImageSelectListener.setAsyncCallbackContext(callbackContext);
            }
            previewVideo(args);
            return true;

        } else if ("downloadWithParams".equals(action)) {
            this.downloadWithParams(args, callbackContext);
            return true;
        } else if ("playVideo".equals(action)) {
            this.playVideoWithCallback(args, callbackContext);
            return true;
        } else if ("openSharedOcu".equals(action)) {
            // args[0].ocuid opens that public contact's page.
            JSONObject object = args.getJSONObject(0);
            int id = object.getInt("ocuid");
            Intent intent = new Intent(this.cordova.getActivity(),
                    ContactDetailPublicActivity.class);
            intent.putExtra("person_id", id);
            cordova.getActivity().startActivity(intent);
            return true;
        } else if ("openVideo".equals(action)) {
            openVideo(args);
            return true;
        } else if ("ajaxFormData".equals(action)) {
            ajaxFormData(args, callbackContext);
            return true;
        } else if ("deleteLocalRes".equals(action)) {
            this.deleteLocalRes(args, callbackContext);
            return true;
        } else if ("getPrivateResource".equals(action)) {
            // Sets the flag that switches remapUri to direct file URIs, before the request itself
            // is checked.
            this.getPrivateResource = true;
            onImageSelectListener.setAsyncCallbackContext(callbackContext);
            this.getPrivateResource(args, callbackContext);
            return true;
        } else if ("checkFileExist".equals(action)) {

            JSONObject data = null;
            try {
                data = args.getJSONObject(0);
            } catch (JSONException e) {
                MXLog.log("mxdebug", "[MXCommon] [takeVideo] take video exception");
            }
            if (data != null) {
                String url = data.getString("url");
                // Non-local URLs are checked in the download database.
                boolean existed = true;
                if (LocalResourceUrlHelper.isLocalResUrl(url)) {
                    url = trimPublicLocalResUrl(url);
                    String path = getLocalUrlByLocalId(url);
                    existed = (new File(path).exists());
                }else {
                    FileDbService dbService = FileDbService.getInstance(cordova.getActivity());
                    existed = dbService.existsByUrl(url);
                }
                // The boolean is sent with keepCallback.
                PluginResult mPlugin = new PluginResult(PluginResult.Status.OK, existed);
                mPlugin.setKeepCallback(true);
                callbackContext.sendPluginResult(mPlugin);
            }

            return true;
        } else if ("openFile".equals(action)) {
            JSONObject data = null;
            try {
                data = args.getJSONObject(0);
            } catch (JSONException e) {
                MXLog.log("mxdebug", "[MXCommon] [takeVideo] take video exception");
            }
            if (data != null) {
                String url = data.getString("url");
                // Only a file downloaded by the current user that is still on disk is opened, and
                // no callback is sent.
                int currentUserId = MXAPI.getInstance(this.cordova.getActivity()).currentUser().getId();
                FileDbService dbService = FileDbService.getInstance(cordova.getActivity());
                FilePO filePO = dbService.findFileByUrl(currentUserId, url);
                if (filePO != null) {
                    File file = new File(filePO.getLocal_file_path());
                    if (file.exists()) {
                        openFile(url, file);
                    }
                }
            }

            return true;
        } else if ("checkH5Debug".equals(action)) {
            // Sends "true" or "false" as a string.
            String tips = String.valueOf(MXSharePreferenceEngine.isDebugEnable(this.cordova.getActivity()));
            callbackContext.success(tips);
            return true;
        } else if ("deleteFiles".equals(action)) {
            deleteFiles(args, callbackContext);
            return true;
        } else if (action.equals("copyFileToLog")) {
            this.cordova.getThreadPool().execute(new Runnable() {
                public void run() {
                    String orginalFilePath = null;
                    File file = null;
                    try {
                        orginalFilePath = args.getString(0);
                        if (orginalFilePath.startsWith("file:///")) {
                            orginalFilePath = orginalFilePath.replaceFirst("file:///", "/");
                        }
                        file = new File(orginalFilePath);
                        if (file != null && file.exists()) {
                            // Copies go to H5CopyLog under the log directory and replace a file of
                            // the same name.
                            File tempfile = new File(LogConfigurator.getLogPath() + File.separator + "H5CopyLog");
                            if (!tempfile.exists()) {
                                tempfile.mkdir();
                            }
                            String copyFilePath = LogConfigurator.getLogPath() + File.separator + "H5CopyLog" + File.separator + file.getName();
                            String copyResult = copyFile(orginalFilePath, copyFilePath);
                            if (copyResult.equalsIgnoreCase("success")) {
                                callbackContext.success("success");
                            } else {
                                callbackContext.error("错误信息：" + copyResult);
                            }
                        } else {
                            callbackContext.error("错误信息：未找到源文件");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackContext.error("错误信息：" + e.getMessage());
                    }
                }
            });
            return true;
        } else if (action.equals("addEventListener")) {
            JSONObject tag = (JSONObject) args.get(0);
            // Only "screenShot" is handled; other event types return true with no effect.
            String eventType = tag.getString("eventType");
            if("screenShot".equals(eventType)) {
                this.cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ScreenShotListenManager.getInstance(cordova.getActivity()).startListening();
                        ScreenShotListenManager.getInstance(cordova.getActivity()).setListener(new ScreenShotListenManager.ScreenShotListener() {
                            @Override
                            public void onShot(String imagePath) {
                                String user_name;
                                String time;
                                String des;
                                // Each screenshot reports the current user's name, a formatted
                                // time and a localized description.
                                user_name = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getName();
                                time = new SimpleDateFormat(cordova.getActivity().getResources().getString(R.string.mx_date_format_m_d_h_m)).format(System.currentTimeMillis());
                                des = String.format(cordova.getActivity().getResources().getString(R.string.mx_start_shotscreen), user_name, time);

                                JSONObject result = new JSONObject();
                                try {
                                    result.put("user_name", user_name);
                                    result.put("time", time);
                                    result.put("des", des);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                callbackContext.success(result);
                            }
                        });
                    }
                });
            }
            return true;
        } else if (action.equals("removeEventListener")) {
            JSONObject tag = (JSONObject) args.get(0);
            String eventType = tag.getString("eventType");
            if("screenShot".equals(eventType)) {
                this.cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        ScreenShotListenManager.getInstance(cordova.getActivity()).stopListening();
                        callbackContext.success();
                    }
                });
            }
            return true;
        } else if(action.equals("enableWebViewScreenShot")) {
            Activity activity = cordova.getActivity();
            if(activity instanceof MXWebActivity) {
                MXWebActivity addressbookActivity = (MXWebActivity)activity;
                addressbookActivity.enableScreenShot();
            }
            callbackContext.success();
            return true;
        } else if(action.equals("disableWebViewScreenShot")) {
            Activity activity = cordova.getActivity();
            if(activity instanceof MXWebActivity) {
                MXWebActivity addressbookActivity = (MXWebActivity)activity;
                addressbookActivity.disableScreenShot();
            }
            callbackContext.success();
            return true;
        } else if (action.equals("getRecentOpenFileList")) {
            // Answers 401 when there is no current identity.
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user == null || user.getCurrentIdentity() == null) {
                JSONObject result = new JSONObject();
                result.put("code", 401);
                result.put("msg", "User is NULL");
                callbackContext.error(result);
                return true;
            }

            int currentUserId = user.getCurrentIdentity().getId();
            FileDbService dbService = FileDbService.getInstance(cordova.getActivity());
            // Notes are listed for the current user id, passed as a string.
            List<FileOpenNote> notes = dbService.listOpenNotes(String.valueOf(currentUserId));
            JSONObject result = new JSONObject();
            result.put("code", 200);
            JSONArray array = new JSONArray();
            for (FileOpenNote note : notes) {
                if (note == null)
                    continue;
                JSONObject notejson = new JSONObject();
                notejson.put("id", note.get_id());
                notejson.put("file_name", note.getFileName());
                notejson.put("current_user_id", note.getCurrentUserId());
                notejson.put("owa_url", note.getOwaUrl());
                notejson.put("download_url", note.getDownloadUrl());
                notejson.put("local_url", note.getLocalUrl());
                notejson.put("open_time", note.getOpenTime());
                notejson.put("file_id", note.getFileId());
                notejson.put("source_type", note.getSourceType());
                notejson.put("source_name", note.getSourceName());
                notejson.put("conversation_type", note.getConversationType());
                notejson.put("conversation_id", note.getConversationId());
                notejson.put("message_id", note.getMessageId());
                array.put(notejson);
            }
            result.put("data", array);
            callbackContext.success(result);
            return true;
        } else if (action.equals("operationRecentOpenFile")) {
            final JSONObject jsonObject = (JSONObject) args.get(0);
            // The keys in data depend on method: file_id for save_cloud, message_id and
            // current_user_id for send_to_chat, and id for delete.
            final String method = jsonObject.getString("method");
            final JSONObject data = jsonObject.getJSONObject("data");
            final int conversationId = jsonObject.optInt("conversationId", -1);
            if (TextUtils.equals(method, "save_cloud")) {
                final String file_id = data.getString("file_id");
                ConversationService service = new ConversationService();
                service.uploadYozoFile("local", file_id, new WBViewCallBack(this.cordova.getActivity()) {
                    @Override
                    public void success(Object data) {
                        super.success(data);
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", 200);
                            callbackContext.success(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(MXError error) {
                        super.failure(error);
                        try {
                            JSONObject result = new JSONObject();
                            result.put("code", error.getErrorCode());
                            result.put("msg", error.getMessage());
                            callbackContext.error(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (TextUtils.equals(method, "send_to_chat")) {
                final String message_id = data.getString("message_id");
                final String current_user_id = data.getString("current_user_id");
                ConversationMessage msg = ChatDatabase.getInstance(this.cordova.getActivity()).queryMessage(message_id, current_user_id);
                if (msg != null) {
                    // A new local id, "a_" plus 15 generated characters, makes the resend a
                    // separate message.
                    msg.setLocal_id("a_" + WBSysUtils.getConversationMsgLocalId(15));
                    msg.setGroupMessageAllRead(false);
                }
                // With a conversation id, the message is sent there directly. Otherwise the
                // forward selector opens and 200 is reported at once.
                if (conversationId > 0 && msg != null) {
                    Conversation conversation = ChatDatabase.getInstance(this.cordova.getActivity()).getConversation(conversationId, msg.getCurrent_user_id());
                    if (conversation != null) {
                        // Secrecy conversations send a cloud doc message and queue the returned
                        // message. Others resend only messages with a file id, with the attachment
                        // set to "uploaded_file:<id>".
                        if (ChatMessageUtils.isSecrecyScene(conversation)) {
                            ChatMessageUtils.sendCloudDocMessage(this.cordova.getActivity(), conversation, msg, new WBViewCallBack(this.cordova.getActivity()) {
                                @Override
                                public void success(Object data) {
                                    super.success(data);
                                    if (data != null) {
                                        ConversationMessage requMessage = (ConversationMessage) data;
                                        ChatMessageUtils.saveAndDisplayMessage(cordova.getActivity(), requMessage.getCurrent_user_id(), requMessage, conversation);
                                        ConversationMessageSender.getInstance().queueDraftSend(cordova.getActivity(), conversation, requMessage, new MessageSendCallBack(callbackContext));
                                    }
                                }

                                @Override public void failure(MXError mxError) {
                                    super.failure(mxError);
                                }

                            });
                        } else if (msg.getFile_id() > 0) {
                            msg.setLocalAttach_json(String.format("uploaded_file:%d", msg.getFile_id()));
                            ChatMessageUtils.saveAndDisplayMessage(this.cordova.getActivity(), msg.getCurrent_user_id(), msg, conversation);
                            ConversationMessageSender.getInstance().sendNormal(this.cordova.getActivity(), conversation, msg, new MessageSendCallBack(callbackContext));
                        }
                    }
                } else {
                    List<ConversationMessage> list = new ArrayList<>();
                    list.add(msg);
                    Intent intent = new Intent(cordova.getActivity(), ConversationSelecterActivity.class);
                    intent.putExtra("app2app_data_type", 5);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("forward_messages", (Serializable) list);
                    intent.putExtras(bundle);
                    cordova.getActivity().startActivity(intent);
                    JSONObject json = new JSONObject();
                    json.put("code", 200);
                    callbackContext.success(json);
                }

            } else if (TextUtils.equals(method, "delete")) {
                final String id = data.getString("id");
                FileDbService dbService = FileDbService.getInstance(cordova.getActivity());
                // A positive row count answers 200; anything else answers -1.
                int result = dbService.deleteOpenNote(id);
                if (result > 0) {
                    JSONObject json = new JSONObject();
                    json.put("code", 200);
                    callbackContext.success(json);
                } else {
                    JSONObject json = new JSONObject();
                    json.put("code", -1);
                    json.put("msg", "DELETE ERROR");
                    callbackContext.error(json);
                }
            }
            return true;
        } else if (action.equals("showAuthPasswordEntry")) {
            UserAccount user = MXCacheManager.getInstance().getCurrentUser();
            if (user == null) {
                JSONObject result = new JSONObject();
                result.put("code", 401);
                result.put("msg", "User is NULL");
                callbackContext.error(result);
                return true;
            }
            // The login name goes to the password entry screen, and the outcome maps to 200 or
            // 500.
            final String email = user.getLogin_name();
            MXAPI.getInstance(this.cordova.getActivity()).startAuthPasswordEntry(this.cordova.getActivity(), email, new MXCommonCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", 200);
                        callbackContext.success(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void mxError(Object obj) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("code", 500);
                        result.put("msg", "");
                        callbackContext.error(result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return true;
        }else if(TextUtils.equals("search",action)) {
            CommonSearchActivity.startCommonSearch(this.cordova.getActivity());
            return true;
        }else if (action.equals("openThirdApp")){
            JSONObject jsonObject = (JSONObject) args.get(0);
            // open_url is launched with the callback id in its extra params. If no handler
            // launches it, it opens in a new MXWebActivity. The callback is stored so
            // executeThirdAppCallBack can answer it later.
            String open_url = jsonObject.optString("open_url");
            if (TextUtils.isEmpty(open_url))
                return true;

            NativeOperation nativeOperation = new NativeOperation();
            nativeOperation.construct(open_url);
            nativeOperation.getExtParamMap().put("call_back_index", callbackContext.getCallbackId());
            if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(this.cordova.getActivity(),nativeOperation,open_url,null,true)){
                Intent intent = new Intent(this.cordova.getActivity(),MXWebActivity.class);
                intent.putExtra("MXKIT_WEB_LAUNCH_URL",open_url);
                intent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS",nativeOperation.getExtParamForUrl());
                this.cordova.getActivity().startActivity(intent);
            }
            MXUIEngine.getInstance().getWebManager().addJsCallBackContext(callbackContext);

            return true;
        }else if (action.equals("executeThirdAppCallBack")){
            JSONObject jsonObject = (JSONObject) args.get(0);
            // Finds the callback stored by openThirdApp under call_back_index and sends data to
            // it. Without a match, the caller gets an empty error object.
            String callBackIndex = jsonObject.optString("call_back_index");
            JSONObject date = jsonObject.optJSONObject("data");
            CallbackContext context = MXUIEngine.getInstance().getWebManager().getJsCallBackContext(callBackIndex);
            if (context!=null){
                context.success(date);
            }else {
                callbackContext.error(new JSONObject());
            }
            return true;

        }else if(action.equals("getUserAvatars")) {
            getUserAvatars(this.cordova.getActivity(), args, callbackContext);
            return true;
        }else if(action.equals("getClientPreference")){
            // A missing preference is still reported through success, with an error text.
            JSONObject clientPreference = CommonApi.getInstance().getClientPreference();
            if (clientPreference != null) {
                callbackContext.success(clientPreference);
            } else {
                callbackContext.success("getClientPreference error");
            }
            return true;
        }else if(action.equals("getUsersByIds")){
            JSONObject jsonObject = (JSONObject) args.get(0);
            // Ids are read as ints and sent as strings, and an empty list sends no callback. The
            // lookup runs on the global pool.
            JSONArray idsPoJson = jsonObject.optJSONArray("ids");
            List<String> userIds = new ArrayList<>();
            if (idsPoJson !=null){
                for (int i =0;i<idsPoJson.length();i++){
                    userIds.add(String.valueOf(idsPoJson.optInt(i)));
                }
            }
           if (!userIds.isEmpty()){
               ThreadPoolManager.getGlobalThreadPool().execute(() -> fetchUserInfoAndReply(userIds, callbackContext));
           }

            return true;

        }else if ("launchAnyUrl".equals(action)){
            try {
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(args.getString(0));
                String newUrl = jsonObject.getString("url");
                String extParams = jsonObject.getString("extParams");

                NativeOperation nativeOperation = new NativeOperation();
                nativeOperation.construct(newUrl);
                nativeOperation.getExtParamMap().put("extParams", extParams);
                nativeOperation.setScenarioId(1401);
                if (UrlAppLaunchHelper.getInstance().launchAnyUrl(this.cordova.getActivity(),nativeOperation,null,newUrl,false)) {
                    callbackContext.success();
                } else {
                    callbackContext.error("launchAnyUrl failed");
                }
            }catch (Exception e){
                MXLog.log("web_error", "[MXCommon] launchAnyUrl error {} ",e);
            }
            return false;
        }else if ("onCloudFileSelectListener".equals(action)){
            long currentTime = System.currentTimeMillis();
            //防重复点击
            if (currentTime - this.onFileSelectLastExecuteTimestamp < 1000) {
                return true;
            }
            this.onFileSelectLastExecuteTimestamp = currentTime;
            // args[0].result[0] supplies the picked id, type and dataType.
            JSONObject jsonObject = (JSONObject) args.get(0);
            if (jsonObject == null){
                return true;
            }
            JSONArray result = jsonObject.optJSONArray("result");
            if (result == null || result.length() <= 0) {
                return true;
            }

            JSONObject pickRes = result.optJSONObject(0);
            String resId = pickRes.optString("id");
            String resType = pickRes.optString("type");
            int resDataType = pickRes.optInt("dataType");

            if (TextUtils.isEmpty(extraParams)) {
                return true;
            }
            // "open_action=cloud_file_trans_to_cloud&operation_url=x" gives two entries. Items
            // without exactly one '=' are skipped.
            String[] paramsList = extraParams.split("&");
            Map<String,String> extParamsMap = new HashMap<>();
            if (paramsList.length == 0){
                return true;
            }
            for (int i = 0; i < paramsList.length; i++) {
                String item = paramsList[i];
                if (item == null)
                    continue;
                String[] keyValuePair = item.split("=");
                if (keyValuePair.length != 2) {
                    continue;
                }
                extParamsMap.put(keyValuePair[0], keyValuePair[1]);
            }
                String openAction = extParamsMap.get("open_action");
                if (TextUtils.isEmpty(openAction)) {
                    return true;
                }
                if (TextUtils.equals(openAction, "cloud_file_trans_to_cloud")) {
                    // Transfers to a cloud folder need a directory pick.
                    if (!TextUtils.equals("dir", resType)) {
                        return true;
                    }
                    String op_url = extParamsMap.get("operation_url");
                    if (TextUtils.isEmpty(op_url)) {
                        return true;
                    }
                    // The operation URL is URL-decoded before use.
                    op_url = URLDecoder.decode(op_url);
                    showOnFileSelectDialog();
                    ConversationService service = new ConversationService();
                    service.shareToFolder(cordova.getActivity(), op_url, resId, new WBViewCallBack(cordova.getActivity()) {
                        @Override
                        public void success(Object data) {
                            super.success(data);
                            WBSysUtils.toast(this.context, context.getResources().getString(R.string.mx_toast_add_success), Toast.LENGTH_SHORT);
                            if (callbackContext != null) {
                                callbackContext.success();
                            }
                            invokeDismissOnFileSelectDialog(MXCommon.this);
                        }

                        @Override
                        public void failure(MXError mxError) {
                            if (callbackContext != null) {
                                callbackContext.error(mxError.getMessage());
                            }
                            invokeDismissOnFileSelectDialog(MXCommon.this);
                        }

                    });
                } else if (TextUtils.equals(openAction, "local_file_trans_to_cloud")) {
                    if (!TextUtils.equals("dir", resType)) {
                        return true;
                    }
                    // Local file transfers take local_file_id from the params.
                    String local_file_id = extParamsMap.get("local_file_id");
                    showOnFileSelectDialog();
                    ConversationService service = new ConversationService();
                    service.saveFileToFolder(local_file_id, resId, new WBViewCallBack(cordova.getActivity()) {
                        @Override
                        public void success(Object data) {
                            super.success(data);
                            WBSysUtils.toast(this.context, context.getResources().getString(R.string.mx_toast_add_success), Toast.LENGTH_SHORT);
                            if (callbackContext != null) {
                                callbackContext.success();
                            }
                            invokeDismissOnFileSelectDialog(MXCommon.this);
                        }

                        @Override
                        public void failure(MXError mxError) {
                            if (callbackContext != null) {
                                callbackContext.error(mxError.getMessage());
                            }
                            invokeDismissOnFileSelectDialog(MXCommon.this);
                        }

                    });
                } else if (TextUtils.equals(openAction, "cloud_file_send_to_chat")) {
                    // Sending to chat needs a file pick.
                    if (!TextUtils.equals("file", resType)) {
                        return true;
                    }
                    boolean isMulti = TextUtils.equals(extParamsMap.get("is_multi"),"true");
                    String conversationId = extParamsMap.get("conversation_id");
                    String personId = extParamsMap.get("user_id");
                    Conversation conversation;
                    if (!TextUtils.isEmpty(conversationId)){
                        // A known conversation is loaded. An unknown id gets a bare Conversation
                        // with that id, and no id gets an empty one.
                        conversation = ChatDatabase.getInstance(cordova.getActivity()).queryConversation(Integer.parseInt(conversationId));
                        if (conversation == null) {
                            conversation = new Conversation();
                            conversation.setConversation_id(Integer.parseInt(conversationId));
                        }
                    } else {
                        conversation = new Conversation();
                    }
                    String requestBody = CloudDocHelper.getInstance().buildConversationDocRequest(conversation, isMulti, resDataType, resId, personId);
                    showOnFileSelectDialog();
                    ConversationService conversationService = new ConversationService();
                    conversationService.sendMessageAndRefresh(cordova.getActivity(), requestBody, true, new WBViewCallBack(cordova.getActivity()) {
                        @Override
                        public void success(Object obj) {
                            super.success(obj);
                            if (obj == null){
                                // A null result dismisses the dialog without answering.
                                invokeDismissOnFileSelectDialog(MXCommon.this);
                            }else {
                                if (callbackContext != null) {
                                    callbackContext.success();
                                }
                                invokeDismissOnFileSelectDialog(MXCommon.this);
                            }
                        }

                        @Override
                        public void failure(MXError err) {
                            super.failure(err);
                            if (callbackContext != null) {
                                callbackContext.error(err.getMessage());
                            }
                            invokeDismissOnFileSelectDialog(MXCommon.this);
                        }

                    });

                }

            return true;
        }else if (action.equals("getClientId")){
            // Answers with a constant client identifier.
            callbackContext.success("androidPad");
            return true;
        }
        else {
            return false;
        }

    }

    /* (non-Javadoc)
     * @see org.apache.cordova.CordovaPlugin#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Each request code finishes one picker flow and hands its paths to onImageSelectListener.
        // An exception in most branches is logged and reported through onFail.
        switch (requestCode) {
            // 拍照返回
            case 17: {
                try {
                    if (targetFile == null) {
                        return;
                    }
                    String imagePath = targetFile.getAbsolutePath();
                    // Watermarks and the EXIF rotation are applied in place on the camera file
                    // before compression.
                    makeRubberStamps(BitmapFactory.decodeFile(imagePath), ImageUtil.readExifRotation(imagePath),
                            imagePath);
                    if (maxSize != 0) {
                        // maxSize 2097152 gives a 2048 KB limit within 1920 x 1080.
                        imagePath = ImageCompressor.with(cordova.getActivity(), new File(imagePath))
                                .setMaxSizeKb(maxSize / 1024).setMaxWidth(1920).setMaxHeight(1080)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG).setInSampleSize(4)
                                .compressToFile().getAbsolutePath();
                    } else {
                        // Without maxSize, WBSysUtils.prepareSmallBitmap makes the reduced copy.
                        imagePath = WBSysUtils.prepareSmallBitmap(imagePath, 0, 0);
                    }
                    if (imagePath == null) {
                        return;
                    }
                    if (chooseFile) {
                        String[] uris = {
                                imagePath
                        };
                        String[] paths = {
                                imagePath
                        };
                        // chooseFile reports through onFileSelect with kind 0, and chooseImage
                        // through onImageSelect.
                        onImageSelectListener.onFileSelect(uris, paths, 0);
                    } else {
                        onImageSelectListener.onImageSelect(new String[]{
                                imagePath
                        });
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            case 16: {
                try {
                    if (data == null) {
                        return;
                    }
                    // Thumbnail paths are preferred, and full paths are the fallback.
                    String[] photoPaths = data.getStringArrayExtra("all_thumbnail_path");
                    if (photoPaths == null || photoPaths.length == 0) {
                        photoPaths = data.getStringArrayExtra("all_path");
                    }
                    if (photoPaths == null || photoPaths.length == 0) {
                        return;
                    }
                    String[] names = new String[photoPaths.length];
                    for (int index = 0; index < photoPaths.length; index++) {
                        names[index] = getFileNameByPath(photoPaths[index]);
                    }
                    // Kind 0, so the EXIF rotation applies.
                    onImageSelectListener.onFileSelect(photoPaths, names, 0);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            case 15: {
                try {
                    if (data == null) {
                        return;
                    }
                    // The picker returns parallel lists with checked and expanded flags for each
                    // entry.
                    FilePickerParcelObject result = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                    if (result == null || result.selectedCount <= 0) {
                        return;
                    }
                    boolean[] checkedStates = result.checkedStates;
                    boolean[] expandedStates = result.expandedStates;
                    List<String> selectedPaths = result.selectedPaths;
                    List<String> displayNames = result.displayNames;
                    // The arrays keep the picker's length, so skipped entries leave null slots.
                    String[] photoPaths = new String[selectedPaths.size()];
                    String[] names = new String[displayNames.size()];
                    for (int index = 0; index < selectedPaths.size(); index++) {
                        String selectedPath = null;
                        String name = null;
                        if (checkedStates[index]) {
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            if (selectedPath != null) {// 判断附件的大小
                                // A non-zero result from checkAttachementSize means the file is
                                // over the limit, so it is skipped with a toast.
                                if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                    WBSysUtils.toast(
                                            cordova.getActivity(),
                                            String.format(
                                                    cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                    WBSysUtils.uploadFileMaxSize()), 0, true);
                                    continue;
                                }
                            }
                        } else if (expandedStates[index]) {
                            // 如果是视频文件
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            Bitmap bitmap = null;
                            if (selectedPath != null && !("".equals(selectedPath))) {
                                // 判断附件的大小
                                if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                    WBSysUtils.toast(
                                            cordova.getActivity(),
                                            String.format(
                                                    cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                    WBSysUtils.uploadFileMaxSize()), 0, true);
                                    continue;
                                }
                                // A video frame is decoded only to check that the file can be
                                // read, and a null frame skips the entry.
                                bitmap = ThumbnailUtils.createVideoThumbnail(selectedPath,
                                        Thumbnails.MINI_KIND);
                            }
                            if (bitmap == null) {
                                WBSysUtils.toast(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, 0);
                                continue;
                            }
                        } else {
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                WBSysUtils.toast(
                                        cordova.getActivity(),
                                        String.format(
                                                cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                WBSysUtils.uploadFileMaxSize()), 0, true);
                                continue;
                            }
                        }
                        photoPaths[index] = selectedPath;
                        names[index] = name;

                    }
                    // Kind 1, so the content type comes from the file name.
                    onImageSelectListener.onFileSelect(photoPaths, names, 1);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }

            case 3: {
                try {
                    if (data == null) {
                        return;
                    }
                    // Paths for code 3 go straight to onImageSelect.
                    String[] photoPaths = data.getStringArrayExtra("all_path");
                    onImageSelectListener.onImageSelect(photoPaths);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            // 云端选择文件
            case 20: {
                try {
                    if (data == null) {
                        return;
                    }
                    FilePickerParcelObject result = data.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
                    if (result == null || result.selectedCount <= 0) {
                        return;
                    }
                    boolean[] checkedStates = result.checkedStates;
                    boolean[] expandedStates = result.expandedStates;
                    // The title and timestamp become the third and fourth arguments of
                    // onCloudDriveSelect.
                    String companyName = result.title;
                    long companyId = result.timestamp;
                    List<String> selectedPaths = result.selectedPaths;
                    List<String> displayNames = result.displayNames;
                    String[] photoPaths = new String[selectedPaths.size()];
                    String[] names = new String[displayNames.size()];
                    for (int index = 0; index < selectedPaths.size(); index++) {
                        String selectedPath = null;
                        String name = null;
                        if (checkedStates[index]) {
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            if (selectedPath != null) {// 判断附件的大小
                                if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                    WBSysUtils.toast(
                                            cordova.getActivity(),
                                            String.format(
                                                    cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                    WBSysUtils.uploadFileMaxSize()), 0, true);
                                    continue;
                                }
                            }
                        } else if (expandedStates[index]) {
                            // 如果是视频文件
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            Bitmap bitmap = null;
                            if (selectedPath != null && !("".equals(selectedPath))) {
                                // 判断附件的大小
                                if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                    WBSysUtils.toast(
                                            cordova.getActivity(),
                                            String.format(
                                                    cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                    WBSysUtils.uploadFileMaxSize()), 0, true);
                                    continue;
                                }
                                bitmap = ThumbnailUtils.createVideoThumbnail(selectedPath,
                                        Thumbnails.MINI_KIND);
                            }
                            if (bitmap == null) {
                                WBSysUtils.toast(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, 0);
                                continue;
                            }
                        } else {
                            selectedPath = selectedPaths.get(index);
                            name = displayNames.get(index);
                            if (WBSysUtils.checkAttachementSize(cordova.getActivity(), selectedPath) != 0) {
                                WBSysUtils.toast(
                                        cordova.getActivity(),
                                        String.format(
                                                cordova.getActivity().getString(R.string.mx_attachement_oversize),
                                                WBSysUtils.uploadFileMaxSize()), 0, true);
                                continue;
                            }
                        }
                        photoPaths[index] = selectedPath;
                        names[index] = name;

                    }
                    onImageSelectListener.onCloudDriveSelect(photoPaths, names, companyName, companyId);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            // 多张图片
            case 202: {
                try {
                    String[] fileUrls = data.getStringArrayExtra("all_path");
                    if (fileUrls == null || fileUrls.length < 1) {
                        return;
                    }
                    // Missing files leave a null name.
                    String[] fileNames = new String[fileUrls.length];
                    for (int index = 0; index < fileUrls.length; index++) {
                        File file = new File(fileUrls[index]);
                        if (file.exists()) {
                            fileNames[index] = file.getName();

                        }
                    }
                    onImageSelectListener.onFileSelect(fileUrls, fileNames, 1);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            // 单个文件
            case 203: {
                try {
                    // The recorder returns a single path and name, reported with kind 1.
                    String fileUrl = data.getStringExtra("send_file_path");
                    String fileName = data.getStringExtra("send_file_name");
                    String thumbnailUrl = data.getStringExtra("thumbail_path");
                    if (fileUrl == null) {
                        return;
                    }
                    String[] fileUrls = new String[1];
                    fileUrls[0] = fileUrl;
                    String[] fileNames = new String[1];
                    fileNames[0] = fileName;
                    onImageSelectListener.onFileSelect(fileUrls, fileNames, 1);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }
            // 图片和视频选取
            case 204: {
                try {
                    // Media library picks are reported with kind 2.
                    String[] mediaUrls = data.getStringArrayExtra("all_media_path");
                    String[] mediaTypes = data.getStringArrayExtra("all_media_type");
                    if (mediaUrls == null || mediaUrls.length < 1) {
                        return;
                    }
                    String[] fileNames = new String[mediaUrls.length];
                    for (int index = 0; index < mediaUrls.length; index++) {
                        File file = new File(mediaUrls[index]);
                        if (file.exists()) {
                            fileNames[index] = file.getName();

                        }
                    }

                    onImageSelectListener.onFileSelect(mediaUrls, fileNames, 2);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }
                return;
            }

            // 播放视频返回
            case 624: {
                try {
                    if (mCallbackHolder != null && data != null) {
                        // Milliseconds are rounded to seconds: 1500 gives 2 and 1499 gives 1, and
                        // a missing value of -1 rounds to 0.
                        int totalTime = data.getIntExtra("totalTime", -1);
                        int playingTime = data.getIntExtra("playingTime", -1);
                        JSONObject object = new JSONObject();
                        //四舍五入到秒
                        int total = Math.round(totalTime * 1.0f / 1000);
                        int playingT = Math.round(playingTime * 1.0f / 1000);
                        object.put("playVideoTime", playingT);
                        object.put("totalVideoTime", total);
                        mCallbackHolder.success(object);
                        return;
                    } else if (mCallbackHolder != null) {
                        mCallbackHolder.error("playVideo callback error: no data return.");
                        return;
                    }
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                    onImageSelectListener.onFail();
                }

            }
            default: {
                return;
            }
        }
    }

    /**
     * @see org.apache.cordova.CordovaPlugin#onMessage(java.lang.String, java.lang.Object)
     */
    @Override
    public Object onMessage(final String action, Object obj) {
        WebManager webManager = MXUIEngine.getInstance().getWebManager();
        // Every message goes to the external webview listener first.
        if (webManager != null && webManager.getMxWebviewListener() != null) {
            webManager.getMxWebviewListener().onMessage(cordova.getActivity(), action, obj);
        }
        if ("onPageStarted".equals(action)) {
            MXLog.log("web", "[MXCommon][onPageStarted] {}", obj);
            // Stored for copyLink and openBrowser.
            currentUrl = String.valueOf(obj);

        } else if ("onPageFinished".equals(action)) {
            // Injection order: the Cordova check and XHR hook, the watermark script, the debug
            // script, then wxApiToMxApi.js. This branch returns null without calling super.
            MXLog.log("web", "[MXCommon][onPageFinished] {}", obj);
            // 远程js检测
            injectRemoteCordovaJSLibCheck(obj);
            injectWaterMark(obj);
            injectWebdebug();
            injectWXJS(obj);
            return null;
        } else if ("onPageStarted".equals(action)) {
            MXLog.e("Tag", "========" + obj);

        } else if ("notice_product_action".equals(action)) {
            // Stores the extra params string for onCloudFileSelectListener.
            extraParams = (String) obj;
        }

        return super.onMessage(action, obj);
    }

    /**
     * @see org.apache.cordova.CordovaPlugin#onOverrideUrlLoading(java.lang.String)
     */
    @Override
    public boolean onOverrideUrlLoading(final String url) {
        // The listener is notified, but whether loading is overridden is left to the base class.
        WebManager webManager = MXUIEngine.getInstance().getWebManager();
        if (webManager != null && webManager.getMxWebviewListener() != null) {
            webManager.getMxWebviewListener().shouldOverrideUrlLoading(cordova.getActivity(), url);

        }
        return super.onOverrideUrlLoading(url);
    }

    /**
     * 在图片目录下创建拍照用的临时文件
     *
     * @param extension 文件扩展名
     */
    public void ready(String extension) {
        String fileName = System.currentTimeMillis() + "TEMP." + extension;
        // No temp file is made unless external storage is mounted, and targetFile then keeps its
        // old value.
        if (!Environment.getExternalStorageState().equals("mounted")) {
            return;
        }
        MXLog.log("web_error", "[MXCommon] [ready] create temp target path {} ",
                MXKit.getInstance().getKitConfiguration().getImageEnginePath());
        File dir = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The new file becomes targetFile, the camera output that case 17 reads.
        File file = targetFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath()
                + File.separator + fileName);
        try {
            file.createNewFile();
        } catch (IOException e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * <pre>
     * 对uri进行映射处理
     * </pre>
     *
     * @param uri
     * @return
     */
    @SuppressWarnings("deprecation")
    @Override
    public Uri remapUri(final Uri uri) {
        // Maps web requests to local files or assets. Local resource URIs resolve through mediaMap
        // and localResMap, mxResource URLs go into the app folder, and "?mxinject" URLs go to
        // bundled assets. Anything unmatched returns null, which leaves the URI unchanged.
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        Uri mapUri = null;
        String url = uri.toString();
        MXLog.log("web", "[MXCommon][remapUri] url: {} ", url);
        url = LocalResourceUrlHelper.trimPublicLocalResUrl(url);
        // Local resource URIs are resolved to a path first.
        if (LocalResourceUrlHelper.isLocalResUri(uri)) {
            String filePath = getLocalUrlByLocalId(url);
            String cameraUrl = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache";
            // An entry with no content type, such as a picked image or photo, is served from the
            // file, with its name URL-encoded.
            if (localResMap.get(filePath) != null
                    && (localResMap.get(filePath).getContentType() == null || "".equals(localResMap.get(filePath).getContentType()))) {
                try {
                    filePath = this.encodeFileNameInUrl(filePath);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
                mapUri = Uri.parse("file://" + filePath);
            } else if (!getPrivateResource && !filePath.startsWith(cameraUrl)) {
                if (localResMap.get(filePath) != null
                        && localResMap.get(filePath).getContentType().startsWith("image/")) {
                    // Cloud drive images show a placeholder drawable.
                    if (localResMap.get(filePath).getDownloadUrl() != null) {
                        mapUri = PreferenceHelper.resourceUri(cordova.getActivity(),
                                R.drawable.mx_file_image_90x90);
                    } else {
                        try {
                            filePath = this.encodeFileNameInUrl(filePath);
                        } catch (Exception e) {
                            MXLog.e("mx_app_warning", e);
                        }
                        mapUri = Uri.parse("file://" + filePath);
                    }
                } else if (localResMap.get(filePath) != null
                        && localResMap.get(filePath).getContentType().startsWith("video/")) {
                    // Videos use their recorded thumbnail when there is one, and the server icon
                    // for their type otherwise.
                    String extra = localResMap.get(filePath).getThumbnailUrl();
                    if (extra != null) {
                        mapUri = Uri.parse("file://" + extra);
                    } else {
                        mapUri = Uri.parse(MXKit.getInstance().getKitConfiguration().getServerHost()
                                + FileUtils2.resourcePathFor(localResMap.get(filePath).getContentType()));
                    }
                } else if (localResMap.get(filePath) != null) {
                    mapUri = Uri.parse(MXKit.getInstance().getKitConfiguration().getServerHost()
                            + FileUtils2.resourcePathFor(localResMap.get(filePath).getContentType()));
                }
            } else {
                // Private resources and camera photos are served directly from the file.
                try {
                    filePath = this.encodeFileNameInUrl(filePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mapUri = Uri.parse("file://" + filePath);
            }
        } else if (uri.getScheme().equals("mxResource")) {
            return Uri.parse(convertLocalNativeUrl(url));
        } else if (url.endsWith("?mxinject")) {
            String url_debug = url.replace("?mxinject", "");
            int last_debug = url_debug.lastIndexOf(url_debug.contains("/plugins/") ? "/plugins/"
                    : "/");
            String url_debug_host = url_debug.substring(0, last_debug);
            url_debug = url_debug.replace(url_debug_host, "file:///android_asset/appstore/plugin/core/www");
            return Uri.parse(url_debug);
        } else if (url.contains("http://android_asset/appstore/plugin/core/www/mx_watermark.js")) {
            return Uri.parse(url.replace("http://", "file:///"));
        } else if (LocalResourceUrlHelper.isLocalResUrl(url)) {
            String localId = LocalResourceUrlHelper.extractLocalId(url);
            return Uri.parse(mediaMap.get(localId));
        }
        return mapUri;
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        // Local resource URLs are always allowed. null leaves the decision to other plugins and
        // Cordova's defaults.
        if (TextUtils.isEmpty(url)) return null;
        if (LocalResourceUrlHelper.isLocalResUrl(url)) {
            return true;
        }
        return null;
    }

    @Override
    public Boolean shouldOpenExternalUrl(String url) {
        // Returns false for every URL.
        return false;
    }

    /**
     * 拍照
     *
     * @param isSdkCamera
     * @param camera_request_code
     */
    public void takePhotoWithRequestCode(boolean isSdkCamera, int camera_request_code) {
        Intent intent;
        // isSdkCamera true asks for the still-image camera with extras that request the front
        // lens.
        if (isSdkCamera) {
            intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        // The camera writes into targetFile, so ready must run before this.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtil.getFileUri(cordova.getActivity(), targetFile));
        cordova.startActivityForResult(this, intent, camera_request_code);
    }

    /**
     * Asks for confirmation before downloading over a non-wifi connection when the file is larger
     * than the configured limit, and downloads directly otherwise. With no network at all, it
     * reports an error to the callback instead.
     */
    private void downloadFile(final String url, long byteSize, final CallbackContext callbackContext) {
        MXLog.e("FileViewTool", "[downloadFile]");

        final ConnectivityManager connManager = (ConnectivityManager) cordova.getActivity().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean networkConnected = WBSysUtils.isNetworkConnected(cordova.getActivity());
        if (networkConnected) {
            boolean isWifiActive = false;
            // Wifi counts as active only if it is both available and fully CONNECTED. An available
            // link that is still connecting is treated as not wifi.
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                isWifiActive = true;
            }

            // With no stored limit, the limit stays 0, so off wifi any byteSize above 0 needs
            // confirmation. For example, a stored limit of "1048576" with byteSize 2000000 off
            // wifi shows the dialog.
            int limitSize = 0;
            String dlsl = PreferenceHelper.getString(cordova.getActivity(), "mx_down_file_size_limit");
            if (!TextUtils.isEmpty(dlsl)) {
                // The preference must hold a plain decimal integer, or Integer.parseInt throws
                // NumberFormatException.
                limitSize = Integer.parseInt(dlsl);
            }

            // Without wifi, files above the configured limit need the user's confirmation
            if (!isWifiActive && byteSize > limitSize) {
                Resources res = cordova.getActivity().getResources();
                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs only when the user confirms the dialog.
                        invokeDownloadFileByUb(MXCommon.this, url, null, callbackContext);
                    }
                };
                WBSysUtils.showSystemDialog(cordova.getActivity(), res.getString(R.string.mx_system_tip), res.getString(R.string.mx_file_to_server_no_wifi_confirm), confirmListener, null,
                        true);
            } else {
                // Covers wifi, and files at or under the limit, with no prompt.
                downloadFile(url, null, callbackContext);
            }

        } else {
            // The callback gets the error and the user also sees a toast.
            MXCallbackContexts.mxError(callbackContext, WBSysUtils.getNetWorkErrorMessage(cordova.getActivity()));
            WBSysUtils.toast(cordova.getActivity(), R.string.mx_error_no_network, Toast.LENGTH_SHORT);
        }
    }

    private void openFile(int requestCode) {
        // If no picker is available, nothing is started and no result is delivered for
        // requestCode.
        if (FileUtils2.isPickerAvailable(cordova.getActivity())) {
            FilePickerActivity.startPickerFromCordova(this, cordova.getActivity(), cordova, requestCode, 15);
        }
    }

    // Throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The cast to T is unchecked and erased, so the throwable passes through as it is; a
        // caller can write "throw sneakyThrow(e)".
        throw (T) t;
    }

    /**
     * Collects every upload result for one save request into a single JSONObject, under "fail" and
     * "success" arrays. Each array is created on first use, so an absent key means no entries of
     * that kind.
     */
    static class Save2CloudUploadFinishListener implements UploadFinishListener {

        /**
         * Key into save2CloudRequest for this request.
         */
        private String uniqueness;

        private CallbackContext callbackContext;

        /**
         * Collects the "fail" and "success" results until the pending count reaches 0.
         */
        private JSONObject jsonObject;

        public Save2CloudUploadFinishListener(String uniqueness, CallbackContext callbackContext) {
            this.uniqueness = uniqueness;
            this.callbackContext = callbackContext;
            jsonObject = new JSONObject();
        }

        @Override
        public void onUploadFinish(UploadRecord uploadRecord) {
            boolean uploadFail = uploadRecord.isFailed();
            if (uploadFail) {
                JSONArray failArr = jsonObject.optJSONArray("fail");
                if (failArr == null) {
                    failArr = new JSONArray();
                    try {
                        jsonObject.put("fail", failArr);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
                try {
                    // The result must be a JSONObject. Any other type throws ClassCastException,
                    // which is logged, and that failure is left out of "fail".
                    JSONObject json = (JSONObject) uploadRecord.getResult();
                    json.put("errorMsg", uploadRecord.getErrorMessage());
                    failArr.put(json);
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            } else {
                JSONArray successArr = jsonObject.optJSONArray("success");
                if (successArr == null) {
                    successArr = new JSONArray();
                    try {
                        jsonObject.put("success", successArr);
                    } catch (Exception e) {
                        MXLog.e("mx_app_warning", e);
                    }
                }
                try {
                    successArr.put(uploadRecord.getResult());
                } catch (Exception e) {
                    MXLog.e("mx_app_warning", e);
                }
            }
            // The remaining count is looked up by uniqueness, decremented and stored back. The
            // callback succeeds when the stored count is 1 or less at the time of this call.
            int restNum = getSave2CloudRequest().get(uniqueness).intValue();
            // Three urls start the count at 3. The third finish reads 1, stores 0 and sends the
            // collected object.
            restNum -= 1;
            getSave2CloudRequest().put(uniqueness, restNum);
            if (restNum == 0 || restNum < 0) {
                callbackContext.success(jsonObject);
            }
        }
    }

    /**
     * Turns message send results into a page callback: code 200 on reply success, and the MXError
     * code and message on failure. New-conversation events are ignored.
     */
    static class MessageSendCallBack implements ConversationMessageSender.MessageSendListener {

        CallbackContext callbackContext;

        MessageSendCallBack(CallbackContext callbackContext) {
            this.callbackContext = callbackContext;
        }

        @Override
        public void onMessageReplySuccess(Conversation conversation, ConversationMessage conversationMessage) {
            // A listener built with a null callback ignores the outcome.
            if (callbackContext == null) {
                return;
            }
            JSONObject result = new JSONObject();
            try {
                // Success always reports code 200.
                result.put("code", 200);
                callbackContext.success(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNewConversationSuccess(Conversation conversation) {

        }

        @Override
        public void onMessageSendFail(MXError error) {
            if (callbackContext == null) {
                return;
            }
            try {
                JSONObject result = new JSONObject();
                result.put("code", error.getErrorCode());
                result.put("msg", error.getMessage());
                // Failures go through error() with the MXError code and message.
                callbackContext.error(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Options carried from a choose or capture request to whichever source the user picks: count,
     * recording limits, quality, the folder flag and the file type.
     */
    class FileAttributeBean {

        /**
         * Selection count handed to the album and file pickers.
         */
        private int count;

        /**
         * Recording time limit handed to the video recorder.
         */
        private int limitedTime;

        /**
         * Size limit handed to the recorder; it stays 0 unless takeVideo sets it.
         */
        private int maxFileSize;

        /**
         * Recording quality. The camera branch of the two-entry dialog can set it from type[1].
         */
        private String quality;

        /**
         * The chooseFile flag. In two-entry dialogs it selects which set of name checks routes the
         * click.
         */
        private boolean chooseFileFlag;

        private int fileType;

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getFileType() {
            return fileType;
        }

        public void setFileType(int fileType) {
            this.fileType = fileType;
        }

        public int getLimitedTime() {
            return limitedTime;
        }

        public void setLimitedTime(int limitedTime) {
            this.limitedTime = limitedTime;
        }

        public int getMaxFileSize() {
            return maxFileSize;
        }

        public void setMaxFileSize(int maxFileSize) {
            this.maxFileSize = maxFileSize;
        }

        public String getQuality() {
            return quality;
        }

        public void setQuality(String quality) {
            this.quality = quality;
        }

        public boolean isChooseFileFlag() {
            return chooseFileFlag;
        }

        public void setChooseFileFlag(boolean chooseFileFlag) {
            this.chooseFileFlag = chooseFileFlag;
        }
    }

    /**
     * Routes a chooser click to the source of the clicked entry, passing on the same options bean.
     */
    class ShowChooseFileOptionClickListener implements DialogInterface.OnClickListener {

        /**
         * Raw type entries as the page sent them, either plain names or JSON.
         */
        private String[] type;

        private FileAttributeBean mAttributeBean;

        public ShowChooseFileOptionClickListener(String[] type, FileAttributeBean mAttributeBean) {
            this.type = type;
            this.mAttributeBean = mAttributeBean;
        }

        /**
         * The index is mapped to the entry of type shown at that position. Lists without exactly
         * two entries pass the picked value straight through. Two-entry lists are routed by name,
         * and an unmatched name does nothing.
         */
        @Override
        public void onClick(DialogInterface dialog, int which) {
            which = chooseTypeIndex(type, which);
            int count = mAttributeBean.getCount();
            String value = type[which];
            if (type.length == 2) {
                if (mAttributeBean.isChooseFileFlag()) {
                    if ("album".equalsIgnoreCase(value)) {
                        delegateOpenByChooseType(MXCommon.this, type, type[which], mAttributeBean);
                    } else if ("camera".equalsIgnoreCase(value)) {
                        String chooseType = null;
                        try {
                            // This reads type[1] whichever entry was picked. Any JSONException,
                            // including a missing "type" or "quality" key, falls back to the
                            // picked value as the choose type.
                            JSONObject object = new JSONObject(type[1]);
                            chooseType = object.getString("type");
                            String quality = object.getString("quality");
                            mAttributeBean.setQuality(quality);
                        } catch (JSONException e) {
                            chooseType = type[which];
                        }
                        delegateOpenByChooseType(MXCommon.this, type, chooseType, mAttributeBean);
                    }
                } else {
                    if ("album".equalsIgnoreCase(value) || "album_photo".equalsIgnoreCase(value)) {
                        delegateOpenAlbum(MXCommon.this, count, 16);
                    } else if ("camera".equalsIgnoreCase(value)) {
                        delegateOpenCamera(MXCommon.this, type, 17);
                    } else if ("album_video".equalsIgnoreCase(value)) {
                        selectVideoFromCommon(MXCommon.this);
                    } else if ("album_all".equalsIgnoreCase(value)) {
                        selectAllFromCommon(MXCommon.this);
                    } else if ("record_video".equalsIgnoreCase(value)) {
                        callStartRecordVideo(MXCommon.this, mAttributeBean);
                    }
                }
            } else {
                delegateOpenByChooseType(MXCommon.this, type, value, mAttributeBean);
            }
        }
    }

}
