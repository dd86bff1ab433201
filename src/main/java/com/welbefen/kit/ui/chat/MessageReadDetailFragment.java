/*
 * Shows one tab of a message's read-receipt detail, either a list of the people in that group or a
 * text saying the group is empty. newInstance packs the list and an isUnread flag into the
 * fragment arguments, and onCreateView reads them back, so the fragment can be rebuilt from its
 * arguments alone. Tapping a row opens that person's profile through MXAPI.
 */
package com.welbefen.kit.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadDetailInfo;

import java.io.Serializable;
import java.util.List;

import unnamed.ReadReceiptAdapter;

public class MessageReadDetailFragment extends Fragment {

	/**
	 * Argument keys that newInstance writes and onCreateView reads; the two methods must use the
	 * same keys.
	 */
	private static final String MESSAGE_DETAIL_READ_INFOS = "customServiceInfo";

	private static final String MESSAGE_DETAIL_TAB_UNREAD = "message_detail_tab_unread";

	private List<ConversationMessageReadDetailInfo> messageReadDetailInfoList;

	private ReadReceiptAdapter messageReadAdapter;

	public static MessageReadDetailFragment newInstance(List<ConversationMessageReadDetailInfo> messageReadDetailInfos, boolean isUnread) {
		MessageReadDetailFragment fragment = new MessageReadDetailFragment();
		Bundle bundle = new Bundle();
		// The caller must pass a list that is really Serializable, such as an ArrayList, because
		// this cast fails for any other list type.
		bundle.putSerializable(MESSAGE_DETAIL_READ_INFOS, (Serializable) messageReadDetailInfos);
		bundle.putBoolean(MESSAGE_DETAIL_TAB_UNREAD, isUnread);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_message_read_detail, container, false);
		ListView messageListView = contentView.findViewById(R.id.lv_item_list_message_receipt_details);
		TextView messageNoData = contentView.findViewById(R.id.tv_message_details_receipt_nodata);
		// This relies on the fragment having been created by newInstance; a fragment constructed
		// directly has no arguments to read.
		messageReadDetailInfoList = (List<ConversationMessageReadDetailInfo>) getArguments().getSerializable(MESSAGE_DETAIL_READ_INFOS);
		boolean isUnread = getArguments().getBoolean(MESSAGE_DETAIL_TAB_UNREAD, false);
		// A null or empty list takes the no-data branch, so the adapter and row clicks are only
		// set up when there are rows to show.
		if (messageReadDetailInfoList != null && messageReadDetailInfoList.size() > 0) {
			messageListView.setVisibility(View.VISIBLE);
			messageNoData.setVisibility(View.GONE);
			messageReadAdapter = new ReadReceiptAdapter(getContext(), messageReadDetailInfoList);
			messageListView.setAdapter(messageReadAdapter);
			messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position maps straight into the list the adapter was built from.
					ConversationMessageReadDetailInfo detailInfo = messageReadDetailInfoList.get(position);
					MXAPI.getInstance(getContext()).viewPersonInfo(detailInfo.getPersonId());
				}
			});
		} else {
			messageNoData.setVisibility(View.VISIBLE);
			messageListView.setVisibility(View.GONE);
			// An empty unread tab means every member has read the message, so it shows the
			// all-have-read text. An empty read tab shows the none-have-read text.
			messageNoData.setText(isUnread ? getResources().getString(R.string.mx_message_receipt_all_members_have_read) : getResources().getString(R.string.mx_message_receipt_all_members_have_no_read));
		}
		return contentView;
	}
}
