// Stand-in for react-native-screens' fragment wrapper type (not served on Maven; the code imports it
// from unnamed): only the type, which the listener interface com.swmansion.rnscreens.c_2 takes.
package unnamed;

public interface FragmentWrapper {
}
