/*
 * Provides a push-to-talk dictation panel that turns speech into editable text. Holding the voice
 * area asks for the record-audio permission, then starts the iFlytek SpeechRecognizer with the
 * parameters from configureRecognizer; releasing it stops listening. Each JSON result is reduced
 * to text, stored under its "sn" key, and the session's joined text is spliced into savedText at
 * the cursor position taken when listening began. setViewShow switches the controls between empty,
 * listening and editing modes. setCallBackListener and setPermissionRequest must be called before
 * use: callbacks are invoked without null checks, and without a permission request a press does
 * nothing.
 */
package com.welbefen.kit.internal.im.view;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.SpeechUtility;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.runtimepermission.PermissionListener;
import com.welbefen.kit.runtimepermission.PermissionRequest;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import unnamed.EmojiUtils;
import unnamed.PreferenceHelper;

public class SpeechInputView extends LinearLayout {


    public static final int MODE_EMPTY = 0;
    public static final int MODE_LISTENING = 1;
    public static final int MODE_EDITING = 2;

    /**
     * Text as it was before the current dictation session; each result rebuilds the field from it,
     * and it becomes the field's text when a session ends.
     */
    private String savedText = "";

    private int viewState = MODE_EMPTY;

    private View rootView;
    private ConversationEditText contentEditText;
    private RelativeLayout voiceLayout;
    private TextView emptyButton;
    private View cancelView;
    private TextView finishView;
    private TextView hintView;
    private ImageView waveView;
    private View pressView;
    private TextView technicalProvisionView;

    /**
     * startTime and endTime time one press so presses shorter than a second can trigger the
     * too-short toast.
     */
    private long startTime;
    private long endTime;
    /**
     * Null when detached or if creation failed; each use checks for null first.
     */
    private SpeechRecognizer recognizer;
    /**
     * Keeps fragments in arrival order; a result with an "sn" already present replaces its earlier
     * fragment instead of adding a copy.
     */
    private HashMap<String, String> resultMap;
    private Context context;
    /**
     * Cursor position in the field when listening started; dictated text is inserted there.
     */
    private int insertPosition;
    private PermissionRequest permissionRequest;
    private boolean networkError;

    /**
     * Used without null checks by clicks and by each recognition result, so it must be set first.
     */
    private SpeechCallback callback;

    private View divideView;

    /**
     * All three constructors end in initViews, so inflation and recognizer setup happen at
     * construction.
     */
    public SpeechInputView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SpeechInputView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Stops the soft keyboard from opening when the text field takes focus, so the field can take
     * focus without the keyboard.
     */
    public void disableSoftInput() {
        Method method;
        try {
            // Tries two method names one after the other; any exception from either is swallowed,
            // so a method that is missing leaves behavior unchanged.
            method = EditText.class.getMethod("setShowSoftInputOnFocus", new Class[]{boolean.class});
            method.setAccessible(true);
            method.invoke(contentEditText, false);
        } catch (Exception e) {
        }
        Method method2;
        try {
            method2 = EditText.class.getMethod("setSoftInputShownOnFocus", new Class[]{boolean.class});
            method2.setAccessible(true);
            method2.invoke(contentEditText, false);
        } catch (Exception e) {
        }
    }

    public SpeechInputView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    /**
     * Inflates the panel, looks up its child views, tints the press indicator, then creates the
     * recognizer and wires the listeners, which use those views.
     */
    private void initViews() {
        // Inflated with no parent, so the root gets its layout params only from addView below.
        rootView = LayoutInflater.from(context).inflate(R.layout.mx_speech_input_layout, null);
        LinearLayout.LayoutParams linearParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(rootView, linearParams);
        contentEditText = (ConversationEditText) rootView.findViewById(R.id.et_voice_content);
        voiceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_voice);
        emptyButton = (TextView) rootView.findViewById(R.id.tv_voice_empty);
        cancelView = rootView.findViewById(R.id.tv_voice_cancel);
        finishView = (TextView) rootView.findViewById(R.id.tv_voice_finish);
        hintView = (TextView) rootView.findViewById(R.id.tv_hint);
        waveView = (ImageView) rootView.findViewById(R.id.view_wave);
        pressView = rootView.findViewById(R.id.speech_input_press_view);
        technicalProvisionView = (TextView) rootView.findViewById(R.id.tv_technical_provision);

        // The press indicator's circle is tinted with the current theme color.
        GradientDrawable gradientDrawable = ThemeUtils.changeCircleShapeDrawableColor(getContext(), R.drawable.mx_common_circle_shape, MXThemeSkinPreferenceUtil.getCurrentThemeColor(getContext()));
        pressView.setBackground(gradientDrawable);

        divideView = rootView.findViewById(R.id.divideView);

        contentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tempStr = contentEditText.getText().toString().trim();
                // Tapping the field passes its trimmed text to the callback only when some text is
                // there.
                if (!TextUtils.isEmpty(tempStr)) {
                    callback.onEditTextClicked(tempStr);
                }
            }
        });

        initRecognizer();
        bindListeners();
    }

    /**
     * 初始化语音识别对象
     */
    private void initRecognizer() {
        // The iFlytek utility is created only when an app id is stored under this preference key;
        // the recognizer is still created either way.
        String appid = PreferenceHelper.getString(context, "xunfei_appid");
        if (!TextUtils.isEmpty(appid)) {
            SpeechUtility.createUtility(context, "appid=" + appid);
        }
        // Insertion order matters: fragments are joined in the order their keys were first added.
        resultMap = new LinkedHashMap<>();
        recognizer = SpeechRecognizer.createRecognizer(context, initListener);
        configureRecognizer();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow destroys the recognizer, so re-attaching builds a new one and
        // applies the parameters again.
        if (recognizer == null) {
            recognizer = SpeechRecognizer.createRecognizer(context, initListener);
            configureRecognizer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (recognizer != null) {
            // Cancel comes before destroy so a session still running is dropped, and the field is
            // nulled so later presses see the recognizer is gone.
            recognizer.cancel();
            recognizer.destroy();
            recognizer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * 设置一些事件监听
     */
    private void bindListeners() {
        // Press and hold: ACTION_DOWN starts a session once the permission is granted, and
        // ACTION_UP or ACTION_CANCEL ends it.
        voiceLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        // Without a PermissionRequest a press starts nothing.
                        if (permissionRequest != null) {
                            permissionRequest.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionListener() {
                                @Override
                                public void onDenied(List<String> deniedPermissions) {

                                }

                                @Override
                                public void onGranted() {
                                    // Shows a toast and returns when the recognizer could not be
                                    // created or was destroyed.
                                    if (recognizer == null) {
                                        WBSysUtils.toast(context, "初始化失败", Toast.LENGTH_SHORT);
                                        return;
                                    }

                                    // startTime is taken before listening begins, so
                                    // onRecognitionStopped can measure how long the press lasted.
                                    startTime = System.currentTimeMillis();

                                    setViewShow(MODE_LISTENING);

                                    // Parameters are applied again before each session.
                                    configureRecognizer();
                                    // A non-zero return code means listening did not start; only a
                                    // toast reports it, and the panel stays in listening mode.
                                    int ret = recognizer.startListening(recognizerListener);

                                    if (ret != 0) {
                                        WBSysUtils.toast(context, "听写失败,错误码=" + ret, Toast.LENGTH_SHORT);
                                    }
                                    networkError = false;
                                    // Where the next dictated text is inserted in savedText.
                                    insertPosition = contentEditText.getSelectionStart();
                                }

                                @Override
                                public void onShouldShowRationale(List<String> deniedPermissions) {
                                    PermissionRequest.showDialog(context, PermissionRequest.deniedPermissionToMsg(deniedPermissions));
                                }
                            });
                        }

                        break;
                    // Release and cancel both go through onRecognitionStopped, so a gesture that
                    // slides off still stops listening.
                    case MotionEvent.ACTION_UP:
                        onRecognitionStopped();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        onRecognitionStopped();
                        break;
                }
                // Consuming every event keeps the later MOVE and UP events coming to this
                // listener.
                return true;
            }
        });

        emptyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the field, the saved base text and the pending fragments, so the next
                // session starts empty.
                contentEditText.setText("");
                savedText = "";
                setViewShow(MODE_EMPTY);
                resultMap.clear();
                // The host is told after local state is reset.
                callback.onClear();
            }
        });

        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCancel();
            }
        });

        finishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host gets the trimmed text before the field and state are cleared.
                String text = contentEditText.getText().toString().trim();
                callback.onFinish(text);
                resultMap.clear();
                savedText = "";
                contentEditText.setText("");
                setViewShow(MODE_EMPTY);
            }
        });
    }

    // For Speech Recognition
    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int i) {

        }
    };

    /**
     * Joins the first candidate word ("w" in the first "cw" entry) of each "ws" element. Example:
     * two elements whose first words are "a" and "b" give "ab". On a parse error the text gathered
     * so far is returned, which may be empty.
     */
    private String parseJsonResult(String jsonString) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            JSONTokener jsonTokener = new JSONTokener(jsonString);
            JSONObject jsonObject = new JSONObject(jsonTokener);

            JSONArray words = jsonObject.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                stringBuilder.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    private void onRecognizerResult(RecognizerResult recognizerResult, boolean isLast) {
        // The result string is parsed twice: once for the text, once for its "sn" key.
        String recognizerFragment = parseJsonResult(recognizerResult.getResultString());
        String id = null;
        try {
            JSONObject object = new JSONObject(recognizerResult.getResultString());
            // optString gives an empty string when "sn" is absent; if the JSON fails to parse, id
            // stays null and the fragment is stored under a null key.
            id = object.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Fragments with the same key replace each other, so a revised fragment does not repeat
        // text.
        resultMap.put(id, recognizerFragment);
        StringBuffer resultBuffer = new StringBuffer();
        // The whole session's text is rebuilt from every fragment, and setVoiceContent replaces
        // the earlier session text with it, so nothing is added twice.
        for (String key : resultMap.keySet()) {
            resultBuffer.append(resultMap.get(key));
        }
        setVoiceContent(resultBuffer.toString(), isLast);

        // Clearing after the last result makes the next session start with no fragments.
        if (isLast) {
            resultMap.clear();
        }
        // The callback gets only the newest fragment, not the joined text.
        callback.onResult2(recognizerFragment, isLast);
    }

    private RecognizerListener recognizerListener = new RecognizerListener() {
        @Override
        public void onVolumeChanged(int volume, byte[] bytes) {
        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {
            // When speech ends the panel goes to editing if the field has text, otherwise back to
            // empty.
            if (!TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
                setViewShow(MODE_EDITING);
            } else {
                setViewShow(MODE_EMPTY);
            }
            MXLog.e("VoiceBottomDialog", "说完了");

        }

        @Override
        public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            onRecognizerResult(recognizerResult, isLast);
        }

        @Override
        public void onError(SpeechError speechError) {
            // 提示错误
            if (speechError.getErrorCode() >= 20001 && speechError.getErrorCode() < 20004) {
                // Only error codes from 20001 to 20003 get the network toast; other errors are
                // ignored here.
                networkError = true;
                WBSysUtils.toast(getContext(), getContext().getString(R.string.mx_label_network_not_avaliable), Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };

    /**
     * 参数设置
     */
    private void configureRecognizer() {
        // Nothing happens while the recognizer is missing; it is configured again once re-created.
        if (recognizer == null) {
            return;
        }
        // 清空参数
        recognizer.setParameter("params", null);
        // 设置听写引擎
        recognizer.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        recognizer.setParameter("result_type", "json");

        recognizer.setParameter("language", "zh_cn");
        // 设置语言区域
        recognizer.setParameter("accent", "mandarin");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        recognizer.setParameter("vad_bos", "6000");
        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        recognizer.setParameter("vad_eos", "6000");
        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        recognizer.setParameter("asr_ptt", "1");
        // Sets the audio format the recognizer uses; like every parameter here it is set before
        // each startListening.
        recognizer.setParameter("audio_format", "wav");

    }

    /**
     * Ends a press: the mode is set from the current text, the press is timed, then the recognizer
     * is told to stop.
     */
    private void onRecognitionStopped() {
        // The mode is chosen before the short-press check, so finishView is visible here only if
        // the field has text.
        if (TextUtils.isEmpty(contentEditText.getText().toString().trim())) {
            setViewShow(MODE_EMPTY);
        } else {
            setViewShow(MODE_EDITING);
        }
        endTime = System.currentTimeMillis();

        if (recognizer == null) {
            return;
        }

        // A press under 1000 ms shows the too-short toast only when no text is being edited.
        if (endTime - startTime < 1000) {
            if (finishView.getVisibility() != View.VISIBLE) {
                WBSysUtils.toast(getContext(), getContext().getString(R.string.mx_toast_msg_too_short), Toast.LENGTH_SHORT);
            }
        }

        // stopListening, unlike cancel, keeps the recognizer's final result, which arrives through
        // onResult with isLast true.
        recognizer.stopListening();
    }


    /**
     * Makes content the new base text, so later dictation is spliced into it; null or empty
     * content clears the field and the base.
     */
    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.savedText = content;
            contentEditText.setText("");
            // Inserted through EmojiUtils instead of setText.
            EmojiUtils.insertText(contentEditText, content,99999);
        } else {
            this.savedText = "";
            contentEditText.setText("");
        }
    }

    public void setCallBackListener(SpeechCallback callBack) {
        this.callback = callBack;
    }

    public void setContentEditTextInvisible() {
        if (contentEditText != null) {
            contentEditText.setVisibility(View.INVISIBLE);
        }
    }

    public void setDivideViewShownStatus(int visibility) {
        if (divideView != null) {
            divideView.setVisibility(visibility);
        }
    }

    public void setPermissionRequest(PermissionRequest permissionRequest) {
        this.permissionRequest = permissionRequest;
    }

    /**
     * 设置listening 和 edit模式下的展示
     */
    public void setViewShow(int mode) {
        // MODE_EMPTY shows the hint and cancel control, MODE_LISTENING shows the press indicator
        // and any provision text, and MODE_EDITING shows the clear and finish buttons and focuses
        // the field.
        switch (mode) {
            case MODE_EMPTY:
                contentEditText.setHint("");
                hintView.setVisibility(View.VISIBLE);
                cancelView.setVisibility(View.VISIBLE);
                emptyButton.setVisibility(View.GONE);
                finishView.setVisibility(View.GONE);
                pressView.setVisibility(View.INVISIBLE);
                technicalProvisionView.setVisibility(View.INVISIBLE);
                break;
            case MODE_LISTENING:
                contentEditText.setHint(getContext().getString(R.string.mx_conversation_sppech_input_hint));
                hintView.setVisibility(View.INVISIBLE);
                cancelView.setVisibility(View.GONE);
                emptyButton.setVisibility(View.GONE);
                finishView.setVisibility(View.GONE);
                pressView.setVisibility(View.VISIBLE);

                // The provision line appears only when a text is stored under this preference key.
                String technicalProvisionText = PreferenceHelper.getString(getContext(), "mx_speech_input_technical_provision_text");
                if (!TextUtils.isEmpty(technicalProvisionText)) {
                    technicalProvisionView.setText(technicalProvisionText);
                    technicalProvisionView.setVisibility(View.VISIBLE);
                } else {
                    technicalProvisionView.setVisibility(View.INVISIBLE);
                }
                break;
            case MODE_EDITING:
                contentEditText.setHint("");
                contentEditText.requestFocus();
                hintView.setVisibility(View.INVISIBLE);
                cancelView.setVisibility(View.GONE);
                emptyButton.setVisibility(View.VISIBLE);
                finishView.setVisibility(View.VISIBLE);
                pressView.setVisibility(View.INVISIBLE);
                technicalProvisionView.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // After every mode change the cursor moves to the index equal to the trimmed text's
        // length.
        String tempStr = contentEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(tempStr)) {
            contentEditText.setSelection(tempStr.length());
        }
    }

    /**
     * Any visibility change also clears the field and base text and returns to empty mode.
     */
    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
        contentEditText.setText("");
        savedText = "";
        setViewShow(MODE_EMPTY);
    }

    /**
     * audioString is the whole session's text so far, not only the newest piece, so the field is
     * rebuilt from savedText on each call. Empty text leaves the field unchanged.
     */
    public void setVoiceContent(String audioString, boolean isLast) {
        if (!TextUtils.isEmpty(audioString)) {
            String temp = "";
            int cusorPos = 0;
            // Splices the session text in at insertPosition and puts the cursor right after it.
            // Example: savedText "abcd", insertPosition 2, audio "XY" gives "abXYcd" with the
            // cursor at 4.
            if (insertPosition <= savedText.length()) {
                String head = savedText.substring(0, insertPosition);
                String end = savedText.substring(insertPosition);
                temp = head + audioString;
                cusorPos = temp.length();
                temp += end;
                contentEditText.setText(temp);
            } else {
                // When the saved position is past the end of savedText, the text is appended
                // instead.
                temp = savedText;
                temp += audioString;
                cusorPos = temp.length();
                contentEditText.setText(temp);
            }
            contentEditText.setSelection(cusorPos);
        }

        // On the last result the mode follows whether this call had text.
        if (isLast) {
            if (!TextUtils.isEmpty(audioString)) {
                setViewShow(MODE_EDITING);
            } else {
                setViewShow(MODE_EMPTY);
            }
            // The field's trimmed text becomes the new base, so the next session inserts into it
            // instead of replacing it.
            savedText = contentEditText.getText().toString().trim();
        }
    }

    /**
     * Host callbacks for tapping the field, cancel, finish with the final text, each recognition
     * fragment, and clearing.
     */
    public interface SpeechCallback {

        void onEditTextClicked(String content);

        void onCancel();

        void onFinish(String content);

        void onResult2(String audioString, boolean isLast);

        void onClear();
    }
}
