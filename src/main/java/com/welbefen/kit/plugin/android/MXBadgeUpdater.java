/*
 * Abstract hook that receives a container view, an unread count and an isNew flag.
 */
package com.welbefen.kit.plugin.android;

import android.view.View;

public abstract class MXBadgeUpdater {
	public abstract void unreadCountChanged(View containerView, int count,
			boolean isNew);
}
