/*
 * Sends a user's mail data to the kit's back end and turns the replies into mail objects. The
 * lookup, Exchange registration and logout, send statistics and record queries each follow the
 * same pattern: build a RequestBuilder2, wrap the caller's WBViewCallBack in an ApiCallback that
 * parses the JSON reply, and run it on a RequestExecutor, so every result arrives through the
 * callback. Server-side forwarding is different: it gathers inline parts and new attachments into
 * the shared attachFiles list and posts them as multipart form data, reporting progress through
 * MXMail. Error-log upload copies the mail logs into a folder, zips it and hands it to
 * LogUploader.
 */
package com.welbefen.kit.mail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXUploadCallback;
import com.welbefen.kit.internal.common.bean.FormFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.MXInterface;
import com.welbefen.kit.internal.core.MXMethod;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.bean.MailRecordInfo;
import com.welbefen.kit.mail.bean.UniformlyForwardBody;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.misc.Attachment;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.ui.widget.richeditor.utils.FileUtil;
import com.welbefen.kit.utils.logutils.LogConfigurator;
import com.welbefen.kit.utils.logutils.LogUploader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.cordova.file.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import unnamed.ApiCallback;
import unnamed.AttachmentPermissionChecker;
import unnamed.DistributeSignature;
import unnamed.FileUploader2;
import unnamed.FileUtils2;
import unnamed.FormDataUploader;
import unnamed.Part;
import unnamed.RequestBuilder2;
import unnamed.RequestExecutor;
import unnamed.ServerSettings;
import unnamed.StoreUriDecoder;
import unnamed.UploadChunker;

/**
 * One instance is shared through getInstance; attachFiles, attachmentSize and zipFilePath live on
 * it, so they carry over from one call to the next.
 */
public class MailService {

	/**
	 * Created the first time getInstance is called and reused by every later call.
	 */
	private static MailService instance;

	public static String userInfoPath = "/email/user/info";

	public static String addPath = "/email/add";

	public static String deletePath = "/email/delete";

	public static String personSyncPath = "/email/person/sync";

	public static String personGroupUserPath = "/query/person/group/user";

	/**
	 * Appended to the configured server URL to give the endpoint that uploadPartByServer posts the
	 * forward to.
	 */
	public static String exchangeForwardPath = "/api/v2/exchange/emailforward";

	public static int typeUnknown;

	/**
	 * Matches the messageType value that uploadPartByServer sends when attachFiles is empty.
	 */
	public static int typeSingle = 1;

	/**
	 * Matches the messageType value that uploadPartByServer sends when attachFiles holds at least
	 * one file.
	 */
	public static int typeWithAttachments = 2;

	/**
	 * Form files for the next forward upload. uploadPartByServer clears the list, then
	 * addInlineParts and addNewAttachments append to it. The list is handed to the uploader, so it
	 * must not be refilled while an upload is still reading it.
	 */
	private List<FormFile> attachFiles = new ArrayList<FormFile>();

	/**
	 * Running total of the bytes added to attachFiles. It is reset to 0 with the list and
	 * increased by each file's data length.
	 */
	private long attachmentSize = 0;

	/**
	 * Set by uploadErrorMailLog before the zip is built. If that method fails before the
	 * assignment, the value left from an earlier call is what gets passed to the uploader.
	 */
	private String zipFilePath = null;

	/**
	 * Lazily creates the instance on the first call; later calls return that same object.
	 */
	public static MailService getInstance() {

		if (instance == null) {
			instance = new MailService();
		}

		return instance;

	}

	/**
	 * Looks up the mail server settings for userName. The Provider is delivered only through
	 * callBack.success, and the method itself returns null. A null JSON reply is passed on as
	 * success(null).
	 */
	public AccountSetupBasics.Provider findProviderForDomain(Context context, final String userName,
			final WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		// The user name is placed into the request path, not sent as a query parameter.
		builder.setInterface(MXInterface.MAIL_SERVER_CONFIG.insertParam(userName));
		builder.setParams(null);
		builder.setHeaders(null);
		builder.setBody(null);
		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				this.mCallBack.failure(error);

			}

			@Override
			public void success(Object object) {
				JSONObject jsonObject = (JSONObject) object;
				if (jsonObject == null) {
					this.mCallBack.success(null);
				} else {
					MXLog.log("mxmail", "[findProviderForDomain] get provider details {} ", jsonObject.toString());
					// Host names are trimmed because they are used directly as the host part of
					// the URI templates.
					String incomingHost = jsonObject.getString("mailbox").trim();
					int incomingPort = jsonObject.getIntValue("mailbox_port");
					int protocolType = jsonObject.getIntValue("protocol");
					String domain = jsonObject.getString("server_id");
					String label = jsonObject.getString("server_name");
					String outgoingHost = jsonObject.getString("smtp").trim();
					int outgoingPort = jsonObject.getIntValue("smtp_port");
					boolean support_exchange = jsonObject.getBooleanValue("support_exchange");
					int incomingsecurit = jsonObject.getIntValue("mailbox_ssl");
					int outgoingsecurit = jsonObject.getIntValue("smtp_ssl");
					String avatarUrl = jsonObject.getString("avatar_url");
					AccountSetupBasics.Provider provider = new AccountSetupBasics.Provider();
					provider.id = domain;
					provider.label = label;
					provider.domain = domain;
					provider.support_exchange = support_exchange;
					provider.avatar_url = avatarUrl;

					// Maps protocol and mailbox_ssl to a store scheme. Protocol 1 means IMAP and 2
					// means POP3; the ssl value 1 adds "+ssl", 2 adds "+tls" and 0 adds nothing.
					// For example, protocol 1 with mailbox_ssl 2 gives "imap+tls". Any other pair
					// leaves the scheme as "".
					String incomingType = "";
					if (protocolType == 1 && incomingsecurit == 1) {
						incomingType = "imap+ssl";
					} else if (protocolType == 1 && incomingsecurit == 2) {
						incomingType = "imap+tls";
					} else if (protocolType == 1 && incomingsecurit == 0) {
						incomingType = "imap";
					} else if (protocolType == 2 && incomingsecurit == 1) {
						incomingType = "pop3+ssl";
					} else if (protocolType == 2 && incomingsecurit == 2) {
						incomingType = "pop3+tls";
					} else if (protocolType == 2 && incomingsecurit == 0) {
						incomingType = "pop3";
					}

					// Same security mapping for outgoing mail: smtp_ssl 1 gives "smtp+ssl", 2
					// gives "smtp+tls" and 0 gives "smtp". Any other value leaves the scheme as
					// "".
					String outgoingType = "";
					if (outgoingsecurit == 1) {
						outgoingType = "smtp+ssl";
					} else if (outgoingsecurit == 2) {
						outgoingType = "smtp+tls";
					} else if (outgoingsecurit == 0) {
						outgoingType = "smtp";
					}

					try {
						URI incomingURI = null;
						URI outgoingURI = null;
						// Only scheme, host and port go into the templates. Everything else stays
						// null, and the user name is filled in later from the "$user" placeholder.
						incomingURI = new URI(incomingType, null, incomingHost, incomingPort, null, null, null);
						outgoingURI = new URI(outgoingType, null, outgoingHost, outgoingPort, null, null, null);
						provider.incomingUriTemplate = incomingURI;
						provider.outgoingUriTemplate = outgoingURI;
						provider.incomingUsernameTemplate = "$user";
						provider.outgoingUsernameTemplate = "$user";
					} catch (URISyntaxException e) {
						MXLog.e("mx_app_warning", e);
						this.mCallBack.success(provider);
						return;
					}
					this.mCallBack.success(provider);

				}

			}
		};
		apiCallback.setViewCallBack(callBack);
		new RequestExecutor(apiCallback).execute(builder);
		return null;
	}

	/**
	 * upload error log file to server
	 * 
	 * @param activity
	 * @param mailId
	 */
	public void uploadErrorMailLog(Activity activity, String mailId) {
		// Both log paths are read before the try, so they stay available to the copy steps even if
		// a later step throws.
		final String mailLogPath = LogConfigurator.getMailLogPath();
		final String mailDebugLogPath = LogConfigurator.getMailDebugLogPath();
		String mailErrorDir = null;
		String zipFileName = "";
		try {
			UserAccount account = MXCacheManager.getInstance().getCurrentUser();
			String userName = account.getLogin_name();

			PackageInfo info = WBSysUtils.getCurrentPackageInfo(activity);
			// The zip is named from the package name and the login name, for example
			// "<package>_mail_error_<login>.zip", and placed in the kit's SD-card folder.
			zipFileName = info.packageName + "_" + "mail_error" + "_" + userName + ".zip";
			zipFilePath = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + zipFileName;
			File zipFile = new File(zipFilePath);

			// Any earlier zip with the same name is deleted first, so the archive holds only this
			// run's logs.
			if (zipFile.exists()) {
				zipFile.delete();
			}

			mailErrorDir = MXKit.getInstance().getKitConfiguration().getSdCardFolder() + File.separator + "mail_error";

			File errorFile = new File(mailErrorDir);

			if (!errorFile.exists()) {
				errorFile.mkdirs();
			}

			File logFile = new File(mailLogPath);
			File debugFile = new File(mailDebugLogPath);

			// Both log files are copied into the mail_error folder, and that folder is zipped into
			// zipFilePath.
			FileUtils2.copyToDirectory(logFile, errorFile);
			FileUtils2.copyToDirectory(debugFile, errorFile);
			FileUtils2.zip(mailErrorDir, zipFilePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The upload listener only logs the final failure or completion. Progress, re-upload and
		// per-chunk results are ignored, so the caller gets no result back.
		LogUploader.getInstance().uploadMailLog(activity, mailId, mailErrorDir, zipFilePath, zipFileName,
				new FileUploader2.UploadListener() {

					@Override
					public void onReupload(UploadChunker chunk) {

					}

					@Override
					public void onProgress(UploadChunker chunk) {

					}

					@Override
					public void onFail(UploadChunker chunk, MXError error) {
						MXLog.log("mxmail", "[MXMailService] [uploadErrorMailLog] onFail");
					}

					@Override
					public void onComplete(UploadChunker chunk) {
						MXLog.log("mxmail", "[MXMailService] [uploadErrorMailLog] onComplete");
					}

					@Override
					public void onSingleComplete(UploadChunker chunk, String result) {

					}

				});
	}

	/**
	 * using server to process united forward
	 * 
	 * @param context
	 * @param account
	 * @param message
	 * @param sourceMessage
	 * @param forwardContent
	 */
	public void uploadPartByServer(final Context context, Account account, Message message, final Message sourceMessage,
			UniformlyForwardBody forwardContent, List<Attachment> attachments, final MXCommonCallBack commonCallBack) {

		UserAccount userAccount;
		userAccount = MXCacheManager.getInstance().getCurrentUser();

		// With no current user or identity the method returns without calling commonCallBack, so
		// the caller gets no result at all.
		if (userAccount == null || userAccount.getCurrentIdentity() == null) {
			return;
		}
		final String uploadUrl = MXKit.getInstance().getKitConfiguration().getServerUrl(context) + exchangeForwardPath;
		String fromMails = account.getIdentity(0).getEmail();
		// Each address list from the source message goes through
		// AttachmentPermissionChecker.filter before it is sent.
		String replyTo = AttachmentPermissionChecker.getInstance(context).filter(sourceMessage.getReplyTo());
		String revMails = null;
		String ccMails = null;
		String bccMails = null;
		// If reading recipients throws MessagingException, the lists not yet read stay null and
		// are still put into the parameters.
		try {
			revMails = AttachmentPermissionChecker.getInstance(context)
					.filter(sourceMessage.getRecipients(Message.RecipientType.TO));
			ccMails = AttachmentPermissionChecker.getInstance(context)
					.filter(sourceMessage.getRecipients(Message.RecipientType.CC));
			bccMails = AttachmentPermissionChecker.getInstance(context)
					.filter(sourceMessage.getRecipients(Message.RecipientType.BCC));
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		// The account password comes from the decoded store URI and is encrypted with the sender
		// address before it is sent.
		ServerSettings account_setting = StoreUriDecoder.decodeStoreUri(account.getStoreUri());
		String email_pwd = account_setting.password;
		String mailPassword = MXAPI.getInstance(context).encryptString("ENCRYPTION_KEY_PLACEHOLDER", fromMails, email_pwd);

		// The shared list and byte count are reset, so files from an earlier forward are not sent
		// again.
		if (this.attachFiles != null) {
			this.attachFiles.clear();
		}
		this.attachmentSize = 0;
		// Inline parts of message are collected only when the forward's footer value is empty.
		// That same value is sent below as "fileIds".
		if (TextUtils.isEmpty(forwardContent.getFooter())) {
			addInlineParts(account, message);
		}
		// Each parameter key takes the value of the getter written next to it. Those getter names
		// do not all match the keys, so check the server contract before changing a pairing.
		Map<String, Object> params = new HashMap<>();
		params.put("userId", userAccount.getCurrentIdentity().getId());
		params.put("userAgent", context.getResources().getString(R.string.message_header_mua));
		if (message != null) {
			params.put("mid", message.getMessageId());
		}
		params.put("localUid", forwardContent.getBcc());
		params.put("appendText", forwardContent.getSubject());
		// messageType is worked out here, before addNewAttachments runs, so at this point it
		// reflects only the inline parts added above: 2 if any were found, otherwise 1.
		params.put("messageType", !this.attachFiles.isEmpty() ? 2 : 1);
		params.put("folder", forwardContent.getContent());
		params.put("sendMails", fromMails);
		params.put("mailPassword", mailPassword);
		params.put("revMails", revMails);
		params.put("ccMails", ccMails);
		params.put("bccMails", bccMails);
		params.put("replyTo", replyTo);
		params.put("mailTitle", sourceMessage.getSubject());
		params.put("mailHtmlContent", forwardContent.getSender());
		params.put("mailTextContent", forwardContent.getReceivers());
		params.put("removeIndex", forwardContent.getCc());
		params.put("fileIds", forwardContent.getFooter());
		params.put("moveToSent", account.isMoveToSent() ? 1 : 0);

		// the password is left out of the logged parameters
		Map<String, Object> loggedParams = new HashMap<>(params);
		loggedParams.remove("mailPassword");
		MXLog.log("mxmail", "[MXMailService][uploadPartByServer](United Forward) params {} ", loggedParams.toString());

		// New attachments are appended to attachFiles right before the list goes to the uploader,
		// so they are included in the multipart body.
		addNewAttachments(context, attachments);
		String protocol = "UTF-8";
		// POST with UTF-8 and a timeout of 60 * 1000 = 60000 ms. Each FormFile in attachFiles
		// becomes one part, under the name set on it ("attachFiles" or "innerFiles").
		FormDataUploader.getInstance(context).upload(context, uploadUrl, "POST", protocol, 60 * 1000, null, params,
				this.attachFiles, true, new MXUploadCallback() {

					private void onStreamData(long streamSize) {

					}

					@Override
					public void onProgress(long total, long current) {
					}

					@Override
					public void onStart() {
						MXLog.log("mxmail", "[MXMailService][uploadPartByServer](United Forward) submit onStart");
						// Registers this callback's stream listener with MXMail as the upload
						// starts. Progress 30 is then published for the source message's id under
						// FORWARD_BY_SERVER.
						MXMail.getInstance().setSendStreamDataListener(this::onStreamData);
						MXMail.getInstance().publishSendProgress(sourceMessage.getMessageId(),
								MessageCompose.Action.FORWARD_BY_SERVER, 30);

					}

					@Override
					public void onCompleted(Object object) {
						MXLog.log("mxmail", "[MXMailService][uploadPartByServer](United Forward) submit onCompleted");
						// The caller hears of success first. Progress 100 follows, then a 50 ms
						// pause, and then the finished event, so those two events go out in that
						// order and with a gap between them.
						commonCallBack.onSuccess(object);

						MXMail.getInstance().publishSendProgress(sourceMessage.getMessageId(),
								MessageCompose.Action.FORWARD_BY_SERVER, 100);

						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						MXMail.getInstance().publishSendFinished(sourceMessage.getMessageId(),
								MessageCompose.Action.FORWARD_BY_SERVER, sourceMessage, null, 0L);
					}

					@Override
					public void onError(Object object) {
						// A null error object is dropped without calling commonCallBack.
						if (object == null) {
							return;
						}
						MXLog.log("mxmail", "[MXMailService][uploadPartByServer](United Forward) submit onError {} ",
								object.toString());
						try {
							// A JSONObject error that has an "errors" key passes that nested
							// object on. Any other error passes on its string form, and if parsing
							// fails the exception message is passed on instead.
							if (object instanceof JSONObject) {
								JSONObject errorForwardObject = JSON.parseObject(object.toString());
								if (errorForwardObject.containsKey("errors")) {
									JSONObject errorObject = errorForwardObject.getJSONObject("errors");
									commonCallBack.mxError(errorObject);
								} else {
									commonCallBack.mxError(object.toString());
								}
							} else {
								commonCallBack.mxError(object.toString());
							}
						} catch (Exception e) {
							commonCallBack.mxError(e.getMessage());
						}

					}

				});

	}

	/**
	 * Turns each usable attachment into an in-memory FormFile appended to attachFiles. An empty
	 * list adds nothing.
	 */
	private void addNewAttachments(Context context, List<Attachment> attachments) {
		if (attachments.size() == 0) {
			MXLog.log("mxmail", "[MXMailService][addNewAttachments](United Forward) attachment size is 0 ");
			return;
		}

		for (Attachment attachment : attachments) {

			// Attachments still in the Not_Download state are skipped, since there is no local
			// file to read.
			if (attachment.state == Attachment.LoadingState.Not_Download) {
				MXLog.log("mxmail",
						"[MXMailService][addNewAttachments](United Forward) attachment state is Not_Download and ignore!");
				continue;
			}

			// Attachments whose requestCode is 0 are skipped as well.
			if (attachment.requestCode == 0) {
				MXLog.log("mxmail",
						"[MXMailService][addNewAttachments](United Forward) attachment requestCode is less than 0 and ignore!");
				continue;
			}

			String selectedFile = null;

			if (attachment.uri.toString().startsWith("file://")) {
				selectedFile = attachment.uri.toString().replaceAll("file://", "");
				try {
					selectedFile = URLDecoder.decode(selectedFile, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				// Any other URI is resolved through FileUtils2.getPath, then getRealPathFromURI.
				// For "video/mp4", FileUtil.getFileRealPath is tried as a last step.
				selectedFile = FileUtils2.getPath(context, attachment.uri);
				if (selectedFile == null) {
					selectedFile = FileUtils2.getRealPathFromURI(context, attachment.uri);
				}

				if (selectedFile == null && "video/mp4".equals(attachment.mimeType)) {
					selectedFile = FileUtil.getFileRealPath(context, attachment.uri);
				}
			}

			// An attachment whose path cannot be found, or whose file no longer exists, is skipped
			// without error.
			if (selectedFile == null || !new File(selectedFile).exists()) {
				MXLog.log("mxmail",
						"[MXMailService][addNewAttachments](United Forward) attachment file not exist in local and ignore!");
				continue;
			}

			MXLog.log("mxmail", "[MXMailService][addNewAttachments](United Forward) add attachment details {} ",
					attachment.toString());

			File att = new File(selectedFile);
			if (att.exists()) {
				// The whole file is read into memory, so each attachment adds its full size to the
				// heap until the upload finishes.
				byte[] buffer = FileUtils.File2Bytes(att);
				FormFile f = new FormFile(att.getName(), buffer, att.getName(),
						MimeUtils.getMimeTypeByExtension(att.getName()));
				// The form field name "attachFiles" sets these parts apart from the "innerFiles"
				// inline parts.
				f.setName("attachFiles");
				f.setFilname(att.getName());
				f.setFilePath(selectedFile);
				MXLog.log("mxmail", "[MXMailService][addNewAttachments](United Forward) formFile content {} ",
						f.toString());
				this.attachFiles.add(f);
				// The file's byte length is added to the running total, so a 2048-byte file raises
				// attachmentSize by 2048.
				this.attachmentSize = this.attachmentSize + f.getData().length;
			}

		}
	}

	/**
	 * Walks every part of message and adds each inline one whose stored attachment file exists to
	 * attachFiles, under the field name "innerFiles".
	 */
	private void addInlineParts(Account account, Message message) {

		try {
			List<Part> inlineParts = MimeUtils.collectParts(message);
			for (int i = 0; i < inlineParts.size(); i++) {
				if (MimeUtils.isInline(inlineParts.get(i))) {
					File att = null;

					try {
						// Inline parts are treated as LocalStore.LocalAttachmentPart so their
						// attachment id can find the file stored for this account's uuid.
						LocalStore.LocalAttachmentPart tempBodyPart = (LocalStore.LocalAttachmentPart) inlineParts.get(i);
						att = AttachmentProvider.getAttachmentFile(account.getUuid(),
								String.valueOf(tempBodyPart.getAttachmentId()));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}

					String contentType = MimeUtils.unfoldAndDecode(inlineParts.get(i).getContentType());
					String contentDisposition = MimeUtils.unfoldAndDecode(inlineParts.get(i).getDisposition());

					// The file name comes from the Content-Type "name" parameter, then the
					// Content-Disposition "filename" parameter. If neither exists, "noname" is
					// used, plus an extension from the MIME type when one is known.
					String filename = MimeUtils.getHeaderParameter(contentType, "name");
					if (filename == null) {
						filename = MimeUtils.getHeaderParameter(contentDisposition, "filename");
					}

					if (filename == null) {
						String ext = MimeUtils.getExtensionByMimeType(contentType);
						filename = "noname" + ((ext != null) ? "." + ext : "");
					}

					String filterExt = FileUtils2.getExtension(filename);
					String preFileName = "";
					try {
						// The extension text is cut out of the name, and the step only logs if
						// that throws. Note that replace removes every occurrence of that text,
						// not just the one at the end.
						preFileName = filename.replace(filterExt, "");
					} catch (Exception e) {
						MXLog.log("mxmail", "[MXMailService][addInlineParts](United Forward) get pre filename error {} ",
								e);
					}

					if (att != null && att.exists()) {
						byte[] buffer = FileUtils.File2Bytes(att);

						// The part's raw Content-Type header is used as the MIME type when
						// present; otherwise the type is guessed from the file name.
						String mimeType = inlineParts.get(i).getContentType() != null
								? inlineParts.get(i).getContentType() : MimeUtils.getMimeTypeByExtension(filename);

						FormFile f = new FormFile(att.getName(), buffer, att.getName(), mimeType);
						f.setName("innerFiles");
						// The part index is placed between the base name and the extension after
						// "~", so two inline parts with the same name still get different upload
						// names.
						f.setFilname(preFileName + "~" + i + filterExt);
						f.setFilePath(att.getAbsolutePath());
						MXLog.log("mxmail", "[MXMailService][addInlineParts](United Forward) formFile content {} ",
								f.toString());
						this.attachFiles.add(f);
						this.attachmentSize = attachmentSize + f.getData().length;
					}
				}
			}
		} catch (MessagingException e) {
			MXLog.log("mxmail", "[MXMailService][addInlineParts](United Forward) add inline parts error {} ", e);
		}

	}

	/**
	 * 统计出站日志
	 * 
	 * @param context
	 */
	public void mailDealAccount(Context context, String mailLocalId, int result, String recipientNames,
			String errorDetail, long attachmentSize, final WBViewCallBack callBack) {
		// Without a current user, or with an empty login or user name, nothing is sent and
		// callBack is never called.
		MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
		if (currentUser == null) {
			return;
		}
		String loginName = currentUser.getLoginName();
		String userName = currentUser.getName();

		if (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(userName)) {
			return;
		}

		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.MX_MAIL_DEAL_ACOUNT);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("loginName", loginName));
		nameValuePairs.add(new BasicNameValuePair("userName", userName));
		nameValuePairs.add(new BasicNameValuePair("dictType", "email"));
		// result is sent as the "dictValue" string, and the send's byte count goes out as
		// "attachmentSize".
		nameValuePairs.add(new BasicNameValuePair("dictValue", String.valueOf(result)));
		nameValuePairs.add(new BasicNameValuePair("recipientNames", recipientNames));
		nameValuePairs.add(new BasicNameValuePair("errorDetail", errorDetail));
		nameValuePairs.add(new BasicNameValuePair("mobileBrand", Build.MODEL));
		nameValuePairs.add(new BasicNameValuePair("systemVersion", Build.VERSION.RELEASE));
		nameValuePairs.add(new BasicNameValuePair("mobileType", "Android"));
		nameValuePairs.add(new BasicNameValuePair("attachmentSize", String.valueOf(attachmentSize)));
		// "_step1" is appended to the local mail id; the id is left out entirely when empty.
		if (!TextUtils.isEmpty(mailLocalId)) {
			nameValuePairs.add(new BasicNameValuePair("mailLocalId", mailLocalId + "_step1"));
		}

		// If the package info cannot be found, the request goes out without "appVersion".
		try {
			PackageInfo info = WBSysUtils.getCurrentPackageInfo(context);
			nameValuePairs.add(new BasicNameValuePair("appVersion", info.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		MXLog.log("mxmail", "[MXMailService] [mailDealAccount] requestParams toString {} ", nameValuePairs.toString());

		builder.setParams(nameValuePairs);
		builder.setHeaders(null);
		builder.setBody(null);
		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				this.mCallBack.failure(error);
			}

			@Override
			public void success(Object object) {
				// Any reply, including null, is passed straight to the caller's success.
				this.mCallBack.success(object);

			}
		};
		apiCallback.setViewCallBack(callBack);
		new RequestExecutor(apiCallback).execute(builder);
	}

	/**
	 * 注册exchange邮箱
	 * 
	 * @param context
	 * @param email
	 * @param username
	 * @param pwd
	 * @param callBack
	 */
	public void registerExchange(final Context context, final String email, final String username, final String pwd,
			final WBViewCallBack callBack) {

		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.EXCHANGE_REGISTER);
		// The signature header is always set, even when no identity is available and distributeId
		// is still null.
		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		String distributeId = null;
		if (currentUser != null && currentUser.getCurrentIdentity() != null) {
			distributeId = currentUser.getCurrentIdentity().getName();
		}
		TreeMap<String, String> distribute = new TreeMap<>();
		distribute.put("EMAIL_DISTRIBUTE_SIGN", DistributeSignature.sign(distributeId));
		builder.setHeaders(distribute);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("username", username));
		// The password is encrypted with the email address before it is sent.
		nameValuePairs.add(new BasicNameValuePair("password",
				MXAPI.getInstance(context).encryptString("ENCRYPTION_KEY_PLACEHOLDER", email, pwd)));
		builder.setParams(nameValuePairs);
		builder.setBody(null);
		// Marks the request as a mail request for RequestExecutor.
		builder.setMailRequest(true);

		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				this.mCallBack.failure(error);
			}

			@Override
			public void success(Object object) {
				JSONObject jsonObject = (JSONObject) object;
				if (jsonObject == null) {
					this.mCallBack.success(null);
				} else {
					String msg = jsonObject.getString("msg");
					// Only a reply whose "msg" is "OK" reaches success. Any other reply calls
					// neither success nor failure, so the caller hears nothing.
					if (msg != null && "OK".equals(msg)) {
						this.mCallBack.success(object);
					}
				}
			}
		};
		apiCallback.setViewCallBack(callBack);
		new RequestExecutor(apiCallback).execute(builder);
	}

	/**
	 * 注册exchange邮箱
	 * 
	 * @param account
	 * @param force
	 * @param callBack
	 * @throws Exception
	 */
	public void registerExchangeAccount(Account account, boolean force, final WBViewCallBack callBack)
			throws Exception {
		// With a null account, a null callBack makes the method throw. Otherwise callBack gets
		// failure with an empty MXError.
		if (account == null) {
			if (callBack == null) {
				throw new Exception("server not support or account is empty!");
			}
			callBack.failure(new MXError());

		} else {
			final String email = account.getEmail();

			MXLog.log("mxmail", "[MXMail][registerExchange](Exchange) email: {} ", email);

			// User name and password are read from the decoded store URI, and the password is
			// masked in the log.
			ServerSettings serSetting = StoreUriDecoder.decodeStoreUri(account.getStoreUri());
			String pwd = serSetting.password;
			String username = serSetting.username;

			MXLog.log("mxmail", "[MXMail][registerExchange](Exchange) username: {} and password: {} ", email,
					"******");

			Application app = MXMail.app;
			// Runs registration with MXMail's Application as the context. This wrapper's failure
			// does nothing, so callBack is only ever told of success.
			registerExchange(app, email, username, pwd, new WBViewCallBack(app) {

				@Override
				public void failure(MXError error) {
				}

				@Override
				public void success(Object object) {
					super.success(object);
					MXLog.log("mxmail", "[MXMail][registerExchange](Exchange) register exchange succeed: {} ", email);
					// The registered state for this email is saved in preferences before the
					// caller is told, and the caller gets true.
					MXPreferenceEngine.getInstance(context).updateExchangeRegistStatus(email, true);
					if (callBack != null) {
						callBack.success(true);
					}
				}
			});
		}

	}

	/**
	 * exchange退出
	 * 
	 * @param email
	 * @param callBack
	 */
	public void exchangeLogout(String email, WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.POST);
		builder.setInterface(MXInterface.EXCHANGE_LOGOUT);
		UserAccount currentUser = MXCacheManager.getInstance().getCurrentUser();
		String distributeId = null;
		if (currentUser != null && currentUser.getCurrentIdentity() != null) {
			distributeId = currentUser.getCurrentIdentity().getName();
		}
		// Unlike registerExchange, the signature header is added only when distributeId is
		// non-empty.
		if (!TextUtils.isEmpty(distributeId)) {
			TreeMap<String, String> distribute = new TreeMap<>();
			distribute.put("EMAIL_DISTRIBUTE_SIGN", DistributeSignature.sign(distributeId));
			builder.setHeaders(distribute);
		}
		// With an empty email no parameters are sent; otherwise the email is the only parameter.
		if (TextUtils.isEmpty(email)) {
			builder.setParams(null);
		} else {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("email", email));
			builder.setParams(nameValuePairs);
		}
		builder.setBody(null);
		builder.setMailRequest(true);
		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				this.mCallBack.failure(error);
			}

			@Override
			public void success(Object object) {
				JSONObject jsonObject = (JSONObject) object;
				if (jsonObject == null) {
					this.mCallBack.success(null);
				} else {
					String msg = jsonObject.getString("msg");
					// Same rule as registration: a reply whose "msg" is not "OK" produces no
					// callback.
					if (msg != null && "OK".equals(msg)) {
						this.mCallBack.success(object);
					}
				}
			}
		};
		apiCallback.setViewCallBack(callBack);
		new RequestExecutor(apiCallback).execute(builder);
	}

	public void fetchMailRecords(String localMailId, final WBViewCallBack callBack) {
		RequestBuilder2 builder = new RequestBuilder2();
		builder.setMethod(MXMethod.GET);
		// The local mail id is placed into the request path.
		builder.setInterface(MXInterface.MX_MAIL_RECORD.insertParam(localMailId));
		builder.setParams(null);
		builder.setHeaders(null);
		builder.setBody(null);
		builder.setMailRequest(true);
		ApiCallback apiCallback = new ApiCallback() {

			@Override
			public void failure(MXError error) {
				this.mCallBack.failure(error);
			}

			@Override
			public void success(Object object) {
				JSONObject jsonObject = (JSONObject) object;
				if (jsonObject == null) {
					this.mCallBack.success(null);
				} else {
					String msg = jsonObject.getString("msg");
					if (msg != null && "OK".equals(msg)) {
						JSONArray array = jsonObject.getJSONArray("data");
						// An "OK" reply without a "data" array returns without any callback.
						if (array == null) {
							return;
						}
						List<MailRecordInfo> mailRecordInfos = new ArrayList<>();
						MailRecordInfo mailRecordInfo;
						// Each element of data becomes a MailRecordInfo holding localId, status,
						// uid and userId. A missing int key reads as 0.
						for (int i = 0; i < array.size(); i++) {
							jsonObject = array.getJSONObject(i);
							mailRecordInfo = new MailRecordInfo();
							mailRecordInfo.setLocalId(jsonObject.getString("localId"));
							mailRecordInfo.setStatus(jsonObject.getIntValue("status"));
							mailRecordInfo.setUid(jsonObject.getIntValue("uid"));
							mailRecordInfo.setUserId(jsonObject.getIntValue("userId"));
							mailRecordInfos.add(mailRecordInfo);
						}
						this.mCallBack.success(mailRecordInfos);
					}
				}
			}
		};
		apiCallback.setViewCallBack(callBack);
		new RequestExecutor(apiCallback).execute(builder);
	}

}
