/*
 * Runnable started on a new thread by TnefParseCallback once extraction yields files. It stores
 * the file count under the count key for the message uid, then records each extracted part through
 * the fragment's adapter. needDownloadByLastStatement later compares that count with the files on
 * disk to decide whether to reuse them.
 */
package com.welbefen.kit.mail.k9.fragment;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalPart;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

class SaveAttributesTask implements Runnable{

	final TnefParseCallback parseCallback;
	final List<LocalPart> lists;

	SaveAttributesTask(TnefParseCallback callback, List<LocalPart> list){
		parseCallback = callback;
		lists = list;
	}

	@Override
	public void run() {
		MXAPI.getInstance(parseCallback.writeCallback.fragment.appContext).saveKeyValue(parseCallback.writeCallback.fragment.appContext,
				MessageViewFragment.MESSAGE_ATTR_TNEF_FILES_COUNT_UID + parseCallback.writeCallback.message.getUid(),
				String.valueOf(lists.size()));
		MXLog.log("mxmail","[MessageViewFragment] [startParseAttachment] save local extracted attrs to FileDB ");
		for (LocalPart part : lists) {
			parseCallback.writeCallback.fragment.attachmentAdapter.recordSavedAttachment(part);
		}
	}
}
