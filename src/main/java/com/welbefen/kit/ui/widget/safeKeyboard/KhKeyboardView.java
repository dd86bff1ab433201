/*
 * Drives two Android KeyboardView widgets as an in-app keyboard for a SafeKeyBoardEditText: one
 * view for digits, and one shared by the letter and symbol layouts. showKeyboard asks
 * KeyboardRandomKey to reshuffle the keys, then picks a layout from the field's input type. All
 * key presses reach one shared listener, which switches layouts, toggles case, or edits text.
 * Typed text is held in three parallel forms that must keep the same length and cursor positions:
 * the encrypted plaintext in mStrEncrypt, the masked or plain copy in mStrDisplay, and the field's
 * own text. hideKeyboard hides the views and stores the encrypted value on the field.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.view.View;

import androidx.annotation.NonNull;

import com.welbefen.kit.R;

import java.util.List;

import unnamed.PreferenceHelper;

/**
 * 自定义软键盘控件
 */
public class KhKeyboardView {
    /**
     * Key under which hideKeyboard stores the encrypted content on the bound field with setTag.
     */
    public static final int        TAG_KEY            = 65248558;
    // keyboard 标识
    private boolean                isNumber           = true;                            // 默认数字键盘
    /**
     * Set only by showSymbolView and showLetterView2. The 90001 key reads it to decide which way
     * to swap the letter view's layout.
     */
    private boolean                isSymbol           = false;                           // 默认是字母键盘
    // Layout component
    private Activity               mContext;
    private View                   parentView;
    private KeyboardView           mNumberView;                                          // 数字键盘
    private KeyboardView           mLetterView;                                          // 字母键盘
    /**
     * Shown by both showKeyboard forms and hidden by hideKeyboard together with whichever keyboard
     * view was visible.
     */
    private View                   headerView;
    private Keyboard               mNumberKeyboard;                                      // 数字键盘
    private Keyboard               mLetterKeyboard;                                      // 字母键盘
    private Keyboard               mSymbolKeyboard;
    /**
     * Flag from the last two-argument showKeyboard call. The listener passes it to every reshuffle
     * it triggers when switching layouts.
     */
    private boolean                isUseDisorderOnce  = false;
    /**
     * Supplies the three Keyboard layouts and reshuffles their keys. The cached layouts below are
     * re-read from it only in setupKeyboards.
     */
    private KeyboardRandomKey      mKeyboardRandomKey;
    // 软键盘
    public static boolean          isUpper            = false;                           // 大小写
    // 输入相关
    private StringBuilder          mStrDisplay        = new StringBuilder();                 // 输入框显示内容
    /**
     * Null until the first insert and again after reset. Each edit decrypts the whole string,
     * changes one character, and re-encrypts it.
     */
    private String                 mStrEncrypt;                                          // 存储内容
    private ICrypto                mCrypto;                                              // 默认加密解密工具
    private SafeKeyBoardEditText   mEditText;
    /**
     * When false, each typed character appears in mStrDisplay as '*'.
     */
    private boolean                isDisplayPlainText = false;
    // 1 字母, 2 数字, 4 特殊字符
    private int                    supportType        = 7;         // 默认全都支持


    static EncryptDecryptUtils encryptDecryptUtils;


    /**
     * The listener tests these bits on every mode-change and 90001 press, so a new value takes
     * effect from the next press. With 6, the mode-change key on the digit layout skips letters
     * and opens symbols.
     */
    public void setSupportType(int supportType)
    {
        this.supportType = supportType;
        if (mKeyboardRandomKey != null) {
            mKeyboardRandomKey.setSupportType(supportType);
        }
    }

    /**
     * rootView must contain the keyboard_view, keyboard_view_2 and keyboard_header views. The
     * calls below dereference each of them.
     */
    public KhKeyboardView(Activity context, View rootView) {
        // isUpper is static, so all instances share it. changeKeyboart reads the real case from
        // the key labels and uses this value only when no letter key exists.
        isUpper = false;
        this.mContext = context;
        this.parentView = rootView;
        mNumberView = rootView.findViewById(R.id.keyboard_view);
        mLetterView = this.parentView.findViewById(R.id.keyboard_view_2);
        mKeyboardRandomKey = new KeyboardRandomKey(mContext);
        setupKeyboards(mKeyboardRandomKey);

        // Sets the initial preview popup state. onPress later re-decides it for each key using the
        // same preference.
        if (PreferenceHelper.isEnabled(mContext, "client_enable_safe_keyboard_view_click_effect")) {
            mLetterView.setPreviewEnabled(true);
            mNumberView.setPreviewEnabled(true);
        } else {
            mLetterView.setPreviewEnabled(false);
            mNumberView.setPreviewEnabled(false);
        }

        mNumberView.setEnabled(true);
        // The listener field is already set here, because Java runs field initialisers before the
        // constructor body.
        mNumberView.setOnKeyboardActionListener(listener);
        mLetterView.setEnabled(true);
        mLetterView.setOnKeyboardActionListener(listener);
        headerView = parentView.findViewById(R.id.keyboard_header);
        // Replacing the tool later with setCryptTool means text already in mStrEncrypt is
        // decrypted by the new tool on the next edit. Set it before input or after reset.
        setCryptTool(new DefaultCrypto());
        encryptDecryptUtils = new EncryptDecryptUtils();
    }

    /**
     * Caches the three layouts and binds the digit and letter layouts to their views. The symbol
     * layout is bound only later, by showSymbolView, on the letter view.
     */
    private void setupKeyboards(KeyboardRandomKey keyboardRandomKey) {
        mNumberKeyboard = keyboardRandomKey.getNumberKeyboard();
        mLetterKeyboard = keyboardRandomKey.getLetterKeyboard();
        mSymbolKeyboard = keyboardRandomKey.getSymbolKeyboard();

        mNumberView.setKeyboard(mNumberKeyboard);
        mLetterView.setKeyboard(mLetterKeyboard);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the number view keeps its space. isSymbol is not
     * changed, so callers that need it cleared also call showLetterView2.
     */
    private void showLetterView() {

        try {
            if (mLetterView != null && mNumberView != null) {
                isNumber = false;

                mLetterView.setVisibility(View.VISIBLE);
                mNumberView.setVisibility(View.INVISIBLE);
                mLetterView.setKeyboard(mLetterKeyboard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the letter layout on the letter view and clears isSymbol, without touching
     * visibility.
     */
    private void showLetterView2() {
        if (mLetterView != null) {

            isSymbol = false;
            mLetterView.setKeyboard(mLetterKeyboard);
        }

    }

    /**
     * Marks number mode, shows the digit view, and rebinds the cached digit layout so the view
     * draws its current keys.
     */
    private void showNumberView() {
        try {
            if (mLetterView != null && mNumberView != null) {
                isNumber = true;
                mLetterView.setVisibility(View.INVISIBLE);
                mNumberView.setVisibility(View.VISIBLE);

                mNumberView.setKeyboard(mNumberKeyboard);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes no visibility, so the symbol layout only appears on screen when the letter view is
     * already visible. Exceptions here are dropped without printing.
     */
    private void showSymbolView() {
        try {
            if (mLetterKeyboard != null) {
                isSymbol = true;
                mLetterView.setKeyboard(mSymbolKeyboard);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Binds the field to this keyboard and the key source, shows the header, then reshuffles and
     * shows a layout chosen by input type. Any failure is printed and swallowed. isUseDisorderOnce
     * keeps its earlier value.
     */
    public void showKeyboard(SafeKeyBoardEditText editText) {
        try {
            this.mEditText = editText;
            mKeyboardRandomKey.attachEditText(editText);
            // The input type is compared whole, so a class combined with variation flags, other
            // than a decimal number, falls through to the letter keyboard.
            int inputId = mEditText.getInputType();
            headerView.setVisibility(View.VISIBLE);

            // Worked cases: TYPE_CLASS_TEXT (1) ends on the symbol layout with isSymbol true.
            // TYPE_CLASS_NUMBER with the decimal flag (0x2002) gets digits. TYPE_CLASS_TEXT with
            // the password variation (0x81) matches no case and gets letters.
            switch (inputId) {
                case InputType.TYPE_CLASS_TEXT: // 文本
                    mKeyboardRandomKey.randomWordKey();
                    showLetterView();
                    mKeyboardRandomKey.randomSymbolKey();
                    showSymbolView();
                    break;
                case InputType.TYPE_CLASS_NUMBER: // 数字
                case InputType.TYPE_CLASS_PHONE:
                case InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL:
                    mKeyboardRandomKey.randomNumKey();
                    showNumberView();
                    break;
                default:
                    mKeyboardRandomKey.randomWordKey();
                    showLetterView();
                    showLetterView2();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same choice as the one-argument form, except the flag goes to each reshuffle and is stored
     * for later switches. Text fields get letters here, not symbols, and isSymbol keeps its
     * previous value.
     */
    public void showKeyboard(SafeKeyBoardEditText editText, boolean isUseDisorderOnce) {
        this.isUseDisorderOnce = isUseDisorderOnce;
        try {
            this.mEditText = editText;
            mKeyboardRandomKey.attachEditText(editText);
            int inputId = mEditText.getInputType();
            headerView.setVisibility(View.VISIBLE);
            switch (inputId) {
                case InputType.TYPE_CLASS_TEXT: // 文本
                    mKeyboardRandomKey.randomWordKey(isUseDisorderOnce);
                    showLetterView();
                    break;
                case InputType.TYPE_CLASS_NUMBER: // 数字
                case InputType.TYPE_CLASS_PHONE:
                case InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL:
                    mKeyboardRandomKey.randomNumKey(isUseDisorderOnce);
                    showNumberView();
                    break;
                default:
                    mKeyboardRandomKey.randomWordKey(isUseDisorderOnce);
                    showLetterView();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by both views. Cancel hides the keyboard, delete and -35 remove a character, shift
     * toggles case, and mode change moves between digits and letters or symbols. 90001 swaps
     * letters and symbols, and every other code is inserted as one character.
     */
    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            try {
                // Without a bound field there is no cursor to edit, so presses before showKeyboard
                // or setEditText are dropped.
                if (mEditText == null) {
                    return;
                }
                if (primaryCode == Keyboard.KEYCODE_CANCEL) {
                    // 退出
                    hideKeyboard();
                } else if (primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == -35) {
                    deleteChar();
                } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                    // Rebinding the letter layout redraws the changed labels. If the symbol layout
                    // was showing, shift brings letters back while isSymbol stays true.
                    changeKeyboart();
                    mLetterView.setKeyboard(mLetterKeyboard);
                } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                    // From digits, it tries letters first, then symbols, and does nothing if
                    // neither bit is set. From letters or symbols, it moves to digits only when
                    // bit 2 is set.
                    if (isNumber) {

                        if ((supportType & 1) != 0) { //字母
                            mKeyboardRandomKey.randomWordKey(isUseDisorderOnce);
                            showLetterView();
                            showLetterView2();
                        } else if ((supportType & 4) != 0) { //特殊字符
                            mKeyboardRandomKey.randomWordKey(isUseDisorderOnce);
                            showLetterView();

                            mKeyboardRandomKey.randomSymbolKey(isUseDisorderOnce);
                            showSymbolView();
                        }

                    } else {

                        if ((supportType & 2) != 0) { //数字
                            mKeyboardRandomKey.randomNumKey(isUseDisorderOnce);

                            showNumberView();
                        }

                    }

                } else if (primaryCode == 90001) {   //特殊字符键盘切换

                    // 对换
                    if (isSymbol) {
                        // Each direction runs only when its target bit is set, so with supportType
                        // 3 this key never leaves letters.
                        if ((supportType & 1) != 0) {
                            mKeyboardRandomKey.randomWordKey(isUseDisorderOnce);
                            showLetterView2();
                        }
                    } else {
                        if ((supportType & 4) != 0) {
                            mKeyboardRandomKey.randomSymbolKey(isUseDisorderOnce);
                            showSymbolView();
                        }
                    }

                } else {
                    // The code is cast straight to a char, so a layout's key codes must be
                    // character values: 97 inserts 'a'.
                    insertChar(primaryCode);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onPress(int primaryCode) {
            // Preview popups stay off for shift, delete, space and -35. Other keys follow the
            // click-effect preference. Only the view of the current mode is changed.
            if (primaryCode == Keyboard.KEYCODE_SHIFT) {
                mLetterKeyboard.getKeys();

                setPreview(false);

            } else if (primaryCode == Keyboard.KEYCODE_DELETE) {

                setPreview(false);

            } else if (primaryCode == 32) { //空格
                setPreview(false);
            } else if (PreferenceHelper.isEnabled(mContext, "client_enable_safe_keyboard_view_click_effect") && primaryCode != -35) {

                setPreview(true);
            } else {
                setPreview(false);
            }


        }

        @Override
        public void onText(CharSequence text) {
            // Do nothing
        }

        @Override
        public void onRelease(int primaryCode) {
            // Do nothing
        }

        @Override
        public void swipeLeft() {
            // Do nothing
        }

        @Override
        public void swipeRight() {
            // Do nothing
        }

        @Override
        public void swipeDown() {
            // Do nothing
        }

        @Override
        public void swipeUp() {
            // Do nothing
        }
    };

    private void setPreview(boolean open) {
        if (isNumber) {
            mNumberView.setPreviewEnabled(open);
        } else {
            mLetterView.setPreviewEnabled(open);
        }
    }

    /**
     * Flips every letter key between cases by moving codes[0] by 32, the ASCII gap between the
     * cases: 'a' 97 becomes 'A' 65 and back. Only codes[0] changes, so any alternate codes keep
     * their old values.
     */
    private void changeKeyboart() {
        List<Keyboard.Key> keyList = mLetterKeyboard.getKeys();
        isUpper = isLetterKeyboardUpper(keyList);

        if (isUpper) {
            isUpper = false;
            for (Keyboard.Key key : keyList) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] += 32;
                }
            }
        } else {
            isUpper = true;
            for (Keyboard.Key key : keyList) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] -= 32;
                }
            }
        }
    }

    /**
     * Insertion is refused once the plaintext reaches getMaxEms, which TextView reports as -1 when
     * no ems limit is set. With maxEms 6 and six characters typed, the press is ignored.
     */
    private void insertChar(int primaryCode) {
        int start = mEditText.getSelectionStart();
        StringBuilder text = new StringBuilder();

        if (mStrEncrypt != null && mStrEncrypt.length() > 0) {
            text.append(mCrypto.dec(mStrEncrypt));
        }
        int maxLength = mEditText.getMaxEms();
        if ((text.length() < maxLength) || maxLength == -1) {

            // start comes from the field's cursor, so it matches the plaintext position only while
            // the field text equals mStrDisplay. An out-of-range or -1 cursor throws here, and
            // onKey catches it.
            text.insert(start, (char) primaryCode);
            mStrEncrypt = mCrypto.enc(text.toString());

            mStrDisplay.insert(start, isDisplayPlainText ? (char) primaryCode : '*');
            mEditText.setText(mStrDisplay); // 设置显示值

            // Places the cursor after the new character: typing at position 2 leaves it at 3.
            mEditText.setSelection(start + 1); // 光标在文本域中的位置设置
            mCrypto.dec(mStrEncrypt);
        }
    }

    /**
     * Removes the character before the cursor from all three copies. Nothing happens at position 0
     * or when mStrDisplay is empty. Example: plaintext "abc" with the cursor at 2 loses 'b',
     * leaving "ac" and the cursor at 1.
     */
    private void deleteChar() {
        // 获取编辑文本光标位置
        int start = mEditText.getSelectionStart();
        if (start <= 0) {
            return;
        }

        if (mStrDisplay.length() > 0) {
            // 删除加密内容中对应位置字符
            StringBuilder etext = new StringBuilder(mCrypto.dec(mStrEncrypt));
            etext.deleteCharAt(start - 1);
            mStrEncrypt = mCrypto.enc(etext.toString());
            // 删除显示字符串中对应位置字符
            mStrDisplay.deleteCharAt(start - 1);

            // 文本域中删除对应位置
            mEditText.getText().delete(start - 1, start);
            mEditText.setSelection(start - 1); // 光标在文本域中的位置设置
            // 解密
            mCrypto.dec(mStrEncrypt);
        }
    }

    /**
     * Uses GONE, so the views give up their space. It needs a bound field for setTag; otherwise
     * the failure is printed and swallowed.
     */
    public void hideKeyboard() {

        try {

            if (mLetterView.getVisibility() == View.VISIBLE) {
                headerView.setVisibility(View.GONE);
                mLetterView.setVisibility(View.GONE);
            }
            if (mNumberView.getVisibility() == View.VISIBLE) {
                headerView.setVisibility(View.GONE);
                mNumberView.setVisibility(View.GONE);
            }

            mEditText.setTag(TAG_KEY, mStrEncrypt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the case of the first letter key found. With no letter key, it returns the static
     * isUpper unchanged.
     */
    private boolean isLetterKeyboardUpper(List<Keyboard.Key> keyList) {
        for (Keyboard.Key key : keyList) {
            if (key.label != null && key.label.length() > 0 && isLetter(key.label.toString())) {
                return Character.isUpperCase(key.label.charAt(0));
            }
        }
        return isUpper;
    }

    /**
     * Case-insensitive containment test against a to z, so "Q" passes and "?" fails.
     */
    private boolean isLetter(String str) {
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        return wordStr.contains(str.toLowerCase());
    }

    /**
     * 设置加密解密类
     */
    public void setCryptTool(ICrypto crypto) {
        this.mCrypto = crypto;
    }

    /**
     * enc returns null when encryption throws, which leaves mStrEncrypt null, so the next insert
     * starts from empty text. dec does not catch, so its failures reach onKey's catch.
     */
    private static class DefaultCrypto implements ICrypto {
        @Override
        public String enc(String s) {
            String encrypted = null;
            try {
                encrypted = EncryptDecryptUtils.encrypt(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return encrypted;
        }

        @Override
        public String dec(String s) {
            String decrypted = EncryptDecryptUtils.decrypt(s);

            return decrypted;
        }
    }

    /**
     * enc and dec must be inverses over the whole typed string, because every edit round-trips it.
     */
    public interface ICrypto {
        String enc(String s);

        String dec(String s);
    }

    /**
     * Returns null before any input and after reset.
     */
    public String getEncryptContent() {
        return mStrEncrypt;
    }

    /**
     * 重置
     */
    public void reset() {
        // Only the stored copies are cleared. The field's text is left to the caller, and it must
        // be cleared too so cursor positions stay aligned.
        mStrDisplay = new StringBuilder();
        mStrEncrypt = null;
    }

    /**
     * 设置显示原文
     */
    public void setIsDisplayPlainText(boolean isDisplayPlainText) {
        this.isDisplayPlainText = isDisplayPlainText;
    }

    /**
     * Binds a field without showing any view, so later key presses can edit it.
     */
    public void setEditText(SafeKeyBoardEditText editText) {
        this.mEditText = editText;
        mKeyboardRandomKey.attachEditText(editText);
    }

    /**
     * Later reshuffles, and the layouts rebound here, come from the new source.
     */
    public void setKeyboardRandomKey(@NonNull KeyboardRandomKey keyboardRandomKey) {
        this.mKeyboardRandomKey = keyboardRandomKey;
        setupKeyboards(keyboardRandomKey);
    }
}
