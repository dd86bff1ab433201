/*
 * Keeps a FIFO queue of audio download tasks, downloads the item at the head and plays it through
 * AudioMediaManager. Each start command refreshes the downloader, creates the cache directory and
 * restarts a timer that offers a new task from a fixed cycle of three. A background thread polls
 * the head every 100 ms. An "init" item with a URL is downloaded, and an existing file at its path
 * is deleted first; an item without a URL is dropped. Download callbacks reset the head to "init"
 * on cancel or error, or mark it "play_ready" and start playback. The playback completion listener
 * removes the head from the queue.
 */
package com.welbefen.kit.internal.docview;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.manager.AudioMediaManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import unnamed.DownloadListener;
import unnamed.DownloadManager;
import unnamed.DownloadTask;
import unnamed.DownloadTask2;

public class DocViewService extends Service implements Runnable {

	private static final long POLL_INTERVAL_MS = 100L;
	/**
	 * Volatile because onDestroy writes it on the main thread while the voice thread reads it.
	 */
	private volatile boolean running = true; // 控制是否退出
	/**
	 * Shared by the timer thread, the voice thread and the download callbacks; the head item is
	 * the one being downloaded or played.
	 */
	private Queue<DownloadTask2> audioQueue = new ConcurrentLinkedQueue<>();
	private DownloadManager downloader;
	private Thread voiceThread;
	private String cacheDir = "";
	private BroadcastReceiver receiver;
	/**
	 * Cycles 0, 1, 2, 0 on the timer thread to pick which of the three tasks to offer next.
	 */
	private int fileIndex = 0;
	private Timer timer;

	public DocViewService() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The binder's only method does nothing, so bound clients have no effect on playback.
		return new DocViewServiceControl.Stub() {
			@Override
			public void dispatchVoiceEvent(int state_value, long currentPosition, boolean scrolling,
					float VideoCurrentPositionPer, double speed, String dragType) throws RemoteException {

			}
		};
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Started before onStartCommand sets the downloader; the thread only uses the downloader
		// once the queue has items, and items come from the timer, which onStartCommand starts.
		voiceThread = new Thread(this, "voiceThread");
		voiceThread.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (null != voiceThread) {
			voiceThread.interrupt();
		}
		running = false;
		if (timer != null) {
			timer.cancel();
		}
		// The head is the item that may have a download in flight, so only that URL is cancelled.
		DownloadTask2 current = audioQueue != null ? audioQueue.peek() : null;
		if (downloader != null && current != null) {
			downloader.cancelDownload2(current.getUrl());
		}
		AudioMediaManager.getInstance().stopAudio();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		initVoiceQueue();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Each start command replaces the downloader reference; the queue is kept. mkdir creates only the final
	 * "docview" directory.
	 */
	private void initVoiceQueue() {
		if (audioQueue == null) {
			audioQueue = new ConcurrentLinkedQueue<>();
		}

		downloader = DownloadManager.getInstance(DocViewService.this);

		cacheDir = MXKit.getInstance().getKitConfiguration().getCacheRoot() + File.separator + "docview";
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdir();
        }

		scheduleMockMessages();
	}

	@Override public void run() {
		try {

			// Interrupting the thread makes the sleep throw InterruptedException, which ends this
			// loop even before running turns false.
			while (running) {
				if (!audioQueue.isEmpty()) {

					MXLog.e("DocView", "=============语音队列有数据了，开始轮询============");

					final DownloadTask2 voice = audioQueue.peek();
					if (voice == null) {
						Thread.sleep(POLL_INTERVAL_MS);
						continue;
					}

					// Only "init" triggers work; download_ing, play_ready and play_ing make the
					// thread wait until a callback or completion changes the head.
					if (voice.getState().equals("init")) {
						if (new File(voice.getPath()).exists()) {
							new File(voice.getPath()).delete(); // 删除文件
							// Loops again without sleeping; the file is gone on the next pass, so
							// that pass starts the download.
							continue;
						} else {
							if (!TextUtils.isEmpty(voice.getUrl())) {
								// 下载
								MXLog.e("DocView", "=============语音文件不存在，有下载URl，语音不在下载中状态，开始下载============");
								// The state is set before the download begins so the next poll
								// waits instead of downloading the same item again.
								voice.setState("download_ing");
								downloadVoice(voice.getUrl(), voice.getTitle());
							} else {
								MXLog.e("DocView", "=============语音文件不存在，没有下载URl，丢弃============");
								audioQueue.poll(); // 丢弃消息
								continue;
							}
						}

					} else {
						MXLog.e("DocView", "=============轮询停止，音频正在下载或播放...============");
						Thread.sleep(POLL_INTERVAL_MS);
						continue;
					}

					// 如果状态为init的话开始下载
				} else {
					MXLog.e("DocView", "=============语音队列没有数据，等待中...============");
					Thread.sleep(POLL_INTERVAL_MS);
				}
			}
		} catch (InterruptedException e) {
			MXLog.e("mx_app_warning", e);
		}
	}

	private void scheduleMockMessages() {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The first task arrives after 10 seconds and one more every 10 seconds after that,
		// whether or not earlier items have finished.
		timer.schedule(new TimerTask() {
			@Override public void run() {
				// 模拟收到一条语音消息
				DownloadTask2 voice = new DownloadTask2();
				if (fileIndex == 0) {
					voice.setUrl("http://files.example:8030/uploaded_file_versions/22476/original");
					voice.setPath(cacheDir + "/1493361606449.amr");
					voice.setTitle("1493361606449.amr");
				} else if (fileIndex == 1) {
					voice.setUrl("http://files.example:8030/uploaded_file_versions/22477/original");
					voice.setPath(cacheDir + "/1493361625747.amr");
					voice.setTitle("1493361625747.amr");
				} else if (fileIndex == 2) {
					voice.setUrl("http://files.example:8030/uploaded_file_versions/22478/original");
					voice.setPath(cacheDir + "/1493361641743.amr");
					voice.setTitle("1493361641743.amr");
				}
				audioQueue.offer(voice);
				MXLog.e("DocView", "=============收到了一条语音消息============");

				// Wraps after the third task so the cycle repeats.
				if (fileIndex == 2) {
					fileIndex = 0;
				} else {
					fileIndex++;
				}
			}
		}, 10 * 1000, TimeUnit.SECONDS.toMillis(10));
	}

	private void startPlayback() {
		MXLog.e("DocView", "=============语音开始播放============");
		AudioMediaManager.getInstance().setAudioFile(new File(audioQueue.peek().getPath()));
		AudioMediaManager.getInstance().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Removing the head on completion lets the polling thread move on to the next
				// item.
				audioQueue.poll();
			}
		});
		AudioMediaManager.getInstance().playAudio(AudioManager.STREAM_MUSIC,
				AudioMediaManager.getInstance().getCurrentAudioPosition());
		audioQueue.peek().setState("play_ing");
	}

	private void downloadVoice(final String url, final String filename) {
		downloader.downloadWithListener(url, filename, cacheDir, true, new DownloadListener.NoOpDownloadListener() {
			@Override
			public void cancelDownload(DownloadTask task) {
				MXLog.e("DocView", "=============语音文件下载取消============");
				File file = new File(cacheDir, filename);
				if (file.exists()) {
					file.delete(); // 删除文件
				}
				audioQueue.peek().setState("init");
			}

			@Override
			public void errorDownload(DownloadTask task, MXError error) {
				MXLog.e("DocView", "=============语音文件下载失败============");
				File file = new File(cacheDir, filename);
				if (file.exists()) {
					file.delete(); // 删除文件
				}
				audioQueue.peek().setState("init");
			}

			@Override
			public void finishDownload(DownloadTask task) {
				MXLog.e("DocView", "=============语音文件下载完成============");

				audioQueue.peek().setState("play_ready");
				// The title was passed as the filename, so the playback path becomes cacheDir plus
				// that title.
				audioQueue.peek().setPath(cacheDir+File.separator+filename);
				// If audio is already playing, it is stopped first, and then this item plays.
				if (!AudioMediaManager.getInstance().isPlaying()) {
					startPlayback();
				} else {
					AudioMediaManager.getInstance().stopAudio();
					startPlayback();
				}
			}
		});
    }
}
