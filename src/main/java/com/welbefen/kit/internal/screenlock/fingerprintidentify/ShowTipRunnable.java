/*
 * Shows an error tip on the fingerprint dialog by swapping in the error icon and writing the
 * message, blanking it first when an error repeats.
 */
package com.welbefen.kit.internal.screenlock.fingerprintidentify;

import android.graphics.drawable.Drawable;

import com.welbefen.kit.R;

class ShowTipRunnable implements Runnable {
    final FingerIdentifyDialog owner;
    final String tip;
    ShowTipRunnable(FingerIdentifyDialog owner, String tip) {
        this.owner = owner;
        this.tip = tip;
    }

    @Override
    public void run() {
        Drawable errorDrawable = FingerIdentifyDialog.contextOf(owner).getResources().getDrawable(R.drawable.mx_finger_identify_tip_icon);
        errorDrawable.setBounds(0, 0, errorDrawable.getMinimumWidth(), errorDrawable.getMinimumHeight());
        FingerIdentifyDialog.tipViewOf(owner).setCompoundDrawables(errorDrawable, null, null, null);
        // applyTip raises failCount before posting, so the first error sees 1 and shows the text
        // directly, while later ones clear it and RetryTipRunnable writes it back after 200 ms.
        if (FingerIdentifyDialog.failCountOf(owner) > 1) {
            FingerIdentifyDialog.tipViewOf(owner).setText("");
            FingerIdentifyDialog.handlerOf(owner).postDelayed(new RetryTipRunnable(this), 200);
        } else {
            FingerIdentifyDialog.tipViewOf(owner).setText(tip);
        }
    }
}
