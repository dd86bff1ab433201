package unnamed;

import android.media.session.MediaSessionManager;

/**
 * A factory class to create a {@link MediaSessionManager.RemoteUserInfo} object.
 */
public final class RemoteUserInfoFactory {

    /**
     * The RemoteUserInfo constructor exists only from API level 28, so callers must guard on the
     * SDK version.
     */
    public static MediaSessionManager.RemoteUserInfo createRemoteUserInfo(String packageName, int pid, int uid) {
        return new MediaSessionManager.RemoteUserInfo(packageName, pid, uid);
    }
}
