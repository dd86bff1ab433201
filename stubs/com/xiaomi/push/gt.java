/* Stand-in for the Xiaomi push SDK (not served): a push message's data; b_6 holds its extras. */
package com.xiaomi.push;

import java.util.Map;

public class gt {
    public Map<String, String> b_6;
}
