package com.welbefen.kit.mail.k9.activity;

public class UpgradeDatabases extends K9Activity {
}
