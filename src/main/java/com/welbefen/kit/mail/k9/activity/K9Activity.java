package com.welbefen.kit.mail.k9.activity;

import com.welbefen.kit.internal.BaseActivity;

/**
 * Base of the mail screens.
 */
public class K9Activity extends BaseActivity {
}
