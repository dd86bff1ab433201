/*
 * Restores the stored tip text after ShowTipRunnable has briefly cleared it, completing the blink.
 */
package com.welbefen.kit.internal.screenlock.fingerprintidentify;

class RetryTipRunnable implements Runnable {
    final ShowTipRunnable outer;

    RetryTipRunnable(ShowTipRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        FingerIdentifyDialog.tipViewOf(outer.owner).setText(outer.tip);
    }
}
