/*
 * Runs iFlytek speech recognition over a recorded audio file and reports the text gathered so far
 * through onTextResult. The constructor calls start, which creates a recognizer, sets its
 * parameters, starts listening and, only when that returns 0, prepares the audio. prepareAudio
 * reuses a cached .pcm file under the kit's app store home, or decodes the source with AmrDecoder
 * and writes the PCM data there before sending it. Partial results are stored under their sn field
 * and joined in first-arrival order, and errors or an empty decode report null text with isLast
 * true.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class SpeechRecognizeHandler {
    private AmrDecoder amrDecoder;
    private SpeechRecognizer recognizer;
    /**
     * A LinkedHashMap keeps insertion order, and a repeated sn replaces its text in place rather
     * than moving it to the end.
     */
    private HashMap<String, String> results = new LinkedHashMap<String, String>();
    private String engineType = "cloud";//默认云端识别

    /**
     * Recognition begins inside the constructor; subclasses only supply onTextResult.
     */
    public SpeechRecognizeHandler(String path, Context context) {
        start(path, context);
    }

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int i, byte[] bytes) {

        }

        @Override
        public void onBeginOfSpeech() {
            MXLog.e("MXSpeechRecognize", "==onBeginOfSpeech==");
        }

        @Override
        public void onEndOfSpeech() {
            MXLog.e("MXSpeechRecognize", "==onEndOfSpeech==");
        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            MXLog.e("MXSpeechRecognize", "==onResult==" + recognizerResult + "   " + isLast);
            // Goes through the static helper into handleResult, which merges this piece with
            // earlier ones.
            dispatchResult(SpeechRecognizeHandler.this, recognizerResult, isLast);

        }

        @Override
        public void onError(SpeechError speechError) {
            MXLog.e("MXSpeechRecognize", "==onError==" + speechError.getErrorDescription() + "  " + speechError.getErrorCode());
            // An error ends the run with null text and isLast true, the same signal used when
            // decoding produces no data.
            onTextResult(null, true);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle bundle) {

        }
    };

    public void cancel() {
        // Null before start runs or when the recognizer could not be created.
        if (null != recognizer) {
            recognizer.cancel();
        }
    }

    public void start(String path, Context context) {
        // Clearing first keeps pieces from an earlier run out of the merged text.
        results.clear();
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        if (recognizer == null) {
            // Without a recognizer nothing is sent and onTextResult is never called.
            return;
        }
        recognizer.setParameter("audio_source", "-1");
        recognizer.setParameter("sample_rate", "8000");
        // configureParams reads the recognizer field, so it must run after creation and before
        // listening starts.
        configureParams();
        int recognizeResult = recognizer.startListening(recognizerListener);
        // A non-zero return means listening did not start, so no audio is decoded or sent.
        if (recognizeResult == 0) {
            prepareAudio(path);
        }

    }

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {
        }

    };

    public abstract void onTextResult(String resultString, boolean isLast);

    private void prepareAudio(String srcPath) {
        // Example: "/sd/rec/v1.amr" gives "/v1.amr", then "/v1.pcm", so storePath becomes
        // "/app_voice/v1.pcm". Every "amr" in the name is replaced, and srcPath must contain a
        // separator or substring(-1) throws.
        String storePath = File.separator + "app_voice" + File.separator + srcPath.substring(srcPath.lastIndexOf(File.separator), srcPath.length()).replace("amr", "pcm");
        String audioStoreHome = MXKit.getInstance().getKitConfiguration().getAppStoreHome();
        storePath = audioStoreHome + storePath;
        // A file decoded on an earlier run is reused, so each recording is decoded only once.
        if (FileUtils2.exists(storePath)) {//如果音频以解码成pcm直接拿来用。
            MXLog.e("MXSpeechRecognizeHandler", "===音频转码文件pcm已经存在==");
            sendAudio(new File(storePath));
        } else {
            final String path = srcPath;
            // Kept in a field so the decode listener can release it through getDecoder.
            amrDecoder = AmrDecoder.getInstance();
            amrDecoder.setSource(path);
            amrDecoder.prepare();
            // The listener is attached before start() so it is in place before decoding begins.
            amrDecoder.setDecodeListener(new AmrDecoder.DecodeListener() {
                @Override
                public void onDecoded(ArrayList<byte[]> data) {
                    // Empty or missing data ends the run: no audio is sent, the decoder is
                    // released, listening is cancelled and null text is reported with isLast true
                    // on the main thread, since callers update views from onTextResult.
                    if (TextUtils.isEmpty(path) || data == null || data.isEmpty()) {
                        getDecoder(SpeechRecognizeHandler.this).release();
                        SpeechRecognizeHandler.this.cancel();
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                SpeechRecognizeHandler.this.onTextResult(null, true);
                            }
                        });
                        return;
                    }
                    // Derives the same "/name.pcm" file name as the cache lookup above.
                    String destPath = path.substring(path.lastIndexOf(File.separator), path.length()).replace("amr", "pcm");
                    String audioStoreHome = MXKit.getInstance().getKitConfiguration().getAppStoreHome();
                    File pcmFile = FileUtils2.writeToFile(data, audioStoreHome + "app_voice", destPath);
                    sendAudioFile(SpeechRecognizeHandler.this, pcmFile);
                    // Released only after the PCM data has been sent to the recognizer.
                    getDecoder(SpeechRecognizeHandler.this).release();
                }
            });
            amrDecoder.start();
        }

    }

    /**
     * Static bridge the decode listener uses to reach the decoder field.
     */
    static AmrDecoder getDecoder(SpeechRecognizeHandler handler) {
        return handler.amrDecoder;
    }


    static void dispatchResult(SpeechRecognizeHandler handler, RecognizerResult recognizerResult, boolean isLast) {
        handler.handleResult(recognizerResult, isLast);
    }


    private void handleResult(RecognizerResult recognizerResult, boolean isLast) {
        // The raw result string is parsed twice, once for the words and once for the sn field.
        String text = parseResultText(recognizerResult.getResultString());
        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(recognizerResult.getResultString());
            // If parsing fails, sn stays null; the map accepts a null key, so every such result
            // overwrites the same entry.
            sn = resultJson.optString("sn");
        } catch (Exception e) {
            e.printStackTrace();
        }

        results.put(sn, text);
        StringBuilder resultBuffer = new StringBuilder();
        // Example: sn 1 gives "hello" and sn 2 gives " world", so the text is "hello world"; a
        // later sn 1 piece replaces "hello" but keeps first place.
        for (String key : results.keySet()) {
            resultBuffer.append(results.get(key));
        }
        // Each callback carries the whole text so far, not only the newest piece.
        onTextResult(resultBuffer.toString(), isLast);
    }


    static void sendAudioFile(SpeechRecognizeHandler handler, File file) {
        handler.sendAudio(file);
    }


    private void sendAudio(File pcmFile) {
        // When the read returns null the recognizer is cancelled instead of being given audio.
        byte[] audio = FileUtils2.readBytes(pcmFile);
        if (audio != null) {
            MXLog.e("MXSpeechRecognizeHandler", "===音频字节长度====" + audio.length);
            // The whole file is written to the recognizer in one call.
            recognizer.writeAudio(audio, 0, audio.length);
            // Called after the single write to signal that no more audio follows.
            recognizer.stopListening();
        } else {
            recognizer.cancel();
        }
    }


    /**
     * 解析语音识别后的结果
     */
    private String parseResultText(String json) {
        // Joins the first candidate "w" of each "cw" array in "ws"; ws
        // [{cw:[{w:"hi"}]},{cw:[{w:"!"}]}] gives "hi!". On any parse error the words gathered so
        // far are returned, possibly an empty string.
        StringBuilder ret = new StringBuilder();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * 参数设置
     */
    private void configureParams() {
        // Sets Mandarin Chinese, the engine type from engineType, wav audio format and UTF-8
        // result text, along with the other recognizer options below.
        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("language", "zh_cn");
        recognizer.setParameter("accent", "mandarin");
        recognizer.setParameter("engine_type", engineType);
        recognizer.setParameter("vad_bos", "6000");
        recognizer.setParameter("vad_eos", "6000");
        recognizer.setParameter("asr_ptt", "1");
        recognizer.setParameter("audio_format", "wav");
        recognizer.setParameter("text_encoding", "utf-8");

    }
}
