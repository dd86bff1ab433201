package com.dalletia.bean;

/**
 * Login method carried in DalleTiaInitParams. loginType stays null when the builder never sets
 * it.
 */
public enum LoginType {

    USERNAME_PASSWORD,

    PHONE_CODE,

    CUSTOM,
}
