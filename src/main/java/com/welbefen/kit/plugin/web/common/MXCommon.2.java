package com.welbefen.kit.plugin.web.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.webkit.CookieManager;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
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
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.ui.widget.richeditor.utils.ParseUtil;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.FileDownloader3;
import unnamed.FileUrlUtils;
import unnamed.FileUtils2;
import unnamed.ImageThumbUtils;
import unnamed.PreferenceHelper;
import unnamed.RequestBuilder2;
import unnamed.StoragePaths;
import unnamed.UploadChunker;
import unnamed.VoiceRecorder;

public class MXCommon extends CordovaPlugin {

	private FullScreenProgressDialog progressDialog;
	private static final String ENCRYPT_TEMP_PATH = "encryptedTempDir";
	private static final String ENCRYPT_CAMERA_CACHE = "CameraCache";
	HashMap<String, String> mediaMap = new HashMap<String, String>();

	private VoiceRecorder mRecordHelper = new VoiceRecorder();

	private ProgressDialog onFileSelectDialog;

	/**
	 * Starts the duplicate check first. Exactly one of onDuplicate or a real download follows, and
	 * the listener below covers both paths.
	 */
	private void downloadFile(final String url, RequestBuilder2 requestBuilder2, final CallbackContext callbackContext) {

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
                        if (callbackContext != null) {
                            callbackContext.mxSuccess(jsResult, true);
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

						delegateOpenFile(url, file);

					}
				}, 200);
			}

			@Override
			public void onError(String url) {
				if (callbackContext != null) {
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
							showDownloadWarningDialog(downloadHelper, perFilePO, file);
						} else {
							delegateOpenFile(perFilePO.getDownload_url(), file);
						}
					}
				});
            }
		});

		downloadHelper.checkDuplicateAndDownload();
	}

    // URL 下载
    private void downloadWithParams(JSONArray args, CallbackContext callbackContext) throws JSONException {
		JSONObject params = args.getJSONObject(0);
        String url = params.getString("url");
		// A missing "method" key throws a JSONException to the caller. Any unrecognised verb falls
		// back to GET.
		String method = params.getString("method").toUpperCase();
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
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				String theUrl = url;
				// Relative URLs are resolved against the server host
				if (!TextUtils.isEmpty(theUrl) && !theUrl.startsWith("http")) {
					theUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + theUrl;
				}
				invokeDownloadFileByUb(theUrl, requestBuilder2, callbackContext);
			}
		});
	}

	private int chooseFileCount = 0;

	private boolean getPrivateResource = false;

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

	private String encryptImageOutPath = null;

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
		FileUtils2.encryptFile(tempPhotoName, encryptImageOutPath);

	}

	/**
	 * This only builds a path. No file is created, only the directory.
	 */
	private File encryptedTempFile() {
		File encryptTempDir = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + ENCRYPT_TEMP_PATH);
		if (!encryptTempDir.exists()) {
			encryptTempDir.mkdirs();
		}
		String fileName = System.currentTimeMillis() + "decrypt_TEMP.jpg";
		File decryptTempFile = new File(encryptTempDir.getAbsolutePath() + File.separator + fileName);
		return decryptTempFile;
	}

	private void enrichUploadFileForTusMedia(Activity activity, UploadFile uploadFile) {
		if (uploadFile == null || uploadFile.getFile() == null) {
			return;
		}

		File file = uploadFile.getFile();
		String path = file.getAbsolutePath();
		FileType prepareType = uploadFile.getFileType();
		if (prepareType == FileType.IMAGE) {
			uploadFile.setImageUris("file://" + path);
			if (FileUtils2.parseImageInfo(path).isGif) {
				uploadFile.setImageThumbnailUris("file://" + path);
			} else {
				ImageThumbUtils.ThumbnailResult thumb = ImageThumbUtils.createThumbnails(activity, path);
				if (thumb == null || TextUtils.isEmpty(thumb.thumb200Path)
						|| TextUtils.isEmpty(thumb.thumb1280Path)) {
					uploadFile.setImageThumbnailUris("file://" + path);
				} else {
					uploadFile.setImageThumbnailUris("file://" + thumb.thumb200Path + ",file://" + thumb.thumb1280Path);
				}
			}
			ParseUtil.getImageSize(activity, "file://" + path, uploadFile);
		} else if (prepareType == FileType.VIDEO) {
			uploadFile.setImageUris("file://" + path);
			ParseUtil.fillVideoMetadataForUploadFile(uploadFile);
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
			// Returning here leaves imageUris and the video metadata set, but gives no thumbnail.
			if (bitmap == null) {
				MXLog.log("mx_app_warning", "[MXCommon] enrichUploadFileForTusMedia video thumbnail null path={}", path);
				return;
			}
			File thumbDir = new File(StoragePaths.getCacheDir());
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

	private List<UploadChunker> finalAttachments = new ArrayList<UploadChunker>();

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
			String name = path.substring(startIndex + 1, path.length());
			return name;
		} else {
			return null;
		}

	}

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
					boolean b = AppcenterUtils.isAssetApp(cordova.getActivity(), appId);
					String appBaseUrl = AppcenterUtils.getWebPluginLaunchBasePath(cordova.getActivity(), currentInfo.getApp_id(), b);
					newSrc = appBaseUrl + newPath;
				}
			}
		}
		return newSrc;
	}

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
	 * Returns a JS fragment of setRequestHeader calls on `this`. AUTHORIZATION is only set when
	 * the request has not flagged its own auth header.
	 */
	private String getMXDefaultHeader(UserAccount account, String target, boolean injectToken) {
		final UserToken userToken = MXPreferenceEngine.getInstance(webView.getContext()).getUserToken();
		StringBuilder builder = new StringBuilder();
		int nNetworkId = 0;
		if (needInjectToken(target, injectToken)) {
			if (null != account && null != account.getCurrentIdentity()) {
				nNetworkId = account.getCurrentIdentity().getNetwork_id();
				builder.append(
						"  if (!this._mx_hasAuthHeader) { this.setRequestHeader('AUTHORIZATION', 'Bearer ").append(userToken.getAccess_token()).append("'); } ");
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

	private OnImageSelectListener onImageSelectListener;

	private void getPrivateResource(JSONArray args, CallbackContext cb) {
		try {
			JSONObject params = args.getJSONObject(0);
			JSONArray array = params.getJSONArray("urls");
			if (null == array) {
				cb.error("");
			} else {
				// paths and names are parallel arrays. The selection is reported starting at index
				// 0.
				String[] paths = new String[array.length()];
				for (int k = 0; k < array.length(); k++) {
					paths[k] = array.getString(k);
				}
				String[] names = new String[paths.length];
				for (int k = 0; k < names.length; k++) {
					names[k] = getFileNameByPath(paths[k]);
				}
				onImageSelectListener.onFileSelect(paths, names, 0);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			cb.error(e.getMessage());
		}
	}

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
}
