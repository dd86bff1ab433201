package com.welbefen.kit.mail.account;

public class AccountSetupActivity extends com.welbefen.kit.mail.k9.activity.K9Activity {
}
