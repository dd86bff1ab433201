/*
 * Pipe event whose execute() hands a stored Runnable to the global scheduled thread pool, so the
 * work runs on a pool thread and execute returns without waiting for it. With no Runnable set,
 * execute does nothing. The password and nonce fields are only stored and returned; nothing here
 * reads them.
 */
package com.welbefen.kit.api.bean;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;

public class MXHardCodePipeEvent extends MXBasePipeEvent {

    private Runnable hardCodeRunnable;
    private String password;
    private String nonce;

    public MXHardCodePipeEvent() {
    }

    public MXHardCodePipeEvent(Runnable hardCodeRunnable) {
        this.hardCodeRunnable = hardCodeRunnable;
    }

    @Override
    public void execute() {
        // An exception thrown while submitting is printed and swallowed, so the caller is not told
        // that the Runnable never ran.
        try {
            if (hardCodeRunnable != null) ThreadPoolManager.getGlobalScheduledThreadPool().execute(hardCodeRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Runnable getHardCodeRunnable() {
        return hardCodeRunnable;
    }

    public String getNonce() {
        return nonce;
    }

    public String getPassword() {
        return password;
    }

    public void setHardCodeRunnable(Runnable hardCodeRunnable) {
        this.hardCodeRunnable = hardCodeRunnable;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
