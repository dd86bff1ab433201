/* Stand-in for Huawei AppGallery Connect (not served): no AGConnect service here, so no token snapshot is ever given. */
package com.huawei.agconnect.core.service.auth;

public interface TokenSnapshot {
}
