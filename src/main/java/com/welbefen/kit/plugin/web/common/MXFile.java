/*
 * Implements a Cordova plugin with two actions, "choose" and "upload". A choose call reads the
 * requested source types, shows an option dialog or directly starts the camera, gallery, file
 * picker, cloud drive or video recorder, and stores its callback in a lazily created listener.
 * Results return through onActivityResult, keyed by request code. There they are rotated by EXIF,
 * and camera photos may be watermarked, compressed and encrypted. The listener then registers each
 * path under an encoded local id in mediaMap and answers JavaScript. Upload only accepts a local
 * id whose path is already in mediaMap. It checks the network and a size limit, uploads, streams
 * progress and reports server ids.
 */
package com.welbefen.kit.plugin.web.common;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.GalleryActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.LocalResource;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.filepicker.FilePickerParcelObject;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtility;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import com.welbefen.kit.plugin.web.MXCallbackContexts;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CircleMessageApi;
import unnamed.DownloadCallback;
import unnamed.FileUploader2;
import unnamed.FileUrlUtils;
import unnamed.FileUtils2;
import unnamed.ImageCompressor;
import unnamed.ImageUtil;
import unnamed.UploadChunker;
import unnamed.PreferenceUtils;
import unnamed.WatermarkRenderer;

public class MXFile extends CordovaPlugin {

	/**
	 * Type value for the front camera; useFrontCamera chooses it only when BACKGROUND_CAMERA is
	 * not requested alongside it.
	 */
	private static final String FRONT_CAMERA = "front_camera";

	/**
	 * Type value for the rear camera; collectRubberStampParameter reads watermarks from entries
	 * carrying this type.
	 */
	private static final String BACKGROUND_CAMERA = "camera";

	/**
	 * Request code for recording through ConversationMessageCameraActivity; onActivityResult
	 * delivers the recorded file through onFileSelect with selectType 1.
	 */
	public static final int INTENT_KEY_SELECT_VIDEO = 202;

	/**
	 * Set from the "private" key of a choose call and kept for later calls. While true, each
	 * selected path is also copied into the current app's resource folder by
	 * copyChooseFileCacheToLocal.
	 */
	private boolean exclusiveRes = false;

	/**
	 * Upper bound on items the pickers may return. A choose call without "count" keeps whatever
	 * the previous call stored.
	 */
	private int chooseFileCount = Integer.MAX_VALUE;

	/**
	 * Handed to the option dialog listener and read when a code 7 photo returns. When true, the
	 * photo takes the watermark, compression and encryption path instead of the plain resize path.
	 */
	private Boolean chooseFile = false;

	/**
	 * Taken from each parsed choose type entry that carries "maxSize". lubanCompressFile divides
	 * it by 1024 to get the compressor's KB limit, and zero means the photo is encrypted without
	 * compression.
	 */
	private int maxSize;

	public static final String localResSchem = "mxlocalresources";

	public static final String localResSchemPub = "mxLocalResources";

	/**
	 * Created once by the first execute call and kept for the plugin's lifetime; every picker
	 * result reaches JavaScript through it.
	 */
	private OnImageSelectListener onImageSelectListener;

	/**
	 * Watermark descriptions gathered from the camera entry of the latest choose call;
	 * makeRummberStamps draws them onto captured photos.
	 */
	private JSONArray rubberStampArray = null;

	/**
	 * Capture target created by ready before the camera intent starts. onActivityResult reads the
	 * photo from it for codes 7 and 16, and deleteOriginalFile removes it after encryption.
	 */
	private File targetFile = null;

	/**
	 * Path written by encryptCameraPhoto and read immediately afterwards by doEncryptedResult, so
	 * the two must run in that order.
	 */
	private String encryptImageOutPath = null;

	/**
	 * Maps a selected local path to the LocalResource describing it; the listener adds entries and
	 * this class never removes them.
	 */
	HashMap<String, LocalResource> localResMap = new HashMap<String, LocalResource>();

	/**
	 * Maps an encoded local id back to its local path. getLocalUrlByLocalId consults it first, and
	 * the upload action rejects any path not found among its values.
	 */
	HashMap<String, String> mediaMap = new HashMap<String, String>();

	/**
	 * Attachments of a mixed upload. Entries needing no upload are added first, uploaded ones are
	 * added on completion, and uploadMixSourceTypeComplete clears the list when it finishes.
	 */
	private List<UploadChunker> finalAttachments = new ArrayList<>();

	/**
	 * Scans the choose type entries in order, recording maxSize from each JSON entry that has one
	 * and keeping the watermark array of the last entry whose type is "camera" or unreadable. For
	 * example, ["album", {"type":"camera","maxSize":512000,"watermark":[...]}] stops at "album"
	 * and returns null, while the reverse order returns the camera watermarks and sets maxSize to
	 * 512000.
	 */
	private JSONArray collectRubberStampParameter(String[] param) {

		if (param == null)
			return null;

		JSONArray result = null;

		for (int i = 0; i < param.length; ++i) {
			JSONObject temp = null;
			String type = null;
			try {
				temp = new JSONObject(param[i]);
				// A missing "type" throws before maxSize is read and leaves type null, which the
				// check below treats like a camera entry.
				type = temp.getString("type");
				this.maxSize = temp.getInt("maxSize");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// temp is null only when the entry is not JSON at all, such as a bare "album" string;
			// the loop stops there and later entries are never read.
			if (temp == null)
				break;

			if (type == null || BACKGROUND_CAMERA.equals(type)) {
				try {
					result = temp.getJSONArray("watermark");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return result;

	}

	/**
	 * Returns at once for a null path or while exclusiveRes is false; otherwise the copy runs on
	 * Cordova's thread pool so the caller does not wait for file I/O.
	 */
	private void copyChooseFileCacheToLocal(final String path) {

		if (path == null) return;

		if (!exclusiveRes) return;

		cordova.getThreadPool().execute(new Runnable() {

			@Override
			public void run() {

				File file = null;

				// The current app id is looked up by the activity's hash code, so the copy goes to
				// the app shown in this activity.
				String mContent = AppcenterUtils.getAppPath(MXUIEngine.getInstance().getWebManager().getCurrentAppId(String.valueOf(cordova.getActivity().hashCode())));

				if (mContent == null) return;

				if (mContent.lastIndexOf(File.separator) > mContent.length()) {
					throw new StringIndexOutOfBoundsException(mContent.lastIndexOf(File.separator));
				}

				// Drops the last path segment. For example "/x/app1/index.html" gives "/x/app1",
				// and a picked "photo.jpg" is copied to "/x/app1/resource/photo.jpg".
				String appRoot = mContent.substring(0, mContent.lastIndexOf(File.separator));

				file = new File(path);

				// A path that no longer exists is skipped silently; the resource folder is created
				// only when something will be copied.
				if (file.exists()) {
					FileUtils2.createDirs(appRoot + File.separator + "resource");
					FileUtils2.copyFile(file, new File(appRoot + File.separator + "resource" + File.separator + file.getName()));
				}
			}
		});

	}

	/**
	 * Builds the option labels in args order, accepting JSON entries or bare strings. camera and
	 * front_camera share one label, and unknown types add none. The clicked index therefore lines
	 * up with an args index only while every entry is a known type.
	 */
	private CharSequence[] createShowChooseFileDialogItem(String[] args) {

		List<String> lists = new ArrayList<String>();

		for (int i = 0; i < args.length; ++i) {
			String type = "";
			try {
				JSONObject jsonType = new JSONObject(args[i]);
				type = jsonType.getString("type");
			} catch (JSONException e) {
				type = args[i];
			}

			if ("camera".equalsIgnoreCase(type) || "front_camera".equalsIgnoreCase(type)) {
				lists.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_camera));
			}

			if ("record_video".equalsIgnoreCase(type)) {
				lists.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_record));
			}

			if ("album".equalsIgnoreCase(type)) {
				lists.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_media_library));
			}

			if ("file".equalsIgnoreCase(type)) {
				lists.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_file));
			}

			if ("cloudDrive".equalsIgnoreCase(type)) {
				lists.add(cordova.getActivity().getString(R.string.mx_dialog_option_from_cloud_drive));
			}
		}

		// Copied into an array because MXDialog.Builder.setItems takes CharSequence items.
		CharSequence[] cs = new CharSequence[lists.size()];

		for (int i = 0; i < lists.size(); ++i) {
			cs[i] = lists.get(i);
		}

		return cs;
	}

	/**
	 * Removes the camera capture in targetFile and then the given file. When compression is
	 * skipped both name the same path, so the second check finds nothing left to delete.
	 */
	private void deleteOriginalFile(String compressFilePath) {
		if (targetFile != null && targetFile.exists()) {
			MXLog.log("web_error", "[MXCommon] [deleteOriginalFile] delete temp file");
			targetFile.delete();
		}
		File compressFile = new File(compressFilePath);
		if (compressFile.exists()) {
			MXLog.log("web_error", "[MXCommon] [deleteOriginalFile] delete compress file");
			compressFile.delete();
		}
	}

	/**
	 * Encryption must read the image before deleteOriginalFile removes it. The single encrypted
	 * path is then delivered as an image selection with selectType 0, so JavaScript receives the
	 * encrypted copy and never the capture.
	 */
	private void doEncryptedResult(String image) {
		encryptCameraPhoto(image);
		deleteOriginalFile(image);
		String[] resultPath = new String[1];
		resultPath[0] = encryptImageOutPath;
		String[] resultName = new String[1];
		resultName[0] = getFileNameByPath(resultPath[0]);
		try {
			onImageSelectListener.onFileSelect(resultPath, resultName, 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Names the output after the current time in milliseconds plus ".jpg" under the kit cache
	 * root's CameraCache folder, creating that folder on first use.
	 */
	private void encryptCameraPhoto(String image) {
		String encryptFileName = System.currentTimeMillis() + ".jpg";
		File encryptedTempFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "CameraCache");
		if (!encryptedTempFile.exists()) {
			encryptedTempFile.mkdirs();
		}
		MXLog.log("web_error", "[MXCommon] [encryptCameraPhoto] decryptFile path {} ", encryptedTempFile.getAbsolutePath());
		encryptImageOutPath = encryptedTempFile.getAbsolutePath() + File.separator + encryptFileName;
		MXLog.log("web_error", "[MXCommon] [encryptCameraPhoto] encryptImageOutPath path {} ", encryptImageOutPath);
		FileUtils2.encryptFile(image, encryptImageOutPath);
	}

	/**
	 * Builds a time-named path in encryptedTempDir under the cache root. Only the folder is
	 * created here; the file is left for the watermark renderer.
	 */
	private File encryptedTempFile() {
		File decryptFile = new File(MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "encryptedTempDir");
		if (!decryptFile.exists()) {
			decryptFile.mkdirs();
		}
		String nowTime = System.currentTimeMillis() + "";
		File encryptedTempFile = new File(decryptFile.getAbsolutePath() + File.separator + nowTime + "decrypt_TEMP.jpg");
		return encryptedTempFile;
	}

	/**
	 * Returns the text after the last '/', or null for a null or empty path. "/a/b/c.jpg" gives
	 * "c.jpg"; a path without '/' is returned whole because lastIndexOf yields -1 and the
	 * substring starts at 0.
	 */
	private String getFileNameByPath(String filePath) {
		if (filePath == null || TextUtils.isEmpty(filePath)) {
			return null;
		}
		return filePath.substring(filePath.lastIndexOf('/') + 1, filePath.length());

	}

	/**
	 * Strips any URL wrapper first, then prefers the path recorded by the listener in mediaMap. It
	 * falls back to decoding the id itself; a decoding failure leaves the result null.
	 */
	private String getLocalUrlByLocalId(String localId) {
		String strippedLocalId = LocalResourceUrlHelper.extractLocalId(localId);
		String local_id = mediaMap.get(strippedLocalId);

		if (TextUtils.isEmpty(local_id)) {
			try {
				local_id = FileUrlUtils.decodeLocalId(strippedLocalId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return local_id;
	}

	/**
	 * Starts the source picked from the option dialog. Camera uses code 16 and album 17 instead of
	 * the 7 and 3 used for single-type calls, so onActivityResult delivers these through
	 * onFileSelect with file names. quality matters only for record_video; an empty type does
	 * nothing.
	 */
	private void openByChooseType(String[] args, String type, int maxChoose, String quality) {
		if (TextUtils.isEmpty(type)) {
			return;
		}

		if ("camera".equalsIgnoreCase(type) || "front_camera".equalsIgnoreCase(type)) {
			openCamera(args, 16);
		}

		if ("record_video".equalsIgnoreCase(type)) {
			openRecord(quality);
		}

		if ("album".equalsIgnoreCase(type)) {
			openAlbum(maxChoose, 17);
		}

		if ("file".equalsIgnoreCase(type)) {
			openFile(maxChoose);
		}

		if ("cloudDrive".equalsIgnoreCase(type)) {
			openCloudDrive();
		}
	}

	/**
	 * Requests the camera permission and, once granted, captures to a fresh targetFile. requestId
	 * decides the delivery in onActivityResult: code 7 goes to onImageSelect and code 16 to
	 * onFileSelect. Denial does nothing, and the rationale case shows a dialog naming the denied
	 * permissions.
	 */
	private void openCamera(final String[] params, final int requestId) {
		PermissionRequest request = new PermissionRequest(cordova.getActivity());
		request.requestPermissions(new String[] { Manifest.permission.CAMERA }, new PermissionListener() {
			@Override public void onGranted() {
				MXKit.getInstance().refreshInitTimestamp();
				// ready must run before EXTRA_OUTPUT is built so the URI points at the new file.
				// If external storage is not mounted, ready returns early and targetFile keeps its
				// previous value.
				ready("jpg");

				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				if (useFrontCamera(params)) {
					intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
				}

				intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtil.getFileUri(cordova.getActivity(), targetFile));
				cordova.startActivityForResult(MXFile.this, intent, requestId);
			}

			@Override public void onDenied(List<String> deniedPermissions) {

			}

			@Override public void onShouldShowRationale(List<String> deniedPermissions) {
				PermissionRequest.showDialog(cordova.getActivity(),
						PermissionRequest.deniedPermissionToMsg(deniedPermissions));
			}
		});
	}

	/**
	 * Reduces each entry to its type, bare strings kept as they are. Front is used only when
	 * front_camera is asked for without camera: ["front_camera","album"] gives true,
	 * ["camera","front_camera"] gives false.
	 */
	private boolean useFrontCamera(String[] params) {
		List<String> paramsList = new ArrayList<String>();
		for (String param : params) {
			try {
				paramsList.add(new JSONObject(param).getString("type"));
			} catch (JSONException e) {
				paramsList.add(param);
			}
		}
		if(!paramsList.contains(BACKGROUND_CAMERA) && paramsList.contains(FRONT_CAMERA)){
			return true;
		}
		return false;
	}

	/**
	 * When WBSysUtils reports the cloud-disk option unavailable, only an install alert toast is
	 * shown; otherwise the cloud drive opens with code 20, which onActivityResult hands to
	 * onCloudDriveSelect.
	 */
	private void openCloudDrive() {
		if (!WBSysUtils
				.isDisplaySaveToCloudDiskOption(
						cordova.getActivity())) {
			WBSysUtils.toast(
					cordova.getActivity(),
					cordova.getActivity().getString(
							R.string.mx_app_store_app_install_alert), 0);
			return;
		}

		PanMainActivity.startFromCordova(this, cordova.getActivity(), cordova, 20);
	}

	/**
	 * Code 15 routes the picker result to the file-picker case of onActivityResult, which delivers
	 * it through onFileSelect with selectType 1.
	 */
	private void openFile(int maxChoose) {
		FilePickerActivity.startPickerFromCordova(this, cordova.getActivity(), cordova, maxChoose, 15);
	}

	/**
	 * A null permission name from PermissionRequest means no runtime request is made here, and the
	 * gallery opens directly. Otherwise the gallery opens only after that permission is granted.
	 */
	private void openAlbum(final int maxChoose, final int requestCode) {
		String albumPermission = PermissionRequest.getWriteExternalStoragePermission();
		if (albumPermission == null) {
			openGalleryActivity(maxChoose, requestCode);
			return;
		}

		PermissionRequest request = new PermissionRequest(cordova.getActivity());
		request.requestPermissions(new String[] { albumPermission }, new PermissionListener() {
			@Override public void onGranted() {
				openGalleryActivity(maxChoose, requestCode);
			}

			@Override public void onDenied(List<String> deniedPermissions) {

			}

			@Override public void onShouldShowRationale(List<String> deniedPermissions) {
				PermissionRequest.showDialog(cordova.getActivity(),
						PermissionRequest.deniedPermissionToMsg(deniedPermissions));
			}
		});
	}

	/**
	 * Opens the gallery only when READ_MEDIA_IMAGES is held; otherwise nothing starts and no
	 * result ever comes back for this request.
	 */
	private void openGalleryActivity(int maxChoose, int requestCode) {
		if (FileUtils2.hasPermission(cordova.getActivity(), Manifest.permission.READ_MEDIA_IMAGES)) {
			Intent intent = new Intent(cordova.getActivity(), GalleryActivity.class);
			intent.putExtra("INTENT_KEY_IMAGE_MAX_SIZE", maxChoose);
			// The gallery gets the same maxChoose limit as the other pickers, through
			// INTENT_KEY_SELECT_VIDEO's sibling extras defined by GalleryActivity's keys.
			intent.putExtra("IS_MAX_SIZE_ENABLE", true);
			cordova.startActivityForResult(this, intent, requestCode);
		}
	}

	/**
	 * Recording needs both camera and microphone. The quality string and a flag are passed to the
	 * recorder, whose result returns under INTENT_KEY_SELECT_VIDEO.
	 */
	private void openRecord(final String quality) {
		PermissionRequest request = new PermissionRequest(cordova.getActivity());
		request.requestPermissions(
				new String[] { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO },
				new PermissionListener() {
					@Override public void onGranted() {
						final Intent intent = new Intent(cordova.getActivity(), ConversationMessageCameraActivity.class);
						intent.putExtra("js_record_quality", quality);
						intent.putExtra("js_record_quality_user_same_name", true);
						cordova.startActivityForResult(MXFile.this, intent, INTENT_KEY_SELECT_VIDEO);
					}

					@Override public void onDenied(List<String> deniedPermissions) {

					}

					@Override public void onShouldShowRationale(List<String> deniedPermissions) {
						PermissionRequest.showDialog(cordova.getActivity(),
								PermissionRequest.deniedPermissionToMsg(deniedPermissions));
					}
				});
	}

	/**
	 * A single type skips the option list. Camera launches at once with code 7, and the other
	 * types show a one-item dialog whose click opens that source. Album uses code 3, so both
	 * single-type camera and album results arrive through onImageSelect. Several types show one
	 * dialog built by createShowChooseFileDialogItem and handled by
	 * ShowChooseFileOptionClickListener.
	 */
	private void showSelectFileOption(final String[] args, final int count, final Boolean chooseFileFlag) {
		if (args.length == 1) {
			String type;
			try {
				JSONObject jsonType = new JSONObject(args[0]);
				type = jsonType.getString("type");
			} catch (JSONException e) {
				type = args[0];
			}
			if ("camera".equalsIgnoreCase(type) || "front_camera".equalsIgnoreCase(type)) {
				MXLog.log("web_error", "[MXCommon] [showSelectFileOption] open camera");
				openCamera(args, 7);
			} else if ("album".equalsIgnoreCase(type)) {
				new MXDialog.Builder(cordova.getActivity())
						.setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
						.setItems(new String[] {
								cordova.getActivity()
										.getString(R.string.mx_dialog_option_from_media_library) },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										openAlbum(count, 3);
									}
								})
						.show();
			} else if ("file".equalsIgnoreCase(type)) {
				new MXDialog.Builder(cordova.getActivity())
						.setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
						.setItems(new String[] { cordova.getActivity().getString(R.string.mx_dialog_option_from_file) },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										FilePickerActivity.startPickerFromCordova(MXFile.this, cordova.getActivity(), cordova, count, 15);
									}
								})
						.show();
			} else if ("cloudDrive".equalsIgnoreCase(type)) {
				new MXDialog.Builder(cordova.getActivity())
						.setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_file_src))
						.setItems(new String[] {
								cordova.getActivity().getString(
										R.string.mx_dialog_option_from_cloud_drive) },
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
														int which) {

										if (!WBSysUtils
												.isDisplaySaveToCloudDiskOption(cordova
														.getActivity())) {
											WBSysUtils
													.toast(cordova
																	.getActivity(),
															cordova.getActivity()
																	.getString(
																			R.string.mx_app_store_app_install_alert),
															0);
										} else {
											PanMainActivity.startFromCordova(MXFile.this, cordova.getActivity(),cordova, 20);
										}
									}
								})
						.show();
			} else if ("record_video".equalsIgnoreCase(type)) {
				new MXDialog.Builder(cordova.getActivity())
						.setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
						.setItems(new String[] {
								cordova.getActivity().getString(R.string.mx_dialog_option_from_record) },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Recording from a single-type call passes an empty
										// quality string.
										openRecord("");
									}
								})
						.show();
			}
		} else {
			// JSON entries are overwritten in place with their bare type. Bare strings throw, are
			// printed and stay as they were, so both the labels and the listener see plain type
			// names.
			if (args.length > 1) {
				for (int i = 0; i < args.length; ++i) {
					try {
						JSONObject tempJson = new JSONObject(args[i]);
						args[i] = tempJson.getString("type");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			new MXDialog.Builder(cordova.getActivity())
					.setTitle(
							cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
					.setItems(createShowChooseFileDialogItem(args),
							new ShowChooseFileOptionClickListener(args, count, chooseFileFlag))
					.show();
		}
	}

	/**
	 * Public helper that strips the public scheme wrapper from a local-resource URL; the upload
	 * action applies it before resolving the id to a path.
	 */
	public static String trimPublicLocalResUrl(String url) {
		return LocalResourceUrlHelper.trimPublicLocalResUrl(url);
	}

	/**
	 * Splits attachments by needUpload. Ones already on the server go straight into
	 * finalAttachments, and the rest are uploaded in mixed mode, whose completion adds them to the
	 * same list. With nothing to upload, the result is reported at once.
	 */
	private void uploadMixAttachment(List<UploadChunker> extras, long totalSize, CallbackContext callbackContext) {
		List<UploadChunker> sourceFileList = new ArrayList<>();
		for (int i = 0; i < extras.size(); i++) {
			UploadChunker messageExtra = extras.get(i);
			if (messageExtra.needUpload()) {
				// 需要上传的
				sourceFileList.add(messageExtra);
			} else {
				// 不需要上传的
				finalAttachments.add(messageExtra);
			}
		}

		if (sourceFileList.size() > 0) {
			uploadRes(sourceFileList, totalSize, true, callbackContext);
		} else {
			uploadMixSourceTypeComplete(finalAttachments, callbackContext);
		}
	}

	/**
	 * Turns every attachment into a JSON object and sends the array as one success string. Each
	 * object carries localId and url built from the encoded local path, plus serverId, name, size,
	 * contentType, fingerprint, file_pointer, downloadUrl and file_id where present.
	 */
	private void uploadMixSourceTypeComplete(List<UploadChunker> allExtras, CallbackContext callbackContext) {
		JSONArray result = new JSONArray();
		try {
			for (UploadChunker messageExtra : allExtras) {

				JSONObject object = new JSONObject();
				UploadFile uploadFile = messageExtra.getUploadFile();
				File file = uploadFile.getFile();
				String local_id = FileUrlUtils.encodeLocalId(file.getAbsolutePath());

				if (messageExtra.getServerId() != null) {
					// Strips the "uploaded_file:" prefix, so "uploaded_file:abc" is reported as
					// "abc".
					object.put("serverId", messageExtra.getServerId().replace("uploaded_file:", ""));
				}

				object.put("localId", LocalResourceUrlHelper.buildUrl(local_id));
				object.put("url", LocalResourceUrlHelper.buildUrl(local_id));

				if (messageExtra.getUploadFile() != null) {
					object.put("name", messageExtra.getUploadFile().getFileName());
					// A recorded file size of zero falls back to the local file's size.
					if (messageExtra.getFileSize() != 0) {
						object.put("size", messageExtra.getFileSize());
					} else {
						object.put("size", messageExtra.getLocalFileSize());
					}

					FilePO po = messageExtra.getFilePO();
					if (po != null) {
						String resultType = null;
						// The content type comes from the FilePO, then from the attachment, then
						// from the file extension, and finally defaults to "image/jpeg".
						if (!TextUtils.isEmpty(po.getContent_type())) {
							resultType = po.getContent_type();
						} else if (!TextUtils.isEmpty(messageExtra.getContentType())) {
							resultType = messageExtra.getContentType();
						} else if (file != null) {
							resultType = MimeUtility.getMimeTypeByExtension(file.getName());
						}
						if (TextUtils.isEmpty(resultType)) {
							resultType = "image/jpeg";
						}
						object.put("contentType", resultType);
						object.put("fingerprint", po.getFingerprint());
						object.put("file_pointer", po.getFile_pointer());
					}
				}
				// When a download URL exists, its content type replaces the one set above, falling
				// back to the extension rather than to "image/jpeg".
				if (!TextUtils.isEmpty(messageExtra.getDownloadUrl())) {
					object.put("downloadUrl", messageExtra.getDownloadUrl());
					String type = messageExtra.getContentType();
					if (TextUtils.isEmpty(type))
						type = MimeUtility.getMimeTypeByExtension(file.getName());
					object.put("contentType", type);
				}

				if (messageExtra.getFileId() != null) {
					object.put("file_id", messageExtra.getFileId());
				}
				result.put(object);
			}
			callbackContext.success(result.toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The list is cleared even after a failure, so the next mixed upload starts empty; a
			// failure while building is only printed.
			finalAttachments.clear();
		}
	}

	/**
	 * Without any network the call toasts and reports "No network!". With a network, the upload
	 * starts directly unless the device is off Wi-Fi and totalSize exceeds the stored limit; in
	 * that case it waits for the user to confirm a dialog.
	 */
	private void uploadRes(final List<UploadChunker> extras, final long totalSize, final boolean mixType, final CallbackContext callbackContext) {
		ConnectivityManager cm = (ConnectivityManager) cordova.getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (WBSysUtils.isNetworkConnected(cordova.getActivity())) {
			boolean isWifi = false;
			if (info != null && info.isAvailable()
					&& info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
				isWifi = true;
			}

			long sizeLimit = 0;

			String temp = PreferenceUtils.getString(cordova.getActivity(),
					"mx_down_file_size_limit");

			if (!TextUtils.isEmpty(temp)) {
				// The stored limit must be a decimal int string; any other value makes parseInt
				// throw out of this method. A missing value leaves the limit at 0.
				sizeLimit = Integer.parseInt(temp);
			}

			// With a stored limit of 10485760 and totalSize of 20971520 on mobile data the dialog
			// appears. The upload action passes totalSize 0, so it never triggers the dialog
			// unless the limit is negative.
			if ((!isWifi) && (totalSize > sizeLimit)) {// 非wifi，且大小超出
				// 显示提示
				Resources ressr = cordova.getActivity().getResources();
				String ok = ressr
						.getString(R.string.mx_file_to_server_no_wifi_confirm);
				String title = ressr.getString(R.string.mx_system_tip);

				WBSysUtils.showSystemDialog(cordova.getActivity(),
						title,
						ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								upload(extras, mixType, callbackContext);
							}
						}, null, true);
			} else {
				upload(extras, mixType, callbackContext);
			}

		} else {
			WBSysUtils.toast(cordova.getActivity(), R.string.mx_error_no_network, 0);
			MXCallbackContexts.mxError(callbackContext, "No network!");
		}
	}

	/**
	 * Handles a click in the multi-type option dialog, mapping the clicked index back to the type
	 * array captured when the dialog was built.
	 */
	class ShowChooseFileOptionClickListener implements DialogInterface.OnClickListener {

		private String[] type;

		private int count;

		private Boolean chooseFileFlag;

		public ShowChooseFileOptionClickListener(String[] args, int count, Boolean chooseFileFlag) {
			this.type = args;
			this.count = count;
			this.chooseFileFlag = chooseFileFlag;
		}

		@Override
		public void onClick(DialogInterface dialog,
							int which) {
			// Two-type lists get special handling; any other length opens whatever type sits at
			// the clicked index through openByChooseType.
			if (this.type.length == 2) {
				if(chooseFileFlag){
					// With chooseFileFlag set, index 0 opens the first type. Index 1 reads type
					// and quality from the second entry when it is still JSON, and otherwise takes
					// it as a bare type.
					if (which == 0) {
						openByChooseType(this.type, this.type[0], count, null);
					} else if (which == 1) {
						String quality = null;
						String type = null;
						try {
							JSONObject jsonType = new JSONObject(this.type[1]);
							type = jsonType.getString("type");
							quality = jsonType.getString("quality");
						} catch (JSONException e) {
							type = this.type[1];
						}
						openByChooseType(this.type, type, count, quality);
					}
				}else {
					// Without the flag, camera and album use codes 7 and 3 like single-type calls,
					// so their results go to onImageSelect; other types go through
					// openByChooseType.
					if ("camera".equalsIgnoreCase(this.type[which]) || "front_camera".equalsIgnoreCase(this.type[which])) {
						// 打开照相机
						openCamera(this.type, 7);
					} else if ("album".equalsIgnoreCase(this.type[which])) {
						openAlbum(count, 3);
					} else {
						openByChooseType(this.type, this.type[which], count, null);
					}
				}
			} else {
				openByChooseType(this.type, this.type[which], count, null);
			}

		}
	}


	/**
	 * Uploads through CircleMessageApi and reports to JavaScript through callbackContext. Progress
	 * results keep the callback open. In mixed mode completion merges into finalAttachments;
	 * otherwise one success object is sent per uploaded attachment.
	 */
	private void upload(List<UploadChunker> extras, final boolean mixType, final CallbackContext callbackContext) {
		CircleMessageApi circleMessageApi = new CircleMessageApi();
		circleMessageApi.uploadAttachments(cordova.getActivity(), extras, new FileUploader2.BatchUploadListener() {
			@Override public void onProgress(final UploadChunker extra, final int ratio, final String message) {
				try {
					JSONObject pluginResultJSONObject = new JSONObject();
					pluginResultJSONObject.put("status", "progress");
					JSONObject dataJSONObject = new JSONObject();
					dataJSONObject.put("total", extra.getUploadFile().getFile().length());
					// Estimates bytes sent from the percentage with long arithmetic: a 2000-byte
					// file at ratio 45 reports 900 uploaded.
					dataJSONObject.put("uploaded", (extra.getUploadFile().getFile()).length() * ratio/100);
					dataJSONObject.put("localId", FileUrlUtils.encodeLocalId(extra.getUploadFile().getFile().getAbsolutePath()));
					pluginResultJSONObject.put("data", dataJSONObject);
					PluginResult pluginResult = new PluginResult(PluginResult.Status.OK,pluginResultJSONObject);
					// Keeping the callback lets later progress and the final success reach the
					// same JavaScript callback.
					pluginResult.setKeepCallback(true);
					callbackContext.sendPluginResult(pluginResult);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			// Shows the error as a toast on the UI thread; no result is sent to the JavaScript
			// callback from here.
			@Override public void onFail(UploadChunker extra, final MXError error) {
				cordova.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() {
						WBSysUtils.toast(cordova.getActivity(), error.getMessage(), 0);
					}
				});
			}

			// In mixed mode the uploaded attachments join those that needed no upload, and one
			// combined array is reported.
			@Override public void onComplete(ArrayList<String> failFiles, List<UploadChunker> extras) {
				if (mixType) {
					finalAttachments.addAll(extras);
					uploadMixSourceTypeComplete(finalAttachments, callbackContext);
					return;
				}
				try {
					for (UploadChunker messageExtra : extras) {
						JSONObject object = new JSONObject();
						UploadFile uploadFile = messageExtra.getUploadFile();
						File file = uploadFile.getFile();
						String local_id = FileUrlUtils.encodeLocalId(file.getAbsolutePath());
						uploadFile.getResUrl();

						// Unlike the mixed path, serverId is read without a null check, so every
						// uploaded attachment here is expected to carry one.
						object.put("serverId",messageExtra.getServerId().replace("uploaded_file:",""));
						object.put("localId", LocalResourceUrlHelper.buildUrl(local_id));
						object.put("url",LocalResourceUrlHelper.buildUrl(local_id));

						if (messageExtra.getUploadFile() != null) {
							object.put("name", messageExtra.getUploadFile().getFileName());
							object.put("size", messageExtra.getFileSize());

							FilePO po = messageExtra.getFilePO();
							if (po != null) {
								String temp = po.getContent_type();
								if(TextUtils.isEmpty(temp)) {
									temp = messageExtra.getContentType();
								}
								if (TextUtils.isEmpty(temp)) {
									temp = MimeUtility.getMimeTypeByExtension(file.getName());
								}
								if (TextUtils.isEmpty(temp)) {
									temp = "image/jpeg";
								}
								object.put("contentType", temp);

								object.put("fingerprint", po.getFingerprint());
								object.put("file_pointer", po.getFile_pointer());
							}
						}

						JSONObject returnJsonObject = new JSONObject();
						returnJsonObject.put("status", "success");
						returnJsonObject.put("data", object);
						// Each attachment is sent as its own object with status "success" and the
						// file data under "data".
						callbackContext.success(returnJsonObject);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns false for an empty or unknown action. "choose" and "upload" return true after
	 * starting asynchronous work that answers through the callback later, except for the "Wrong
	 * SourceType!" error, which returns false.
	 */
	@Override
	public boolean execute(final String action, JSONArray args,
						   final CallbackContext callbackContext) throws JSONException {
		if (TextUtils.isEmpty(action)) {
			return false;
		}

		// The listener is built once, and its callback field is swapped by each choose call, so
		// only the most recent choose receives picker results.
		if (onImageSelectListener == null) {
			onImageSelectListener = new OnImageSelectListener() {

				private CallbackContext asyncCallbackContext;

				// Rewrites each image in place upright by its EXIF angle, copies it for private
				// apps, and registers it under an encoded local id in localResMap and mediaMap. It
				// answers with localIds (wrapped URLs) and localUrls (raw paths); an empty array
				// sends nothing.
				public void onImageSelect(String[] filePaths) throws JSONException {
					JSONObject returnJascriptObject = new JSONObject();
					JSONArray localIds = new JSONArray();
					JSONArray urls = new JSONArray();
					String[] resUrls = new String[filePaths.length];
					if (filePaths.length > 0) {
						for (int i = 0; i < filePaths.length; ++i) {

							String tempPath = filePaths[i];

							// Rotating before registering means later readers of the path see the
							// upright image without EXIF handling.
							int angle = ImageUtil.readExifRotation(tempPath);
							if (angle != 0) {
								Bitmap bit = ImageUtil.rotateBitmap(BitmapFactory.decodeFile(tempPath), angle);
								ImageUtil.saveJpeg(bit, tempPath);
							}
							copyChooseFileCacheToLocal(tempPath);

							try {

								if (!TextUtils.isEmpty(tempPath)) {
									String local_id = FileUrlUtils.encodeLocalId(tempPath);

									LocalResource localResource = new LocalResource();

									localResource.setContentType("");
									localResource.setName("");
									localResource.setUrl(local_id);

									localResMap.put(tempPath, localResource);
									mediaMap.put(local_id, tempPath);
									resUrls[i] = local_id;

									localIds.put(LocalResourceUrlHelper.buildUrl(local_id));
									urls.put(tempPath);
								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						returnJascriptObject.put("localIds", localIds);
						returnJascriptObject.put("localUrls", urls);
						if (asyncCallbackContext != null) {
							asyncCallbackContext.success(returnJascriptObject.toString());
						}
					}
				}

				@Override
				public void onFileSelect(String[] filePaths, String[] fileNames, int selectType) throws JSONException {
					JSONObject returnJascriptObject = new JSONObject();
					JSONArray localIds = new JSONArray();
					String[] resUrls = new String[filePaths.length];
					if (filePaths.length > 0) {
						for (int i = 0; i < filePaths.length; ++i) {

							String tempPath = filePaths[i];
							MXLog.log("web_error", "[MXCommon] [onFileSelect] url {} ", tempPath);

							if (selectType == 0) {
								int angle = ImageUtil.readExifRotation(tempPath);
								if (angle != 0) {
									Bitmap bit = ImageUtil.rotateBitmap(BitmapFactory.decodeFile(tempPath), angle);
									ImageUtil.saveJpeg(bit, tempPath);
								}
							}
							copyChooseFileCacheToLocal(tempPath);

							String name = fileNames[i];

							try {

								if (!TextUtils.isEmpty(tempPath)) {
									File file = new File(tempPath);
									// A deleted or never-written file is left out of the result
									// but was already passed to the copy step, which also finds
									// nothing to copy.
									if (!file.exists())
										continue;

									long size = file.length();

									String local_id = FileUrlUtils.encodeLocalId(tempPath);

									String fileExtName = null;
									if (name != null && !TextUtils.isEmpty(name))
										fileExtName = MimeUtility.getMimeTypeByExtension(name);

									LocalResource localResource = new LocalResource();
									if (selectType == 0)
										localResource.setContentType("");
									else
										localResource.setContentType(fileExtName);

									localResource.setName(name);
									localResource.setUrl(local_id);

									localResMap.put(tempPath, localResource);
									mediaMap.put(local_id, tempPath);
									resUrls[i] = local_id;

									JSONObject json = new JSONObject();
									json.put("url", LocalResourceUrlHelper.buildUrl(local_id));
									json.put("thumbnailUrl", LocalResourceUrlHelper.buildUrl(local_id));
									json.put("localUrl", tempPath);
									json.put("name", name);

									json.put("contentType", fileExtName);
									json.put("size", String.valueOf(size));
									json.put("timestamp", System.currentTimeMillis());

									// JSONArray.put with an index pads any gap with nulls, so
									// skipped entries keep their position: selecting three files
									// where the second was skipped yields [obj, null, obj].
									localIds.put(i, json);
								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						returnJascriptObject.put("localRes", localIds);

						if (asyncCallbackContext != null) {
							MXLog.log("web_error", "[MXCommon] [onFileSelect] native2Js callback details {} ", returnJascriptObject.toString());
							asyncCallbackContext.success(returnJascriptObject.toString());
						}
					}
				}

				@Override
				public void onCloudDriveSelect(String[] filePaths,
											   String[] fileNames, String urlSaveCloudDiskUrl, long urlSaveCloudDiskUrlSize) throws JSONException {
					JSONObject returnJascriptObject = new JSONObject();
					JSONArray localIds = new JSONArray();
					String[] resUrls = new String[filePaths.length];
					if (filePaths.length > 0) {
						for (int i = 0; i < filePaths.length; ++i) {

							String tempPath = filePaths[i];

							if (tempPath == null) {
								tempPath = urlSaveCloudDiskUrl;
							}

							String name = fileNames[i];

							try {

								if (!TextUtils.isEmpty(tempPath)) {
									File file = new File(tempPath);
									if (!file.exists())
										file.mkdir();

									String local_id = FileUrlUtils.encodeLocalId(tempPath);

									String fileExtName = null;
									if (name != null && !TextUtils.isEmpty(name))
										fileExtName = MimeUtility.getMimeTypeByExtension(name);

									LocalResource localResource = new LocalResource();

									localResource.setContentType(fileExtName);
									localResource.setName(name);
									localResource.setUrl(local_id);

									localResource.setDownloadUrl(urlSaveCloudDiskUrl);
									localResource.setSize(urlSaveCloudDiskUrlSize);
									localResMap.put(tempPath, localResource);
									mediaMap.put(local_id, tempPath);
									resUrls[i] = local_id;

									JSONObject json = new JSONObject();
									json.put("url", LocalResourceUrlHelper.buildUrl(local_id));
									json.put("thumbnailUrl", LocalResourceUrlHelper.buildUrl(local_id));
									json.put("localUrl", tempPath);
									json.put("name", name);

									json.put("contentType", fileExtName);
									json.put("size", String.valueOf(urlSaveCloudDiskUrlSize));
									json.put("timestamp", System.currentTimeMillis());
									localIds.put(i, json);
								}

							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}

						returnJascriptObject.put("localRes", localIds);

						if (asyncCallbackContext != null) {
							asyncCallbackContext.success(returnJascriptObject.toString());
						}
					}
				}

				@Override
				public void onFail() {
					if (asyncCallbackContext != null) {
						asyncCallbackContext.error(
								"Image Select Fail!");
					}
				}

				@Override
				public void setAsyncCallbackContext(CallbackContext callbackContext) {
					asyncCallbackContext = callbackContext;
				}
			};
		}

		// Accepts either an object {private, types, count} or, when the first argument is not an
		// object, a positional form [count, types]. The parsed types become typeStr, the watermark
		// and size settings are collected, and the option flow starts on the UI thread.
		if (action.equals("choose")) {
			MXLog.log("web_error", "[chooseFile] args {} ", args.toString());
			final String[] typeStr;
			JSONArray types = null;

			try {
				JSONObject arg = args.getJSONObject(0);
				if (arg.has("private")) {
					exclusiveRes = arg.getBoolean("private");
				}
				if (arg.has("types")) {
					types = arg.getJSONArray("types");
				}
				if (arg.has("count")) {
					chooseFileCount = arg.getInt("count");
				}
			} catch (JSONException e) {
				// Positional fallback: the first argument is the count and the second the type
				// array; if these are also missing, the JSONException leaves execute.
				chooseFileCount = args.getInt(0);
				types = args.getJSONArray(1);
			}

			// No types, or an empty list, is reported as "Wrong SourceType!" and nothing opens.
			if (types != null && types.length() >= 1) {
				typeStr = new String[types.length()];
				for (int i = 0; i < types.length(); ++i) {
					typeStr[i] = types.getString(i);
				}
			} else {
				MXCallbackContexts.mxError(callbackContext, 
						"Wrong SourceType!");
				return false;
			}
			PluginResult result = new PluginResult(PluginResult.Status.OK);
			result.setKeepCallback(true);

			if (onImageSelectListener != null) {
				onImageSelectListener.setAsyncCallbackContext(callbackContext);
			}

			// Collected before any picker starts, so a later camera result finds the watermarks
			// and maxSize of this call.
			rubberStampArray = collectRubberStampParameter(typeStr);

			// Dialogs and activity launches need the UI thread, while execute runs on a Cordova
			// worker thread.
			cordova.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSelectFileOption(typeStr, chooseFileCount, chooseFile);
				}
			});

			return true;
		} else if ("upload".equals(action)) {

			List<UploadChunker> extras = new ArrayList<>();

			JSONObject obj = args.getJSONObject(0);
			String url = obj.getString("url");
			// Resolution runs in two steps: the public wrapper is stripped, then the local id is
			// mapped to its path through mediaMap or by decoding.
			String trimLocalUrl = getLocalUrlByLocalId(trimPublicLocalResUrl(url));
			File f = new File(trimLocalUrl);
			// Only a file the user picked through this plugin (recorded in mediaMap) is uploaded.
			if (!mediaMap.containsValue(trimLocalUrl) || !f.exists()) {
				MXCallbackContexts.mxError(callbackContext, "File not found!");
				return true;
			}
			UploadFile uploadFile = new UploadFile(f);
			UploadChunker messageExtra = new UploadChunker(uploadFile);
			extras.add(messageExtra);
			// totalSize 0 means the size-limit dialog in uploadRes never appears for single
			// uploads with a non-negative limit.
			uploadRes(extras, 0, false, callbackContext);
			PluginResult result = new PluginResult(PluginResult.Status.OK);
			result.setKeepCallback(true);
			return true;
		}
		return false;
	}

	/**
	 * Creates an empty capture file named from the current time in milliseconds followed by
	 * "TEMP." and the postfix, inside the kit's image engine folder, and stores it in targetFile.
	 * It does nothing unless external storage is mounted; a creation failure is only logged, and
	 * targetFile is still set.
	 */
	public void ready(String postfix) {
		String tempName = System.currentTimeMillis() + "TEMP." + postfix;
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return;
		}

		MXLog.log("web_error", "[MXCommon] [ready] create temp target path {} ", MXKit.getInstance().getKitConfiguration().getImageEnginePath());
		File targetFileBasePath = new File(
				MXKit.getInstance().getKitConfiguration().getImageEnginePath());

		if (!targetFileBasePath.exists()) {
			targetFileBasePath.mkdirs();
		}

		targetFile = new File(MXKit.getInstance().getKitConfiguration().getImageEnginePath()
				+ File.separator + tempName);

		try {
			targetFile.createNewFile();
		} catch (IOException e) {
			MXLog.log("web_error", "[MXCommon] [ready] create temp file error {} ", e);
		}

		MXLog.log("web_error", "[MXCommon] [ready] create temp file path {} ", targetFile.getAbsolutePath());
	}

	/**
	 * Routes each result by the request code its picker was started with. resultCode is not
	 * consulted; each case checks the intent or targetFile instead. A null intent or unknown code
	 * returns without answering JavaScript, and an exception inside a case is reported through
	 * onFail.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
			// Code 3 is the gallery opened from single-type or two-type album choices; its
			// "all_path" array goes to onImageSelect.
			case 3:
				try {
					if (intent == null)
						return;

					String[] array = intent
							.getStringArrayExtra("all_path");

					onImageSelectListener.onImageSelect(array);
				} catch (Exception e) {

					e.printStackTrace();
					onImageSelectListener.onFail();
				}
				break;
			// Code 15 is the file picker. Each selected entry is size-checked: checked entries are
			// files, expanded entries are videos that must also yield a thumbnail, and the rest
			// are treated as files. Rejected entries stay null in the arrays that are passed on.
			case 15:
				try {
					if (intent == null)
						return;
					FilePickerParcelObject fileList = intent.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
					if (fileList != null && fileList.selectedCount > 0) {
						boolean[] checkedStates = fileList.checkedStates;
						boolean[] expandedStates = fileList.expandedStates;
						List<String> paths = fileList.selectedPaths;
						List<String> names = fileList.displayNames;
						// The arrays keep the picker's positions, so a rejected entry leaves a
						// null that onFileSelect skips instead of shifting the later entries.
						String[] result = new String[paths.size()];
						String[] resultName = new String[names.size()];
						for (int i = 0; i < paths.size(); i++) {
							String path = null;
							String name = null;
							if (checkedStates[i]) {
								path = paths.get(i);
								name = names.get(i);
								// A nonzero check result means the file exceeds the upload limit;
								// the toast shows that limit and the entry is dropped.
								if (path != null && WBSysUtils.checkAttachementSize(cordova.getActivity(), path) != 0) {
									WBSysUtils.toast(cordova.getActivity(), String.format(cordova.getActivity().getString(
											R.string.mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()), 0, true);
									continue;
								}
							} else if (expandedStates[i]) {
								//视频
								path = paths.get(i);
								name = names.get(i);
								Bitmap bitmap;
								if (path != null && !"".equals(path)) {
									if (WBSysUtils.checkAttachementSize(cordova.getActivity(), path) != 0) {
										WBSysUtils.toast(cordova.getActivity(), String.format(cordova.getActivity().getString(
												R.string.mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()), 0, true);
										continue;
									}
									// The video thumbnail serves as a readability check: a video
									// without one is dropped with a toast.
									bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
								} else {
									bitmap = null;
								}
								if (bitmap == null) {
									WBSysUtils.toast(cordova.getActivity(), R.string.mx_toast_video_read_fail_can_not_send, 0);

									continue;
								}
							} else {
								path = paths.get(i);
								name = names.get(i);
								if (WBSysUtils.checkAttachementSize(cordova.getActivity(), path) != 0) {
									WBSysUtils.toast(cordova.getActivity(), String.format(cordova.getActivity().getString(
											R.string.mx_attachement_oversize), WBSysUtils.uploadFileMaxSize()), 0, true);
									continue;
								}
							}
							result[i] = path;
							resultName[i] = name;
						}
						onImageSelectListener.onFileSelect(result, resultName, 1);

					}
				} catch (final Exception e) {

					e.printStackTrace();
					onImageSelectListener.onFail();
				}
				break;
			// Code 7 is a photo captured from a single-type or two-type camera choice, read from
			// targetFile. It ends in onImageSelect, or in the encrypted path when chooseFile is
			// set.
			case 7:
				try {
					MXLog.log("web_error", "[MXCommon] [onActivityResult] request code is AUDIO_PIC");
					if (targetFile == null) {
						MXLog.log("web_error", "[MXCommon] [onActivityResult] targetFile is not exsit!");
						return;
					} else {
						MXLog.log("web_error", "[MXCommon] [onActivityResult] targetFile path {} ", targetFile.getAbsolutePath());
					}

					final String path = targetFile.getAbsolutePath();

					// This branch rotates and watermarks the capture in place, then compresses and
					// encrypts it. doEncryptedResult delivers the result, so the return skips the
					// plain path below.
					if (chooseFile) {
						try {
							final Bitmap bit = BitmapFactory.decodeFile(path);
							final int angle = ImageUtil.readExifRotation(path);
							makeRummberStamps(bit, angle, path);
							lubanCompressFile(path);
						} catch (Exception e) {
							MXLog.log("web_error", "[MXCommon] [onActivityResult] make rummberstamp error {} ", e);
						}
						return;
					}

					// Works on a smaller copy from WBSysUtils. A null result means no usable image
					// and ends the case without answering JavaScript.
					final String localPath = WBSysUtils
							.prepareSmallBitmap(targetFile.getAbsolutePath());
					MXLog.log("web_error", "[MXCommon] [onActivityResult] prepare small file path {} ", localPath);
					if (localPath == null)
						return;

					Bitmap bit = BitmapFactory.decodeFile(localPath);
					int angle = ImageUtil.readExifRotation(localPath);
					bit = ImageUtil.rotateBitmap(bit, angle);
					ImageUtil.saveJpeg(bit, localPath);

					onImageSelectListener.onImageSelect(new String[] { localPath });
				} catch (Exception e) {
					e.printStackTrace();
					onImageSelectListener.onFail();
				}
				break;
			case 16:
				// photo taken from the option list is delivered as a selected file
				try {
					if (targetFile == null)
						return;

					String localPath = WBSysUtils.prepareSmallBitmap(targetFile.getAbsolutePath());
					if (localPath == null)
						return;

					int angle = ImageUtil.readExifRotation(localPath);
					Bitmap bit = ImageUtil.rotateBitmap(BitmapFactory.decodeFile(localPath), angle);
					ImageUtil.saveJpeg(bit, localPath);

					// The photo is delivered as an image file (selectType 0) with its name taken
					// from the last path segment.
					onImageSelectListener.onFileSelect(new String[] { localPath },
							new String[] { getFileNameByPath(localPath) }, 0);
				} catch (Exception e) {
					e.printStackTrace();
					onImageSelectListener.onFail();
				}
				break;
			// Code 17 is the gallery opened from the option dialog; names come from the last path
			// segments, and the paths go to onFileSelect as images.
			case 17:
				if (intent == null)
					return;
				try {
					String[] paths = intent.getStringArrayExtra("all_path");
					String[] result = new String[paths.length];
					for (int i = 0; i < paths.length; i++) {
						result[i] = getFileNameByPath(paths[i]);
					}
					onImageSelectListener.onFileSelect(paths, result, 0);
				} catch (Exception e) {
					e.printStackTrace();
					onImageSelectListener.onFail();
				}
				break;
			// The recorder returns the saved path and name. A null intent throws inside the try
			// and ends in onFail; a null path returns without an answer.
			case INTENT_KEY_SELECT_VIDEO:
				try {
					String path = intent.getStringExtra("send_file_path");
					String name = intent.getStringExtra("send_file_name");
					intent.getStringExtra("thumbail_path");
					if (path == null)
						return;

					onImageSelectListener.onFileSelect(new String[] { path },
							new String[] { name }, 1);
				} catch (Exception e) {
					e.printStackTrace();
					onImageSelectListener.onFail();
				}
				break;
			// Code 20 is the cloud drive. It applies the same per-entry checks as code 15 and
			// passes fileList.title as the cloud-disk URL and fileList.timestamp as its size to
			// onCloudDriveSelect.
			case 20:
				try {
					if (intent == null)
						return;

					FilePickerParcelObject fileList = intent.getParcelableExtra(FilePickerParcelObject.class.getCanonicalName());
					if (fileList != null && fileList.selectedCount > 0) {

						boolean[] checkedStates = fileList.checkedStates;
						boolean[] expandedStates = fileList.expandedStates;
						String query = fileList.title;
						long maxSize = fileList.timestamp;
						List<String> paths = fileList.selectedPaths;
						List<String> names = fileList.displayNames;

						String[] result = new String[paths.size()];
						String[] resultName = new String[names.size()];

						for (int i = 0; i < paths.size(); i++) {//循环列表
							String path = null;
							String name = null;
							if (checkedStates[i]) {
								path = paths.get(i);
								name = names.get(i);

								if (path != null && WBSysUtils
										.checkAttachementSize(
												cordova.getActivity(),
												path) != 0) {
									WBSysUtils
											.toast(cordova.getActivity(),
													String.format(cordova
																	.getActivity()
																	.getString(
																			R.string.mx_attachement_oversize),
															WBSysUtils.uploadFileMaxSize()),
													0, true);
									continue;
								}

							} else if (expandedStates[i]) {
								path = paths.get(i);
								name = names.get(i);
								Bitmap bitmap = null;
								if (path != null && !"".equals(path)) {

									if (WBSysUtils
											.checkAttachementSize(
													cordova.getActivity(),
													path) != 0) {
										WBSysUtils
												.toast(cordova.getActivity(),
														String.format(cordova
																		.getActivity()
																		.getString(
																				R.string.mx_attachement_oversize),
																WBSysUtils
																		.uploadFileMaxSize()),
														0, true);
										continue;
									}

									bitmap = ThumbnailUtils.createVideoThumbnail(path, 1);
								}

								if (bitmap == null) {
									WBSysUtils
											.toast(cordova.getActivity(),
													R.string.mx_toast_video_read_fail_can_not_send,
													0);

									continue;
								}

							} else {
								path = paths.get(i);
								name = names.get(i);

								if (WBSysUtils
										.checkAttachementSize(
												cordova.getActivity(),
												path) != 0) {
									WBSysUtils
											.toast(cordova.getActivity(),
													String.format(cordova
																	.getActivity()
																	.getString(
																			R.string.mx_attachement_oversize),
															WBSysUtils.uploadFileMaxSize()),
													0, true);
									continue;
								}
							}
							result[i] = path;
							resultName[i] = name;
						}

						onImageSelectListener.onCloudDriveSelect(result, resultName, query, maxSize);

					}
				} catch (final Exception e) {

					e.printStackTrace();
					onImageSelectListener.onFail();
				}

				break;
			default:
				return;
		}
	}

	/**
	 * Does nothing if the capture is missing. With maxSize 0 it encrypts the file as it is;
	 * otherwise it compresses first and encrypts the compressor's output in the success callback.
	 */
	private void lubanCompressFile(final String path) {
		final File pressedFile = new File(path);
		if (!pressedFile.exists()) return;
		if (maxSize == 0) {
			doEncryptedResult(path);
		} else {
			// The byte limit becomes KB: maxSize 512000 gives 500. The output is capped at 1920 by
			// 1080 as JPEG.
			ImageCompressor.with(cordova.getActivity(), pressedFile).setMaxSizeKb(maxSize / 1024).
					setMaxWidth(1920).setMaxHeight(1080).setFormat(Bitmap.CompressFormat.JPEG).setQuality(4).launch(new DownloadCallback() {
				@Override public void onStart() {

				}

				@Override public void onSuccess(File file) {
					//文件加密
					doEncryptedResult(file.getAbsolutePath());
				}

				@Override public void onError(Throwable e) {

				}
			});
		}

	}

	/**
	 * Rotates the bitmap by the EXIF degree and saves it over path. When watermarks were
	 * collected, they are drawn first, with mediaMap and a fresh temp path handed to the renderer.
	 */
	private void makeRummberStamps(Bitmap bitmap, int degree, String path) {
		Bitmap rotatedBitmap = ImageUtil.rotateBitmap(bitmap, degree);
		if (rubberStampArray != null && rubberStampArray.length() > 0) {
			WatermarkRenderer renderer = new WatermarkRenderer();

			Bitmap renderedBitmap = renderer.applyWatermarksWithLocalRes(cordova.getActivity(), rubberStampArray,
					rotatedBitmap, mediaMap, encryptedTempFile());
			ImageUtil.saveJpeg(renderedBitmap, path);
		} else {
			ImageUtil.saveJpeg(rotatedBitmap, path);
		}
	}

	/**
	 * Callbacks through which onActivityResult delivers picker results to the JavaScript callback
	 * stored by setAsyncCallbackContext; onFail reports any processing error.
	 */
	public interface OnImageSelectListener {

		void onImageSelect(String[] filePaths) throws JSONException;

		void onFileSelect(String[] filePaths, String[] fileNames, int selectType) throws JSONException;

		void onCloudDriveSelect(String[] filePaths,
								String[] fileNames, String urlSaveCloudDiskUrl, long urlSaveCloudDiskUrlSize) throws JSONException;

		void onFail();

		void setAsyncCallbackContext(CallbackContext callbackContext);
	}

}
