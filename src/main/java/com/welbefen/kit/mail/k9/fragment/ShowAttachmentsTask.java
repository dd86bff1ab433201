/*
 * Runnable posted to the fragment's uiHandler after extraction; it shows the extracted parts in
 * the grid and restores the reply and forward styles greyed out during parsing.
 */
package com.welbefen.kit.mail.k9.fragment;

import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalPart;

import java.util.List;

class ShowAttachmentsTask implements Runnable {

	final TnefParseCallback parseCallback;
	final List<LocalPart> lists;

	ShowAttachmentsTask(TnefParseCallback callback, List<LocalPart> list) {
		parseCallback = callback;
		lists = list;
	}

	@Override
	public void run() {
		MessageViewFragment f = parseCallback.writeCallback.fragment;
		f.showAttachmentList(lists);
		f.applyButtonStyles();
	}
}
