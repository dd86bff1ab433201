// Stand-in for com.iflytek.cloud (not served, iFlytek speech SDK): no recognizer is available here.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
