/*
 * Lazy singleton, created on the first getInstance call, which is synchronized so concurrent first
 * calls share one instance. It holds at most one listener: setCommunityChangeListener replaces the
 * previous one, and the getter returns null until one is set.
 */
package com.welbefen.client.community;

import com.welbefen.kit.api.bean.MXNetwork;

/**
 * Holds the listener told when the user switches to another community (network).
 */
public class CommunityManager {
    private static CommunityManager instance;

    private CommunityChangeListener communityChangeListener;

    public static synchronized CommunityManager getInstance() {
        if (instance == null) {
            instance = new CommunityManager();
        }
        return instance;
    }

    public CommunityChangeListener getCommunityChangeListener() {
        return communityChangeListener;
    }

    public void setCommunityChangeListener(CommunityChangeListener communityChangeListener) {
        this.communityChangeListener = communityChangeListener;
    }

    public interface CommunityChangeListener {
        void onCommunityChanged(MXNetwork network);
    }
}
