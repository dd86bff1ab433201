/*
 * Handles OK in the rename dialog. It builds the new name from the edited text plus any extension
 * showRenameDialog stored on the adapter and rejects blank input with a toast. Otherwise it sends
 * the rename to PanRepository with a RenameCallBack.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;

class RenameClickListener implements DialogInterface.OnClickListener {
    final EditText editText;
    final int position;
    final PanFileListAdapter adapter;
    final String type;
    final TextView nameView;

    RenameClickListener(PanFileListAdapter adapter, String type, EditText editText, int position, TextView nameView) {
        this.adapter = adapter;
        this.type = type;
        this.editText = editText;
        this.position = position;
        this.nameView = nameView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newName;
        dialog.dismiss();
        // The extension is appended only for files that had one; for example, "draft" with
        // extension "pdf" becomes "draft.pdf", while directories send the text as typed.
        if (TextUtils.isEmpty(this.type) || !"file".equals(this.type) || PanFileListAdapter.fileExtensionOf(this.adapter) == null) {
            newName = this.editText.getText().toString();
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.editText.getText().toString());
            stringBuilder.append(".");
            stringBuilder.append(PanFileListAdapter.fileExtensionOf(this.adapter));
            newName = stringBuilder.toString();
        }
        // Blankness is tested on the trimmed text, so input of only spaces counts as empty.
        String trim_newName = this.editText.getText().toString().trim();
        if (TextUtils.isEmpty(trim_newName)) {
            Context context = PanFileListAdapter.activityOf(this.adapter);
            WBSysUtils.toast(context, context.getResources().getString(R.string.mx_pan_rename_warning), 0);
        } else {
            // The entry is identified by the getCreateTime value at the position captured when the
            // dialog opened.
            new PanRepository().renameFile(newName, String.valueOf(PanFileListAdapter.itemsOf(this.adapter).get(this.position).getCreateTime()), new RenameCallBack(this, PanFileListAdapter.activityOf(this.adapter)));
        }
    }
}
