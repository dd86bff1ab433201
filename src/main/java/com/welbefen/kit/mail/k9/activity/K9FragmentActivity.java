package com.welbefen.kit.mail.k9.activity;

public class K9FragmentActivity extends com.welbefen.kit.internal.BaseActivity {
}
