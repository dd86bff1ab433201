package com.welbefen.kit.mail.k9.view;

public class SingleMessageView extends android.widget.LinearLayout {
}
