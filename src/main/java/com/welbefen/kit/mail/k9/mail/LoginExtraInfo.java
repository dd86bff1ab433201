package com.welbefen.kit.mail.k9.mail;

import java.io.Serializable;
import java.util.List;

/**
 * The mail user name and domains a user's login gives for filling the mail setup.
 */
public class LoginExtraInfo implements Serializable {
    private String mStrMailUserName;
    private List<String> mStrMailDomains;

    public String getmStrMailUserName() {
        return mStrMailUserName;
    }

    public void setmStrMailUserName(String mStrMailUserName) {
        this.mStrMailUserName = mStrMailUserName;
    }

    public List<String> getmStrMailDomains() {
        return mStrMailDomains;
    }

    public void setmStrMailDomains(List<String> mStrMailDomains) {
        this.mStrMailDomains = mStrMailDomains;
    }
}
