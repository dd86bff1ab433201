/*
 * Shows one mail message and acts on it. The MessageReference comes from the arguments or from
 * saved state, and MessagingController.loadMessageForView is asked to load it. MessageLoadCallback
 * acts on header, body, finish and failure events only when uid, folder and account match the
 * current reference. It acts on attachment events only when they concern the current message, and
 * it posts all UI work through uiHandler. After loading finishes, attachments go into a grid and,
 * when file download is enabled, are downloaded one after another through a SerialTaskRunner. A
 * TNEF message's first attachment is instead downloaded, written and extracted through
 * TnefWriteCallback and TnefParseCallback, with a parse state and a file count persisted per
 * message uid through MXAPI so later views can reuse or report the result. Reply, forward, delete,
 * move, copy and flag actions go to MessagingController or to the hosting activity's
 * MessageViewListener.
 */
package com.welbefen.kit.mail.k9.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.AccountManager;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.activity.ChooseFolder;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.mail.k9.activity.MessageReference;
import com.welbefen.kit.mail.k9.activity.setup.AccountSetupBasics;
import com.welbefen.kit.mail.k9.controller.MessagingController;
import com.welbefen.kit.mail.k9.crypto.PgpData;
import com.welbefen.kit.mail.k9.mail.Flag;
import com.welbefen.kit.mail.k9.mail.MailAttachmentInfo;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.MessagingException;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.mail.store.LocalStore;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalPart;
import com.welbefen.kit.mail.k9.provider.AttachmentProvider;
import com.welbefen.kit.mail.k9.view.AttachmentView;
import com.welbefen.kit.mail.k9.view.MessageHeader;
import com.welbefen.kit.mail.k9.view.SingleMessageView;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.openintents.openpgp.OpenPgpSignatureResult;

import unnamed.AttachmentAdapter;
import unnamed.AttachmentHandle;
import unnamed.AttachmentLoadListener;
import unnamed.AttachmentSaveCallback;
import unnamed.AttachmentStore;
import unnamed.CursorUtils;
import unnamed.DialogFactory;
import unnamed.FilePicker;
import unnamed.MessageBody;
import unnamed.PgpCallbacks;
import unnamed.ProgressDialogFragment;
import unnamed.SerialTaskRunner;
import unnamed.StringUtils4;

/**
 * Lifecycle order matters here. onAttach stores appContext and the listener (the activity must
 * implement MessageViewListener). onCreate builds uiHandler and the controller. onCreateView
 * inflates the views and the adapter. onActivityCreated then starts loading, so account and
 * messageReference are null while the views are first built.
 */
public class MessageViewFragment extends Fragment implements
		View.OnClickListener, PgpCallbacks.Listener, ConfirmDialog.Listener {
	/**
	 * Keys for onSaveInstanceState; onActivityCreated reads them back and prefers them over the
	 * arguments.
	 */
	private static final String REFERENCE_KEY = "reference";
	private static final String PGP_DATA_KEY = "pgpData";
	/**
	 * Request codes for startActivityForResult; REQUEST_ATTACHMENT is also handed to FilePicker,
	 * and onActivityResult dispatches on all three.
	 */
	private static final int REQUEST_MOVE = 1;
	private static final int REQUEST_COPY = 2;
	private static final int REQUEST_ATTACHMENT = 3;

	/**
	 * Argument key written by newInstance and read by onActivityCreated when there is no saved
	 * state.
	 */
	private static final String ARG_REFERENCE = "reference";

	/**
	 * Key prefix for the stored TNEF parse state; the full key appends the message uid, so uid
	 * "42" gives "attr_tnef_state_42", and the value is one of the state constants below written
	 * with String.valueOf.
	 */
	static final String MESSAGE_ATTR_TNEF_PARSE_STATE_UID = "attr_tnef_state_";
	/**
	 * Key prefix, plus message uid, for the number of extracted files; needDownloadByLastStatement
	 * compares it with the files found on disk before deciding to reuse them.
	 */
	static final String MESSAGE_ATTR_TNEF_FILES_COUNT_UID = "attr_tnef_count_";
	/**
	 * No recorded error; an empty stored value is read as this state, and it leads
	 * needDownloadByLastStatement to start a download and parse.
	 */
	static final int MESSAGE_ATTR_TNEF_STATE_DEFAULT = 0;
	static final int MESSAGE_ATTR_TNEF_STATE_ERROR_TRANSFER = 1;
	static final int MESSAGE_ATTR_TNEF_STATE_ERROR_PARSE = 2;
	/**
	 * Extraction produced no files; onResume skips re-parsing for this state and showTnefStatus
	 * shows an empty list for it instead of an error.
	 */
	static final int MESSAGE_ATTR_TNEF_STATE_NO_FILES = 999;

	/**
	 * One instance is passed to the controller, the adapter and the message view, so loading and
	 * attachment events from all of them arrive in the same methods.
	 */
	private MessageLoadCallback messageCallback = new MessageLoadCallback();

	private LayoutInflater layoutInflater;
	/**
	 * The hosting activity, cast in onAttach; every call through it needs the fragment to be
	 * attached.
	 */
	private MessageViewListener listener;
	private AttachmentView attachmentView;
	/**
	 * Application context taken in onAttach; package-private so the TNEF callback classes and
	 * tasks can use it for MXAPI storage.
	 */
	Context appContext;

	/**
	 * Null until loadMessageForViewBodyAvailable assigns it on the handler thread; the public
	 * actions below check it before use.
	 */
	private Message message;
	private MessagingController messagingController;
	private MessageReference messageReference;
	private Account account;
	/**
	 * Set at the end of onCreate and only read by isInitialized.
	 */
	private boolean initialized = false;
	/**
	 * Used to temporarily store the destination folder for refile operations if a confirmation
	 * dialog is shown.
	 */
	private String pendingSpamFolder;
	/**
	 * Replaced by each downloadAttachments call; loadAttachmentFinished calls runNext on the
	 * current one to start the next queued download.
	 */
	private SerialTaskRunner asyncBatch;
	private SingleMessageView messageView;
	private AlertDialog authErrorDialog;
	private long requestId;
	private PgpData pgpData;
	/**
	 * The field initializer builds a Handler for the constructing thread's looper; onCreate
	 * replaces it with one bound to the activity's main looper before any view work is posted.
	 */
	UiHandler uiHandler = new UiHandler();
	AttachmentAdapter attachmentAdapter;
	/**
	 * Starting list handed to the adapter in onCreateView; later lists replace it through
	 * setAttachments.
	 */
	private List<LocalPart> attachmentList = new ArrayList();
	private GridView attachmentGrid;
	/**
	 * True from showParsingState until showTnefStatus or TnefParseCallback.onExtracted clears it.
	 * While true, reply, reply-all and forward clicks are ignored and onResume does not start
	 * another parse.
	 */
	boolean parsingInProgress = false;
	private RelativeLayout parsingLayout;
	private ProgressBar normalProgress;
	private ProgressBar errorProgress;
	private TextView retryText;
	private TextView parseText;
	private LinearLayout optionMenuLayout;
	private TextView replyText;
	private ImageView replyIcon;
	private TextView replyAllText;
	private ImageView replyAllIcon;
	private TextView forwardText;
	private ImageView forwardIcon;

	private ScrollView scrollView;

	// Runs queued download tasks on the calling thread.
	final Executor directExecutor = new Executor() {
		@Override
		public void execute(Runnable runnable) {
			runnable.run();
		}
	};

	/**
	 * Dismisses a DialogFragment found by the tag dialogTag builds. It does nothing while the
	 * fragment is detached or being removed, because the FragmentManager can't be used safely
	 * then.
	 */
	@SuppressWarnings("deprecation")
	private void removeDialog(int dialogId) {
		MXLog.d("MXMail", "[removeDialog]dialogId:" + dialogId);
		final FragmentManager fm = getFragmentManager();

		// Making sure removing a dialog is possible at the moment
		if (fm == null || isRemoving() || isDetached()) {
			return;
		}

		// Commits queued transactions first so that a dialog whose show was just requested can
		// already be found by its tag.
		fm.executePendingTransactions();

		DialogFragment fragment = (DialogFragment) fm
				.findFragmentByTag(dialogTag(dialogId));
		if (fragment != null) {
			try {
				fragment.dismiss();
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}

		}
	}

	/**
	 * Builds a ConfirmDialog for delete or spam, or a progress dialog for attachments, and targets
	 * this fragment so ConfirmDialog results arrive in onDialogPositive and the other Listener
	 * methods; any other id throws.
	 */
	private void showDialog2(int dialogId) {
		DialogFragment fragment;
		MXLog.d("MXMail", "[showDialog]dialogId:" + dialogId);
		if (dialogId == R.id.mx_dialog_confirm_delete) {
			String title = getString(R.string.mx_mail_dialog_confirm_delete_title);
			String message = getString(R.string.mx_mail_dialog_confirm_delete_message);
			String confirmText = getString(R.string.mx_mail_dialog_confirm_delete_confirm_button);
			String cancelText = getString(R.string.mx_mail_dialog_confirm_delete_cancel_button);

			fragment = ConfirmDialog.newInstance(dialogId,
					title, message, confirmText, cancelText);
		} else if (dialogId == R.id.mx_dialog_confirm_spam) {
			String title = getString(R.string.mx_mail_dialog_confirm_spam_title);
			String message = getResources().getQuantityString(
					R.plurals.mx_mail_dialog_confirm_spam_message, 1);
			String confirmText = getString(R.string.mx_mail_dialog_confirm_spam_confirm_button);
			String cancelText = getString(R.string.mx_mail_dialog_confirm_spam_cancel_button);

			fragment = ConfirmDialog.newInstance(dialogId,
					title, message, confirmText, cancelText);
		} else if (dialogId == R.id.mx_dialog_attachment_progress) {
			String message = getString(R.string.mx_mail_dialog_attachment_progress_title);
			fragment = ProgressDialogFragment.newInstance(null, message);
		} else {
			throw new RuntimeException("Called showDialog(int) with unknown dialog id.");
		}

		fragment.setTargetFragment(this, dialogId);
		if (dialogId == R.id.mx_dialog_attachment_progress) {
			return;
		}
		fragment.show(getFragmentManager(), dialogTag(dialogId));
	}

	/**
	 * Locale.US keeps the digits ASCII on every device locale; id 7 gives "dialog-7", so show and
	 * remove use identical tags.
	 */
	private String dialogTag(int dialogId) {
		return String.format(Locale.US, "dialog-%d", dialogId);
	}

	/**
	 * The reference travels in the arguments Bundle, which the framework keeps across recreation;
	 * onActivityCreated falls back to it when no saved state exists.
	 */
	public static MessageViewFragment newInstance(MessageReference reference) {
		MessageViewFragment fragment = new MessageViewFragment();

		Bundle args = new Bundle();
		args.putParcelable(ARG_REFERENCE, reference);
		fragment.setArguments(args);

		return fragment;
	}

	public MessageViewFragment() {}

	/**
	 * Get the {@link LayoutInflater} used to inflate the layout of this fragment.
	 *
	 */
	public LayoutInflater getInflater() {
		return layoutInflater;
	}

	/**
	 * Receives load events from MessagingController, the adapter and the message view. Header,
	 * body, finish and failure events are first checked against messageReference so events for
	 * other messages are dropped, and UI changes are posted through uiHandler.
	 */
	class MessageLoadCallback extends AttachmentLoadListener {

		@Override
		public void loadMessageForViewStarted(Account account, final String folder, String msgUid) {
			// All three of uid, folder name and account uuid must match; a message with the same
			// uid in another folder or account is ignored.
			if (messageReference.uid.equals(msgUid) &&
					messageReference.folderName.equals(folder) &&
					messageReference.accountUuid.equals(account.getUuid())) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						setLoading(true);
					}
				});
			}
		}

		@Override
		public void loadAttachmentFinished(Account account, Message message,
										   final AttachmentHandle attachment, final Object tag) {
			// Attachment events are checked against the displayed message with equals, not against
			// the reference.
			if (!MessageViewFragment.this.message.equals(message)) {
				MXLog.log("mxmail","[MessageViewFragment] [loadAttachmentFinished] message not equals to original");
				return;
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// The tag is an Object[]: element 0 chooses writing the file versus
						// opening it, and an optional element 1 is startTransfer. For example
						// {true} downloads with startTransfer false, and {false, true} returns
						// without opening anything.
						Object[] objects = ((Object[]) tag);
						boolean download = (boolean) objects[0];
						boolean startTransfer = false;
						if (objects.length > 1) {
							startTransfer = (boolean) objects[1];
						}
						final LocalPart attachmentObject = ((LocalPart) attachment);
						final List<LocalPart> attachmentLists = messageView.getAttachmentLists();
						// The finished part is matched to the message view's list by attachment
						// id, so a part from another list with the same id is still handled.
						for (int i = 0, size = attachmentLists.size(); i < size; i++) {
							long loadedId = attachmentLists.get(i).getAttachmentId();
							if (attachmentObject != null && attachmentObject.getAttachmentId() == loadedId) {
								if (download) {
									try {
										MXLog.log("mxmail","[MessageViewFragment] [loadAttachmentFinished] start write file {} ",attachmentLists.get(i));
										// A successful save, or a failed write, calls asyncBatch.runNext(),
										// which starts the next download queued by downloadAttachments.
										attachmentAdapter.downloadAttachment(attachmentLists.get(i), startTransfer, new AttachmentSaveCallback() {
											@Override
											public void onSaved(long size, boolean acceptsRanges) {
												asyncBatch.runNext();
											}

											@Override
											public void onSaveFailed() {

											}
										});
									} catch (MessagingException e) {
										e.printStackTrace();
										asyncBatch.runNext();
									}
								} else {
									// Returning here also skips the notifyDataSetChanged below,
									// since that call sits inside the same runnable.
									if (startTransfer) {
										return;
									}
									MXLog.log("mxmail","[MessageViewFragment] [loadAttachmentFinished] file already download and open it");
									// The file is already present, so it is opened with the
									// application context instead of being written again.
									attachmentAdapter.openAttachment(attachmentObject, appContext);
								}
							}
						}
					} catch (Exception ex) {
						MXLog.log("mxmail","[MessageViewFragment] [loadAttachmentFinished] ex {} ", ex);
					}
					//need notify dataset changed.
					attachmentAdapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		public void loadAttachmentFailed(Account account, final Message message,
										 AttachmentHandle attachment, Object tag, final String reason) {
			MXLog.log("mxmail","[MessageViewFragment] [loadAttachmentFailed] load attachment failed reason {} with message uid {} ",reason,message.getUid());
			// Unlike the other attachment callbacks, this check compares by identity, so an equal
			// but distinct message instance is ignored.
			if (MessageViewFragment.this.message != message) {
				MXLog.log("mxmail","[MessageViewFragment] [loadAttachmentFailed] message uid {} ",message.getUid());
				return;
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// The password dialog is shown only while the fragment is visible and a reason
					// is given; in every other case the code falls through to a network or
					// connection toast.
					if (isVisible() && !TextUtils.isEmpty(reason)) {
						// On a password error the forward listener, if one is set, is marked as
						// failing authentication, and the method returns before any toast is
						// shown.
						if (StringUtils4.contains(reason, MXMail.PASSWORD_ERROR_MESSAGE)) {
							if(MXMail.getInstance().getForwardAttachmentListener() != null){
								MXMail.getInstance().getForwardAttachmentListener().setAuthFailed(true);
							}
							showAuthErrorDialog();
							return;
						}
					}
					if (!WBSysUtils.isNetworkConnected(appContext)) {
						MXLog.log("mxmail","[MessageViewFragment] [loadAttachmentFailed] network error with message uid {} ",message.getUid());
						uiHandler.showNetworkError();
					} else {
						MXLog.log("mxmail","[MessageViewFragment] [loadAttachmentFailed] connect error with message uid {} ",message.getUid());
						uiHandler.showConnectError();
					}
				}
			});
		}

		@Override
		public void loadAttachmentStarted(Account account, Message message,
										  AttachmentHandle attachment, Object tag, final boolean requiresDownload) {
			if (!MessageViewFragment.this.message.equals(message)) {
				MessageViewFragment.this.message.getUid();
				message.getUid();
				return;
			}
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only a start that needs a network download reaches the handler's
					// onFetchStarted.
					if (requiresDownload) {
						MXLog.log("mxmail","[MessageViewFragment] [loadAttachmentStarted] start fetch download");
						uiHandler.onFetchStarted();
					}
				}
			});
		}

		@Override
		public void loadMessageForViewHeadersAvailable(final Account account, final String folder, final String uid,
													   final Message message) {
			if(message != null){
				MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewHeadersAvailable] load message subject {} with messageUid {} ",message.getSubject(),uid);
			}
			if (messageReference.uid.equals(uid) &&
					messageReference.folderName.equals(folder) &&
					messageReference.accountUuid.equals(account.getUuid())) {
				// The runnable works on this clone taken before posting, not on the loader's
				// instance.
				final Message clone = message.clone();
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Neither download flag set means only headers are stored, so a
						// downloading status line is shown above the headers.
						if (!clone.isSet(Flag.X_DOWNLOADED_FULL) &&
								!clone.isSet(Flag.X_DOWNLOADED_PARTIAL)) {
							MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewHeadersAvailable] clone message flag is full or partial with messageUid {} ",uid);
							String downloadFull = appContext.getString(R.string.mx_mail_message_view_downloading);
							messageView.showStatusMessage(downloadFull);
						}

						messageView.setHeaders(clone, account);
						// The adapter gets the fragment's account from displayMessage, not the
						// account passed to this callback.
						attachmentAdapter.setAccount(MessageViewFragment.this.account);
						String newSubject = clone.getSubject();
						MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewHeadersAvailable] clone message subject {} with messageUid {} ",newSubject,uid);
						// A null or empty subject is replaced by the no-subject string before the
						// listener gets it.
						if (newSubject != null && !newSubject.equals("")) {
							setSubjectText(clone.getSubject());
						} else {
							setSubjectText(appContext.getString(R.string.mx_mail_general_no_subject));
						}
						// Registered again on every headers event; each tap flips the FLAGGED
						// state through toggleFlag.
						messageView.setOnFlagListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								toggleFlag();
							}
						});
					}
				});
			}else{
				MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewHeadersAvailable] reference is not equals to message with messageUid {} ",uid);
			}
		}

		@Override
		public void loadMessageForViewBodyAvailable(final Account account, String folder, String uid,
													final Message message) {
			if(message != null){
				MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewBodyAvailable] load message subject {} with messageUid {} ",message.getSubject(),uid);
			}
			if (messageReference.uid.equals(uid) &&
					messageReference.folderName.equals(folder) &&
					messageReference.accountUuid.equals(account.getUuid())) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							MXLog.d("MXMail", "[loadMessageForViewBodyAvailable]mMessage change to "+message);
							// The displayed message is replaced here, on the handler thread,
							// before needsSubjectFix reads it.
							MessageViewFragment.this.message = message;

							// When the stored copy lacks subject, preview and recipients, it is
							// reloaded from the server instead of being shown, and the listener is
							// not told about it yet.
							if (needsSubjectFix()) {
								MXLog.log("mxmail", "[MessageViewFragment][loadMessageForViewBodyAvailable] Fix no subject text!");
									messagingController.loadMessageForViewRemote(
											MessageViewFragment.this.account, messageReference.folderName, messageReference.uid,
											null);
							} else {
								// The cast holds only for messages from the local store; a
								// MessagingException from rendering is logged and the listener is
								// not notified.
								messageView.setMessage(account, (LocalStore.LocalMessage) message, pgpData,
										MessageViewFragment.this.messagingController, messageCallback);
								listener.onMessageUpdated(MessageViewFragment.this.message);
							}
						} catch (MessagingException me) {
							MXLog.log("mxmail","[MessageViewFragment][loadMessageForViewBodyAvailable] ex {} ",me);
						}
					}
				});
			}else{
				MXLog.log("mxmail","[MessageViewFragment][loadMessageForViewBodyAvailable] reference is not equals to message with messageUid {} ",uid);
			}
		}

		/**
		 * Returns true only when the message is flagged fully downloaded and its preview, subject
		 * and TO recipients are all empty. A MessagingException while reading recipients leaves
		 * needReceiptFix false, so the result is then false.
		 */
		private boolean needsSubjectFix() {
			MXLog.log("mxmail", "[MessageViewFragment][loadMessageForViewBodyAvailable] Fix no subject text!");
			boolean needReceiptFix = false;
			try{
				needReceiptFix = MessageViewFragment.this.message.getRecipients(Message.RecipientType.TO) == null || MessageViewFragment.this.message.getRecipients(Message.RecipientType.TO).length == 0;
			}catch (MessagingException me){
				me.printStackTrace();
			}
			if (MessageViewFragment.this.message.isSet(Flag.X_DOWNLOADED_FULL) &&
					TextUtils.isEmpty(MessageViewFragment.this.message.getPreview()) &&
					TextUtils.isEmpty(MessageViewFragment.this.message.getSubject())
					&& needReceiptFix) {
				MXLog.log("mxmail", "[MessageViewFragment][loadMessageForViewBodyAvailable] preview and subject and receiptTo detail is null");
				return true;
			}
			return false;
		}

		@Override
		public void loadMessageForViewFinished(Account account, String folder, String uid, final Message message) {
			if(message != null){
				MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewFinished] load message body finished with uid {} ",uid);
			}
			if (messageReference.uid.equals(uid) &&
					messageReference.folderName.equals(folder) &&
						messageReference.accountUuid.equals(account.getUuid())) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Loading stops before the attachment branch, so the listener's indicator
						// turns off even if TNEF handling follows.
						setLoading(false);
						// A TNEF message hides the grid behind the parsing layout and lets
						// needDownloadByLastStatement decide between reusing extracted files and
						// parsing again; a normal message gets its attachment list straight away.
						if (MimeUtils.isTnefMessage(message, messageView.getAttachmentLists())) {
							MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewFinished] tnef format message");
							parsingLayout.setVisibility(View.VISIBLE);
							attachmentGrid.setVisibility(View.GONE);
							attachmentAdapter.setMessage(MessageViewFragment.this.message);
							needDownloadByLastStatement(message, messageView);
						} else {
							attachmentAdapter.setMessage(MessageViewFragment.this.message);
							attachmentAdapter.setAttachments(messageView.getAttachmentLists());
							attachmentAdapter.notifyDataSetChanged();
						}
						// Runs for both kinds of message, before the download-enabled check can
						// return.
						messageView.setShowDownloadButton(message);
						if(!MXUIEngine.getInstance().getChatManager().isFileDownloadEnabled()){
							return;
						}
						// With feedback false, only attachments within the auto-download size
						// limit are queued.
						downloadAttachments(false, attachmentAdapter.getAttachments(), new MXCommonCallBack() {
							@Override
							public void mxError(Object o) {

							}

							@Override
							public void onSuccess(Object o) {

							}
						});
					}
				});
			}else{
				MXLog.log("mxmail","[MessageViewFragment][loadMessageForViewFinished] reference is not equals to message with uid {} ",uid);
			}
		}

		@Override
		public void loadMessageForViewFailed(final Account account, final String folder,
											 final String uid, final Throwable t) {
			// A stack trace is logged only when the throwable has a cause.
			if (t != null && t.getCause() != null) {
				MXLog.log("mxmail","[MessageViewFragment][loadMessageForViewFailed] uid {} and throw message {} ",uid,Log.getStackTraceString(t));
			}
			if (messageReference.uid.equals(uid) &&
					messageReference.folderName.equals(folder) &&
						messageReference.accountUuid.equals(account.getUuid())) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						setLoading(false);
						// An IllegalArgumentException is reported as an invalid id; any other
						// failure gives a network-error toast when offline or a loading toast
						// otherwise.
						if (t instanceof IllegalArgumentException) {
							MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewFailed] illegal exception with uid {} ",uid);
							uiHandler.showInvalidIdError();
						} else {
							MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewFailed] uid {} ",uid);
							if (!WBSysUtils.isNetworkConnected(appContext)) {
								MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewFailed] network error with uid {} ",uid);
								uiHandler.showNetworkError();
							} else {
								MXLog.log("mxmail","[MessageViewFragment] [loadMessageForViewFailed] any reason with  uid {} ",uid);
								WBSysUtils.toast(appContext, appContext.getString(R.string.mx_mail_message_view_status_attachment_loading), 0);
							}
						}
						// A missing or only partly downloaded message adds the loading toast, so
						// this can be the second toast from one failure.
						if (MessageViewFragment.this.message == null || MessageViewFragment.this.message.isSet(Flag.X_DOWNLOADED_PARTIAL)) {
							WBSysUtils.toast(
									appContext,
										appContext.getString(R.string.mx_mail_message_view_status_attachment_loading), 0);
						}
					}
				});
			}else{
				MXLog.log("mxmail","[MessageViewFragment][loadMessageForViewFailed] reference is not equals to message with uid {} ",uid);
			}
		}

	}

	/**
	 * Fetches the rest of a partly downloaded message. It stops early when the message is fully
	 * downloaded or the remainder button is hidden. It disables the button so the request isn't
	 * sent twice, and it switches the adapter to showing file sizes only.
	 */
	private void downloadRemainder() {
		Message message = MessageViewFragment.this.message;
		if (message.isSet(Flag.X_DOWNLOADED_FULL)) {
			return;
		}

		SingleMessageView singleMessageView = messageView;
		if (!singleMessageView.isDownloadRemainderVisible()) {
			return;
		}
		attachmentAdapter.setFileSizeOnly(true);
		View downloadRemainder = singleMessageView.getDownloadRemainderButton();
		downloadRemainder.setEnabled(false);
		try {
			List<AttachmentHandle> handles = MimeUtils.collectAttachments(MessageViewFragment.this.message);
			HashMap<Integer, String> fileUrls = new HashMap();
			// Map keys are the handles' positions in the order collectAttachments returns them, so
			// three attachments give keys 0, 1 and 2.
			for(int i = 0;i<handles.size();i++){
				String urlPrefix = CursorUtils.combine(handles.get(i).getHeader("X-Android-Attachment-StoreData"),',');
				fileUrls.put(i, urlPrefix);
				AccountManager.getInstance(getActivity()).setAttachmentUrls(fileUrls);
			}
		} catch (MessagingException e) {
			e.printStackTrace();
		}
		// messageCallback is passed here, so the reloaded body and finish events go through the
		// same reference checks as the first load.
		messagingController.loadMessageForViewRemote(
				account, messageReference.folderName, messageReference.uid, messageCallback);
	}

	/**
	 * The chosen request code comes back in onActivityResult, which reads the new-folder and
	 * message extras and acts only if the echoed reference equals the current one.
	 */
	private void openFolderChooser(int folderAction) {
		Intent intent = new Intent(getActivity(), ChooseFolder.class);

		intent.putExtra("com.fsck.k9.ChooseFolder_account", account.getUuid());
		intent.putExtra("com.fsck.k9.ChooseFolder_curfolder", messageReference.folderName);
		intent.putExtra("com.fsck.k9.ChooseFolder_selfolder", account.getLastSelectedFolderName());
		intent.putExtra("com.fsck.k9.ChooseFolder_message", messageReference);

		startActivityForResult(intent, folderAction);
	}

	/**
	 * Reply, reply-all and forward are ignored while a TNEF parse runs, but delete always works.
	 * Forwarding a TNEF message goes through showAttachmentWarning so the extracted files can be
	 * attached.
	 */
	private void initOptionMenu() {
		LinearLayout replyAll = (LinearLayout) optionMenuLayout.findViewById(R.id.mx_message_list_option_reply_all);
		LinearLayout reply = (LinearLayout) optionMenuLayout.findViewById(R.id.mx_message_list_option_reply);
		LinearLayout forward = (LinearLayout) optionMenuLayout.findViewById(R.id.mx_message_list_option_forward);
		LinearLayout delete = (LinearLayout) optionMenuLayout.findViewById(R.id.mx_message_list_option_delete);
		replyAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(parsingInProgress){
					return;
				}
				replyAllMessage();
			}
		});
		forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(parsingInProgress){
					return;
				}
				if(MimeUtils.isTnefMessage(message,messageView.getAttachmentLists())){
					MXLog.log("mxmail","[MessageViewFragment] [initOptionMenu] click to forward tnef format message");
					showAttachmentWarning();
				}else{
					forwardMessage();
				}
			}
		});
		reply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(parsingInProgress){
					return;
				}
				replyMessage();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.log("mxmail","[MessageListFragment] [onCreateView] click the delete button in the bottom option manually");
				confirmDelete();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The application context is kept because it outlives the activity and is used from
		// callbacks after posting.
		if (activity != null) {
			appContext = activity.getApplicationContext();
		}
		try {
			listener = (MessageViewListener) activity;
		} catch (ClassCastException e) {
			// The cast failure is rethrown with the activity's class name so a host that lacks
			// MessageViewListener is easy to identify.
			throw new ClassCastException(String.valueOf(activity.getClass())
					+ " must implement MessageViewFragmentListener");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Binding to the main looper means every runnable posted through uiHandler runs on the UI
		// thread, where views may be touched.
		uiHandler = new UiHandler(getActivity().getMainLooper());
		setHasOptionsMenu(true);
		messagingController = MessagingController.getInstance(getActivity().getApplication());
		// Set last, so isInitialized turns true only after the controller exists.
		initialized = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// The inflater is wrapped in the message-view theme chosen in MXMail settings; getInflater
		// returns this themed inflater.
		ContextThemeWrapper context;
		int k9MessageViewTheme = MXMail.getK9MessageViewTheme();
		int k9ThemeResourceId = MXMail.getK9ThemeResourceId(k9MessageViewTheme);
		context = new ContextThemeWrapper(inflater.getContext(), k9ThemeResourceId);
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.mx_mail_message, container, false);
		optionMenuLayout = (LinearLayout) view.findViewById(R.id.mx_message_list_option_menu);
		initOptionMenu();
		attachmentGrid = (GridView) view.findViewById(R.id.gv_mx_mail_message);
		// message and account are still null here. The adapter gets the account in the headers
		// callback and the message when loading finishes.
		attachmentAdapter = new AttachmentAdapter(getActivity(), message, account,
				messagingController, messageCallback, attachmentList);
		attachmentGrid.setAdapter(attachmentAdapter);
		parsingLayout = (RelativeLayout) view.findViewById(R.id.rl_mail_message_attachment_parsing);
		normalProgress = (ProgressBar) view.findViewById(R.id.progressbar_attachment_normal);
		errorProgress = (ProgressBar) view.findViewById(R.id.progressbar_attachment_error);
		parseText = (TextView) view.findViewById(R.id.tv_mx_mail_message_parse_text);
		retryText = (TextView) view.findViewById(R.id.tv_mx_mail_message_tnef_retry);
		// Retry treats the first attachment as the TNEF part and runs download and parse again
		// from the start.
		retryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MXLog.log("mxmail","[MessageViewFragment] [needDownloadByLastStatement] click to retry download or transfer tnef file");
				if(messageView != null && messageView.getAttachmentLists() != null) {
					tnefLoadingOrTransfer(messageView.getAttachmentLists().get(0), false);
				}
			}
		});
		replyIcon = (ImageView) view.findViewById(R.id.btn_mx_mail_button_reply);
		replyText = (TextView) view.findViewById(R.id.tv_mx_mail_button_reply);
		replyAllIcon = (ImageView) view.findViewById(R.id.btn_mx_mail_button_reply_all);
		replyAllText = (TextView) view.findViewById(R.id.tv_mx_mail_button_reply_all);
		forwardIcon = (ImageView) view.findViewById(R.id.btn_mx_mail_button_forward);
		forwardText = (TextView) view.findViewById(R.id.tv_mx_mail_button_forward);
		messageView = (SingleMessageView) view.findViewById(R.id.message_view);
		scrollView = (ScrollView) view.findViewById(R.id.sv_mail_message);
		// A save request opens the file picker and remembers the asking view, so either the picker
		// callback or REQUEST_ATTACHMENT in onActivityResult can write to the chosen file.
		messageView.setAttachmentCallback(new AttachmentView.SaveCallback() {
			@Override
			public void onSaveRequested(AttachmentView view) {
				FilePicker.getInstance().pickFile(MessageViewFragment.this, null, REQUEST_ATTACHMENT,
						pickerCallback);
				attachmentView = view;
			}

			FilePicker.Callback pickerCallback = new FilePicker.Callback() {
				@Override
				public void onFilePicked(String uri) {
					attachmentView.saveToFile(new File(uri));
				}

				@Override
				public void onCancel() {}
			};

		});
		messageView.setListener(this);
		// The remainder button uses this fragment's onClick, which calls downloadRemainder.
		messageView.getDownloadRemainderButton().setOnClickListener(this);
		// Scrolling the header to its bottom scrolls the whole message ScrollView down.
		messageView.getMessageHeaderView().setOnScrollToBottomListenerListener(new MessageHeader.OnScrollToBottomListener() {
			@Override
			public void onScrollToBottom() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});

		// The listener gets the header view once per view creation, before any message is loaded.
		listener.onHeaderReady(messageView.getMessageHeaderView());
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		MessageReference reference;
		if (savedInstanceState != null) {
			pgpData = (PgpData) savedInstanceState.get(PGP_DATA_KEY);
			reference = (MessageReference) savedInstanceState.get(REFERENCE_KEY);
		} else {
			reference = (MessageReference) getArguments().getParcelable(ARG_REFERENCE);
		}
		// PgpData is reset only when none was restored, so decrypted content survives a
		// configuration change.
		displayMessage(reference, pgpData == null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The reference and PgpData saved here are what onActivityCreated reads back.
		outState.putParcelable(REFERENCE_KEY, messageReference);
		outState.putSerializable(PGP_DATA_KEY, pgpData);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.download) {
			((AttachmentView) view).download();
		} else if (view.getId() == R.id.download_remainder) {
			downloadRemainder();
		}
	}

	/**
	 * A normal message only refreshes the adapter. A TNEF message is checked again unless
	 * extraction is known to give no files or a parse is already running.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(this.message != null && messageView.getAttachmentLists() != null) {
			if (!MimeUtils.isTnefMessage(this.message, messageView.getAttachmentLists())) {
				MXLog.log("mxmail","[MessageViewFragment] [onResume] normal message no need to parse");
				attachmentAdapter.notifyDataSetChanged();
				return;
			}
			String lastState = MXAPI.getInstance(appContext).getValue(appContext, MESSAGE_ATTR_TNEF_PARSE_STATE_UID + this.message.getUid());
			// Stored values come only from String.valueOf of the int constants, so parseInt sees
			// digits; an empty value means nothing was stored yet.
			if (!TextUtils.isEmpty(lastState) && Integer.parseInt(lastState) == MESSAGE_ATTR_TNEF_STATE_NO_FILES) {
				return;
			}
			if (parsingInProgress) {
				return;
			}
			needDownloadByLastStatement(this.message, messageView);
		}
	}

	/**
	 * check need load local tnef files or transfer tnef files
	 */
	private void needDownloadByLastStatement(Message message, SingleMessageView messageView) {
		LocalPart tnefPart = messageView.getAttachmentLists().get(0);
		if(tnefPart != null && message.getUid() != null){
			String tnefFileCount = MXAPI.getInstance(appContext).getValue(appContext,MESSAGE_ATTR_TNEF_FILES_COUNT_UID + this.message.getUid());
			// A missing count counts as 0, so an empty output directory with a saved original
			// still matches and shows an empty list.
			int localCount = TextUtils.isEmpty(tnefFileCount) ? 0 : Integer.parseInt(tnefFileCount);
			File tnefFile = MXMail.getAttachFile(message, AttachmentStore.getInstance().getFileName(tnefPart));
			List<LocalPart> tnefParts = listLocalAttachments(message.getUid());
			if (tnefFile != null && AttachmentStore.getInstance().isSaved(appContext, account, tnefPart) && tnefParts.size() == localCount){
				MXLog.log("mxmail","[MessageViewFragment] [needDownloadByLastStatement] No need to parse with exist tnef file {} ",tnefFile.getAbsolutePath());
				showAttachmentList(tnefParts);
				return;
			}
			String state = MXAPI.getInstance(appContext).getValue(appContext,MESSAGE_ATTR_TNEF_PARSE_STATE_UID + message.getUid());
			int currentState = TextUtils.isEmpty(state) ? MESSAGE_ATTR_TNEF_STATE_DEFAULT : Integer.parseInt(state);
			MXLog.log("mxmail","[MessageViewFragment] [needDownloadByLastStatement] last tnef attachment state {} ",tnefErrorMessage(currentState));
			// Any stored non-default state is shown as it is and is not retried automatically; the
			// retry text is the way to try again.
			if (currentState != MESSAGE_ATTR_TNEF_STATE_DEFAULT) {
				showTnefStatus(currentState);
				return;
			} else {
				Uri uri = AttachmentProvider.getAttachmentUri(account, tnefPart.getAttachmentId());
				MXLog.log("mxmail","[MessageViewFragment] [needDownloadByLastStatement] before parse uri {}",uri == null ? "" : uri.toString());
				tnefLoadingOrTransfer(tnefPart, false);
			}
		}else{
			MXLog.log("mxmail","[MessageViewFragment] [needDownloadByLastStatement] attachment is null or message uid is null!");
		}
	}

	/**
	 * transfer or load attachment start a task
	 */
	private void tnefLoadingOrTransfer(final LocalPart tnefPart, final boolean resume){
		showParsingState();
		MXLog.log("mxmail","[MessageViewFragment] [startDownloadTnefAttachment] start download tnef file");
		try {
			// Casting null picks the setBody overload that takes a MessageBody; a failure is only
			// logged, and the save still goes ahead.
			tnefPart.setBody((MessageBody) null);
		} catch (MessagingException e) {
			MXLog.log("mxmail","[MessageViewFragment] [startDownloadTnefAttachment] set local part body null to continue fetching");
		}
		attachmentAdapter.saveAttachment(tnefPart, false, new AttachmentLoadListener() {
			@Override
			public void loadAttachmentFinished(final Account account, final Message message, final AttachmentHandle attachment, Object tag) {
				MXLog.log("mxmail","[MessageViewFragment] [startDownloadTnefAttachment] download tnef file from remote succeed");
				final LocalPart attachmentObject = ((LocalPart) attachment);
				MXLog.log("mxmail","[MessageViewFragment] [needDownloadByLastStatement] save file new uri  {}",AttachmentProvider.getAttachmentUri(MessageViewFragment.this.account, attachmentObject.getAttachmentId()).toString());
				List<LocalPart> attachmentLists = messageView.getAttachmentLists();
				for (int i = 0, size = attachmentLists.size(); i < size; i++) {
					long loadedId = attachmentLists.get(i).getAttachmentId();
					// Extraction starts only if the saved part's id is still in the message view's
					// current list; otherwise parsingInProgress stays true.
					if (attachmentObject.getAttachmentId() == loadedId) {
						MXLog.log("mxmail","[MessageViewFragment] [needDownloadByLastStatement] save file uri form message {}",AttachmentProvider.getAttachmentUri(MessageViewFragment.this.account, attachmentLists.get(i).getAttachmentId()).toString());
						// The original part is passed along so TnefWriteCallback can find the
						// written file by that part's file name.
						startParseAttachment(message, tnefPart, attachmentObject, resume);
						break;
					}
				}
			}

			@Override
			public void loadAttachmentFailed(Account account, Message message, AttachmentHandle attachment, Object tag, String reason) {
				MXLog.log("mxmail","[MessageViewFragment] [startDownloadTnefAttachment] download tnef file from remote failure {} ",reason);
				MXAPI.getInstance(appContext).saveKeyValue(appContext,
						MESSAGE_ATTR_TNEF_PARSE_STATE_UID + message.getUid(),
						String.valueOf(MESSAGE_ATTR_TNEF_STATE_ERROR_TRANSFER));
				showTnefStatus(MESSAGE_ATTR_TNEF_STATE_ERROR_TRANSFER);
			}
		});
	}

	/**
	 * Writes the tnef attachment to local storage, then extracts its contents.
	 */
	private void startParseAttachment(final Message message, LocalPart originalPart, final LocalPart parsePart, final boolean resume){
		try {
			MXLog.log("mxmail","[MessageViewFragment] [startParseAttachment] start parse tnef file...");
			// TnefWriteCallback starts extraction once the write succeeds; a write failure only
			// restores the button styles.
			attachmentAdapter.downloadAttachment(parsePart, false, new TnefWriteCallback(this, message, originalPart));
		} catch (MessagingException e) {
			MXLog.log("mxmail","[MessageViewFragment] [startParseAttachment] parse message exception {} ",e);
			// Clears parsingInProgress and shows the parse error with retry on the handler.
			showTnefStatus(MESSAGE_ATTR_TNEF_STATE_ERROR_PARSE);
		}
	}

	/**
	 * Replaces the parsing layout with the grid and hands the given parts to the adapter, updating
	 * the shown count. It touches views, so callers run it on the main thread, as
	 * ShowAttachmentsTask does through uiHandler.
	 */
	void showAttachmentList(List<LocalPart> lists){
		parsingLayout.setVisibility(View.GONE);
		attachmentGrid.setVisibility(View.VISIBLE);
		messageView.setAttachmentCount(lists.size());
		attachmentAdapter.setAttachments(lists);
		attachmentAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the tnef parse result: the empty attachment list or the error with a retry option.
	 */
	void showTnefStatus(final int errorcode){
		// The flag is cleared on the caller's thread before posting, so button clicks and onResume
		// see it at once even though the views change later.
		parsingInProgress = false;
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if(errorcode == MESSAGE_ATTR_TNEF_STATE_NO_FILES){
					showAttachmentList(new ArrayList<LocalPart>());
				}else {
					// Any code other than NO_FILES switches to the error progress bar with a
					// message and the retry text, and enables the reply and forward buttons again.
					normalProgress.setVisibility(View.GONE);
					errorProgress.setVisibility(View.VISIBLE);
					errorProgress.setIndeterminateDrawable(null);
					parseText.setText(tnefErrorMessage((errorcode)));
					retryText.setVisibility(View.VISIBLE);
					applyButtonStyles();
				}
			}
		});
	}

	/**
	 * Only the two error states have text; any other code, such as DEFAULT or NO_FILES, gives
	 * null.
	 */
	private String tnefErrorMessage(int errorcode){
		String errorMessage = null;
		switch (errorcode){
			case MESSAGE_ATTR_TNEF_STATE_ERROR_TRANSFER:
				errorMessage = getString(R.string.mx_mail_message_tnef_download_failure);
				break;
			case MESSAGE_ATTR_TNEF_STATE_ERROR_PARSE:
				errorMessage = getString(R.string.mx_mail_message_tnef_parse_failure);
				break;
		}
		return  errorMessage;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void showParsingState(){
		parsingInProgress = true;
		parsingLayout.setVisibility(View.VISIBLE);
		attachmentGrid.setVisibility(View.GONE);
		normalProgress.setVisibility(View.VISIBLE);
		errorProgress.setVisibility(View.GONE);
		parseText.setText(getString(R.string.mx_mail_message_attachment_parse_loading));
		retryText.setVisibility(View.GONE);
		replyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_30));
		replyAllText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_30));
		forwardText.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray_30));
		replyIcon.setBackgroundResource(R.drawable.mx_mail_menu_reply_disabled);
		replyAllIcon.setBackgroundResource(R.drawable.mx_mail_menu_reply_all_disabled);
		forwardIcon.setBackgroundResource(R.drawable.mx_mail_menu_forward_disabled);
	}

	/**
	 * Runs on the main looper once onCreate has replaced the initial instance. Each error method
	 * returns quietly when the fragment has no activity, so a detached fragment shows no toast.
	 */
	class UiHandler extends Handler {

		public UiHandler(){
			super();
		}

		public UiHandler(Looper looper){
			super(looper);
		}

		/**
		 * Posting again, even from the handler thread, shows the toast after the current runnable
		 * finishes.
		 */
		private void showToast(final String message,final int duration){
			post(new Runnable() {
				@Override
				public void run() {
					WBSysUtils.toast(getActivity(),message, 1);
				}
			});
		}
		public void showConnectError(){
			Activity activity = getActivity();
			if(activity == null){
				return;
			}
			String connectError = activity.getString(R.string.mx_mail_status_connect_error);
			showToast(connectError, 1);
		}
		public void showNetworkError(){
			Activity activity = getActivity();
			if(activity == null){
				return;
			}
			String networkError = activity.getString(R.string.mx_mail_status_network_error);
			showToast(networkError, 1);
		}
		public void showInvalidIdError(){
			Activity activity = getActivity();
			if(activity == null){
				return;
			}
			String invalidSender = activity.getString(R.string.mx_mail_status_invalid_id_error);
			showToast(invalidSender, 1);
		}
		public void setLoadingAsync(final boolean progress){
			post(new Runnable() {
				@Override
				public void run() {
					setLoading(progress);
				}
			});
		}
		public void onFetchStarted(){
			getActivity();
		}
	}

	/**
	 * Both helpers check for a listener because the callbacks can arrive after onDetach-related
	 * teardown.
	 */
	private void setLoading(boolean loading) {
		if (listener != null) {
			listener.onLoadingChanged(loading);
		}
	}

	private void setSubjectText(String subject) {
		if (listener != null) {
			listener.onSubjectChanged(subject);
		}
	}

	/**
	 * Lists the entries in the download root with the uid appended and builds a LocalPart for
	 * each, with Content-Type, encoding and Content-Disposition derived from the file name and
	 * length. A missing directory gives an empty list. File.listFiles gives no order guarantee, so
	 * indexes, and with them part ids, may differ between calls.
	 */
	List<LocalPart> listLocalAttachments(String sourceList){
		String root = MXKit.getInstance().getKitConfiguration().getMailDownloadRootOut();
		root += sourceList;
		File[] files = new File(root).listFiles();
		List<LocalPart> parts = new ArrayList();
		if(files != null && files.length >0){
			for(int i = 0;i< files.length;i++){
				File file = null;
				if(files[i].isFile()){
					file = files[i];
				}
				if(files[i].isDirectory()){
					// A directory entry is rebuilt from root and name, which names the same path
					// as the entry itself.
					String path = root+"/"+files[i].getName();
					file = new File(path);
				}
				LocalPart part = null;
				MXLog.log("mxmail","[MessageViewFragment][createLocalPartByFile] source file path {} ",file != null ? file.getAbsolutePath() : "");
				try {
					LocalStore.LocalAttachmentBody localBodyPart = new LocalStore.LocalAttachmentBody(Uri.parse(file != null ? file.getAbsolutePath() : null), getActivity().getApplication());
					// Part id is the hash of the uid and the file index, e.g. "42/3": a POP3 uid
					// need not be numeric, and "1" with index 23 differs from "12" with index 3.
					part = new LocalPart(localBodyPart, (sourceList + "/" + i).hashCode(), true);
					// The MIME type is chosen from the file name, and the transfer encoding from
					// that type.
					String contentType = MimeUtils.getMimeTypeByName(file !=null ? file.getName() : null);
					part.setEncoding(MimeUtils.getEncodingForType(contentType));
					part.setHeader("Content-Type",String.format("%s;\r\n name=\"%s\"", contentType,file != null ? file.getName() : null));
					// Locale.US keeps the size digits ASCII; a 1024-byte "a.pdf" gives attachment;
					// filename="a.pdf"; size=1024 across folded lines.
					part.addHeader("Content-Disposition",String.format(Locale.US,"attachment;\r\n filename=\"%s\";\r\n size=%d",file.getName(),file.length()));
					parts.add(part);
				} catch (MessagingException e) {
					MXLog.log("mxmail","[MessageViewFragment][createLocalPartByFile] create bp failed {} ",e);
				}
			}
		}
		return parts;
	}

	/**
	 * Reads the same directory as listLocalAttachments for the displayed message and turns each
	 * entry into a name plus a FileProvider content URI under the app's authority;
	 * showAttachmentWarning forwards these with the message.
	 */
	private List<MailAttachmentInfo> listAttachmentInfos(){
		String root = MXKit.getInstance().getKitConfiguration().getMailDownloadRootOut();
		root += message.getUid();
		List<MailAttachmentInfo> infos = new ArrayList();
		File[] files = new File(root).listFiles();
		if(files != null && files.length >0){
			for(int i = 0;i< files.length;i++){
				File file = null;
				if(files[i].isFile()){
					file = files[i];
				}
				if(files[i].isDirectory()){
					String path = root+"/"+files[i].getName();
					file = new File(path);
				}
				if(file != null) {
					MailAttachmentInfo info = new MailAttachmentInfo();
					info.setFileName(file.getName());
					info.setFilePath(FileProvider.getUriForFile(getActivity(), WBSysUtils.getFileProviderAuthority(getActivity()), new File(file.getAbsolutePath())).toString());
					infos.add(info);
				}
			}
		}
		return infos;
	}

	/**
	 * Passes a key event dispatched by the activity on to the message view.
	 *
	 * @param event The {@link KeyEvent} that was dispatched to the activity.
	 */
	public void dispatchKeyEvent(KeyEvent event) {
		messageView.handleKeyEvent(event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The crypto provider sees every result first, and one it handles ends processing here.
		if (account.getCryptoProvider().handleActivityResult(this, requestCode, resultCode, data, pgpData)) {
			return;
		}

		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_MOVE:
			case REQUEST_COPY: {
				if (data == null) {
					return;
				}

				String newFolder = data.getStringExtra("com.fsck.k9.ChooseFolder_newfolder");
				MessageReference ref = data.getParcelableExtra("com.fsck.k9.ChooseFolder_message");

				// Acts only when the returned reference equals the displayed one, so a result
				// meant for an earlier message is dropped.
				if (messageReference.equals(ref)) {
					this.account.setLastSelectedFolderName(newFolder);

					switch (requestCode) {
						case REQUEST_MOVE: {
							// Move tells the listener the message is gone, with a null reference,
							// before asking for the move; copy sends no such notice.
							listener.onMessageDeleted(null);
							moveMessageToFolder(ref, newFolder);
							break;
						}
						case REQUEST_COPY: {
							copyMessageTo(ref, newFolder);
							break;
						}
					}


				}
				break;
			}
			case REQUEST_ATTACHMENT: {
				if (resultCode != Activity.RESULT_OK || data == null) {
					return;
				}
				Uri uri = data.getData();
				if (uri != null) {
					// The path of the returned URI is used directly as a file path.
					String path = uri.getPath();
					if (path != null) {
						attachmentView.saveToFile(new File(path));
					}
				}
				break;
			}
		}
	}

	public void showMessage(MessageReference reference) {
		displayMessage(reference, true);
	}

	/**
	 * Points the fragment at a new reference. It looks up the account, optionally starts fresh
	 * PgpData, clears the view and header, and starts an asynchronous load whose events go to
	 * messageCallback. The listener call at the end still sees the previous message, or null,
	 * because this.message changes only when the body arrives.
	 */
	private void displayMessage(MessageReference ref, boolean resetPgpData) {
		messageReference = ref;
		if (MXMail.DEBUG) {
			Objects.toString(messageReference);
		}
		MXLog.log("mxmail", "[MessageView displaying message = ]" + messageReference);
		account = AccountManager.getInstance(getActivity().getApplicationContext()).getAccount(
				messageReference.accountUuid);
		if (resetPgpData) {
			pgpData = new PgpData();
		}

		messageView.resetView();

		messageView.resetHeaderView();


		messagingController.loadMessageForView(account, messageReference.folderName,
				messageReference.uid, messageCallback);

		listener.onMessageUpdated(message);
	}

	public MessageReference getCurrentReference() {
		return messageReference;
	}

	public boolean canMove() {
		return messagingController.isCopyCapable(account);
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Re-renders with the given PGP data without storing it in pgpData, so replies and forwards
	 * still use the stored instance.
	 */
	@Override
	public void onPgpDataAvailable(PgpData data) {
		try {
			messageView.setMessage(account, (LocalStore.LocalMessage) message, data, messagingController, messageCallback);
		} catch (MessagingException me) {
			MXLog.e("MXMail", "displayMessageBody failed", me);
		}
	}

	/**
	 * Wraps the decrypted text and signature result in a new PgpData for display only; pgpData is
	 * not replaced.
	 */
	public void applyDecryptedData(String decryptedData, OpenPgpSignatureResult signatureResult) {
		try {
			PgpData currentPgpData = new PgpData();
			currentPgpData.setDecryptedData(decryptedData);
			currentPgpData.setSignatureResult(signatureResult);
			messageView.setMessage(account, (LocalStore.LocalMessage) message, currentPgpData, messagingController, messageCallback);
		} catch (MessagingException me) {
			MXLog.e("MXMail", "displayMessageBody failed", me);
		}
	}

	public boolean isFlagged() {
		return message != null ? message.isSet(Flag.FLAGGED) : false;
	}

	public boolean isSeen() {
		return message != null ? message.isSet(Flag.SEEN) : false;
	}

	public boolean canUseRemoteFolders(){
		return messagingController.isMoveCapable(account);
	}

	/**
	 * True only when the account has a default folder and the message isn't already in it.
	 */
	public boolean canMoveToDefaultFolder(){
		return !messageReference.folderName.equals(account.getDefaultFolderName())
				&& account.hasDefaultFolder();
	}

	public void moveToDefaultFolder() {
		moveToFolder(account.getDefaultFolderName());
	}

	public boolean canMoveToSpamFolder(){
		return !messageReference.folderName.equals(account.getSpamFolderName())
				&& account.hasSpamFolder();
	}

	public void moveToSpamFolder() {
		moveToFolder(account.getSpamFolderName());
	}

	/**
	 * Builds the delete dialog with DialogFactory; the confirm button requests deletion and shows
	 * the deleted toast at once.
	 */
	public void confirmDelete() {
		DialogFactory.Builder builder = new DialogFactory.Builder(getActivity());
		builder.setTitle(getString(R.string.mx_mail_dialog_confirm_delete_title));
		builder.setMessage(getString(R.string.mx_mail_dialog_confirm_delete_message));
		builder.setPositiveButton(R.string.mx_mail_dialog_confirm_delete_confirm_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteMessage();
				WBSysUtils.toast(appContext, R.string.mx_mail_message_delete_toast, 1);
			}
		});
		builder.setNegativeButton(R.string.mx_mail_dialog_confirm_delete_cancel_button,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Deletes the displayed message, then waits 200 ms on the main looper before expunging a trash
	 * folder and telling the listener. onBeforeDelete is called before the delete request.
	 */
	private void deleteMessage(){
		if (message != null) {
			listener.onBeforeDelete();
			messagingController.deleteMessage(messageReference, null);
			Handler handler = new Handler(getActivity().getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override public void run() {
					if (isTrashFolder(messageReference.folderName)) {
						messagingController.expunge(account, messageReference.folderName, messageCallback, null);
					}
					listener.onMessageDeleted(messageReference);
				}
			}, 200);
		}
	}

	public boolean isTrashFolder(String folder){
		// && binds tighter than ||, so this is true for the trash name, the deleted-folder name,
		// or "Deleted Messages" in any case; null is never a trash folder.
		return folder != null && folder.equals(account.getTrashFolderName())
				|| folder != null  && folder.equals(account.getDeletedFolderName())
				|| "Deleted Messages".equalsIgnoreCase(folder);
	}

	public void toggleFlag() {
		if (message != null) {
			// The new state is computed before setFlag, so each call flips FLAGGED once, and the
			// header is redrawn afterwards.
			final boolean newState = !isFlagged();
			messagingController.setFlag(
					account, message.getFolder().getName(), new Message[] {
							message
					}, Flag.FLAGGED, newState);
			messageView.setHeaders(message, account);
		}
	}

	public void toggleRead() {
		if (message != null) {
			// SEEN is flipped the same way, then header, subject and listener are refreshed from
			// the same message.
			messagingController.setFlag(account, message.getFolder().getName(), new Message[]{message}, Flag.SEEN, !isSeen());
			messageView.setHeaders(message, account);
			String subject = message.getSubject();
			setSubjectText(subject);
			listener.onMessageUpdated(message);
		}
	}

	public void forwardMessage() {
		if (message != null) {
			listener.onForwardRequested(message, pgpData, null);
		}
	}

	public void replyMessage(){
		if(message != null){
			listener.onReplyRequested(message, pgpData);
		}
	}

	public void replyAllMessage(){
		if(message != null){
			listener.onReplyAllRequested(message, pgpData);
		}
	}

	/**
	 * Both the account and this message must support moving; only a message that fails the check
	 * shows the unsynced toast.
	 */
	public void chooseMoveFolder() {
		if (messagingController.isMoveCapable(account)) {
			if (message != null) {
				if (messagingController.isMoveCapable(message)) {
					openFolderChooser(REQUEST_MOVE);
				} else {
					WBSysUtils.toast(getActivity(), R.string.mx_mail_move_copy_cannot_copy_unsynced_message, 1);
				}
			}
		}
	}

	public void moveToFolder(String folder) {
		if (!messagingController.isMoveCapable(account)) {
			return;
		}
		if (messagingController.isMoveCapable(message)) {
			// "-NONE-" is treated as no folder chosen, and nothing is moved.
			if ("-NONE-".equalsIgnoreCase(folder)) {
				return;
			}

			// Moving to the spam folder waits for confirmation when MXMail.confirmSpam() is set.
			// pendingSpamFolder holds the target until the confirm button or onDialogPositive uses
			// and clears it.
			if (account.getSpamFolderName().equals(folder) && MXMail.confirmSpam()) {
				pendingSpamFolder = folder;
				DialogFactory.Builder builder = new DialogFactory.Builder(getActivity());
				builder.setTitle(getString(R.string.mx_mail_dialog_confirm_spam_title));
				builder.setMessage(getResources().getQuantityString(R.plurals.mx_mail_dialog_confirm_spam_message, 1));
				builder.setPositiveButton(R.string.mx_mail_dialog_confirm_spam_confirm_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								performMove(pendingSpamFolder);
								pendingSpamFolder = null;
							}
						});
				builder.setNegativeButton(R.string.mx_mail_dialog_confirm_spam_cancel_button,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			} else {
				performMove(folder);
			}
		} else {
			WBSysUtils.toast(getActivity(), R.string.mx_mail_move_copy_cannot_copy_unsynced_message, 1);
		}
	}

	/**
	 * The source folder is read from the reference, and the listener hears the message is deleted
	 * (null reference) before the move is sent.
	 */
	private void performMove(String folder) {
		String sourceFolder = messageReference.folderName;
		Message message = this.message;
		listener.onMessageDeleted(null);
		messagingController.moveMessage(account, sourceFolder, message, folder, null);
	}

	/**
	 * The listener is not notified here; for moves from the folder chooser onActivityResult does
	 * that first.
	 */
	public void moveMessageToFolder(MessageReference reference, String folder) {
		messagingController.moveMessage(account, messageReference.folderName, message, folder, null);
	}

	public void copyMessageTo(MessageReference reference, String folder) {
		messagingController.copyMessage(account, messageReference.folderName, message, folder, null);
	}

	public void copyToFolder() {
		if (messagingController.isCopyCapable(account)) {
			if (message != null) {
				if (!messagingController.isCopyCapable(message)) {
					WBSysUtils.toast(getActivity(), R.string.mx_mail_move_copy_cannot_copy_unsynced_message, 1);
					return;
				}
				openFolderChooser(REQUEST_COPY);
			}
		}
	}

	public void runMessageAction() {
		if (message != null) {
			messagingController.shareMessage(getActivity(), account, message);
		}
	}

	public void refreshHeaders(){
		messageView.getMessageHeaderView().refresh();
	}

	public void refreshSubject(){
		if(message != null){
			setSubjectText(message.getSubject());
		}
	}

	public void resetMessageView(){
		messageView.reset();
	}

	public boolean isHeaderExpanded(){
		return messageView.getMessageHeaderView().isExpanded();
	}

	/**
	 * Opening and closing a stream for the attachment URI proves it can be read; any exception,
	 * including one from a null stream, gives false.
	 */
	public boolean canOpenAttachment(Context context,LocalPart localPart){
		Uri uri = AttachmentProvider.getAttachmentUri(account, localPart.getAttachmentId());
		try {
			context.getContentResolver().openInputStream(uri).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Queues the given attachments on a fresh SerialTaskRunner that reports to callBack. With
	 * feedback true every attachment is queued; otherwise only those no larger than the size in
	 * the mx_mail_maximum_auto_download_message_size resource. With a limit of 1000 and sizes 500
	 * and 2000, only the first is queued. A null list or an empty queue starts nothing.
	 */
	public void downloadAttachments(boolean feedback, List<LocalPart> toDownloads, MXCommonCallBack callBack){
		// The runner is replaced before the null check, so even a call with no list drops the
		// previous batch.
		asyncBatch = new SerialTaskRunner(directExecutor, callBack);
		boolean isDownloadable = false;
		if(toDownloads == null)
			return;
		for(int i = 0;i< toDownloads.size();i++){
			int length = attachmentAdapter.getSize(toDownloads.get(i));
			if(feedback || length <= Integer.parseInt(appContext.getResources().getString(R.string.mx_mail_maximum_auto_download_message_size))){
				final LocalPart toDownload = toDownloads.get(i);
				asyncBatch.enqueue(new Runnable() {
					@Override
					public void run() {
						attachmentAdapter.startDownload(toDownload, true);
					}
				});
				isDownloadable = true;
			}
		}
		if(!isDownloadable){
			return;
		}
		// Starts only the first task. Each later one starts from a save or a failed write in
		// loadAttachmentFinished.
		asyncBatch.runNext();
	}

	@Override
	public void onDialogNegative(int dialogId) {
		//Nothing to do
	}

	@Override
	public void onDialogCancel(int dialogId) {
		//Nothing to do
	}

	/**
	 * Cancels the most recent batch; with no batch started it does nothing, and exceptions from
	 * cancel are only printed.
	 */
	public void cancelBatch(){
		if(asyncBatch == null){
			return;
		}
		try {
			asyncBatch.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reached from ConfirmDialog dialogs built by showDialog2; it does the same as the
	 * DialogFactory buttons in confirmDelete and moveToFolder.
	 */
	@Override
	public void onDialogPositive(int dialogId) {
		if (dialogId == R.id.mx_dialog_confirm_delete) {
			deleteMessage();
		} else if (dialogId == R.id.mx_dialog_confirm_spam) {
			performMove(pendingSpamFolder);
			pendingSpamFolder = null;
		}
	}

	/**
	 * To forward tnef format message by attachments not a single part.
	 */
	private void showAttachmentWarning(){
		// The original TNEF file counts as present only when its file exists and the store reports
		// the part saved. It is then forwarded with the extracted files; otherwise the user must
		// skip them or extract them first.
		final List<MailAttachmentInfo> infos = listAttachmentInfos();
		final List<LocalPart> lists = messageView.getAttachmentLists();
		boolean exist = MXMail.getAttachFile(message,AttachmentStore.getInstance().getFileName(lists.get(0))) != null && AttachmentStore.getInstance().isSaved(
				appContext, account, lists.get(0));
		if(exist){
			if (message != null) {
				listener.onForwardRequested(message, pgpData,infos);
			}
			return;
		}
		DialogFactory.Builder builder = new DialogFactory.Builder(getActivity());
		builder.setMessage(getString(R.string.mx_mail_message_compose_attachments_skipped_toast));
		builder.setNegativeButton(R.string.mx_mail_forward_attachment_warning_skip, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Skip forwards through MessageCompose with the decrypted text and no extracted
				// files.
				MessageCompose.actionForward(getActivity(), account, message
						,pgpData.getDecryptedData());
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.mx_mail_forward_attachment_warning_add, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Add re-runs download and extraction, after which forwarding must be requested
				// again.
				tnefLoadingOrTransfer(lists.get(0), true);
				dialog.dismiss();
			}
		});
		Dialog dialog = builder.create();
		// Not cancelable, so the dialog closes only through one of its two choices.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * The dialog is built once and reused on later password failures; any exception while building
	 * or showing it is only printed.
	 */
	private void showAuthErrorDialog() {
		try {
			if (authErrorDialog == null) {
				MXLog.log("mxmail", "[MessageListFragment][showAuthErrorDialog] init auth failed dialog");
				DialogFactory.Builder builder = new DialogFactory.Builder(getActivity());
				builder.setTitle(getString(R.string.mx_mail_error_dialog_title));
				builder.setMessage(getString(R.string.mx_mail_check_mail_fail_authentication_error));
				builder.setPositiveButton(
								R.string.mx_mail_auth_failed_dialog_login_again,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										AccountSetupBasics.launchInvalidAccount(
												getActivity(), account, true);
									}
								});
				builder.setNegativeButton(
								R.string.mx_mail_cancel_action, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});

				authErrorDialog = builder.create();
			}
			MXLog.log("mxmail", "[MessageListFragment][showAuthErrorDialog] dialog is showing");
			authErrorDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores the normal label colours and gives each icon a state list whose selected image is
	 * tinted with the theme colour using SRC_IN. It reverses showParsingState and is
	 * package-private for the TNEF callback classes.
	 */
	void applyButtonStyles(){
		replyText.setTextColor(ContextCompat.getColor(getActivity(), R.color.mx_mail_message_tab_text_color));
		replyAllText.setTextColor(ContextCompat.getColor(getActivity(), R.color.mx_mail_message_tab_text_color));
		forwardText.setTextColor(ContextCompat.getColor(getActivity(), R.color.mx_mail_message_tab_text_color));
		Drawable replyAll = getResources().getDrawable(R.drawable.mx_mail_menu_reply_all);
		Drawable replyAllSel = getResources().getDrawable(R.drawable.mx_mail_menu_reply_all_select);
		replyAllSel.setColorFilter(ThemeUtils.currentColor(getActivity()), PorterDuff.Mode.SRC_IN);
		StateListDrawable replyAllSet = ThemeUtils.addStateDrawable(getActivity(), replyAll, replyAllSel, android.R.attr.state_selected);
		replyAllIcon.setBackground(replyAllSet);
		Drawable reply = getResources().getDrawable(R.drawable.mx_mail_menu_reply);
		Drawable replySel = getResources().getDrawable(R.drawable.mx_mail_menu_reply_select);
		replySel.setColorFilter(ThemeUtils.currentColor(getActivity()), PorterDuff.Mode.SRC_IN);
		StateListDrawable replySet = ThemeUtils.addStateDrawable(getActivity(), reply, replySel, android.R.attr.state_selected);
		replyIcon.setBackground(replySet);
		Drawable forward = getResources().getDrawable(R.drawable.mx_mail_menu_forward);
		Drawable forwardSel = getResources().getDrawable(R.drawable.mx_mail_menu_forward_select);
		forwardSel.setColorFilter(ThemeUtils.currentColor(getActivity()), PorterDuff.Mode.SRC_IN);
		StateListDrawable forwardSet = ThemeUtils.addStateDrawable(getActivity(), forward, forwardSel, android.R.attr.state_selected);
		forwardIcon.setBackground(forwardSet);
	}

	/**
	 * Implemented by the hosting activity. onMessageDeleted receives null when the message leaves
	 * through a move, and onForwardRequested receives extracted file infos only for TNEF forwards.
	 */
	public interface MessageViewListener {
		void onMessageUpdated(Message message);

		void onBeforeDelete();

		void onLoadingChanged(boolean loading);

		void onHeaderReady(MessageHeader header);

		void onForwardRequested(Message message, PgpData pgpData, List<MailAttachmentInfo> attachments);

		void onSubjectChanged(String subject);

		void onMessageDeleted(MessageReference reference);

		void onReplyRequested(Message message, PgpData pgpData);

		void onReplyAllRequested(Message message, PgpData pgpData);
	}

}
