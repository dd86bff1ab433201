/*
 * Builds, without showing it, a two-button AlertDialog for an activity that manages dialogs by id.
 * Either button first dismisses the dialog through Activity.dismissDialog with that id and then
 * runs its callback. The two shorter overloads leave the second callback null, so the negative
 * button only dismisses.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public class DialogHelper2 {
   public static Dialog createDialogWithStringRes(Activity activity, int id, int title, int message, int cancel, int exit, Runnable ok) {
      // The message resource is resolved to a string here, so both entry points share the
      // string-based builder.
      return createDialogWithListeners(activity, id, title, activity.getString(message), cancel, exit, ok, null);
   }

   public static Dialog createDialogWithMessage(final Activity activity, final int id, int title, String message, int cancel, int exit, final Runnable ok) {
      return createDialogWithListeners(activity, id, title, message, cancel, exit, ok, null);
   }

   public static Dialog createDialogWithListeners(final Activity activity, final int id, int title, String message, int cancel, int exit, final Runnable ok, final Runnable cancelRunnable) {
      AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
      dialogBuilder.setTitle(title);
      dialogBuilder.setMessage(message);
      // The positive button takes its label from the cancel resource id and runs ok. ok must not
      // be null, or the click throws NullPointerException.
      dialogBuilder.setPositiveButton(cancel, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            activity.dismissDialog(id);
            ok.run();
         }
      });
      dialogBuilder.setNegativeButton(exit, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            activity.dismissDialog(id);
            Runnable runnable = cancelRunnable;
            if (runnable != null) {
               runnable.run();
            }

         }
      });
      return dialogBuilder.create();
   }
}
