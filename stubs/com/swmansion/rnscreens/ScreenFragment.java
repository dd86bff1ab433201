// Stand-in for react-native-screens' ScreenFragment (not served on Maven): only its lifecycle
// event type, which the listener interface com.swmansion.rnscreens.c_2 takes as a parameter.
package com.swmansion.rnscreens;

public class ScreenFragment {
    public enum ScreenLifecycleEvent {
    }
}
