/*
 * An EditText that reshapes two kinds of input: a one-character delete from the soft keyboard is
 * replayed as a DEL key press, and paste menu actions read the clipboard's first item directly.
 * Pasted text goes to the cloud-document listener when one is set and CloudDocLinkHelper accepts
 * the text. Otherwise EmojiUtils.pasteText inserts it, using the current maximum length and the
 * imType flag.
 */
package com.welbefen.kit.internal.common.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.welbefen.kit.internal.mdocs.CloudDocLinkHelper;
import com.welbefen.kit.ui.widget.MXVariableEditText;

import unnamed.EmojiUtils;
import unnamed.OnCloudDocLinkPastedListener;

public class ConversationEditText extends MXVariableEditText {

    static final int ID_PASTE = android.R.id.paste;
    static final int ID_PASTE_AS_PLAIN_TEXT = android.R.id.pasteAsPlainText;

    /**
     * This limit is only used when pasting, where it is passed to EmojiUtils.pasteText.
     */
    private int maxLength = 9999;

    private boolean imType = false;

    private OnCloudDocLinkPastedListener onCloudDocLinkPastedListener;

    private Context mContext;

    public ConversationEditText(Context context) {
        super(context);
        this.mContext = context;
    }

    public ConversationEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public ConversationEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection conn = super.onCreateInputConnection(outAttrs);
        return new DeleteKeyInputConnection(conn, true);
    }

    private class DeleteKeyInputConnection extends InputConnectionWrapper {
        public DeleteKeyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // A single character removed before the cursor is a plain backspace, and sending it as
            // DOWN then UP DEL key events lets key listeners on this view see it. The UP event is
            // sent only if the DOWN was accepted, and any other delete range passes through
            // unchanged.
            if (beforeLength == 1 && afterLength == 0) {
                boolean st = sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                st = st && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                return st;
            } else {
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {

        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(mContext.CLIPBOARD_SERVICE);
        switch (id) {
            case ID_PASTE:
            case ID_PASTE_AS_PLAIN_TEXT:
                // Each failure below returns false and no paste is performed: no clip, a null
                // clip, zero items, a null first item, or a first item without text. Only the
                // first item is ever read.
                if (!clipboard.hasPrimaryClip()) {
                    return false;
                } else {
                    ClipData clipData = clipboard.getPrimaryClip();
                    if (clipData == null) {
                        return false;
                    } else {
                        if (clipData.getItemCount() == 0) {
                            return false;
                        } else {
                            ClipData.Item item = clipData.getItemAt(0);
                            if (item == null) {
                                return false;
                            } else if (item.getText() != null && item.getText().length() > 0) {
                                String text = item.getText().toString();
                                // A matched cloud-document link is handed to the listener and is
                                // not inserted into the field.
                                if (onCloudDocLinkPastedListener != null && CloudDocLinkHelper.isCloudDocLinkEnabled(text)) {
                                    onCloudDocLinkPastedListener.onCloudDocLinkPasted(text);
                                } else {
                                    EmojiUtils.pasteText(this, text, maxLength, imType);
                                }
                                // Returning true marks the menu item as handled, so the default
                                // paste never runs for these ids.
                                return true;
                            }
                            return false;
                        }
                    }

                }
            default:
                return super.onTextContextMenuItem(id);
        }
    }

    public void setImType(boolean imType) {
        this.imType = imType;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * Passing null restores plain pasting of all text.
     */
    public void setOnCloudDocLinkPastedListener(OnCloudDocLinkPastedListener onCloudDocLinkPastedListener) {
        this.onCloudDocLinkPastedListener = onCloudDocLinkPastedListener;
    }
}
