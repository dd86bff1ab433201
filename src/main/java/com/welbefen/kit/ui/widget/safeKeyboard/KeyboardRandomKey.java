/*
 * Holds the number, letter and symbol keyboards loaded from XML and rearranges their keys in
 * place. Once an edit text is attached, each random...Key method checks that edit text's randomKey
 * flag. If it is set, the method shuffles the keys but leaves certain control codes in place; if
 * not, it only relabels the mode-switch keys. supportType is a bit mask of Word, Number and
 * Symbol, and a switch key that leads to a type outside the mask gets an empty label. Keys are
 * changed in place, so the Keyboard objects returned by the getters reflect every change.
 */
package com.welbefen.kit.ui.widget.safeKeyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

import com.welbefen.kit.R;

import java.security.SecureRandom;
import java.util.List;

/**
 * 随机键盘key
 */
public class KeyboardRandomKey {

    /**
     * Supplies the randomKey flag. Until attachEditText is called, every random...Key method
     * returns without changing anything.
     */
    private SafeKeyBoardEditText mEditText;
    private Keyboard mNumberKeyboard;
    private Keyboard mLetterKeyboard;
    private Keyboard mSymbolKeyboard;
    /**
     * One SecureRandom is shared by all instances, so key positions come from a cryptographically
     * strong generator.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Bit flags combined with OR into supportType; for example, Word | Number is 0x03 and leaves
     * symbols out.
     */
    public static final int Word = 0x01;
    public static final int Number = 0x02;
    public static final int Symbol = 0x04;

    /**
     * Set after the first onlyonce call for each keyboard, so later onlyonce calls keep the
     * existing order. This class never resets them.
     */
    private boolean mOnlyRandomOnceForNumber = false;
    private boolean mOnlyRandomOnceFromLetter = false;
    private boolean mOnlyRandomOnceForSymbol = false;

    /**
     * 控制弹出的键盘是否支持字母、数字、符号的切换
     * 用取或运算来控制
     */
    private int supportType = Word | Number | Symbol;

    /**
     * All three keyboards are built up front, so the getters never return null.
     */
    public KeyboardRandomKey(Context ctx) {
        mNumberKeyboard = new Keyboard(ctx, R.xml.keyboard_numbers);
        mLetterKeyboard = new Keyboard(ctx, R.xml.keyboard_word);
        mSymbolKeyboard = new Keyboard(ctx, R.xml.keyboard_symbol);
    }

    public void attachEditText(SafeKeyBoardEditText editText) {
        mEditText = editText;
    }

    public Keyboard getLetterKeyboard() {
        return mLetterKeyboard;
    }

    public Keyboard getNumberKeyboard() {
        return mNumberKeyboard;
    }

    public Keyboard getSymbolKeyboard() {
        return mSymbolKeyboard;
    }

    /**
     * With onlyonce true, the keyboard is processed only on the first such call; with false, it is
     * processed every time and the flag is left unchanged. The flag is set even if randomNumKey
     * returned early because no edit text was attached.
     */
    public void randomNumKey(boolean onlyonce) {
        if (onlyonce && !mOnlyRandomOnceForNumber) {
            randomNumKey();
            mOnlyRandomOnceForNumber = true;
        } else if (!onlyonce) {
            randomNumKey();
        }
    }

    /**
     * Same once-only rule as randomNumKey(boolean), applied to the symbol keyboard.
     */
    public void randomSymbolKey(boolean onlyonce) {
        if (onlyonce && !mOnlyRandomOnceForSymbol) {
            randomSymbolKey();
            mOnlyRandomOnceForSymbol = true;
        } else if (!onlyonce) {
            randomSymbolKey();
        }
    }

    /**
     * Same once-only rule as randomNumKey(boolean), applied to the letter keyboard.
     */
    public void randomWordKey(boolean onlyonce) {
        if (onlyonce && !mOnlyRandomOnceFromLetter) {
            randomWordKey();
            mOnlyRandomOnceFromLetter = true;
        } else if (!onlyonce) {
            randomWordKey();
        }
    }

    /**
     * Takes effect only on the next random...Key call, because that is when the switch labels are
     * rewritten.
     */
    public void setSupportType(int supportType) {
        this.supportType = supportType;
    }


    /**
     * 数字键盘乱序排列
     */
    public void randomNumKey() {
        if (mEditText == null) {
            return;
        }
        // The attached edit text's randomKey decides between shuffling and only relabelling.
        if (mEditText.randomKey) {

            List<Keyboard.Key> keylist_1 = mNumberKeyboard.getKeys();
            // Walks the keys front to back, pairing index i with a random index from i to the end.
            // With 12 keys and i = 3, nextInt(9) yields 0 to 8, so the partner is index 3 to 11.
            // If i picks itself, the key is swapped with itself.
            for (int i = 0; i < keylist_1.size(); i++) {
                // 产生随机数确定要交换的键
                int randomcode_one = i;
                int randomcode_two = i + RANDOM.nextInt(keylist_1.size() - i);
                int code_one = keylist_1.get(randomcode_one).codes[0];
                CharSequence label_one = keylist_1.get(randomcode_one).label;
                int code_two = keylist_1.get(randomcode_two).codes[0];
                // If either key is the mode-change key or has code -35, this step's swap is
                // skipped, so those keys keep their positions.
                if (code_one == Keyboard.KEYCODE_MODE_CHANGE
                        || code_one == -35
                        || code_two == Keyboard.KEYCODE_MODE_CHANGE
                        || code_two == -35) {
                } else {
                    // 交换两个键
                    keylist_1.get(randomcode_one).codes[0] = code_two;
                    // Only codes[0] and the label are exchanged. Other code entries, the icon and
                    // the key's geometry stay at their position.
                    keylist_1.get(randomcode_one).label = keylist_1.get(randomcode_two).label;
                    keylist_1.get(randomcode_two).codes[0] = code_one;
                    keylist_1.get(randomcode_two).label = label_one;
                }

                // After each step, the key now at index i is checked. A mode-change key leads to
                // letters if Word is supported, otherwise to symbols, and is blanked if neither is
                // supported.
                if (keylist_1.get(i).codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
                    if ((supportType & Word) != 0) {
                        keylist_1.get(i).label = "ABC";
                    } else if ((supportType & Symbol) != 0) {
                        keylist_1.get(i).label = "#+=";
                    } else {
                        keylist_1.get(i).label = "";
                    }
                }
            }
        } else {
            // Without shuffling, the number keyboard is relabelled only when Number is in
            // supportType. The symbol and letter paths relabel regardless of that bit.
            if ((supportType & Number) != 0) {
                List<Keyboard.Key> keylist_1 = mNumberKeyboard.getKeys();
                for (int i = 0; i < keylist_1.size(); i++) {
                    int code_one = keylist_1.get(i).codes[0];
                    CharSequence label_one = keylist_1.get(i).label;

                    if (code_one == Keyboard.KEYCODE_MODE_CHANGE) {
                        if ((supportType & Word) != 0) {
                            keylist_1.get(i).label = "ABC";
                        } else if ((supportType & Symbol) != 0) {
                            keylist_1.get(i).label = "#+=";
                        } else {
                            keylist_1.get(i).label = "";
                        }
                    }
                }
            }
        }

    }


    /***
     * 符号键盘排序
     */
    public void randomSymbolKey() {
        if (mEditText == null) {
            return;
        }
        if (mEditText.randomKey) {
            List<Keyboard.Key> keylist_1 = mSymbolKeyboard.getKeys();
            for (int i = 0; i < keylist_1.size(); i++) {
                // 产生随机数确定要交换的键
                int randomcode_one = i;
                // Same swap walk as for the number keyboard, but the mode-change, 90001 and delete
                // keys are the ones kept in place.
                int randomcode_two = i + RANDOM.nextInt(keylist_1.size() - i);
                int code_one = keylist_1.get(randomcode_one).codes[0];
                CharSequence label_one = keylist_1.get(randomcode_one).label;
                int code_two = keylist_1.get(randomcode_two).codes[0];
                if (code_one == Keyboard.KEYCODE_MODE_CHANGE
                        || code_one == 90001
                        || code_two == Keyboard.KEYCODE_MODE_CHANGE
                        || code_two == 90001
                        || code_one == Keyboard.KEYCODE_DELETE
                        || code_two == Keyboard.KEYCODE_DELETE) {
                } else {
                    // 交换两个键
                    keylist_1.get(randomcode_one).codes[0] = keylist_1.get(randomcode_two).codes[0];
                    keylist_1.get(randomcode_one).label = keylist_1.get(randomcode_two).label;
                    keylist_1.get(randomcode_two).codes[0] = code_one;
                    keylist_1.get(randomcode_two).label = label_one;

                }

                // In shuffle mode these labels are only cleared for unsupported types, never set.
                // A supported switch key therefore keeps the label from the XML or from an earlier
                // relabelling call.
                if (keylist_1.get(i).codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
                    if ((supportType & Number) == 0) {
                        keylist_1.get(i).label = "";
                    }
                }
                if (keylist_1.get(i).codes[0] == 90001) {
                    if ((supportType & Word) == 0) {
                        keylist_1.get(i).label = "";
                    }
                }
            }
        } else {
            List<Keyboard.Key> keylist_1 = mSymbolKeyboard.getKeys();
            for (int i = 0; i < keylist_1.size(); i++) {
                int code_one = keylist_1.get(i).codes[0];
                CharSequence label_one = keylist_1.get(i).label;

                // On the symbol keyboard, mode-change is labelled 123 and the code 90001 key is
                // labelled ABC when that type is supported; otherwise the label is blanked.
                if (code_one == Keyboard.KEYCODE_MODE_CHANGE) {
                    if ((supportType & Number) != 0) {
                        keylist_1.get(i).label = "123";
                    } else {
                        keylist_1.get(i).label = "";
                    }
                } else if (code_one == 90001) {
                    if ((supportType & Word) != 0) {
                        keylist_1.get(i).label = "ABC";
                    } else {
                        keylist_1.get(i).label = "";
                    }
                }
            }
        }

    }


    /**
     * 字母键盘乱序排列
     */
    public void randomWordKey() {
        if (mEditText == null) {
            return;
        }
        if (mEditText.randomKey) {
            List<Keyboard.Key> keylist_1 = mLetterKeyboard.getKeys();
            for (int i = 0; i < keylist_1.size(); i++) {
                // 产生随机数确定要交换的键
                int randomcode_one = i;
                int randomcode_two = i + RANDOM.nextInt(keylist_1.size() - i);
                int code_one = keylist_1.get(randomcode_one).codes[0];
                CharSequence label_one = keylist_1.get(randomcode_one).label;
                int code_two = keylist_1.get(randomcode_two).codes[0];
                // Keys with shift, delete, 90001, mode-change or code 32 are never moved, and no
                // other key is swapped into their positions.
                if (code_one == Keyboard.KEYCODE_SHIFT
                        || code_one == Keyboard.KEYCODE_DELETE
                        || code_two == Keyboard.KEYCODE_SHIFT
                        || code_two == Keyboard.KEYCODE_DELETE
                        || code_one == 90001
                        || code_two == 90001
                        || code_one == Keyboard.KEYCODE_MODE_CHANGE
                        || code_two == Keyboard.KEYCODE_MODE_CHANGE
                        || code_one == 32
                        || code_two == 32) {
                } else {
                    keylist_1.get(randomcode_one).codes[0] = keylist_1.get(randomcode_two).codes[0];
                    keylist_1.get(randomcode_one).label = keylist_1.get(randomcode_two).label;
                    keylist_1.get(randomcode_two).codes[0] = code_one;
                    keylist_1.get(randomcode_two).label = label_one;
                    // 交换两个键
                }

                // As on the symbol keyboard, shuffle mode clears but never sets the mode-change
                // label when Number is missing, and the 90001 label when Symbol is missing.
                if (keylist_1.get(i).codes[0] == Keyboard.KEYCODE_MODE_CHANGE) {
                    if ((supportType & Number) == 0) {
                        keylist_1.get(i).label = "";
                    }

                }
                if (keylist_1.get(i).codes[0] == 90001) {
                    if ((supportType & Symbol) == 0) {
                        keylist_1.get(i).label = "";
                    }

                }

            }
        } else {
            List<Keyboard.Key> keylist_1 = mLetterKeyboard.getKeys();
            for (int i = 0; i < keylist_1.size(); i++) {
                int code_one = keylist_1.get(i).codes[0];
                CharSequence label_one = keylist_1.get(i).label;

                // In relabel-only mode, mode-change shows 123 and code 90001 shows #+= when their
                // types are supported; otherwise each is blanked.
                if (code_one == Keyboard.KEYCODE_MODE_CHANGE) {
                    if ((supportType & Number) != 0) {
                        keylist_1.get(i).label = "123";
                    } else {
                        keylist_1.get(i).label = "";
                    }
                } else if (code_one == 90001) {
                    if ((supportType & Symbol) != 0) {
                        keylist_1.get(i).label = "#+=";
                    } else {
                        keylist_1.get(i).label = "";
                    }
                }
            }
        }


    }


}
