/*
 * Starts a contact search by asking the repository for sub-departments that match the keyword, and
 * sends results to this handler through a ContactSearchResultCallback.
 */
package unnamed;

import android.content.Context;

public class ContactSearchHandler extends MessageDispatcher2 {
    private boolean filterEnabled=false;
    @Override
    public void search(Context context, String keyword) {
        // The repository receives the inverse of filterEnabled, so the default false passes true.
        ContactRepository.getInstance().loadSubDepartments(keyword,-1,!filterEnabled,null,new ContactSearchResultCallback(ContactSearchHandler.this, context, keyword));
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }
}
