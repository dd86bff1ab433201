/*
 * Downloads a zip from the Wi-Fi debug server over HTTP and extracts it into a folder named by
 * appId under the web app debug root. An existing partial file is resumed with a Range request.
 * Control runs from doInBackground, which builds the URL and local path and checks the path, to
 * downloadFile, then to FileUtils.unZip. Each write to ProgressReportingRandomAccessFile publishes
 * a byte count, which onProgressUpdate passes to the listener held by WFSyncManager. onPostExecute
 * reports completion only when doInBackground returned a non-negative length.
 */
package com.welbefen.kit.plugin.android.dev.debug.wifi.download;

import android.os.AsyncTask;
import android.webkit.ConsoleMessage;

import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncListener;
import com.welbefen.kit.plugin.android.dev.debug.wifi.WFSyncManager;
import com.welbefen.kit.plugin.android.dev.debug.wifi.socket.Constant;
import com.welbefen.kit.ui.appcenter.internal.AppcenterUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.FileUtils;

/**
 * Progress values are byte counts, and the result is the total file length in bytes or -1 on any
 * failure.
 */
public class WFDownFileTask extends AsyncTask<Void, Long, Long> {
	private static final String Tag = "app3c";
	private String appId;
	private String filePath;
	private static final int BUFFER_SIZE = 8192;

	/**
	 * filePath is the server-relative path, used both in the download URL and under the local tmp
	 * folder; appId names the extraction folder.
	 */
	public WFDownFileTask(String filePath, String appId) {
		this.appId = appId;
		this.filePath = filePath;
	}

	/**
	 * Returns the bytes already on disk plus the bytes read in this call, so a resumed download
	 * reports the full size; cancelling stops the loop and returns the partial count.
	 */
	private long downloadFile(String filePath, String destFilePath) throws Exception {
		long finalLength = 0;
		BufferedInputStream bis = null;
		InputStream entryStreamWhenWriteFailed = null;
		InputStream entryStream = null;
		ProgressReportingRandomAccessFile downloadedFile = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpGet httpGet = new HttpGet(filePath);
			File file = new File(destFilePath);
			if (file.exists()) {
				// resume a partial download from the bytes already on disk
				MXLog.w(Tag, "已存在文件大小：" + file.length());
				httpGet.addHeader("Range", "bytes=" + file.length() + "-");
			} else {
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				file.createNewFile();
			}

			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// Both variables hold the same stream, so the finally block can close it even when the
			// buffered wrapper was never created.
			entryStream = entryStreamWhenWriteFailed = entity.getContent();
			int status = response.getStatusLine().getStatusCode();
			if (status == 200 && file.length() > 0) {
				// the server sent the whole file, so start over instead of appending
				file.delete();
				file.createNewFile();
			} else if (status != 200 && status != 206) {
				throw new IOException("unexpected HTTP status " + status + " for " + filePath);
			}
			long length = entity.getContentLength();
			MXLog.w(Tag, "下载文件大小：" + length);
			WFSyncListener syncListener = WFSyncManager.getInstance().getWfSyncListener();
			// A length of -1 means the server gave no size; the listener is told of an error, but
			// the copy still goes on.
			if (length == -1) {
				if(syncListener != null) {
					syncListener.onSyncError();
					syncListener.sendLog(WFSyncManager.getInstance().mendLogInfo("sync file length is -1", ConsoleMessage.MessageLevel.ERROR));
				}
			}
			if(syncListener != null)
			syncListener.startSync((int)(file.length()+length));
			publishProgress(file.length(),file.length()+length);
			byte[] buffer = new byte[BUFFER_SIZE];
			downloadedFile = new ProgressReportingRandomAccessFile(file, "rw");
			int len = 0;
			finalLength += file.length();
			bis = new BufferedInputStream(entryStream, BUFFER_SIZE);
			// Appends after the resumed bytes; after a 200 reset the file is empty, so writing
			// starts at offset 0.
			downloadedFile.seek(downloadedFile.length());
			while (!isCancelled() && (len = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
				downloadedFile.write(buffer, 0, len);
				finalLength += len;
			}

			MXLog.w(Tag, "文件： " + filePath + "  下载完成...");
		} finally {
			// Each close has its own try, so a failing close does not skip the others or the
			// client shutdown.
			if (entryStreamWhenWriteFailed != null) {
				try {
					entryStreamWhenWriteFailed.close();
				} catch (Exception e) {
					MXLog.w(Tag, e.getMessage());
					MXLog.e("mx_app_warning", e);
				}
			}
			if (downloadedFile != null) {
				try {
					downloadedFile.close();
				} catch (Exception e) {
					MXLog.w(Tag, e.getMessage());
					MXLog.e("mx_app_warning", e);
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
					MXLog.e("mx_app_warning", e);
				}
			}
			httpClient.getConnectionManager().shutdown();
		}
		return finalLength;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Long doInBackground(Void... arg0) {
		final String localAppHomeFolder = AppcenterUtils.getWebAppDebugRoot();
		String localPath = null;
		long length=-1;
		WFSyncListener syncListener = WFSyncManager.getInstance().getWfSyncListener();
		try {
			String DOWNLOAD_FILE_PATH = filePath;
			String urlString = DOWNLOAD_FILE_PATH;
			try {
				// The whole path is encoded, separators included, so "a/b.zip" becomes "a%2Fb.zip"
				// in the URL.
				urlString = new String(filePath.getBytes(), "UTF-8");
				urlString = URLEncoder.encode(urlString, "UTF-8");
			} catch (Exception e) {
				MXLog.e("mx_app_warning", e);
			}
			urlString = "http://" + Constant.SERVER_HOST + ":" + Constant.SERVER_PORT + "/" + urlString;
			String split = File.separator;
			// Backslashes from the server path are turned into the local separator.
			localPath = localAppHomeFolder + "tmp" + split + DOWNLOAD_FILE_PATH.replace("\\", split);
			// Comparing canonical paths rejects names with ".." that would resolve outside the tmp
			// folder.
			if (!isInsideFolder(new File(localAppHomeFolder + "tmp"), new File(localPath))) {
				throw new IOException("file path outside download folder: " + DOWNLOAD_FILE_PATH);
			}
			MXLog.w(Tag, "存储地址： " + localPath);
			MXLog.w(Tag, "文件： " + urlString + "  开始下载...");
		    length = downloadFile(urlString, localPath);
			MXLog.w(Tag, "所有文件下载完成......" + "开始解压数据");
			String destFilePath = localAppHomeFolder + appId;
			File file = new File(destFilePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			MXLog.w(Tag, "解压目标路径：" + destFilePath);
			FileUtils.unZip(localPath, destFilePath);
			File fileIsSave= new File(localPath);
			// The archive is deleted only after extraction succeeds; after a failure the partial
			// file stays and the next run resumes it.
			fileIsSave.delete();
			MXLog.w(Tag, "所有文件unZip完成......");
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
			MXLog.w(Tag, "下载出现问题.....");
			// Any failure in download or extraction makes the result -1, so onPostExecute does not
			// report completion.
			length = -1;
			if(syncListener != null)
				syncListener.onSyncError();
		}
		return length;
	}

	private static boolean isInsideFolder(File baseFolder, File target) throws IOException {
		String basePath = baseFolder.getCanonicalPath();
		// The trailing separator stops a sibling folder such as "tmp2" from matching the prefix
		// "tmp".
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return target.getCanonicalPath().startsWith(basePath);
	}

	@Override
	protected void onPostExecute(Long fileLength) {
		super.onPostExecute(fileLength);
		WFSyncListener syncListener = WFSyncManager.getInstance().getWfSyncListener();
		if(syncListener!= null && fileLength != null && fileLength >= 0)
		syncListener.onSyncComplete(this.appId);
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		super.onProgressUpdate(values);
		WFSyncListener syncListener = WFSyncManager.getInstance().getWfSyncListener();
		// Only the first value is used, which is the running byte count from write or the starting
		// size from downloadFile.
		if(syncListener!= null)
		syncListener.onProgress(Integer.parseInt(String.valueOf(values[0])),this.appId);
	}

	/**
	 * Non-static so that write can call the task's publishProgress.
	 */
	private final class ProgressReportingRandomAccessFile extends RandomAccessFile {
		private int progress = 0;

		public ProgressReportingRandomAccessFile(File file, String mode) throws FileNotFoundException {
			super(file, mode);
			// Starting at the current file length makes progress count all bytes, not only the
			// resumed ones.
			progress = (int) file.length();
		}

		@Override
		public void write(byte[] buffer, int offset, int count) throws IOException {
			super.write(buffer, offset, count);
			progress += count;
			publishProgress((long) progress);
		}
	}

}
