/*
 * Test screen that uploads each file in an "image_upload_test" folder under the kit's download
 * root as an image message and logs progress and completion. Each file gets its own
 * ConversationMessage, and the upload is submitted to a cached thread pool. The worker thread then
 * blocks on a CountDownLatch until the uploader reports completion or failure. Completion lines
 * reach the on-screen log through the static OutputPrint, which onCreate sets and onDestroy
 * clears. Its print method posts to the main looper, so it may be called from any thread. The
 * segment-length field only validates input and shows a toast.
 */
package com.welbefen.kit.plugin.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UploadFile;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ConversationService;
import unnamed.DateUtils2;
import unnamed.FileUploader2;
import unnamed.UploadChunker;

public class ImageUploadTestActivity extends Activity {

	private EditText segmentLength;
	private Button segmentLengthChange;
	private Button upload;
	private TextView log_layout;
	private Button clear_log;
	private ScrollView scroll_view;
	private LinearLayout parent_layout;
	/**
	 * Static, and replaced by a new pool on each onCreate.
	 */
	private static ExecutorService mSenderExecutor;

	private final Object mLock = new Object();
	/**
	 * Static so getOutputPrint can reach the live screen's log without holding a reference to it;
	 * it is null while no instance exists.
	 */
	private static OutputPrint print = null;

	// Blocks the sender thread until the upload of the message has finished
	private void lockThread(CountDownLatch uploaded) {
		try {
			// If the wait is interrupted, the exception is logged and the worker task ends early.
			uploaded.await();
		} catch (InterruptedException e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	/**
	 * Called from both onFail and onComplete, so the worker is released whatever the outcome.
	 */
	private void unlockThread(CountDownLatch uploaded) {
		uploaded.countDown();
	}

	private void upload(String path, String name) {
		final UserAccount currentUser = MXCacheManager.getInstance()
				.getCurrentUser();

		if (currentUser == null || currentUser.getCurrentIdentity() == null)
			return;

		final ConversationMessage message = new ConversationMessage();
		// One latch with a count of 1 per message, released exactly once by the uploader's
		// outcome.
		final CountDownLatch uploaded = new CountDownLatch(1);
		message.setMessage_type("image");
		message.setConversation_id(0);

		List<UploadFile> upload_files = new ArrayList<UploadFile>();
		File f = new File(path);
		UploadFile mUploadFile = new UploadFile(f.getName(), f);
		// The given name replaces the file's own name only when it is non-empty.
		if (name != null && !"".equals(name)) {
			mUploadFile.setFileName(name);
		}
		upload_files.add(mUploadFile);
		message.setUploadFiles(upload_files);
		message.convertUploadFilesJson();
		message.setCurrent_user_id(currentUser.getCurrentIdentity().getId());
		message.setSender_id(currentUser.getCurrentIdentity().getId());
		// The current time in milliseconds, stored as a decimal string.
		message.setCreated_at("" + System.currentTimeMillis());
		message.setMessageSendState(1);
		message.setMessage_id(message.hashCode());
		message.setThumbnail_url("file://" + path);
		message.setOpen_preview_url("file://" + path);
		message.setOriginal_image(false);
		// The latch keeps this task on its thread until the upload ends. The cached pool adds
		// threads as needed, so uploads for other files are not queued behind it.
		mSenderExecutor.submit(new Runnable() {

			@Override
			public void run() {
				ConversationService service = new ConversationService();
				service.uploadAttachments(ImageUploadTestActivity.this, message,
						new FileUploader2.UploadListener() {

							@Override
							public void onSingleComplete(
									final UploadChunker chunker,
									final String response) {
							}

							@Override
							public void onReupload(final UploadChunker chunker) {
							}

							@Override
							public void onProgress(final UploadChunker chunker) {
								String name = chunker.getUploadFile()
										.getFileName();
								int progess = chunker.getProgress();
								int sessionId = chunker.getUploadId();
								MXLog.e("apptunnel", "=======" + name
										+ "======sessionId=======" + sessionId
										+ "======progress=====" + progess
										+ "======");
							}

							@Override
							public void onFail(final UploadChunker chunker,
									MXError error) {
								unlockThread(uploaded);

							}

							@Override
							public void onComplete(final UploadChunker chunker) {
								// The latch is released before logging, so the worker can finish
								// while this callback prints.
								unlockThread(uploaded);
								String name = chunker.getUploadFile()
										.getFileName();
								MXLog.e("apptunnel", "=============" + name
										+ "======complete=====");
								String time = DateUtils2
										.formatIso8601(System
												.currentTimeMillis());
								// The static field is copied to a local, so an onDestroy that
								// clears it between the check and the call cannot cause a
								// NullPointerException.
								OutputPrint out = print;
								if (out != null) {
									out.print(
										"===time==" + time
												+ "=============" + name
												+ "======complete=====");
								}
							}

						});
				lockThread(uploaded);

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_upload_image);
		segmentLength = (EditText) findViewById(R.id.segmentLength);
		segmentLengthChange = (Button) findViewById(R.id.change_segmentLength);
		upload = (Button) findViewById(R.id.upload_btn);
		log_layout = (TextView) findViewById(R.id.log_layout);
		clear_log = (Button) findViewById(R.id.clear_log);
		scroll_view = (ScrollView) findViewById(R.id.scroll_view);
		parent_layout = (LinearLayout) findViewById(R.id.parent_layout);
		synchronized (mLock) {
			mSenderExecutor = Executors.newCachedThreadPool();
		}
		segmentLengthChange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String length = segmentLength.getText().toString().trim();
				// Empty, non-numeric or non-positive input gives no feedback.
				try {
					// Integer.parseInt throws for non-numeric text, which is caught below. For
					// example, "512" shows the toast, while "0" or "abc" shows nothing.
					if (!TextUtils.isEmpty(length) && Integer.parseInt(length) > 0) {
						WBSysUtils.toast(ImageUploadTestActivity.this,
								"图片上传分片大小设置而成功", Toast.LENGTH_SHORT);
					}
				} catch (NumberFormatException e) {
					MXLog.e("mx_app_warning", e);
				}

			}
		});

		upload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				log_layout.setText("执行日志：");
				String root = MXKit.getInstance().getKitConfiguration()
						.getDownloadFileRoot();
				// The root is concatenated with no separator, so it must end with one; "/data/dl/"
				// gives "/data/dl/image_upload_test".
				File dest = new File(root + "image_upload_test");
				if (!dest.exists()) {
					WBSysUtils.toast(ImageUploadTestActivity.this,
							dest.getAbsolutePath() + "   " + "目标文件夹不存在",
							Toast.LENGTH_SHORT);
					return;
				}
				String[] names = dest.list();
				// All files are submitted at once without waiting, so their uploads run in
				// parallel.
				for (int i = 0; i < names.length; i++) {
					File f = new File(dest + File.separator + names[i]);
					String fileName = f.getName();
					upload(f.getAbsolutePath(), fileName);
				}

			}
		});

		clear_log.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				log_layout.setText("执行日志：");

			}
		});

		print = new OutputPrint() {

			@Override
			public void print(final String log) {
				new Handler(getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						// Lines containing "[WARN]" also raise a timeout toast before they are
						// appended.
						if (log.contains("[WARN]")) {
							WBSysUtils.toast(ImageUploadTestActivity.this,
									"出现超时", Toast.LENGTH_SHORT);
						}
						String str = log_layout.getText().toString()
								+ "\r\n" + log;
						log_layout.setText(str);
						// Scrolling to the parent layout's height keeps the newest line visible.
						scroll_view.scrollTo(0,
								parent_layout.getHeight());
					}
				});

			}
		};

	}

	@Override
	protected void onDestroy() {
		// Clearing the field makes getOutputPrint return null, so late completions skip printing
		// instead of touching a destroyed screen.
		print = null;
		super.onDestroy();
	}

	public interface OutputPrint {
		public void print(String log);
	}

	public static OutputPrint getOutputPrint() {
		return print;
	}
}
