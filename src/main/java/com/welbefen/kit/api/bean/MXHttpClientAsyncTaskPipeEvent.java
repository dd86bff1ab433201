/*
 * Pipe event that, when execute() runs, passes its stored request builder to the stored request
 * executor. It takes its event key from that builder when constructed.
 */
package com.welbefen.kit.api.bean;

import unnamed.RequestExecutor;
import unnamed.RequestBuilder2;

public class MXHttpClientAsyncTaskPipeEvent extends MXBasePipeEvent {

    private RequestExecutor httpClientAsync;
    private RequestBuilder2 hrp;


    public MXHttpClientAsyncTaskPipeEvent(RequestExecutor httpClientAsync, RequestBuilder2 hrp) {
        this.httpClientAsync = httpClientAsync;
        this.hrp = hrp;
        // With a null builder the event key stays null.
        if (hrp != null) {
            setEventKey(hrp.I());
        }
    }

    @Override
    public void execute() {
        // Any exception from the executor is printed and swallowed rather than passed to the
        // caller.
        try {
            if (httpClientAsync != null) {
                httpClientAsync.i(hrp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public RequestBuilder2 getHrp() {
        return hrp;
    }
}
