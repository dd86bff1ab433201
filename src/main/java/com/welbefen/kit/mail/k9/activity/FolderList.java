package com.welbefen.kit.mail.k9.activity;

public class FolderList extends K9Activity {
}
