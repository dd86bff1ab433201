/*
 * Pairs an integer result code with a Bundle of data, both kept in mutable public fields.
 */
package unnamed;

import android.os.Bundle;

public final class ActivityResult {
    public int code;
    public Bundle data;

    public ActivityResult(int code, Bundle data) {
        this.code = code;
        this.data = data;
    }
}
