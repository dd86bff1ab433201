// Stand-in for com.iflytek.cloud (not served, iFlytek speech SDK): no recognizer is available here.
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
