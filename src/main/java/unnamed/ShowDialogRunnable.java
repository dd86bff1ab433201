/*
 * Shows the owner's dialog, creating it on the first run from the owner's context and cancelable
 * flag and storing it back on the owner.
 */
package unnamed;

final class ShowDialogRunnable implements Runnable {
    final DialogHolder owner;
    ShowDialogRunnable(DialogHolder owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.dialog == null) {
            this.owner.dialog = this.owner.new HolderDialog(this.owner.context);
            // The cancelable flag is applied only when the dialog is created.
            this.owner.dialog.setCancelable(this.owner.cancelable);
        }
        try {
            // A dialog that is already showing is left alone.
            if (!this.owner.dialog.isShowing()) {
                this.owner.dialog.show();
            }
        } catch (Exception e) {
            // failures to show the dialog are ignored
        }
    }
}
