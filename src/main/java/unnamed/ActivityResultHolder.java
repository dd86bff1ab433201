/*
 * Mutable holder that pairs an Intent with an int request code, filled either by the two-argument
 * constructor or by the setters after the empty one.
 */
package unnamed;

import android.content.Intent;

public class ActivityResultHolder {
    public ActivityResultHolder() {

    }

    private Intent intent;
    /**
     * Stays 0 if the no-argument constructor is used and setRequestCode is never called.
     */
    private int requestCode;


    public Intent getIntent() {
        return intent;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ActivityResultHolder(Intent intent, int requestCode) {
        this.intent = intent;
        this.requestCode = requestCode;
    }
}
