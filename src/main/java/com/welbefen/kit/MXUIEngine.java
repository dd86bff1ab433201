package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserIdentity;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.WorkbenchController;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.chat.AppShakePlugin;
import com.welbefen.kit.ui.chat.ChatManager;
import com.welbefen.kit.ui.chat.CloudDocPlugin;
import com.welbefen.kit.ui.chat.ContactCardPlugin;
import com.welbefen.kit.ui.chat.CustomMessagePlugin;
import com.welbefen.kit.ui.chat.HealthPlugin;
import com.welbefen.kit.ui.chat.MXChatPlugin;
import com.welbefen.kit.ui.chat.MapLocationPlugin;
import com.welbefen.kit.ui.chat.OcuCardPlugin;
import com.welbefen.kit.ui.chat.RedPacketPlugin;
import com.welbefen.kit.ui.chat.RichMessagePlugin;
import com.welbefen.kit.ui.chat.ShareDocViewPlugin;
import com.welbefen.kit.ui.chat.VideoCallStatusPlugin;
import com.welbefen.kit.ui.circle.CircleManager;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.news.common.NewsManager;
import com.welbefen.kit.ui.web.WebManager;

import unnamed.AppSyncManager;
import unnamed.PanSyncManager;

/**
 * Process-wide holder of the UI managers. Each manager is created on first access and then reused.
 */
public class MXUIEngine {
	private static MXUIEngine instance;

	public interface NetworkSwitchListener {
		public void switchNetwork(int networkId);
	}

	public interface ViewSwitchListener {
		public void switchToCircle(Context context, int groupId);
	}

	private ChatManager chatManager;
	private CircleManager circleManager;
	private ContactManager contactManager;
	private NewsManager newsManager;

	private ViewSwitchListener viewSwitchListener;
	private int curNetworkId;
	private AppCenterManager appCenterManager;
	private WebManager webManager;

	public static MXUIEngine getInstance() {
		if (instance == null) {
			instance = new MXUIEngine();
		}
		return instance;
	}

	/**
	 * Starts from the cached user's current identity. If there is no user or no identity,
	 * curNetworkId stays 0.
	 */
	private MXUIEngine() {
		UserAccount userAccount = MXCacheManager.getInstance().getCurrentUser();
		if (userAccount != null) {
			UserIdentity identity = userAccount.getCurrentIdentity();
			if (identity != null) {
				this.curNetworkId = identity.getNetwork_id();
			}
		}
	}

	public AppCenterManager getAppCenterManager() {
		if (appCenterManager == null) {
			appCenterManager = new AppCenterManager();
		}
		return appCenterManager;
	}

	/**
	 * The first call builds the ChatManager and registers eleven plugins. Later calls return the
	 * same instance without adding them again.
	 */
	public ChatManager getChatManager() {
		if (chatManager == null) {
			chatManager = new ChatManager();

			MXChatPlugin contactPlugin = new ContactCardPlugin();
			contactPlugin.setNameResStringID(R.string.mx_app_panel_item_contact_card);
			contactPlugin.setKey("contact_card");
			contactPlugin.setShowInIMFooter(true);
			// Only the contact card and map location plugins show in the IM footer. Those two also
			// have icons, and the others use drawable 0.
			contactPlugin.setDrawableResID(R.drawable.mx_icon_panel_contact_card);

			MXChatPlugin customMessagePlugin = new CustomMessagePlugin();
			customMessagePlugin.setNameResStringID(R.string.mx_app_panel_item_custom_message);
			customMessagePlugin.setKey("share_custom_message");
			customMessagePlugin.setShowInIMFooter(false);
			customMessagePlugin.setDrawableResID(R.drawable.mx_app_panel_item_custom_message);

			MXChatPlugin videoCallStatusPlugin = new VideoCallStatusPlugin();
			videoCallStatusPlugin.setNameResStringID(R.string.chat_video_status_name);
			videoCallStatusPlugin.setKey("meeting");
			videoCallStatusPlugin.setShowInIMFooter(false);
			videoCallStatusPlugin.setDrawableResID(0);

			MXChatPlugin redPacketPlugin = new RedPacketPlugin();
			redPacketPlugin.setNameResStringID(R.string.mx_app_panel_item_red_pocket);
			redPacketPlugin.setKey("red_packet");
			redPacketPlugin.setShowInIMFooter(false);
			redPacketPlugin.setDrawableResID(0);

			MXChatPlugin healthPlugin = new HealthPlugin();
			healthPlugin.setNameResStringID(R.string.mx_app_panel_item_health_walking);
			healthPlugin.setKey("walking");
			healthPlugin.setShowInIMFooter(false);
			// The health plugin is the only one that also disables the parent view.
			healthPlugin.setParentViewEnable(false);
			healthPlugin.setDrawableResID(0);

			MXChatPlugin mapLocationPlugin = new MapLocationPlugin();
			mapLocationPlugin.setNameResStringID(R.string.mx_map_location);
			mapLocationPlugin.setKey("mx_location");
			mapLocationPlugin.setShowInIMFooter(true);
			mapLocationPlugin.setDrawableResID(R.drawable.mx_icon_panel_location);

			MXChatPlugin shareDocPlugin = new ShareDocViewPlugin();
			shareDocPlugin.setNameResStringID(R.string.mx_app_panel_item_share_docs);
			shareDocPlugin.setKey("mx_doc_view");
			shareDocPlugin.setShowInIMFooter(false);
			shareDocPlugin.setDrawableResID(0);

			MXChatPlugin ocuCardPlugin = new OcuCardPlugin();
			ocuCardPlugin.setNameResStringID(R.string.mx_service_contact);
			ocuCardPlugin.setKey("ocu_card");
			ocuCardPlugin.setShowInIMFooter(false);
			ocuCardPlugin.setDrawableResID(0);

			MXChatPlugin appShakePlugin = new AppShakePlugin();
			appShakePlugin.setNameResStringID(R.string.mx_plugin_app_shake_text);
			appShakePlugin.setKey("app_shake");
			appShakePlugin.setShowInIMFooter(false);
			appShakePlugin.setDrawableResID(0);

			MXChatPlugin richMessagePlugin = new RichMessagePlugin();
			richMessagePlugin.setNameResStringID(R.string.mx_message_rich);
			richMessagePlugin.setKey("rich_message");
			richMessagePlugin.setShowInIMFooter(false);
			richMessagePlugin.setDrawableResID(0);

			MXChatPlugin cloudDocPlugin = new CloudDocPlugin();
			cloudDocPlugin.setNameResStringID(R.string.mx_cloud_doc);
			cloudDocPlugin.setKey("cloud_doc");
			cloudDocPlugin.setShowInIMFooter(false);
			cloudDocPlugin.setDrawableResID(0);


			// Plugins are registered in this order.
			chatManager.addChatPlugin(contactPlugin);
			chatManager.addChatPlugin(customMessagePlugin);
			chatManager.addChatPlugin(videoCallStatusPlugin);
			chatManager.addChatPlugin(redPacketPlugin);
			chatManager.addChatPlugin(healthPlugin);
			chatManager.addChatPlugin(mapLocationPlugin);
			chatManager.addChatPlugin(shareDocPlugin);
			chatManager.addChatPlugin(ocuCardPlugin);
			chatManager.addChatPlugin(appShakePlugin);
			chatManager.addChatPlugin(richMessagePlugin);
			chatManager.addChatPlugin(cloudDocPlugin);
		}
		return chatManager;

	}

	public CircleManager getCircleManager() {
		if (circleManager == null) {
			circleManager = new CircleManager();
		}
		return circleManager;
	}

	public ContactManager getContactManager() {
		if (contactManager == null) {
			contactManager = new ContactManager();
		}
		return contactManager;
	}

	public int getCurrentNetworkId() {
		return curNetworkId;
	}

	public NewsManager getNewsManager() {
		if (newsManager == null) {
			newsManager = new NewsManager();
		}
		return newsManager;
	}

	public WebManager getWebManager() {
		if (webManager == null) {
			webManager = new WebManager();
		}
		return webManager;
	}

	public void setViewSwitchListener(ViewSwitchListener viewSwitchListener) {
		this.viewSwitchListener = viewSwitchListener;
	}

	/**
	 * Acts only if the circle manager was already created; otherwise it does nothing.
	 */
	public void switchCircleGroup(int groupId) {
		if (circleManager != null) {
			circleManager.switchToGroup(groupId);
		}
	}

	/**
	 * Order matters here. Unseen dispatch and tab re-init run first, then the already-created
	 * managers switch. Managers never created are skipped. curNetworkId changes last, so
	 * getCurrentNetworkId still returns the old id during these calls.
	 */
	public void switchNetwork(final Context context, final int networkId) {
		WBSysUtils.sendDispatchUnseen(context, false);
		// No tab screen yet when the login itself switches to the home organisation.
		if (MXKit.getInstance().getTabUIListener() != null) {
			MXKit.getInstance().getTabUIListener().reInit();
		}
		// Runs off the calling thread. The local workbench cache is read before the app list is
		// requested, both in the same task.
		ThreadPoolManager.getGlobalFixThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				WorkbenchController.getInstance().readLocalCacheWorkbench(context,
						networkId);
				WorkbenchController.getInstance().requestWorkbenchAppList(context,
						networkId);
			}
		});
		if (chatManager != null) {
			chatManager.switchNetwork(networkId);
		}

		if (circleManager != null) {
			circleManager.switchNetwork(networkId);
		}

		if (contactManager != null) {
			contactManager.switchNetwork(networkId);
		}

		if (webManager != null) {
			webManager.switchNetwork(networkId);
		}
		if (newsManager != null) {
			newsManager.switchNetwork(networkId);
		}

		AppCenterController.getInstance().switchNetwork(context, networkId);

		// Cloud-disk files are synced only when the save-to-cloud-disk option is shown.
		if(WBSysUtils.isDisplaySaveToCloudDiskOption(context)){
			PanSyncManager.getInstance().syncPanFiles(true, true, new WBViewCallBack(context));
		}
		AppSyncManager.getInstance().sync(context);
		curNetworkId = networkId;
	}

	/**
	 * networkId is passed on as the listener's groupId. Without a listener this does nothing.
	 */
	public void switchToCircle(Context context, int networkId) {
		if (viewSwitchListener != null) {
			viewSwitchListener.switchToCircle(context, networkId);
		}
	}
}
