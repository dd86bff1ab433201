/*
 * Parses an Intent, tagged with an integer platform code, into a BaseMode.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.heytap.msp.push.mode.BaseMode;

public interface MessageParser3<T> {
    BaseMode parse(Context context, int platformCode, Intent intent);
}
