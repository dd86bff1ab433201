package com.welbefen.kit.mail.k9.activity;

public class ChooseFolder extends K9Activity {
}
