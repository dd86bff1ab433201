/*
 * Measures connection quality by downloading a fixed image while a bandwidth sampler runs, then
 * reports the result to a callback. The constructor registers a listener that writes each quality
 * change into a shared field. startTest launches the first download task. Each task's post-execute
 * step stops sampling and then either starts another download or finishes. Finishing unregisters
 * the listener and reports UNKNOWN as a failure and any other quality as a success.
 */
package unnamed;

import android.os.AsyncTask;

import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ConnectionSpeedChecker {
    private DeviceBandwidthSampler bandwidthSampler;
    private ConnectionClassManager connectionManager;
    private BandwidthListener listener;
    private WBViewCallBack callback;
    private final String url = "https://images.example/web/images/index/fb07d246.lanbj.png";
    /**
     * Starting at POOR means a run that produces no quality change is retried.
     */
    private ConnectionQuality quality = ConnectionQuality.POOR;
    /**
     * This count is never reset, so a second startTest on the same instance continues from the
     * earlier count.
     */
    private int retryCount = 0;

    public ConnectionSpeedChecker(WBViewCallBack callback) {
        this.callback = callback;
        connectionManager = ConnectionClassManager.getInstance();
        bandwidthSampler = DeviceBandwidthSampler.getInstance();
        listener = new BandwidthListener();
        connectionManager.register(listener);
    }

    private class BandwidthListener implements ConnectionClassManager.ConnectionClassStateChangeListener {
        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            MXLog.log("mxmail", "[NetUtils] [onBandwidthStateChange] bandwidthState: " + bandwidthState.toString());
            quality = bandwidthState;
        }
    }

    private class DownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            String imageURL = strings[0];
            try {
                URL url = new URL(imageURL);
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.setUseCaches(false);
                connection.connect();
                InputStream is = connection.getInputStream();
                try {
                    byte[] buf = new byte[1024];
                    while (is.read(buf) != -1) ;
                } finally {
                    is.close();
                }
            } catch (Exception e) {
                MXLog.log("mxmail", "[NetUtils] [DownloadImage] Error while downloading image。" + e.toString());
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            bandwidthSampler.startSampling();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            bandwidthSampler.stopSampling();
            MXLog.log("mxmail", "[NetUtils] [DownloadImage] mTries" + retryCount + " mConnectionClass： " + quality.toString());
            // POOR or UNKNOWN starts another download until retryCount reaches 10, so there are at
            // most 11 downloads in total. After that, POOR is still reported as success and
            // UNKNOWN as failure.
            if (quality == ConnectionQuality.POOR || quality == ConnectionQuality.UNKNOWN) {
                if (retryCount < 10) {
                    retryCount++;
                    new DownloadTask().execute(url);
                } else {
                    finishWithQuality(quality);
                }
            } else {
                finishWithQuality(quality);
            }
        }
    }

    private void finishWithQuality(ConnectionQuality quality) {
        // Unregisters first, so no later quality change reaches this instance.
        connectionManager.remove(listener);
        if (callback != null) {
            if (quality == ConnectionQuality.UNKNOWN) {
                callback.failure(null);
            } else {
                callback.success(quality);
            }

        }
    }

    public void startTest() {
        new DownloadTask().execute(url);
    }
}
