package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.RNLocalizePackage;

/**
 * The React Native packages linked into the app (React Native's build generates this class from
 * the app's native modules): React Native's main package and the localize package. The meeting
 * hosts add their own interface and utils packages to this list themselves.
 */
public class PackageList {

  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public PackageList(Application application) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new RNLocalizePackage()
    ));
  }
}
