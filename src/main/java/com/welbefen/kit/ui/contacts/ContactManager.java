/*
 * Keeps the settings and hooks for the contacts screen, hands selection results to listeners
 * registered under string keys, wraps contact repository lookups so results reach an
 * MXCommonCallBack, and refreshes the local contacts database file. Callers set quick-button
 * flags, option orders, the header view and listener objects through setters, and the contacts
 * screen reads them back through the matching getters. The database refresh runs in this order:
 * downLoadContact asks the server whether a newer version exists than the one saved for the
 * account. If a file is offered, it may show a confirmation dialog when the device is not on wifi.
 * downloadContactsDatabase then fetches the file, checks its MD5, copies it into the app cache
 * folder and saves the new version, date and size. Selection listeners, intercept listeners and
 * cached departments are all kept in per-instance maps keyed by caller-chosen strings, so a result
 * only reaches code that registered under the same key.
 */
package com.welbefen.kit.ui.contacts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.CustomContactOption;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.callback.MXDownLoaderCallback;
import com.welbefen.kit.internal.common.bean.ClientSettings;
import com.welbefen.kit.internal.common.bean.ContactsDataUpdateInfo;
import com.welbefen.kit.internal.common.bean.FilePO;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.appstore.AppConfig;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.common.bean.contact.ContactsResult;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.contact.AddPersonalContactActivity;
import com.welbefen.kit.internal.contact.ContactPublicGridActivity;
import com.welbefen.kit.internal.contact.ContactQueryByStarActivity;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.appcenter.AppCenterManager;
import com.welbefen.kit.ui.appcenter.internal.AppCenterController;
import com.welbefen.kit.ui.widget.MXDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;

import unnamed.ChatDatabase;
import unnamed.ContactCallStore;
import unnamed.ConversationService;
import unnamed.ContactRepository;
import unnamed.ContactService;
import unnamed.DownloadListener2;
import unnamed.DownloadManager;
import unnamed.FileMd5Utils;
import unnamed.FileUtils3;

/**
 * This class can manage user selection from the MXUIEngine facility screen, mainly intercepted and handled by registering a listener.
 */
public class ContactManager
{
	/**
	 * Stored and handed back by getSearchClickListener; this class never calls it itself.
	 */
	private OnSearchClickListener searchClickListener;

	private HomeScreenBackListener backListener;

	private ConfigurationContactListener configurationContactListener;

	private ContactAdapterListener contactAdapterListener;

	private ContactDialListener dialListener;

	private MXDrawerLockModeListener drawerLockModeListener;

	private CustomOptionClickListener onCustomOptionClickListener;

	private String launchUrl;

	private View headerView;

	/**
	 * Defaults for the quick action buttons: search input, chat, call and voice start enabled,
	 * while mail and SMS start disabled until a setter turns them on.
	 */
	private boolean inputSearchEnable = true;

	private boolean quickBtnMail = false;

	private boolean quickBtnSMS = false;

	private boolean quickBtnChat = true;

	private boolean quickBtnCall = true;

	private boolean quickBtnVoice = true;

	/**
	 * Display order values for the built-in contact options, read back through the getters.
	 * Nothing here checks for repeated or negative values, so two options may be given the same
	 * order.
	 */
	private int companyOptionOrder = 4;

	private int ocuOptionOrder = 2;

	private int multiChatOptionOrder = 1;

	private int vipOptionOrder = 3;

	private int mineDeptOptionOrder = 5;

	private boolean isShowSelectedName = true;

	/**
	 * The contacts screen that is currently registered, set and cleared by the package-private
	 * setContactActivity and clearContactActivity. addContacts prefers it over the activity passed
	 * in whenever it is not null.
	 */
	private MXContactsActivity mContactsActivity;

	/**
	 * Extra options added through addCustomContactOption. Only options with a non-empty unique key
	 * get in, but the same key may be added more than once.
	 */
	private List<CustomContactOption> customOptions = new ArrayList<CustomContactOption>();

	/**
	 * Selection listeners keyed by the intercept key given at registration. Both
	 * onContactUserSelectResult and onConversationMemberSelectResult look up this map.
	 */
	private Map<String, OnContactUserSelectListener> contactUserSelectListenerMaps = new HashMap<String, OnContactUserSelectListener>();

	/**
	 * Intercept handlers keyed by select key. They can be removed one at a time or cleared all at
	 * once.
	 */
	private Map<String, MXShouldInterceptSelectResult> handleSelectResultMaps = new HashMap<String, MXShouldInterceptSelectResult>();

	/**
	 * Departments cached by the full name the caller passes in. getContactDepartmentByKey reads
	 * this key directly, while getContactDepartment compares each value's own full name instead.
	 */
	private Map<String, ContactDepartment> contactDepartmentMap = new HashMap<String, ContactDepartment>();

	/**
	 * This is an org.json array, not the fastjson type used elsewhere in this class, and it is
	 * stored exactly as given.
	 */
	private JSONArray originalSelectedUsers;

	/**
	 * Stays null until setNetworkSwitchListener is called, and switchNetwork does nothing while it
	 * is null.
	 */
	private MXUIEngine.NetworkSwitchListener networkSwitchListener;

	/**
	 * Returns true only when the file's MD5 string equals the one the server sent. A null digest
	 * or an IOException both give false, and the caller then deletes the downloaded file.
	 */
	private boolean md5Avaliable(File file, ContactsDataUpdateInfo contactsDataUpdateInfo)
	{
		try
		{
			String md5 = FileMd5Utils.getFileMd5(file);
			if (md5 != null && md5.equals(contactsDataUpdateInfo.getMd5()))
			{
				return true;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return false;

	}

	/**
	 * Shows a yes/no warning before a contacts download. Only the positive button runs the
	 * listener, so pressing cancel ends the flow without calling any download callback. Any
	 * exception while building or showing the dialog is printed and swallowed, and the listener is
	 * then never run.
	 */
	private void showWaringDialog(Context context, final DialogPositiveListener listener)
	{
		try
		{
			MXDialog.Builder builer = new MXDialog.Builder(context);
			builer.setTitle(R.string.mx_system_tip);
			builer.setMessage(R.string.mx_ask_update_contacts_warning);
			builer.setPositiveButton(R.string.mx_ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					listener.positive();
				}
			});
			builer.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			Dialog dlg = builer.create();
			// The dialog cannot be cancelled, so the back key cannot close it without an answer.
			dlg.setCancelable(false);
			dlg.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void startConference(Context context, Conversation conversation, int VideoOrVoice)
	{
		Intent intent = new Intent();
		intent.setAction("com.welbefen.client.video.callback");

		UserAccount mAccount = MXCacheManager.getInstance().getCurrentUser();
		if (mAccount == null || mAccount.getCurrentIdentity() == null)
		{
			return;
		}

		AppConfig appConfig = AppCenterController.getInstance().getAppConfigByScheme(context, "video://", mAccount.getCurrentIdentity().getId());
		if (appConfig == null)
		{
			WBSysUtils.toast(context, context.getString(R.string.mx_app_store_app_install_alert), Toast.LENGTH_SHORT);
			return;
		}
		intent.putExtra("appID", appConfig.getAppID());
		String appLauncherParams = AppCenterManager.getAppLauncherParamsById(context, appConfig.getAppID());
		intent.putExtra("video_server_address", appLauncherParams);
		intent.putExtra("from_single", true);
		// The room id is a random UUID string of 36 characters. When the launcher params contain
		// an "av_sdk" entry, its four hyphens are removed, leaving 32 characters.
		String roomId = UUID.randomUUID().toString();
		JSONObject params = JSON.parseObject(appLauncherParams);

		if (params.getString("av_sdk") != null)
		{
			roomId = roomId.replace("-", "");
		}
		intent.putExtra("conversation_room_id", roomId);

		// The conversation-specific extras (room name, the other party's ids and name, and the
		// avatars) are only added when the conversation id differs from -999. Otherwise only the
		// caller's id and the call mode go out.
		if (conversation.getConversation_id() != -999)
		{
			intent.putExtra("conversation_room_name", String.valueOf(conversation.getConversation_id()));
			intent.putExtra("call_in_user_id", conversation.getInterlocutor_user_ids());
			intent.putExtra("call_in_user_name", conversation.getInterlocutor_user_name());
			intent.putExtra("avatar_url", conversation.getAvatar_url());
			intent.putExtra("my_avatar_url", mAccount.getCurrentIdentity().getAvatar_url());
		}

		intent.putExtra("call_out_user_id", mAccount.getCurrentIdentity().getId());
		intent.putExtra("video_or_voice", VideoOrVoice);
		intent.putExtra("mode", 0);

		// The broadcast is restricted to receivers that hold the kit's signature permission.
		context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());

	}

	/**
	 * A second department added under the same name replaces the first.
	 */
	public void addContactDepartment(String deptFullName, ContactDepartment dept)
	{
		contactDepartmentMap.put(deptFullName, dept);
	}

	/**
	 * Registering the user selection callback
	 * 
	 * @param interceptKey
	 *            User selection key value
	 * @param listener
	 *            user selection callback
	 */
	public void addContactUserSelectListener(String interceptKey, OnContactUserSelectListener listener)
	{
		this.contactUserSelectListenerMaps.put(interceptKey, listener);
	}

	/**
	 * Starts the add-contact screen. If a contacts screen is registered, that screen is used to
	 * launch it instead of the activity passed in.
	 */
	public void addContacts(Activity activity)
	{
		Activity context = activity;
		if (mContactsActivity != null)
		{
			context = mContactsActivity;
		}

		Intent intent = new Intent(context, AddPersonalContactActivity.class);

		context.startActivity(intent);
	}

	/**
	 * Options that are null, or whose unique key is null or empty, are dropped without any notice.
	 */
	public void addCustomContactOption(CustomContactOption option)
	{
		if (option != null && option.getUniqueKey() != null && !"".equals(option.getUniqueKey()))
		{
			customOptions.add(option);
		}
	}

	/**
	 * Register the user for the Intercept event after the user has selected or selected the contact, and the callback response varies depending on the selectKey and the requiredType when the listener is registered.
	 * 
	 * @param selectKey
	 *            The key of the user selection.
	 * @param listener
	 *            the Intercept event after the user has selected or selected the contact
	 */
	public void addHandleSelectResultListener(String selectKey, MXShouldInterceptSelectResult listener)
	{
		handleSelectResultMaps.put(selectKey, listener);
	}

	/**
	 * Opens the star query screen, passing the category id through the public grid screen's extra
	 * key.
	 */
	public void addOcu(Context context, int category_id)
	{
		Intent intent = new Intent(context, ContactQueryByStarActivity.class);
		intent.putExtra(ContactPublicGridActivity.OCU_CATEGORY_ID_EXTRA, category_id);
		context.startActivity(intent);
	}

	/**
	 * 判断通讯录是否有更新
	 * 
	 * @param context
	 * @param accountId
	 * @param callBack
	 */
	public void checkContactUpdateOut(final Context context, int accountId, final MXUpdateCallBack callBack)
	{
		String ver = MXPreferenceEngine.getInstance(context).getContactsDataVersion(accountId);
		new ContactService().checkContactsVersion(ver, new WBViewCallBack(context)
		{
			@Override
			public void failure(MXError rsm)
			{
				super.failure(rsm);
				callBack.fail(rsm);
			}

			@Override
			public void success(Object result)
			{
				super.success(result);
				if (result == null)
				{
					return;
				}

				ContactsDataUpdateInfo info = (ContactsDataUpdateInfo) result;
				if (info.getFile_url() != null && info.getFile_size() != 0)
				{
					callBack.success(true);
				}
				else
				{
					callBack.success(false);
				}

			}
		});
	}

	public void clearHandleSelectResultListener()
	{
		this.handleSelectResultMaps.clear();
	}

	void clearContactActivity()
	{
		mContactsActivity = null;
	}

	/**
	 * Same as the five-argument overload with showAlert set to true, so the non-wifi warning can
	 * appear.
	 */
	public void downLoadContact(Context context, int accountId, boolean resume, final MXDownLoaderCallback callback)
	{
		downLoadContact(context, accountId, resume, true, callback);
	}

	/**
	 * Downloads the contacts database under a temporary name made of the final name plus the
	 * version. For example, account 7 with version "12" downloads "LOCALCONTACT_7.db12" into the
	 * SD folder's databases directory. After a good MD5 check it is copied to "LOCALCONTACT_7.db"
	 * in the app cache's databases directory.
	 */
	void downloadContactsDatabase(final Context context, final int accountId, final ContactsDataUpdateInfo info, boolean resume, final MXDownLoaderCallback callback)
	{
		final String filename = "LOCALCONTACT_" + accountId + ".db";
		final String temp = filename + info.getVersion();
		// The download directory is created up front, because completed() later looks for the file
		// in this same folder.
		File father = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases");
		if (!father.isDirectory())
		{
			father.mkdirs();
		}
		FilePO filePo = new FilePO();
		filePo.setDownload_url(info.getFile_url());
		filePo.setName(temp);

		filePo.setListener(new DownloadListener2()
		{

			@Override
			public void start()
			{
				callback.onStart();
			}

			@Override
			public void completed()
			{
				// The verified file is read from the SD download folder, and the live database is
				// written to the app cache folder.
				File file = new File(MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases/", temp);
				File ioFile = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases/", filename);
				// If the downloaded file is missing, this returns without calling onCompelte or
				// onError, so the caller gets no final callback.
				if (!file.exists())
					return;
				if (md5Avaliable(file, info))
				{
					// Replace the local contacts database with the verified download
					ContactCallStore.getInstance(context).close();
					if (ioFile.exists())
					{
						// The old database is removed before the copy. If the copy then fails, no
						// local database file remains until a later download succeeds.
						ioFile.delete();
					}
					InputStream is = null;
					OutputStream os = null;
					try
					{
						is = new FileInputStream(file);
						File ioFather = new File(MXKit.getInstance().getKitConfiguration().getAppRomCache() + "/databases");
						if (!ioFather.isDirectory())
						{
							ioFather.mkdirs();
						}
						os = new FileOutputStream(new File(ioFather, filename));
						byte[] buffer = new byte[1024];
						int length;
						// Copies in 1 KB chunks, and read returns -1 at end of stream, which ends
						// the loop. For example, a 2,500-byte file takes writes of 1024, 1024 and
						// 452 bytes.
						while ((length = is.read(buffer)) > 0)
						{
							os.write(buffer, 0, length);
						}
						os.flush();
						os.close();
						is.close();
						// The version, date and size are saved only after the copy has finished.
						// If any step above throws, the recorded version is cleared and the update
						// is offered again.
						file.delete();
						MXPreferenceEngine.getInstance(context).saveContactsDataVersion(info.getVersion(), accountId);
						SimpleDateFormat sdf = new SimpleDateFormat(context.getResources().getString(R.string.mx_date_format_y_m_d));
						String date = sdf.format(new Date());
						MXPreferenceEngine.getInstance(context).saveContactsDataDate(date, accountId);
						MXPreferenceEngine.getInstance(context).saveContactsDataSize(info.getFile_size(), accountId);

					}
					catch (Exception e)
					{
						e.printStackTrace();
						// onError is reported and the method returns, so onCompelte is skipped on
						// this path.
						MXPreferenceEngine.getInstance(context).saveContactsDataVersion("", accountId);
						callback.onError(e.getMessage());
						return;
					}
					finally
					{
						// These quiet closes also cover the case where an exception hit before the
						// explicit close calls above.
						FileUtils3.closeQuietly(is);
						FileUtils3.closeQuietly(os);
					}
				}
				else
				{
					// A download whose MD5 does not match is deleted. The installed database and
					// its saved version stay as they were, so the next version check offers the
					// same update again.
					if (file.exists())
					{
						file.delete();
					}
				}
				// This runs after both a successful replace and a failed MD5 check. A failed copy
				// reports onError above instead.
				callback.onCompelte();
			}

			@Override
			public void progress(long sum, long length)
			{
				callback.onProgress(sum, length);
			}

			@Override
			public void error(String message)
			{
				callback.onError(message);
			}
		});

		// The target folder passed here must match the folder completed() reads from. The resume
		// flag is passed through unchanged from the caller.
		DownloadManager.getInstance(context).startDownloadInternal(filePo, MXKit.getInstance().getKitConfiguration().getSdCardFolder() + "/databases/", true, false, resume);
	}

	/**
	 * Runs the same version check as checkContactUpdateOut, but hands the raw server result to the
	 * given callback.
	 */
	void requestContactsData(Context context, int accountId, WBViewCallBack viewCallBack)
	{
		String ver = MXPreferenceEngine.getInstance(context).getContactsDataVersion(accountId);
		new ContactService().checkContactsVersion(ver, viewCallBack);
	}

	void setNetworkSwitchListener(MXUIEngine.NetworkSwitchListener networkSwitchListener)
	{
		this.networkSwitchListener = networkSwitchListener;
	}

	public HomeScreenBackListener getBackListener()
	{
		return backListener;
	}

	public int getCompanyOptionOrder()
	{
		return companyOptionOrder;
	}

	public ConfigurationContactListener getConfigurationContactListener()
	{
		return configurationContactListener;
	}

	public MXContactsActivity getContactActivity()
	{
		return mContactsActivity;
	}

	public ContactAdapterListener getContactAdapterListener()
	{
		return contactAdapterListener;
	}

	/**
	 * 获取root组织列表
	 * 
	 * @param context
	 * @param callBack
	 */
	public void getContactAllDept(final Context context, final MXCommonCallBack callBack)
	{
		ContactRepository.getInstance().loadRootDepartments(new WBViewCallBack(context)
		{
			@Override
			public void failure(MXError error)
			{
				super.failure(error);
				callBack.mxError(error);
			}

			@Override
			public void success(Object result)
			{
				super.success(result);

				com.alibaba.fastjson.JSONArray datas = (com.alibaba.fastjson.JSONArray) result;

				callBack.onSuccess(datas.toString());

			}
		});
	}

	/**
	 * Return the current address book data cache attached to the user choice
	 * 
	 * @param deptName
	 *            The department's full_name
	 * @return
	 */
	public ContactDepartment getContactDepartment(String deptName)
	{
		if (contactDepartmentMap.isEmpty())
		{
			return null;
		}
		for (Map.Entry<String, ContactDepartment> enty : contactDepartmentMap.entrySet())
		{
			ContactDepartment dept = enty.getValue();
			if (dept != null && TextUtils.equals(deptName, dept.getFull_name()))
			{
				return dept;
			}
		}
		return null;
	}

	/**
	 * Returns the user's selection data based on the current registered key value
	 * 
	 * @param registerKey
	 *            The key value corresponding to the selection callback
	 * @return
	 */
	public ContactDepartment getContactDepartmentByKey(String registerKey)
	{
		// Exact lookup by the key given to addContactDepartment. Unlike getContactDepartment, it
		// does not compare full names.
		return contactDepartmentMap.get(registerKey);
	}

	/**
	 * Get a person list of the specified department according to the department ID, depending on the onlySubDept
	 * 
	 * @param deptId
	 *            Organization ID
	 * @param page
	 *            page number
	 * @param pageSize
	 *            page size
	 * @param onlySubDept
	 *            Whether to get employees of the department and employees of all sub-organizations, false means only employees of the department are obtained.
	 * @param includeInactiveUser
	 *            Whether to include one or more employees who have not been activated, false means not obtained.
	 * @param q
	 *            Search criteria, you can enter part of the search content such as name.
	 * @param callBack
	 *            MXCommonCallBack
	 */
	public void getContactInfoByDeptId(final Context context, int deptId, int page, int pageSize, boolean onlySubDept, boolean includeInactiveUser, String q, final MXCommonCallBack callBack)
	{
		// Forwards every filter argument to the repository unchanged, plus a constant true. The
		// result object reaches onSuccess as is.
		ContactRepository.getInstance().loadPeopleFiltered(deptId, page, pageSize, onlySubDept, includeInactiveUser, q, true, new WBViewCallBack(context)
		{
			@Override
			public void failure(MXError error)
			{
				super.failure(error);
				callBack.mxError(error);
			}

			@Override
			public void success(Object result)
			{
				super.success(result);
				callBack.onSuccess(result);

			}
		});
	}

	public String getContactLauncher()
	{
		return launchUrl;
	}

	public CustomOptionClickListener getCustomOptionClickListener()
	{
		return onCustomOptionClickListener;
	}

	/**
	 * Returns the manager's own list rather than a copy, so a caller that changes it changes the
	 * options shown.
	 */
	public List<CustomContactOption> getCustomOptions()
	{
		return customOptions;
	}

	public ContactDialListener getDialListener()
	{
		return dialListener;
	}

	public MXDrawerLockModeListener getDrawerLockModeListener()
	{
		return drawerLockModeListener;
	}

	public MXShouldInterceptSelectResult getHandleSelectResultListener(String registerKey)
	{
		return this.handleSelectResultMaps.get(registerKey);
	}

	/**
	 * Get a list of people selected by the user
	 * 
	 * @return List<ContactPeople> list of people selected
	 */
	public List<ContactPeople> getHasSelectedPersons()
	{
		List<ContactPeople> hasSelected = new ArrayList<ContactPeople>();
		Map contacts = ContactRepository.getInstance().getContacts();
		Set<String> keys = contacts.keySet();
		Iterator<String> iterator = keys.iterator();

		while (iterator.hasNext())
		{
			String key = iterator.next();
			if (key.startsWith("user"))
			{
				hasSelected.add((ContactPeople) contacts.get(key));
			}

		}

		return hasSelected;
	}

	public View getHeaderView()
	{
		return headerView;
	}

	public int getMineDeptOptionOrder()
	{
		return mineDeptOptionOrder;
	}

	public int getMultiChatOptionOrder()
	{
		return multiChatOptionOrder;
	}

	public int getOcuOptionOrder()
	{
		return ocuOptionOrder;
	}

	public JSONArray getOriginalSelectedUsers()
	{
		return originalSelectedUsers;
	}

	/**
	 * Get a list of specified employees in the department according to the department ID
	 * 
	 * @param deptId
	 *            department ID
	 * @param flag_a
	 *            The a sign of employee information
	 * @param flag_b
	 *            The b sign of employee information
	 * @param flag_c
	 *            The c sign of employee information
	 * @param callBack
	 *            MXCommonCallBack
	 */
	public void getPersonInfoByDeptID(final Context context, int deptId, boolean flag_a, boolean flag_b, boolean flag_c, final MXCommonCallBack callBack)
	{

		// The three flags are passed to the repository unchanged, and the result object goes to
		// onSuccess as is.
		ContactRepository.getInstance().loadSelectedPeople(deptId, flag_a, flag_b, flag_c, new WBViewCallBack(context)
		{
			@Override
			public void failure(MXError error)
			{
				super.failure(error);
				callBack.mxError(error);
			}

			@Override
			public void success(Object result)
			{
				super.success(result);

				callBack.onSuccess(result);

			}
		});

	}

	public OnSearchClickListener getSearchClickListener()
	{
		return searchClickListener;
	}

	public int getVipOptionOrder()
	{
		return vipOptionOrder;
	}

	void setContactActivity(MXContactsActivity context)
	{
		mContactsActivity = context;
	}

	/**
	 * Reports the account's friends-system setting. It returns false when there is no current
	 * user, no current identity, or no cached client settings for the account.
	 */
	public boolean isAddNewFriendEnabled(Context context)
	{
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();

		if (user == null)
		{
			return false;
		}
		if (user.getCurrentIdentity() == null)
		{
			return false;
		}

		int account_id = user.getAccount_id();

		ClientSettings setting = MXCacheManager.getInstance().getClientSettings(account_id);

		if (setting == null)
		{
			return false;
		}
		return setting.isFriends_system();
	}

	/**
	 * Determine whether the enterprise administrator prohibits the user from adding contacts by themselves
	 * 
	 * @return boolean
	 */
	public boolean isDisableUserContactAddActionEnabled()
	{
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();

		if (user == null)
		{
			return false;
		}
		if (user.getCurrentIdentity() == null)
		{
			return false;
		}

		int account_id = user.getAccount_id();

		ClientSettings setting = MXCacheManager.getInstance().getClientSettings(account_id);

		if (setting == null)
		{
			return false;
		}

		return setting.isDisable_user_contact_add_action();
	}

	/**
	 * Determine whether the enterprise administrator prohibits the user from deleting their own contacts
	 * 
	 * @return boolean
	 */
	public boolean isDisableUserContactDeleteActionEnabled()
	{
		UserAccount user = MXCacheManager.getInstance().getCurrentUser();

		if (user == null)
		{
			return false;
		}
		if (user.getCurrentIdentity() == null)
		{
			return false;
		}

		int account_id = user.getAccount_id();

		ClientSettings setting = MXCacheManager.getInstance().getClientSettings(account_id);

		if (setting == null)
		{
			return false;
		}

		return setting.isDisable_user_contact_delete_action();
	}

	public boolean isInputSearchEnable()
	{
		return inputSearchEnable;
	}

	public boolean isIsShowSelectedName()
	{
		return isShowSelectedName;
	}

	public boolean isQuickBtnCallEnable()
	{
		return quickBtnCall;
	}

	public boolean isQuickBtnChatEnable()
	{
		return quickBtnChat;
	}

	public boolean isQuickBtnMailEnable()
	{
		return quickBtnMail;
	}

	public boolean isQuickBtnSMSEnable()
	{

		return quickBtnSMS;
	}

	public boolean isQuickBtnVoiceEnable()
	{
		return quickBtnVoice;
	}

	/**
	 * Determine whether the enterprise administrator has enabled viewing contacts
	 * 
	 * @return if returns false then can not get the specified department or a list of department employees
	 */
	public boolean isShowContactsEnabled()
	{

		UserAccount user = MXCacheManager.getInstance().getCurrentUser();

		if (user == null)
		{
			return false;
		}
		if (user.getCurrentIdentity() == null)
		{
			return false;
		}

		int account_id = user.getAccount_id();

		ClientSettings setting = MXCacheManager.getInstance().getClientSettings(account_id);

		if (setting == null)
		{
			return false;
		}

		return setting.isShow_contacts();
	}

	/**
	 * Sends the result to the listener registered under the same key. If no listener is
	 * registered, the result is dropped without notice.
	 */
	public void onContactUserSelectResult(String interceptKey, ContactsResult result)
	{
		OnContactUserSelectListener listener = this.contactUserSelectListenerMaps.get(interceptKey);

		if (listener != null)
		{
			listener.onUserSelect(interceptKey, result);
		}

	}

	/**
	 * Looks up the same listener map as onContactUserSelectResult, so one registration receives
	 * both kinds of callback.
	 */
	public void onConversationMemberSelectResult(String registerKey, boolean isAdd, String address)
	{
		OnContactUserSelectListener listener = this.contactUserSelectListenerMaps.get(registerKey);

		if (listener != null)
		{
			listener.onConversationMemberSelect(registerKey, isAdd, address);
		}
	}

	public void removeHandleSelectResultListener(String registerKey)
	{
		handleSelectResultMaps.remove(registerKey);
	}

	/**
	 * Search for contact information based on the entered keywords and selected options
	 * 
	 * @param keywords
	 *            user input keywords
	 * @param selectOption
	 *            search option
	 * @param callBack
	 *            MXCommonCallBack
	 */
	public void searchContact(final Context context, String keywords, int selectOption, boolean flag_a, boolean flag_b, final MXCommonCallBack callBack)
	{
		ContactRepository.getInstance().loadPeopleWithFlags(keywords, selectOption, flag_a, flag_b, new WBViewCallBack(context)
		{
			@Override
			public void failure(MXError error)
			{
				super.failure(error);
				callBack.mxError(error);
			}

			@Override
			public void success(Object result)
			{
				super.success(result);
				callBack.onSuccess(result);

			}
		});
	}

	/**
	 * Opens a mail composer for a mailto address. It first checks that some activity can handle
	 * ACTION_SENDTO and shows a toast if none can. Because of this, the check must pass even when
	 * the intent is then pointed at the built-in composer.
	 */
	public void sendEmail(Context context, String address)
	{

		Uri uri = Uri.parse("mailto:" + address);
		PackageManager pm = context.getPackageManager();
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("com.android.browser.application_id", context.getPackageName());

		if (pm.resolveActivity(it, 0) == null)
		{
			WBSysUtils.toast(context, context.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
			return;
		}
		// Use the built-in mail composer when the mail feature is available
		if (MXFeatureEngine.getInstance(context).isMailEnable() && MXMail.isMailAppEnable(context))
		{
			// Setting an explicit class sends the same intent, with the same mailto data, to the
			// kit's own composer instead of the system chooser.
			it.setClass(context, MessageCompose.class);
		}
		context.startActivity(it);

	}

	public void setBackListener(HomeScreenBackListener backListener)
	{
		this.backListener = backListener;
	}

	public void setCompanyOptionOrder(int companyOptionOrder)
	{
		this.companyOptionOrder = companyOptionOrder;
	}

	public void setConfigurationContactListener(ConfigurationContactListener configurationContactListener)
	{
		this.configurationContactListener = configurationContactListener;
	}

	public void setContactAdapterListener(ContactAdapterListener contactAdapterListener)
	{
		this.contactAdapterListener = contactAdapterListener;
	}

	/**
	 * Stores the launch URI that getContactLauncher returns. It is not checked or parsed here.
	 */
	public void setContactLauncher(String uri)
	{
		this.launchUrl = uri;

	}

	public void setCustomOptionClickListener(CustomOptionClickListener onCustomOptionClickListener)
	{
		this.onCustomOptionClickListener = onCustomOptionClickListener;
	}

	public void setDialListener(ContactDialListener dialListener)
	{
		this.dialListener = dialListener;
	}

	public void setDrawerLockModeListener(MXDrawerLockModeListener drawerLockModeListener)
	{
		this.drawerLockModeListener = drawerLockModeListener;
	}

	public void setHeaderView(View headerView)
	{
		this.headerView = headerView;
	}

	public void setInputSearchEnable(boolean inputSearchEnable)
	{
		this.inputSearchEnable = inputSearchEnable;
	}

	public void setIsShowSelectedName(boolean isShowSelectedName)
	{
		this.isShowSelectedName = isShowSelectedName;
	}

	public void setMineDeptOptionOrder(int mineDeptOptionOrder)
	{
		this.mineDeptOptionOrder = mineDeptOptionOrder;
	}

	public void setMultiChatOptionOrder(int multiChatOptionOrder)
	{
		this.multiChatOptionOrder = multiChatOptionOrder;
	}

	public void setOcuOptionOrder(int ocuOptionOrder)
	{
		this.ocuOptionOrder = ocuOptionOrder;
	}

	/**
	 * Set the list of supported selected users, the user in the list item will be marked as selected and cannot be deleted
	 * 
	 * @param originalSelectedUsers
	 *            List of selected users
	 */
	public void setOriginalSelectedUsers(JSONArray originalSelectedUsers)
	{
		this.originalSelectedUsers = originalSelectedUsers;
	}

	public void setQuickBtnCallEnable(boolean quickBtnCall)
	{
		this.quickBtnCall = quickBtnCall;
	}

	public void setQuickBtnChatEnable(boolean quickBtnChat)
	{
		this.quickBtnChat = quickBtnChat;
	}

	public void setQuickBtnMailEnable(boolean quickBtnMail)
	{
		this.quickBtnMail = quickBtnMail;
	}

	public void setQuickBtnSmsEnable(boolean quickBtnSMS)
	{
		this.quickBtnSMS = quickBtnSMS;
	}

	public void setQuickBtnVoice(boolean enable)
	{
		this.quickBtnVoice = enable;
	}

	public void setSearchClickListener(OnSearchClickListener searchClickListener)
	{
		this.searchClickListener = searchClickListener;
	}

	public void setVipOptionOrder(int vipOptionOrder)
	{
		this.vipOptionOrder = vipOptionOrder;
	}

	/**
	 * Starts a call from a conversation. It first looks the conversation up in the local chat
	 * database. If none is found, it asks the server for one, saves the answer locally and then
	 * starts the call. On a server failure or a null result, no call is started and nothing is
	 * reported to the caller.
	 */
	public void startConferenceQuickly(final Context context, final int accountId, final int userId, final int type)
	{

		Conversation conversation = ChatDatabase.getInstance(context).queryConversationByGraph(accountId, userId, null, false);
		if (conversation == null)
		{
			new ConversationService().getSingleConversation(String.valueOf(accountId), new WBViewCallBack(context)
			{

				@Override
				public void failure(MXError rsm)
				{
					super.failure(rsm);
				}

				@Override
				public void success(Object result)
				{
					super.success(result);
					if (result == null)
					{
						return;
					}
					Conversation conversation = (Conversation) result;
					ChatDatabase.getInstance(context).syncConversation(conversation, true);
					// The conversation fetched from the server is synced into the local database
					// before the call starts, so a later call can find it there.
					startConference(context, conversation, type);
				}
			});
		}
		else
		{
			startConference(context, conversation, type);
		}

	}

	/**
	 * switch network
	 * 
	 * @param networkType
	 */
	public void switchNetwork(int networkType)
	{
		if (networkSwitchListener != null)
		{
			networkSwitchListener.switchNetwork(networkType);
		}
	}

	/**
	 * Synchronize address book data
	 */
	public void downLoadContact(final Context context, final int accountId, boolean resume, final boolean showAlert, final MXDownLoaderCallback downLoaderCallBack)
	{
		requestContactsData(context, accountId, new WBViewCallBack(context)
		{
			@Override
			public void failure(MXError rsm)
			{
				super.failure(rsm);
				downLoaderCallBack.onError(rsm.getMessage());
			}

			@Override
			public void success(Object result)
			{
				super.success(result);
				if (result == null)
				{
					return;
				}
				final ContactsDataUpdateInfo info = (ContactsDataUpdateInfo) result;
				if (info.getFile_url() != null && info.getFile_size() != 0)
				{
					ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					boolean isNet = WBSysUtils.isNetworkConnected(context);
					// Wifi counts only when the wifi network is available and its detailed state
					// is CONNECTED. A wifi network that is still connecting counts as not wifi.
					boolean isWifi = wifi != null && wifi.isAvailable() && wifi.getDetailedState() == NetworkInfo.DetailedState.CONNECTED;

					// Ask before downloading over a non-wifi connection
					if (isNet && !isWifi && showAlert)
					{
						showWaringDialog(context, new DialogPositiveListener()
						{
							@Override
							public void positive()
							{
								downloadContactsDatabase(context, accountId, info, resume, downLoaderCallBack);
							}
						});
					}
					else
					{
						// Reached on wifi, when showAlert is false, or when no network is
						// connected at all. In each of these cases the download starts at once,
						// with no dialog.
						downloadContactsDatabase(context, accountId, info, resume, downLoaderCallBack);
					}

				}

			}
		});
	}

	/**
	 * Supplies launcher strings for the default, multi and single contact screens, each built from
	 * the given ContactsParams.
	 */
	public interface ConfigurationContactListener
	{
		String getDefaultContactLauncher(ContactsParams params);

		String getMultiContactLauncher(ContactsParams params);

		String getSingleContactLauncher(ContactsParams params);
	}

	/**
	 * Address book adapter
	 */
	public interface ContactAdapterListener
	{
		/**
		 * Returns the launcher configuration object that the contacts screen should use.
		 */
		ConfigurationContactListener getAdapter();
	}

	public interface ContactDialListener
	{
		void onDial(Context context, String uri, String number, String category);
	}

	public interface CustomOptionClickListener
	{
		public void onClick(Context context, String unique_key);
	}

	public interface HomeScreenBackListener
	{
		/**
		 * return false the ContactsActivity will finish, if return true ,you need finish ContactsActivity yourself
		 */
		boolean onBack(Context context);
	}

	/**
	 * User selection callback
	 *
	 */
	public interface OnContactUserSelectListener
	{
		/**
		 * User adds/removes the list of conversations
		 * 
		 * @param selectKey
		 *            The key of the selection
		 * @param isAdd
		 *            whether to add
		 * @param details
		 *            groupId||accountId
		 */
		void onConversationMemberSelect(String selectKey, boolean isAdd, String details);

		/**
		 * User selection callback
		 * 
		 * @param selectKey
		 *            The key of the selection.
		 * @param result
		 *            selection result.
		 */
		void onUserSelect(String selectKey, ContactsResult result);
	}

	public interface OnSearchClickListener
	{
		void onSearchClick();
	}

	/**
	 * User selection callback interception
	 *
	 */
	public interface MXShouldInterceptSelectResult
	{
		/**
		 * return true need intercept, and the callback closes the contact selection screen.
		 * 
		 * @param context
		 * @param result
		 * @param params
		 * @return
		 */
		boolean handleSelectResult(Activity context, ContactsResult result, ContactsParams params);
	}

	/**
	 * Callback for checkContactUpdateOut. It gets success(true) only when the server offers a file
	 * with a URL and a non-zero size.
	 */
	public interface MXUpdateCallBack
	{
		/**
		 * @param hasContactUpdate
		 *            a flag that indicates whether new version of organization is available
		 */
		void success(boolean hasContactUpdate);

		void fail(MXError error);
	}

	public interface MXDrawerLockModeListener
	{
		void setDrawerLockMode(int lockMode);
	}

	/**
	 * Used by showWaringDialog. positive() runs only after the user presses the OK button.
	 */
	interface DialogPositiveListener
	{
		void positive();
	}
}
