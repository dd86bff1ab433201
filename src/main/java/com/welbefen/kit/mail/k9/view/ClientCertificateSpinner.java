/*
 * Holds the chosen certificate alias and tells the registered listener each time it is set.
 */
package com.welbefen.kit.mail.k9.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Chooses the client certificate an account logs in with.
 */
public class ClientCertificateSpinner extends LinearLayout {

    public interface OnCertificateChangeListener {
        void onClientCertificateChanged(String alias);

        void onCertificatePromptShown(int certificatePromptShown);
    }

    private OnCertificateChangeListener listener;
    /**
     * Null until setAlias is first called.
     */
    private String alias;

    public ClientCertificateSpinner(Context context) {
        super(context);
    }

    public ClientCertificateSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClientCertificateChangedListener(OnCertificateChangeListener listener) {
        this.listener = listener;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * The listener is called on every set, even when the alias is unchanged or null, and only if
     * one was registered beforehand.
     */
    public void setAlias(String alias) {
        this.alias = alias;
        if (listener != null) {
            listener.onClientCertificateChanged(alias);
        }
    }
}
