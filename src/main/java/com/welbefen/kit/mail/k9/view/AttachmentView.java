package com.welbefen.kit.mail.k9.view;

public class AttachmentView extends android.widget.FrameLayout {
}
