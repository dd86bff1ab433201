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

public class MXCommon extends CordovaPlugin {

	public static final int INTENT_KEY_SELECT_VIDEO = 202;
	public static final int INTENT_KEY_RECORD_VIDEO = 203;//录制视频
	public static final int INTENT_KEY_SELECT_ALL = 204;
	private static final int REQUEST_CODE_PLAY_VIDEO = 624;
	// 图片选择接口
	private OnImageSelectListener onImageSelectListener;
	private long onFileSelectLastExecuteTimestamp;
	private ProgressDialog onFileSelectDialog;
	ProgressDialog defaultProgressDialog;
	private static Map<String, Integer> save2CloudRequest = new HashMap<String, Integer>();
	private FullScreenProgressDialog progressDialog;
	File targetFile = null;
	HashMap<String, String> mediaMap = new HashMap<String, String>();
	HashMap<String, LocalResource> localResMap = new HashMap<String, LocalResource>();
	HashMap<String, Long> limitUploadSizeMap = new HashMap<String, Long>();

	public static final String localResSchem = "mxlocalresources";
	public static final String localResSchemPub = "mxLocalResources";
	public static final String appResSchemPub = "mxAppResources";
	public static final String localAppSchem = "mxResource";


	public static interface OnImageSelectListener {

		public void onImageSelect(String[] imgPaths) throws JSONException;
		public void onFileSelect(String[] filePaths, String[] fileType, int fileAliveTime) throws JSONException;
		public void onCloudDriveSelect(String[] filePaths, String[] fileType,String fileAliveTime, long size) throws JSONException;
		public void onFail();
		public void setAsyncCallbackContext(CallbackContext callbackContext);
	}


	private VoiceRecorder mRecordHelper = new VoiceRecorder();
	private String audioParentPath = StoragePaths.getAudioDir() + File.separator;
	private JSONObject audioUrlObj = new JSONObject();
	private JSONArray audioUrlArray = null;
	private String currentRecordPath = null;
	private String currentPlayPath = null;
	private CallbackContext mCallbackHolder;
	private Boolean chooseFile = false;
	private JSONArray rubberStampArray = null;
	private String currentUrl;
	private List<UploadChunker> finalAttachments = new ArrayList<UploadChunker>();
	private final AtomicInteger h5UploadContextSeq = new AtomicInteger(0);
	private String encryptImageOutPath = null;
	String zipFileFullPath = "";

	private int chooseFileCount = 0;
	private int maxSize;
	private boolean exclusiveRes = false;

	private boolean getPrivateResource = false;
	private String extraParams;

	private static final String API_CHECK_H5_DEBUG = "checkH5Debug";

	private static final String API_CONVERT_RICH_TEXT = "convertRichText";
	private static final String API_DOWNLOAD_WITH_PARAMS = "downloadWithParams";
	private static final String API_DELETE_FILES = "deleteFiles";
	private static final String API_PLAY_VIDEO = "playVideo";

	private static final String BASE64_PREFIX = "data:image/png;base64,";

	private static final String BASE64_IMAGE_PRE = "data:image";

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

	static Map<String, Integer> getSave2CloudRequest() {
		return save2CloudRequest;
	}

	static String getAudioParentPath(MXCommon common) {
		return common.audioParentPath;
	}

	static Boolean getChooseFile(MXCommon common) {
		return common.chooseFile;
	}

	private String allocateH5UploadContextId() {
		return "h5upload_" + System.identityHashCode(this) + "_" + h5UploadContextSeq.incrementAndGet();
	}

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
				final String currAppId = MXUIEngine.getInstance().getWebManager().getCurrentAppId(String.valueOf(cordova.getActivity().hashCode()));
				String currentPath = AppcenterUtils.getAppPath(currAppId);
				if (currentPath == null) {
					return;
				}
				currentPath = currentPath.substring(0, currentPath.lastIndexOf(File.separator)) + File.separator;
				File srcFile = new File(filePath);
				if (srcFile.exists()) {
					FileUtils2.createDirectory(currentPath + "resource");
					FileUtils2.copyFile(srcFile, new File(currentPath + "resource" + File.separator + srcFile.getName()));
				}
			}
		});

	}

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
			if(targetFile != null && targetFile.exists()){
				targetFile.delete();
			}
			callbackContext.success();
		} catch (JSONException e) {
			e.printStackTrace();
			callbackContext.error(e.getMessage());
		}

	}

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
			if (urlObj instanceof String) {
				String url = (String) urlObj;
				if (LocalResourceUrlHelper.isLocalResUrl(url)) {
					url = trimPublicLocalResUrl(url);
					url = getLocalUrlByLocalId(url);
					File file = new File(url);
					if (file.exists() && file.delete()) {
						MXLog.log("web", "MXCommon#delete res success: {}", url);
					}
				}
				else if (FileDbService.getInstance(cordova.getActivity()).deleteFile(url)){
					MXLog.log("web", "MXCommon#delete file success: {}", urlObj);
				}
			}
		}
		if (callbackContext != null) {
			callbackContext.success();
		}
	}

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
			reqCharset = json.optString("reqCharset");
			timeout = json.optInt("timeout");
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
				String type = dataObj.optString("type");
				String fieldName = dataObj.optString("name");
				String name = dataObj.optString("fileName");
				String value = dataObj.optString("value");
				if(type != null && "value".equals(type)){
					params.put(fieldName, value);
				}
				else {
					String fullPath = value;
					fullPath = trimPublicLocalResUrl(fullPath);
					String absPath = getLocalUrlByLocalId(fullPath);
					File file = new File(absPath);
					if(file.exists()){
						byte[] b = null;
						String cachePath = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache";
						//camera
						if(absPath != null && absPath.startsWith(cachePath)) {
							b = FileUtils2.readBytes(absPath);
						}
						else {
							b = FileUtils.File2Bytes(file);
						}
						if(TextUtils.isEmpty(name)){
							name = file.getName();
						}
						FormFile formFile = new FormFile(name, b, file.getName(), MimeUtility.getMimeTypeByExtension(file.getName()));
						fileAttachments.add(formFile);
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
		}
		uploadFormData(url, method, reqCharset, timeout, headers, params, fileAttachments, new MXUploadCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onProgress(long currentSize, long totalSize) {
			}

			@Override
			public void onCompleted(Object result) {
				callbackContext.success((JSONObject) result);
			}

			@Override
			public void onError(Object error) {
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

	private JSONArray collectRubberStampParameter(String[] types){
		JSONArray array = null;
		if(types == null) return array;

		for(int i = 0; i < types.length; i++){
			JSONObject json = null;
			String type = null;
			try {
				json = new JSONObject(types[i]);
				type = json.getString("type");
				maxSize = json.getInt("maxSize");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(json == null){
				break;
			}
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

	private List<NameValuePair> appendSplitValues(String key, String value) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		try {
			if (value.startsWith("[") && value.endsWith("]")) {
				com.alibaba.fastjson.JSONArray array = (com.alibaba.fastjson.JSONArray) JSON.parse(value);
				Iterator<Object> iterator = array.iterator();
				while (iterator.hasNext()) {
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


}
