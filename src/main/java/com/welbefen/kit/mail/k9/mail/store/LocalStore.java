package com.welbefen.kit.mail.k9.mail.store;

public class LocalStore {
}
