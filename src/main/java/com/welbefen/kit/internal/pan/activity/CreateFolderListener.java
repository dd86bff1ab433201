/*
 * Handles the create button of the new-folder dialog. It dismisses the dialog, hides the keyboard,
 * and asks the repository to create a folder named by the field's text under the activity's
 * current parent id. CreateFolderCallBack handles the reply.
 */
package com.welbefen.kit.internal.pan.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import unnamed.PanRepository;

class CreateFolderListener implements DialogInterface.OnClickListener {

    final UploadOptionListener uploadListener;

    final EditText input;

    CreateFolderListener(UploadOptionListener uploadListener, EditText input) {
        this.uploadListener = uploadListener;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        PanMainActivity.getInputMethodManager(uploadListener.owner).hideSoftInputFromWindow(input.getWindowToken(), 0);
        long parentId = PanMainActivity.getParentId(uploadListener.owner);
        String newFolderName = input.getText().toString();
        new PanRepository().createDir(String.valueOf(parentId), newFolderName,
                new CreateFolderCallBack(this, uploadListener.owner));
    }
}
