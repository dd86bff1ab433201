/*
 * Supplies the drop-down list of mail contacts for an AutoCompleteTextView. Typed text goes to
 * ContactFilter, which searches ChatDatabase for the identity captured at construction and then
 * refills the list the caller passed in, so that list is shared and changed in place. getView
 * draws each entry with one of two layouts chosen by getItemViewType. convertResultToString turns
 * a chosen entry back into the text placed in the field. For contacts of type "user", the name
 * comes from the person cache when it has an entry, otherwise from the contact.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.mail.entity.MailContact;

import java.util.List;

public class MailContactAdapter extends BaseAdapter implements Filterable {

    /**
     * Android runs performFiltering on a worker thread and publishResults on the UI thread, so
     * only publishResults touches the adapter's list.
     */
    private class ContactFilter extends Filter {

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // An entry with id -1001 returns the field's current text unchanged; any other entry
            // returns fields joined by "|" plus a trailing ",". A "user" contact whose cached
            // person is named N with person id 42 and email E gives "N|E|42,"; without a cache hit
            // the contact's own name and user id are used; other types give "N|E,".
            MailContact contact = (MailContact)resultValue;
            if (contact.getId() == -1001) {
                return autoCompleteView.getText();
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                if ("user".equals(contact.getType())) {
                    CachePerson person =
                            MXPersonCacheHolder.getInstance().getCachePersonByID(context, contact.getUser_id());
                    if (person != null) {
                        stringBuilder.append(person.getName());
                        stringBuilder.append("|");
                        stringBuilder.append(contact.getEmail());
                        stringBuilder.append("|");
                        stringBuilder.append(String.valueOf(person.getPersonID()));
                    } else {
                        stringBuilder.append(contact.getName());
                        stringBuilder.append("|");
                        stringBuilder.append(contact.getEmail());
                        stringBuilder.append("|");
                        stringBuilder.append(String.valueOf(contact.getUser_id()));
                    }
                } else {
                    stringBuilder.append(contact.getName());
                    stringBuilder.append("|");
                    stringBuilder.append(contact.getEmail());
                }

                return stringBuilder.append(",").toString();
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();

            // 运用数据库方式查找联系人
            ChatDatabase mxDatabase = ChatDatabase.getInstance(context);

            List<MailContact> contacts;
            // A null or empty constraint is passed to the search as null.
            if (constraint != null && !"".equals(constraint)) {
                contacts = mxDatabase.searchMailContacts(MailContactAdapter.this.currentIdentityId, constraint.toString());
            } else {
                contacts = mxDatabase.searchMailContacts(MailContactAdapter.this.currentIdentityId, null);
            }

            // A null or empty result is reported as count 0 with null values, which publishResults
            // treats as an empty list.
            if (contacts != null && !contacts.isEmpty()) {
                filterResults.values = contacts;
                filterResults.count = contacts.size();
            } else {
                filterResults.values = null;
                filterResults.count = 0;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // 当Value做好以后，就把Count和Value反馈给联系人清单Adapter并更新。
            contacts.clear();
            // The list is cleared first, so a zero count empties the drop-down; the cast relies on
            // values holding the MailContact list from performFiltering.
            if (results.count > 0) {
                contacts.addAll((List) results.values);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the row's two text views; both stay null for the -1001 layout, and getView uses that
     * to skip text binding.
     */
    static class ViewHolder {

        public TextView nameView;
        public TextView deptView;
    }

    private AutoCompleteTextView autoCompleteView;
    private ContactFilter filter;
    private List<MailContact> contacts;
    private Context context;
    private int currentIdentityId;

    public MailContactAdapter(Context context, List<MailContact> contacts,
                              AutoCompleteTextView autoCompleteView) {
        this.context = context;
        this.contacts = contacts;
        this.autoCompleteView = autoCompleteView;
        // Read once, so filtering keeps this identity even if the current identity changes later;
        // a current user with an identity must exist at construction.
        this.currentIdentityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Filter getFilter() {
        // Created on first use and reused, so all filtering for this adapter goes through one
        // Filter.
        if (filter == null) {
            filter = new ContactFilter();
        }

        return filter;
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids and change whenever filtering replaces the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        final MailContact contact = contacts.get(position);

        // Type 1 for id -1001 and 0 otherwise; this must agree with getViewTypeCount and lets
        // getView assume a recycled view has the matching layout.
        if (contact.getId() == -1001) {
            return 1;
        }

        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;

        final MailContact contact = contacts.get(position);

        // A new view gets its layout from the entry's id; a recycled view is reused as is, which
        // works because the list recycles views per view type.
        if (convertView == null) {
            holder = new ViewHolder();

            if (contact.getId() == -1001) {
                view = View.inflate(context, R.layout.mx_mail_autocomplete_select_contact, null);
            } else {
                view = View.inflate(context, R.layout.mx_mail_contact_dropdown_item, null);
                holder.nameView = (TextView) view.findViewById(R.id.contact_name);
                holder.deptView = (TextView) view.findViewById(R.id.contact_dept_name);
            }

            int padding = context.getResources().getDimensionPixelSize(R.dimen.mx_mail_auto_contact_list_padding);
            view.setPadding(padding, 0, padding, 0);

            // The holder is tagged on both layouts so the recycled branch can always read it back.
            view.setTag(holder);
            
            // Touching a row hides the text field's soft keyboard; returning false leaves the
            // touch to normal click handling.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        InputMethodManager mInputMethodManager = (InputMethodManager) context.getSystemService
                                (Context.INPUT_METHOD_SERVICE);
                        mInputMethodManager.hideSoftInputFromWindow(autoCompleteView.getWindowToken(), 0);
                    }
                    return false;
                }
            });
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Null only for the -1001 layout, which has no text views to bind.
        if (holder.nameView != null) {
            if ("user".equals(contact.getType())) {
                CachePerson person =
                        MXPersonCacheHolder.getInstance().getCachePersonByID(context, contact.getUser_id());
                String name = "";
                if (person != null) {
                    name = person.getName();
                } else {
                    name = contact.getName();
                }
                if (!TextUtils.isEmpty(contact.getEmail())) {
                    // With an email, the name is followed by the email in full-width parentheses,
                    // e.g. N（E）.
                    holder.nameView.setText(name.concat("（" + contact.getEmail() + "）"));
                } else {
                    holder.nameView.setText(name);
                }
            } else {
                holder.nameView.setText(contact.getName());
            }

        }

        if (holder.deptView != null) {
            holder.deptView.setText(contact.getDept());
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Two layouts, matching the values 0 and 1 from getItemViewType.
        return 2;
    }
}
