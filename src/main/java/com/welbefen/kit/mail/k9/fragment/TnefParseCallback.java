/*
 * Receives the outcome of the TNEF extraction started by TnefWriteCallback. On success it clears
 * the fragment's parsing flag, stores the default state, lists the extracted files and posts their
 * display. It then either saves the count and records on a background thread, or stores the
 * no-files state when nothing was extracted. On failure it stores the parse error and shows it
 * with a retry.
 */
package com.welbefen.kit.mail.k9.fragment;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalPart;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.ExtractCallback;

class TnefParseCallback implements ExtractCallback {

	final TnefWriteCallback writeCallback;

	TnefParseCallback(TnefWriteCallback writeCallback){
		this.writeCallback = writeCallback;
	}

	@Override
	public void onExtracted() {
		MXLog.log("mxmail","[MessageViewFragment] [startParseAttachment] extracted tnef Content succeed");
		MessageViewFragment f = writeCallback.fragment;
		f.parsingInProgress = false;
		MXAPI.getInstance(f.appContext).saveKeyValue(f.appContext,
				MessageViewFragment.MESSAGE_ATTR_TNEF_PARSE_STATE_UID + writeCallback.message.getUid(),
				String.valueOf(MessageViewFragment.MESSAGE_ATTR_TNEF_STATE_DEFAULT));
		List<LocalPart> lists = f.listLocalAttachments(writeCallback.message.getUid());
		f.uiHandler.post(new ShowAttachmentsTask(this, lists));
		// With zero files the default state just written is overwritten with NO_FILES, so onResume
		// later skips parsing; the count key is not written here, and an empty directory then
		// matches a count read as 0.
		if (lists.size() > 0) {
			new Thread(new SaveAttributesTask(this, lists)).start();
		} else {
			MXAPI.getInstance(f.appContext).saveKeyValue(f.appContext,
					MessageViewFragment.MESSAGE_ATTR_TNEF_PARSE_STATE_UID + writeCallback.message.getUid(),
					String.valueOf(MessageViewFragment.MESSAGE_ATTR_TNEF_STATE_NO_FILES));
		}
	}

	@Override
	public void onExtractFailed(String reason) {
		MXLog.log("mxmail","[MessageViewFragment] [startParseAttachment] extracted tnef Content failure {} ",reason);
		MXAPI.getInstance(writeCallback.fragment.appContext).saveKeyValue(writeCallback.fragment.appContext,
				MessageViewFragment.MESSAGE_ATTR_TNEF_PARSE_STATE_UID + writeCallback.message.getUid(),
				String.valueOf(MessageViewFragment.MESSAGE_ATTR_TNEF_STATE_ERROR_PARSE));
		writeCallback.fragment.showTnefStatus(MessageViewFragment.MESSAGE_ATTR_TNEF_STATE_ERROR_PARSE);
	}
}
