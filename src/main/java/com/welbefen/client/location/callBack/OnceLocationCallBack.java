/*
 * Callback that receives the single result of a one-shot location request.
 */
package com.welbefen.client.location.callBack;

import java.io.Serializable;

public interface OnceLocationCallBack extends Serializable {
    void onLocationChanged(LocationResult locationResult);
}
