package com.welbefen.kit.plugin.web.common;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.MediaLibraryActivity;
import com.welbefen.kit.internal.common.VideoActivity;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.filepicker.FilePickerActivity;
import com.welbefen.kit.internal.im.ConversationMessageCameraActivity;
import com.welbefen.kit.internal.im.ConversationMessageRecordPreviewActivity;
import com.welbefen.kit.internal.pan.activity.PanMainActivity;
import com.welbefen.kit.mail.k9.mail.internet.c_2;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.FullScreenProgressDialog;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import unnamed.FileDownloader3;
import unnamed.FileDbService;
import unnamed.FileUrlUtils;
import unnamed.FileUploader2;
import unnamed.FileUtils2;
import unnamed.StoragePaths;
import unnamed.UploadAttachmentExpander;
import unnamed.UploadChunker;
import unnamed.VoiceRecorder;
import unnamed.UserService;
import unnamed.CircleMessageApi;

public class MXCommon extends CordovaPlugin {

    private VoiceRecorder mRecordHelper = new VoiceRecorder();
    /**
     * Ends with a separator so a file name can be appended directly.
     */
    private String audioParentPath = StoragePaths.getAudioDir()+ File.separator;
	/**
	 * Stays null until a recording has started.
	 */
	private String currentRecordPath = null;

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
				FileDbService.getInstance(cordova.getActivity()).deleteFileRecord(dupFile);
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
			} else if ("album".equalsIgnoreCase(option)) {
				openAlbum(count,16);
			} else if ("file".equalsIgnoreCase(option)) {
				if (FileUtils2.checkFilePermission(cordova.getActivity())) {
				    FilePickerActivity.startForResult(MXCommon.this, cordova.getActivity(), cordova, count, 15);
				}

			} else if ("cloudDrive".equalsIgnoreCase(option)) {
				// When the cloud drive option is unavailable, a toast is shown and nothing opens.
				if (!WBSysUtils.isDisplaySaveToCloudDiskOption(this.cordova.getActivity())) {
					WBSysUtils.toast(this.cordova.getActivity(), this.cordova.getActivity().getString(R.string.mx_app_store_app_install_alert), Toast.LENGTH_SHORT);
					return;
				}
				PanMainActivity.startForResult(MXCommon.this, this.cordova.getActivity(), cordova, 20);
			} else if ("record_video".equalsIgnoreCase(option)) {
                FileAttributeBean fileAttributeBean = new FileAttributeBean();
                fileAttributeBean.setLimitedTime(time);
                fileAttributeBean.setQuality(quality);
				startRecordVideo(fileAttributeBean);
			}
		} else {
			// Count and folder support are carried to whichever option the user picks.
			FileAttributeBean fileAttributeBean = new FileAttributeBean();
			fileAttributeBean.setCount(count);
			fileAttributeBean.setChooseFileFlag(filePickerSupportFolder);
			new MXDialog.Builder(cordova.getActivity())
					.setTitle(cordova.getActivity().getString(R.string.mx_dialog_title_please_select_pic_src))
					.setItems(createShowChooseFileDialogItem(items), new ShowChooseFileOptionClickListener(items, fileAttributeBean)).show();
		}
	}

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
                getRecordHelper(MXCommon.this).startRecord(type,getAudioParentPath(MXCommon.this));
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

	private void startRecordVideo(final FileAttributeBean fileAttributeBean) {
        PermissionRequest permissionRequest = new PermissionRequest(cordova.getActivity());
        permissionRequest.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
            @Override
            public void onGranted() {
                // Request code 203 identifies the recorded video result.
                ConversationMessageCameraActivity.startRecordVideoForResult(MXCommon.this, cordova.getActivity(), cordova, fileAttributeBean.getLimitedTime(), fileAttributeBean.getMaxFileSize(),fileAttributeBean.getQuality(), 203);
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
									service.cancel();
									callbackContext.error("Upload canceled");
								}
							});
						}
					});
				}
			});
		}
		service.uploadFiles(cordova.getActivity(), toUpload, new FileUploader2.BatchUploadListener() {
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
                                    conentType = c_2.m0(file.getName());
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
					callbackContext.success(jsonArray.toString());

				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				} finally {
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
							getProgressDialog(MXCommon.this).setIndicator(UploadAttachmentExpander.getProgressIndicator(toUpload));
						}
					}
				});
			}
		});
	}

	// Static bridges that let inner classes reach private members.
	static void mergeH5UploadResult(MXCommon mxCommon, List param, List param2) {
        mxCommon.mergeH5UploadResultIntoLogicalAttachments(param, param2);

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
}
