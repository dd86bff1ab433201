/*
 * Turns text messages from a socket into speech-recognition callbacks. onMessage parses each
 * non-blank message into a TaskResultView and dispatches on its name: it calls onResultChanged,
 * onCompleted or onFail, and also makes calls on SpeechRecognizer. Subclasses override the empty
 * hooks they need. The recognizer stored by setRecognizer is used on close and on TaskFailed. The
 * TaskFailed branch calls it without a null check, so setRecognizer must run before such a message
 * arrives.
 */
package unnamed;

import com.alibaba.idst.nls.nlsclientsdk.requests.asr.SpeechRecognizer;

import java.nio.ByteBuffer;

public abstract class AbstractSpeechListener implements SocketListener {
    private static final String TAG = "AliSpeechNlsClient";
    private SpeechRecognizer recognizer;

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose(int i, String str) {
        // The field is read once into a local, and the local is null-checked. Closing without a
        // recognizer still reaches onDisconnected.
        SpeechRecognizer speechRecognizer = this.recognizer;
        if (speechRecognizer != null) {
            speechRecognizer.x();
        }
        onDisconnected(i, str);
    }

    @Override
    public void onBinaryData(ByteBuffer byteBuffer) {
    }

    @Override
    public void onMessage(String str) {
        // Null, empty or whitespace-only messages are ignored without parsing.
        if (str != null && str.trim().length() != 0) {
            TaskResultView taskResultView = JsonParser.parse(str, TaskResultView.class);
            // Only the first matching name is handled, and messages with any other name are
            // silently dropped.
            if (isRecognitionStarted(taskResultView)) {
                SpeechRecognizer.A();
            } else if (isResultChanged(taskResultView)) {
                onResultChanged(taskResultView);
            } else if (isRecognitionCompleted(taskResultView)) {
                onCompleted(taskResultView);
                SpeechRecognizer.y();
            } else if (isTaskFailed(taskResultView)) {
                onFail(taskResultView.getStatus(), taskResultView.getStatusText());
                this.recognizer.z();
            }
        }
    }

    /**
     * Each of these name checks is an exact, case-sensitive string comparison.
     */
    private boolean isRecognitionStarted(TaskResultView taskResultView) {
        if (taskResultView.getName().equals("RecognitionStarted")) {
            return true;
        }
        return false;
    }

    private boolean isResultChanged(TaskResultView taskResultView) {
        if (taskResultView.getName().equals("RecognitionResultChanged")) {
            return true;
        }
        return false;
    }

    private boolean isRecognitionCompleted(TaskResultView taskResultView) {
        if (taskResultView.getName().equals("RecognitionCompleted")) {
            return true;
        }
        return false;
    }

    private boolean isTaskFailed(TaskResultView taskResultView) {
        if (taskResultView.getName().equals("TaskFailed")) {
            return true;
        }
        return false;
    }

    @Override
    public void onFail(int i, String str) {
    }

    public void onCompleted(TaskResultView taskResultView) {
    }

    @Override
    public void onException(Exception exc) {
    }

    public void onResultChanged(TaskResultView taskResultView) {
    }

    public void onDisconnected(int i, String str) {
    }

    /**
     * Stores the recognizer used by onClose and by the TaskFailed branch of onMessage.
     */
    public void setRecognizer(SpeechRecognizer speechRecognizer) {
        this.recognizer = speechRecognizer;
    }
}
