package com.welbefen.kit.mail.k9.activity;

public class MessageList extends K9FragmentActivity {
}
