package com.welbefen.kit.api.bean;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * to store user input after click verify code button, this object will use for reset password with verify code or phone register scene.
 */
public final class VerifyInfo implements Serializable {

    /** for the case that the user forget password */
    public static final int         FORGET_PASSWORD    = 1;
    /** for the case that the user want to reset password */
    public static final int         RESET_PASSWORD     = 2;
    /** for the case that the admin reset user's device without password */
    public static final int         UNBIND_DEVICE      = 4;
    /** for the case that the user register with email */
    public static final int         EMAIL_REGISTER     = 8;
    /** for the case that the user register with phone number */
    public static final int         PHONE_REGISTER     = 16;
    private static final long       serialVersionUID   = -7299216810808491546L;
    /**
     * Starts at -1, which matches none of the type constants.
     */
    public int                      type               = -1;
    public String                   phone;
    public String                   email;
    public String                   password;
    public String                   confirmPassword;
    public String                   loginName;
    public String                   authCode;
    /** is account registered before */
    public boolean                  isRegistered;

    /** 用于保存其他辅助信息 */
    public Object                   extra;

    /**
     * Source retention means the annotation is dropped at compile time, so nothing checks at run
     * time that type holds one of the constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Type {

    }

    /**
     * Compares with ==, so although the constants are powers of two, a combined value such as 24
     * (EMAIL_REGISTER plus PHONE_REGISTER) returns false.
     */
    public boolean isRegister() {

        return this.type == PHONE_REGISTER || this.type == EMAIL_REGISTER;
    }
}
