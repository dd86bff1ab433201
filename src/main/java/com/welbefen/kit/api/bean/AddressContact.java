/*
 * A Serializable name and phone number pair. The setters store values as given, with no checks,
 * and both fields are null until set.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;

public class AddressContact implements Serializable {

    private String name;
    private String phoneNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
