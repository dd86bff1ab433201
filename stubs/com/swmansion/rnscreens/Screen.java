// Stand-in for react-native-screens' Screen view (not served on Maven): only the type, which the
// no-op class com.swmansion.rnscreens.a takes as a parameter.
package com.swmansion.rnscreens;

import android.content.Context;
import android.view.ViewGroup;

public abstract class Screen extends ViewGroup {
    public Screen(Context context) {
        super(context);
    }
}
