// Stand-in for TencentMapInitializer of the Tencent map SDK (not in the served 4.3.9.9): it keeps
// the user's privacy consent that the app passes at start.
package com.tencent.tencentmap.mapsdk.maps;

public final class TencentMapInitializer {
    private static boolean agreePrivacy;

    private TencentMapInitializer() {
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public static boolean getAgreePrivacy() {
        return agreePrivacy;
    }
}
