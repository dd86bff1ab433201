/*
 * Shows a dialog where the current user answers an activity invitation with join, not join or
 * maybe, and sees who gave each answer. onCreate reads the activity's deadline and its three
 * response ID lists, wires the answer buttons, and fills three member groups through
 * populateMembers, each backed by a MemberAvatarAdapter grid. A button press goes to
 * submitResponse, which sends the answer to the activity's API URL and, on success, moves the
 * user's ID into the matching list, notifies the listener with the message and closes the dialog.
 * The three response lists are state shared by onCreate and submitResponse.
 */
package com.welbefen.kit.internal.circle;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.ActivityAttachmentPO;
import com.welbefen.kit.internal.common.bean.circle.ActivityResponsePO;
import com.welbefen.kit.internal.common.bean.circle.MessageAttributePO;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import java.util.List;

import unnamed.CircleMessageApi;
import unnamed.DateUtils2;
import unnamed.MessageActionListener;

public class ActionDialog extends Dialog {

	/**
	 * Grid adapter that turns a list of person IDs into avatar-and-name cells looked up in the
	 * person cache; setMembers has to be called before the grid asks for its count, since getCount
	 * reads the list size.
	 */
	class MemberAvatarAdapter extends BaseAdapter {

		private Context context;
		private List<String> members;

		MemberAvatarAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return members.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setMembers(List<String> members) {
			this.members = members;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is inflated only when no recycled convertView is given; either way it is
			// filled for this position.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.mx_action_join_avatar, null);
			}
				ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
				TextView name = (TextView) convertView.findViewById(R.id.avatar_name);
				// Clearing the image, click handler and name first keeps a recycled cell from
				// still showing the previous person when this ID has no cached person.
				avatar.setImageResource(R.drawable.mx_default_icon_attach);
				avatar.setOnClickListener(null);
				name.setText(null);
				final CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context,
						members.get(position));
				if (null == person) {
					return convertView;
				}
				WBSysUtils.initHead(person.getAvatar_url(), avatar);
				avatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// A tap closes the dialog, then opens the tapped person's profile by their
						// ID.
						dismiss();
						WBSysUtils.viewPersonInfo(context, person.getPersonID());
					}
				});
				name.setText(person.getName());
			return convertView;
		}
	}

	/**
	 * Each answer pairs the string resource that labels its member count with the value passed to
	 * mergeTask: "yes", "no" or "maybe".
	 */
	enum ActivityStatus {
		JOIN(R.string.mx_join_count, "yes"), UNJOIN(R.string.mx_unjoin_count,
				"no"), UNCERTAINTY(R.string.mx_uncertainty_count, "maybe");

		int stringId;
		String status;

		ActivityStatus(int stringId, String status) {
			this.status = status;
			this.stringId = stringId;
		}
	}

	private Context context;
	/**
	 * Identity ID of the signed-in user, set in onCreate; it stays 0 when no user is found, and in
	 * that case onCreate returns before any button is wired.
	 */
	private int currentUserId;
	MessagePO message;

	private MessageActionListener callback;
	private TextView dialogTitle;
	private View optionsView;
	private Button yesButton, noButton, uncertaintyButton;
	private View joinGallery, unjoinGallery, uncertaintyGallery;
	private ScrollView joinList, unjoinList, uncertaintyList;
	/**
	 * The three response ID lists from the activity; submitResponse edits them in place, and each
	 * use checks all three for null first.
	 */
	private MessageAttributePO yesAttributes;
	private MessageAttributePO noAttributes;
	private MessageAttributePO maybeAttributes;
	private Button joinStatusIcon, unjoinStatusIcon, uncertaintyStatusIcon;
	private CircleMessageApi api;

	public ActionDialog(Context context, MessageActionListener callback, MessagePO message, int theme) {
		super(context, theme);
		this.context = context;
		this.callback = callback;
		this.message = message;
		api = new CircleMessageApi();
	}

	/**
	 * Fills one member group: the count label, the avatar grid and whether the list starts
	 * expanded. A header click toggles the group only when it has members; opening a group first
	 * collapses all three lists and turns every arrow down, so clicks leave at most one list open.
	 */
	private void populateMembers(final View container, final ActivityStatus status, final List<String> members,
			boolean showMembers) {

		String countWording = context.getResources().getString(status.stringId);
		// The count is the list size, e.g. three IDs pass 3 into the label's format.
		String txt = String.format(countWording, members.size());
		TextView membersStatus = (TextView) container.findViewById(R.id.member_status);
		RelativeLayout membersStatusContainer = (RelativeLayout) container
				.findViewById(R.id.member_status_container);

		GridView memberHead = (GridView) container.findViewById(R.id.member_head);
		final ScrollView memberList = (ScrollView) container.findViewById(R.id.member_list);
		MemberAvatarAdapter adapter = new MemberAvatarAdapter(context);
		adapter.setMembers(members);
		memberHead.setAdapter(adapter);

		if (showMembers) {
			memberList.setVisibility(View.VISIBLE);
		} else {
			memberList.setVisibility(View.GONE);
		}

		membersStatus.setText(txt);

		if (!members.isEmpty()) {
			membersStatusContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Button joinStatusIcon = (Button) container
							.findViewById(R.id.member_list_status_icon);
					if (memberList.getVisibility() == View.VISIBLE) {
						memberList.setVisibility(View.GONE);
						joinStatusIcon.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.mx_arrow_down_black));
					} else {
						getJoinList().setVisibility(View.GONE);
						getUnjoinList().setVisibility(View.GONE);
						getUncertaintyList().setVisibility(View.GONE);
						getJoinStatusIcon().setBackgroundDrawable(
								context.getResources().getDrawable(R.drawable.mx_arrow_down_black));
						getUnjoinStatusIcon().setBackgroundDrawable(
								context.getResources().getDrawable(R.drawable.mx_arrow_down_black));
						getUncertaintyStatusIcon().setBackgroundDrawable(
								context.getResources().getDrawable(R.drawable.mx_arrow_down_black));
						joinStatusIcon.setBackgroundDrawable(context.getResources().getDrawable(
								R.drawable.mx_arrow_up_black));
						memberList.setVisibility(View.VISIBLE);
					}
				}
			});
		}

	}

	/**
	 * Sends the chosen answer and, on success, mirrors it in the local lists; nothing is sent
	 * unless all three response lists exist.
	 */
	public void submitResponse(final ActivityStatus status) {
		if (yesAttributes == null || noAttributes == null || maybeAttributes == null) {
			return;
		}
		api.mergeTask(message.getMessageItemPO().getActivityVO().getApi_url(), status.status, new WBViewCallBack(
				context, false, context.getResources().getString(R.string.mx_warning_dialog_title), context
						.getResources().getString(R.string.mx_warning_dialog_in_progress)) {

			@Override
			public void failure(MXError error) {
				super.failure(error);
				// A failed request also closes the dialog and leaves the lists unchanged.
				dismiss();
			}

			@Override
			public void success(Object obj) {

				super.success(obj);
				if (yesAttributes == null || noAttributes == null || maybeAttributes == null) {
					return;
				}

				String currentUserIdStr = String.valueOf(currentUserId);

				// Moves the user into the chosen list and out of the other two; if the ID is
				// already in the chosen list nothing changes. Example: user 42 picks JOIN while
				// "42" is in the no list, so the yes list gains "42" and the no list loses it.
				switch (status) {
				case UNJOIN:
					if (!noAttributes.getIds().contains(currentUserIdStr)) {
						noAttributes.getIds().add(currentUserIdStr);
						yesAttributes.getIds().remove(currentUserIdStr);
						maybeAttributes.getIds().remove(currentUserIdStr);
					}
					break;
				case JOIN:
					if (!yesAttributes.getIds().contains(currentUserIdStr)) {
						yesAttributes.getIds().add(currentUserIdStr);
						noAttributes.getIds().remove(currentUserIdStr);
						maybeAttributes.getIds().remove(currentUserIdStr);
					}
					break;
				case UNCERTAINTY:
					if (!maybeAttributes.getIds().contains(currentUserIdStr)) {
						maybeAttributes.getIds().add(currentUserIdStr);
						yesAttributes.getIds().remove(currentUserIdStr);
						noAttributes.getIds().remove(currentUserIdStr);
					}
					break;
				}

				// The listener gets the message only after the lists are updated, and the dialog
				// closes after that.
				callback.messageDataChange(message);
				dismiss();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mx_action_dialog);

		dialogTitle = (TextView) findViewById(R.id.dialog_title);
		optionsView = findViewById(R.id.radio_option);
		yesButton = (Button) findViewById(R.id.yes);
		noButton = (Button) findViewById(R.id.no);
		uncertaintyButton = (Button) findViewById(R.id.uncertainty);

		joinGallery = findViewById(R.id.gallery_join_member);
		unjoinGallery = findViewById(R.id.gallery_unjoin_member);
		uncertaintyGallery = findViewById(R.id.gallery_uncertainty_member);
		joinList = (ScrollView) joinGallery.findViewById(R.id.member_list);
		unjoinList = (ScrollView) unjoinGallery.findViewById(R.id.member_list);
		uncertaintyList = (ScrollView) uncertaintyGallery.findViewById(R.id.member_list);
		joinStatusIcon = (Button) joinGallery.findViewById(R.id.member_list_status_icon);
		unjoinStatusIcon = (Button) unjoinGallery.findViewById(R.id.member_list_status_icon);
		uncertaintyStatusIcon = (Button) uncertaintyGallery.findViewById(R.id.member_list_status_icon);

		ImageView memberListDivider = (ImageView) findViewById(R.id.member_status_list_divider);
		memberListDivider.setVisibility(View.INVISIBLE);

		// The confirm end time is reformatted to the "yyyy-M-d HH:mm:ss" pattern and parsed to
		// milliseconds; once now is past it, the answer buttons are hidden and the expired title
		// is shown, but the member groups are still filled below.
		ActivityAttachmentPO activity = message.getMessageItemPO().getActivityVO();
		String expiresAt = activity.getConfirm_end_time(context);
		long now = System.currentTimeMillis();
		if (now > DateUtils2.parseTime(DateUtils2.reformatIsoString(expiresAt, "yyyy-M-d HH:mm:ss"))) {
			optionsView.setVisibility(View.GONE);
			dialogTitle.setText(context.getResources().getString(R.string.mx_r_u_sure_join_expired));
		} else {
			optionsView.setVisibility(View.VISIBLE);
			dialogTitle.setText(context.getResources().getString(R.string.mx_r_u_sure_join));
		}

		ActivityResponsePO responses = activity.getResponses();
		yesAttributes = responses.getYes();
		noAttributes = responses.getNo();
		maybeAttributes = responses.getMaybe();

		UserAccount user = MXCacheManager.getInstance().getCurrentUser();
		// Without a signed-in identity the method stops here, so no button gets a listener and no
		// member group is filled.
		if (user == null || user.getCurrentIdentity() == null) {
			return;
		}

		currentUserId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

		View.OnClickListener listener0 = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				submitResponse(ActivityStatus.JOIN);
			}
		};

		View.OnClickListener listener1 = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				submitResponse(ActivityStatus.UNJOIN);
			}
		};

		View.OnClickListener listener2 = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				submitResponse(ActivityStatus.UNCERTAINTY);
			}
		};

		yesButton.setOnClickListener(listener0);
		noButton.setOnClickListener(listener1);
		uncertaintyButton.setOnClickListener(listener2);

		if (yesAttributes == null || noAttributes == null || maybeAttributes == null) {
			return;
		}

		// The user's current answer is disabled and loses its listener, so it cannot be sent
		// again, while the other two stay active; a user in none of the lists keeps all three
		// enabled.
		if (yesAttributes.getIds().contains(String.valueOf(currentUserId))) {
			yesButton.setEnabled(false);
			noButton.setEnabled(true);
			uncertaintyButton.setEnabled(true);
			yesButton.setOnClickListener(null);
		} else if (noAttributes.getIds().contains(String.valueOf(currentUserId))) {
			yesButton.setEnabled(true);
			noButton.setEnabled(false);
			uncertaintyButton.setEnabled(true);
			noButton.setOnClickListener(null);
		} else if (maybeAttributes.getIds().contains(String.valueOf(currentUserId))) {
			yesButton.setEnabled(true);
			noButton.setEnabled(true);
			uncertaintyButton.setEnabled(false);
			uncertaintyButton.setOnClickListener(null);
		}

		// Only the first non-empty member group is shown expanded
		boolean foundCurrentUser = false;
		if (yesAttributes.getIds() != null && yesAttributes.getIds().size() > 0) {
			populateMembers(joinGallery, ActivityStatus.JOIN, yesAttributes.getIds(), true);
			foundCurrentUser = true;
		} else {
			populateMembers(joinGallery, ActivityStatus.JOIN, yesAttributes.getIds(), false);
		}

		// When join is expanded or unjoin has no members, unjoin is filled collapsed; uncertainty
		// is then expanded with an early return only if join was empty and maybe has members,
		// otherwise the final call fills it collapsed.
		if (!foundCurrentUser && (noAttributes.getIds() != null && noAttributes.getIds().size() > 0)) {
			populateMembers(unjoinGallery, ActivityStatus.UNJOIN, noAttributes.getIds(), true);
		} else {
			populateMembers(unjoinGallery, ActivityStatus.UNJOIN, noAttributes.getIds(), false);
			if (!foundCurrentUser && (maybeAttributes.getIds() != null && maybeAttributes.getIds().size() > 0)) {
				populateMembers(uncertaintyGallery, ActivityStatus.UNCERTAINTY, maybeAttributes.getIds(), true);
				return;
			}
		}

		populateMembers(uncertaintyGallery, ActivityStatus.UNCERTAINTY, maybeAttributes.getIds(), false);
	}

	/**
	 * Accessors used by the header click handler in populateMembers to collapse every group.
	 */
	private ScrollView getJoinList() {
		return joinList;
	}

	private ScrollView getUncertaintyList() {
		return uncertaintyList;
	}

	private Button getJoinStatusIcon() {
		return joinStatusIcon;
	}

	private Button getUncertaintyStatusIcon() {
		return uncertaintyStatusIcon;
	}

	private Button getUnjoinStatusIcon() {
		return unjoinStatusIcon;
	}

	private ScrollView getUnjoinList() {
		return unjoinList;
	}

}
