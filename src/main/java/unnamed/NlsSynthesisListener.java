/*
 * Socket listener for speech synthesis that handles text frames carrying JSON event headers and
 * leaves binary audio frames to subclasses. A SynthesisCompleted event calls handleEvent with null
 * and then counts down the done latch. A TaskFailed event calls onFail with the parsed status and
 * text, and counts down the latch if one is set. Any other event name leaves the latch untouched,
 * so a thread waiting on it resumes only after completion or failure.
 */
package unnamed;

import com.alibaba.fastjson.JSONObject;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

public abstract class NlsSynthesisListener implements SocketListener {
    private static final String TAG = "AliSpeechNlsClient";

    private CountDownLatch doneLatch;
    private CountDownLatch startLatch;

    private boolean isSynthesisStarted(NlsMessage message) {
        if (message.getName().equals("SynthesisStarted")) {
            return true;
        }
        return false;
    }

    @Override
    public void onError(Exception exception) {
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose(int code, String reason) {
    }

    public void setDoneLatch(CountDownLatch countDownLatch) {
        this.doneLatch = countDownLatch;
    }

    @Override
    public void onFail(int code, String reason) {
    }

    @Override
    public void onMessage(String message) {
        // Null, empty or whitespace-only frames are ignored before any parsing.
        if (message == null || message.trim().length() == 0) {
            return;
        }

        boolean hasCompleted = false;
        JSONObject obj = JsonParser.parseObject(message);
        if (obj.containsKey("header")) {
            JSONObject header = obj.getJSONObject("header");
            if (header.containsKey("name")) {
                if (header.getString("name").equals("SynthesisCompleted")) {
                    handleEvent(null);
                    hasCompleted = true;
                } else if (header.getString("name").equals("TaskFailed")) {
                    // The status must be a decimal integer string, or parseInt throws
                    // NumberFormatException before the latch is released.
                    onFail(Integer.parseInt(header.getString("status")), header.getString("status_text"));
                    if (this.doneLatch != null) {
                        this.doneLatch.countDown();
                    }
                }
            }
        }
        if (hasCompleted) {
            // Requires a latch set through setDoneLatch. The failure branch checks for null, but
            // this one does not.
            this.doneLatch.countDown();
        }
    }

    public abstract void handleEvent(NlsMessage nlsMessage);

    @Override
    public abstract void onBinaryMessage(ByteBuffer data);
}
