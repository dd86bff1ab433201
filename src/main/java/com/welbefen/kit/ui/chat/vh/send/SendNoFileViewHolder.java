package com.welbefen.kit.ui.chat.vh.send;

/** A sent file message whose file is gone: a sent file holder that shows no file. */
public abstract class SendNoFileViewHolder extends SendFileViewHolder {
}
