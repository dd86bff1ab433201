package com.welbefen.kit.mail.k9.view;

public class MessageHeader extends android.widget.LinearLayout {
}
