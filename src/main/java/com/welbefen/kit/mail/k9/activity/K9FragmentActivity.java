package com.welbefen.kit.mail.k9.activity;

import com.welbefen.kit.internal.BaseActivity;

/**
 * Base of the mail screens that hold fragments.
 */
public class K9FragmentActivity extends BaseActivity {
}
