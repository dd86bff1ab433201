/*
 * Builds the contact list view that matches the mode held in ContactsParams. The single factory
 * instance lives in a nested holder class, so it is created when getInstance is first called.
 */
package unnamed;

import android.content.Context;
import android.widget.EditText;

import com.welbefen.kit.internal.common.bean.contact.ContactsParams;
import com.welbefen.kit.internal.contact.view.BaseContactView;
import com.welbefen.kit.internal.contact.view.MultiChoiceContactView;
import com.welbefen.kit.internal.contact.view.NormalContactView;
import com.welbefen.kit.internal.contact.view.SingleChoiceContactView;

public class ContactViewFactory {

    private ContactsParams contactsParams;

    private static class InstanceHolder{

        static final ContactViewFactory INSTANCE = new ContactViewFactory();
    }

    public static ContactViewFactory getInstance(){

        return InstanceHolder.INSTANCE;
    }

    private ContactViewFactory(){


    }

    /**
     * The mode values map as follows: 100 gives NormalContactView, 101 gives
     * MultiChoiceContactView and 102 gives SingleChoiceContactView. Any other value returns null,
     * which callers must handle. params must be non-null.
     */
    public BaseContactView createContactView(Context context, ContactsParams params){

        if(params.getMode() == 100){
            return new NormalContactView(context);
        }else if(params.getMode() == 101){
            return new MultiChoiceContactView(context);
        }else if(params.getMode() == 102){
            return new SingleChoiceContactView(context);
        }

        return null;
    }

    /**
     * This uses the same mode mapping as createContactView, but passes the given search EditText
     * to each view's constructor; an unknown mode again yields null.
     */
    public BaseContactView createContactViewWithInput(Context context, ContactsParams params, EditText searchText){
        if(params.getMode() == 100){
            return new NormalContactView(context, searchText);
        }else if(params.getMode() == 101){
            return new MultiChoiceContactView(context, searchText);
        }else if(params.getMode() == 102){
            return new SingleChoiceContactView(context, searchText);
        }

        return null;
    }
}
