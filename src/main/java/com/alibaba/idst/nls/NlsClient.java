package com.alibaba.idst.nls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.idst.nls.internal.utils.JoyPrint;
import com.alibaba.idst.nls.nlsclientsdk.requests.asr.SpeechRecognizer;

import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Objects;

import unnamed.NlsMessage;
import unnamed.NlsLog;
import unnamed.ClientSettings2;
import unnamed.AbstractSpeechListener;
import unnamed.JsonParser;
import unnamed.NlsSynthesisListener;
import unnamed.RecordCallback;
import unnamed.TaskResultView;
import unnamed.VoiceRecorder2;
import unnamed.ClientStateCallback;
import unnamed.NlsConnection;
import unnamed.TtsRequest;

/**
 * The recorder built in the constructor calls back into this object for ready, stop, timeout,
 * volume, audio and the recognizer start.
 */
public class NlsClient implements RecordCallback {
    private static final String TAG = "NlsClient";
    /**
     * These static fields are shared by every client. Setting the address, key or token on one
     * instance changes it for all of them.
     */
    private static String serverUrl = "wss://nls-gateway-inner.aliyuncs.com:443/ws/v1";
    private static String appKey = "";
    private static String token = "";
    /**
     * Both stay null until startRecognition succeeds, and every session replaces them. The result
     * callbacks write into them.
     */
    private static NlsListener.RecognizedResult recognizedResult = null;
    private static ClientSettings2 asrResult = null;
    private NlsConnection client = null;
    private TtsRequest synthesizer = null;
    private SpeechRecognizer recognizer = null;
    private ClientStateCallback callback = null;
    private NlsListener listener = null;
    private VoiceRecorder2 recorder = null;
    /**
     * running means a recognition session is active. busy means a connection is open or a
     * synthesis request is in flight.
     */
    private boolean running = false;
    private boolean busy = false;
    private Handler handler = null;
    private int timeout = 0;
    private com.alibaba.idst.nls.internal.protocol.a config = null;

    private NlsClient(Context context, NlsListener listener, ClientStateCallback callback, com.alibaba.idst.nls.internal.protocol.a config) {
        this.callback = callback;
        this.listener = listener;
        this.config = config;
        this.recorder = new VoiceRecorder2(this);
        // The handler is created on its own thread, so it can still be null right after
        // construction. synthesizeWithSampleRate checks for that.
        initHandler();
    }

    private void reset() {
    }

    private void configure(String key, boolean value) {
    }

    public static void release(Context context) {
    }

    public static void init(Context context, String url, String key) {
        appKey = key;
        serverUrl = url;
    }

    private AbstractSpeechListener createRecognizerListener() {
        return new AbstractSpeechListener() {
            @Override
            public void onOpen() {
                NlsClient.this.busy = true;
                NlsClient.this.callback.onConnected(NlsClient.this);
            }

            @Override
            public void onFail(int status, String message) {
                NlsClient.this.running = false;
                NlsClient.this.busy = false;
                NlsClient.this.listener.a(500, null);
            }

            @Override
            public void onException(Exception e) {
                if (NlsClient.this.recognizer != null) {
                    NlsClient.this.recognizer.z();
                    NlsLog.error("NlsClient", "Network error, call recognizer.markFail()");
                }
                NlsLog.error("NlsClient", "Client error occurred with" + e.getMessage());
                NlsClient.this.listener.a(530, null);
                NlsClient.this.stopRecognition();
                NlsClient.this.running = false;
                // onClosed is reported from here only while busy is false, that is, when onOpen
                // never ran or busy was already cleared.
                if (!NlsClient.this.busy) {
                    NlsClient.this.callback.onClosed(NlsClient.this);
                }
                NlsClient.this.busy = false;
            }

            @Override
            public void onResultChanged(TaskResultView result) {
                NlsLog.debug("NlsClient", "******asr result:" + result.getResult() + " task id is:" + result.getTaskId());
                // The shared holder is reused for each result. count 0 marks a partial result and
                // 1 marks the final one.
                NlsClient.this.asrResult.setCount(0);
                NlsClient.this.asrResult.setPath(result.getTaskId());
                NlsClient.this.asrResult.setName(result.getResult());
                String json = JsonParser.toJson(NlsClient.this.asrResult);
                NlsClient.recognizedResult.asr_out = json;
                NlsClient.recognizedResult.out = json;
                NlsClient.this.listener.a(0, NlsClient.recognizedResult);
            }

            @Override
            public void onCompleted(TaskResultView result) {
                // When u() is true, recording is stopped before the final result is delivered.
                if (NlsClient.this.recognizer.u()) {
                    NlsLog.info("NlsClient", "Auto stop when use Cloud VAD");
                    NlsClient.this.stopRecognition();
                }
                NlsLog.debug("NlsClient", "******asr complete result:" + result.getResult() + " task id is:" + result.getTaskId());
                NlsClient.this.asrResult.setCount(1);
                NlsClient.this.asrResult.setPath(result.getTaskId());
                NlsClient.this.asrResult.setName(result.getResult());
                String json = JsonParser.toJson(NlsClient.this.asrResult);
                NlsClient.recognizedResult.finish = true;
                NlsClient.recognizedResult.asr_out = json;
                NlsClient.recognizedResult.out = json;
                NlsClient.this.listener.a(0, NlsClient.recognizedResult);
            }

            @Override
            public void onDisconnected(int code, String reason) {
                // Only 403 and 302 also stop the recorder. Other codes just clear the flags.
                if (code == 403 || code == 302) {
                    NlsClient.this.stopRecognition();
                }
                NlsClient.this.running = false;
                NlsClient.this.busy = false;
                NlsClient.this.callback.onClosed(NlsClient.this);
            }
        };
    }

    private NlsSynthesisListener createSynthesizerListener() {
        return new NlsSynthesisListener() {
            // onOpen sets this again, so the first binary chunk of every connection is reported as
            // 6 (TTS_DATA) and later chunks as 7 (AUDIO_DATA).
            boolean firstData = false;

            @Override
            public void handleEvent(NlsMessage response) {
                // Any event message ends the synthesis. It stops and drops the request, frees the
                // client for the next one and reports 8 (TTS_COMPLETE).
                NlsClient.this.synthesizer.stop();
                NlsClient.this.busy = false;
                NlsClient.this.synthesizer = null;
                NlsClient.this.listener.c(8, null);
                if (NlsClient.this.callback != null) {
                    NlsClient.this.callback.onClosed(NlsClient.this);
                }
            }

            @Override
            public void onOpen() {
                this.firstData = true;
                if (NlsClient.this.callback != null) {
                    NlsClient.this.callback.onConnected(NlsClient.this);
                }
            }

            @Override
            public void onBinaryMessage(ByteBuffer buffer) {
                // Copies only the remaining bytes, which leaves the buffer position at its limit.
                int len = buffer.remaining();
                byte[] data = new byte[len];
                buffer.get(data, 0, len);
                NlsLog.info("NlsClient", "Received Byte Data length : " + len);
                // the first audio chunk of a synthesis is reported with its own status
                if (this.firstData) {
                    this.firstData = false;
                    if (NlsClient.this.listener != null) {
                        NlsClient.this.listener.c(6, data);
                        return;
                    }
                    return;
                }
                if (NlsClient.this.listener != null) {
                    NlsClient.this.listener.c(7, data);
                }
            }

            @Override
            public void onError(Exception exception) {
                // An UnknownHostException returns here without shutting the connection or
                // reporting to the listener.
                if (exception instanceof UnknownHostException) {
                    return;
                }
                Objects.toString(exception);
                exception.printStackTrace();
                NlsClient.this.busy = false;
                NlsClient.this.synthesizer = null;
                NlsClient.this.client.shutdown();
                if (NlsClient.this.listener != null) {
                    NlsClient.this.listener.c(530, null);
                }
            }

            @Override
            public void onFail(int status, String message) {
                NlsClient.this.busy = false;
                NlsClient.this.synthesizer = null;
                // Failures go through d with the server message, not through c.
                NlsClient.this.listener.d(500, null, message);
            }

            @Override
            public void onClose(int code, String reason) {
                NlsClient.this.busy = false;
            }
        };
    }

    public static boolean isAvailable() {
        return true;
    }

    public static NlsClient create(Context context, NlsListener listener, ClientStateCallback callback, com.alibaba.idst.nls.internal.protocol.a config) {
        return new NlsClient(context, listener, callback, config);
    }

    public static void setPrintEnabled(boolean enabled) {
        if (enabled) {
            JoyPrint.f();
        } else {
            JoyPrint.a();
        }
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public void releaseResources() {
    }

    public void destroy() {
        NlsLog.info("NlsClient", "Destory!!!");
        // Pending synthesis requests are dropped first, then the looper quits. A later sendMessage
        // on the quit looper returns false, so synthesizeWithSampleRate releases busy.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.getLooper().quitSafely();
        NlsConnection connection = this.client;
        if (connection != null) {
            connection.shutdown();
        }
    }

    void initHandler() {
        // A dedicated looper thread runs each synthesis request, so connecting and retrying never
        // block the caller.
        new Thread(new Runnable() {
            @Override
            @SuppressLint("HandlerLeak")
            public void run() {
                Looper.prepare();
                // The no-argument Handler binds to this thread's looper, so it must come after
                // Looper.prepare.
                NlsClient.this.handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        try {
                            NlsClient.this.busy = true;
                            NlsClient owner = NlsClient.this;
                            String url = NlsClient.serverUrl;
                            String accessToken = NlsClient.token;
                            // A fresh connection is built for each request, using the static
                            // address and token current at that moment.
                            owner.client = new NlsConnection(url, accessToken);
                            // A timeout of zero or less keeps the connection's own default.
                            if (NlsClient.this.timeout > 0) {
                                NlsClient.this.client.setTimeout(NlsClient.this.timeout);
                            }
                            // up to three attempts to build the synthesis request
                            for (int i = 0; i < 3; i++) {
                                NlsClient retryOwner = NlsClient.this;
                                retryOwner.synthesizer = retryOwner.client.createSynthesizer(NlsClient.this.createSynthesizerListener());
                                if (NlsClient.this.synthesizer != null) {
                                    break;
                                }
                                NlsLog.error("NlsClient", "build synthesizer request failed, start retry connect for " + (i + 1) + " times!");
                            }
                            if (NlsClient.this.synthesizer == null) {
                                NlsLog.error("NlsClient", "synthesizer request build failed for 3 times!");
                                NlsClient.this.busy = false;
                                if (NlsClient.this.listener != null) {
                                    NlsClient.this.listener.c(530, null);
                                    return;
                                }
                                return;
                            }
                            if (NlsClient.this.config == null) {
                                NlsClient.this.busy = false;
                                NlsClient.this.synthesizer = null;
                                NlsClient.this.client.shutdown();
                                return;
                            }
                            // The voice is set only when it is neither null nor empty.
                            if (NlsClient.this.config.g.b.d() != null && !NlsClient.this.config.g.b.d().equals("")) {
                                NlsClient.this.synthesizer.setVoice(NlsClient.this.config.g.b.d());
                            }
                            // arg1 carries the parsed rate from synthesizeWithSampleRate, for
                            // example "16000" becomes 16000.
                            NlsClient.this.synthesizer.setSampleRate(message.arg1);
                            // Format and codec both take the same value.
                            NlsClient.this.synthesizer.setFormat(NlsClient.this.config.g.b.g());
                            NlsClient.this.synthesizer.setCodec(NlsClient.this.config.g.b.g());
                            NlsClient.this.synthesizer.setText((String) message.obj);
                            NlsClient.this.synthesizer.setSpeechRate(NlsClient.this.config.g.b.l());
                            NlsClient.this.synthesizer.setPitchRate(NlsClient.this.config.g.b.m());
                            NlsClient.this.synthesizer.setAppKey(NlsClient.this.config.b());
                            // Starts only after every parameter is set.
                            NlsClient.this.synthesizer.start();
                        } catch (Exception e) {
                            NlsClient.this.busy = false;
                            NlsClient.this.synthesizer = null;
                            e.printStackTrace();
                        }
                    }
                };
                Looper.loop();
            }
        }).start();
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isRunning() {
        return this.running;
    }

    /**
     * The token is static, so it applies to every client's next connection.
     */
    public NlsClient setToken(String token2) {
        token = token2;
        return this;
    }

    public NlsClient setEnableVad(boolean enabled) {
        return this;
    }

    // addresses on port 443 use a secure websocket
    public NlsClient setServerAddress(String url) {
        if (url.contains("443")) {
            serverUrl = "wss://" + url;
        } else {
            serverUrl = "ws://" + url;
        }
        return this;
    }

    public NlsClient setMaxSentenceSilence(int duration) {
        return this;
    }

    public NlsClient setMaxStartSilence(int duration) {
        return this;
    }

    public NlsClient setMaxEndSilence(int duration) {
        return this;
    }

    public NlsClient setOutputFormat(int format) {
        return this;
    }

    public NlsClient setSampleRateOption(int sampleRate) {
        return this;
    }

    public NlsClient setEnablePunctuation(int enabled) {
        return this;
    }

    public NlsClient setEnableInverseText(int enabled) {
        return this;
    }

    public NlsClient setEnableTimestamp(boolean enabled) {
        return this;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onStop() {
        this.callback.onRecorderStopped(this);
    }

    @Override
    public void onTimeout(int ms) {
        // A recorder timeout is reported as 504 (GATEWAY_TIMEOUT).
        this.listener.a(504, null);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void startRecognizer() {
        com.alibaba.idst.nls.internal.protocol.a currentConfig = this.config;
        SpeechRecognizer currentRecognizer;
        // Settings are applied only when both config and recognizer exist. Otherwise
        // onRecognizerStarted is still reported, and the P() call below throws and is caught.
        if (currentConfig != null && (currentRecognizer = this.recognizer) != null) {
            currentRecognizer.g(currentConfig.b());
            this.recognizer.H(this.config.c());
            this.recognizer.E(this.config.g.a.g);
            // Values other than "0" and "1" leave t unset.
            if (this.config.g.a.f.equals("0")) {
                this.recognizer.t(true);
            } else if (this.config.g.a.f.equals("1")) {
                this.recognizer.t(false);
            }
            // G, L and K are touched only when i is positive.
            if (this.config.g.a.i > 0) {
                this.recognizer.G(true);
                this.recognizer.L(this.config.g.a.j);
                this.recognizer.K(this.config.g.a.i);
            }
            String asr_model = this.config.g.a.h;
            if (asr_model != null) {
                this.recognizer.c.put("model", asr_model);
            }
            this.recognizer.O(this.config.g.a.d);
        } else {
            NlsLog.error("NlsClient", "start error because recognizer is null");
        }
        this.callback.onRecognizerStarted(this);
        try {
            // Any exception from P() is printed and swallowed, so the caller gets no failure
            // signal.
            this.recognizer.P();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean startRecognition() {
        // Refused with 570 (ALREADY_RUNNING) whenever a session is running.
        if (this.running) {
            this.listener.a(570, null);
            return false;
        }
        NlsConnection connection = new NlsConnection(serverUrl, token);
        this.client = connection;
        SpeechRecognizer speechRecognizer = connection.createRecognizer(createRecognizerListener());
        this.recognizer = speechRecognizer;
        // If the recorder fails, the session is torn down and the result holders are not replaced.
        if (!this.recorder.start()) {
            NlsLog.error("NlsClient", "voice recorder start failed!");
            stopRecognition();
            return false;
        }
        recognizedResult = new NlsListener.RecognizedResult();
        asrResult = new ClientSettings2();
        this.running = true;
        return true;
    }

    @Override
    public void setVolume(int volume) {
        this.callback.onVolumeChanged(volume);
    }

    public void stopRecognition() {
        // While a synthesizer reference exists, this stops only synthesis and returns without
        // touching the recorder.
        if (this.synthesizer != null) {
            NlsLog.info("NlsClient", "stop tts!");
            this.synthesizer.stop();
            this.busy = false;
            this.synthesizer = null;
            return;
        }
        // Ignores a repeated stop while the previous one is still closing.
        if (!this.running && this.busy) {
            NlsLog.error("NlsClient", "Too many stop request, request already on stopping");
            return;
        }
        this.running = false;
        this.recorder.stop();
        SpeechRecognizer speechRecognizer = this.recognizer;
        if (speechRecognizer != null) {
            try {
                // Q() is sent only while the connection is marked open. s() always runs.
                if (this.busy) {
                    speechRecognizer.Q();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.recognizer.s();
        }
    }

    @Override
    public void writeAudio(byte[] buffer, int size) {
        this.recognizer.C(buffer);
    }

    public boolean synthesize(String text) {
        // The default rate is 16000.
        return synthesizeWithSampleRate(text, "16000");
    }

    public boolean synthesizeWithSampleRate(String text, String sampleRate) {
        // Only one request at a time. busy is reserved before posting, so a second call is
        // refused.
        if (this.busy) {
            NlsLog.warn("NlsClient", "Still on tts requesting");
            return false;
        }
        Message msg = new Message();
        msg.arg1 = Integer.parseInt(sampleRate);
        msg.obj = text;
        this.busy = true;
        Handler handler = this.handler;
        // A null handler (its thread has not started yet) or a quit looper makes the post fail,
        // and busy is released.
        if (handler == null || !handler.sendMessage(msg)) {
            this.busy = false;
            return false;
        }
        return true;
    }

    public void stopAll() {
        // Unlike stopRecognition, this stops recognition and synthesis together.
        this.running = false;
        this.recorder.stop();
        SpeechRecognizer speechRecognizer = this.recognizer;
        if (speechRecognizer != null) {
            try {
                speechRecognizer.s();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.synthesizer != null) {
            NlsLog.info("NlsClient", "stop tts!");
            this.synthesizer.stop();
            this.busy = false;
            this.synthesizer = null;
        }
    }

    /**
     * Codes passed to the listener. 6, 7 and 8 belong to synthesis, and the rest follow HTTP-style
     * meanings.
     */
    public static class StatusCode {
        public static final int SUCCESS = 0;
        public static final int PARTIAL = 1;
        public static final int STARTED = 2;
        public static final int STOPPED = 3;
        public static final int CLOSED = 4;
        public static final int CONNECT_FAILED = 530;
        public static final int ALREADY_RUNNING = 570;
        public static final int TTS_DATA = 6;
        public static final int AUDIO_DATA = 7;
        public static final int TTS_COMPLETE = 8;
        public static final int BAD_REQUEST = 400;
        public static final int UNAUTHORIZED = 401;
        public static final int FORBIDDEN = 403;
        public static final int TOO_MANY_REQUESTS = 429;
        public static final int REQUEST_TIMEOUT = 408;
        public static final int SERVER_ERROR = 500;
        public static final int SERVICE_UNAVAILABLE = 503;
        public static final int GATEWAY_TIMEOUT = 504;
    }
}
