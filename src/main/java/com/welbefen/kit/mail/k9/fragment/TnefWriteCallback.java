/*
 * Save callback used by startParseAttachment. Once the TNEF attachment is written locally, it
 * finds the file by the original part's name and extracts it into the download root with the
 * message uid appended. It passes a TnefParseCallback that refers back here for the fragment and
 * message.
 */
package com.welbefen.kit.mail.k9.fragment;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.mail.Message;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.mail.store.LocalStore.LocalPart;
import com.welbefen.kit.utils.logutils.MXLog;

import java.io.File;

import unnamed.AttachmentSaveCallback;
import unnamed.AttachmentStore;

class TnefWriteCallback implements AttachmentSaveCallback {

	final MessageViewFragment fragment;

	final Message message;
	final LocalPart attachment;

	TnefWriteCallback(MessageViewFragment f, Message message,LocalPart part){
		this.fragment = f;
		this.message = message;
		this.attachment = part;
	}

	@Override
	public void onSaveFailed() {
		MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] write tnef file to local failure");
		// Only the button styles are restored on a failed write; no state is stored and
		// parsingInProgress is left as it is.
		fragment.applyButtonStyles();
	}

	@Override
	public void onSaved(long size, boolean acceptsRanges) {
		MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] write tnef file to local succeed");
		File originalFile = MXMail.getAttachFile(message, AttachmentStore.getInstance().getFileName(attachment));
		String path = null;
		// path stays null when the file is missing, and extractTnef then receives null as its
		// input path.
		if (originalFile != null && originalFile.exists()) {
			path = originalFile.getAbsolutePath();
		}
		// The same directory that listLocalAttachments and listAttachmentInfos read back.
		String outPath = MXKit.getInstance().getKitConfiguration().getMailDownloadRootOut() + message.getUid();
		MXLog.log("mxmail", "[MessageViewFragment] [startParseAttachment] original tnef file {} and output path {} ", path, outPath);
		MimeUtils.extractTnef(path, outPath, new TnefParseCallback(this));
	}
}
