/*
 * Registers native code with React Native: it supplies one native module, built with the app's
 * React context, and no view managers.
 */
package unnamed;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.ralberel.RalberelReactNativeUtilsModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReactUtilsPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {

        // Arrays.asList returns a fixed-size list holding the single module.
        return Arrays.<NativeModule>asList(
                new RalberelReactNativeUtilsModule(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
