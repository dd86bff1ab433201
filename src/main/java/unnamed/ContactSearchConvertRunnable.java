/*
 * Turns a contact search response into display cards on a worker thread and posts the list back
 * through the handler with message code 100. The result is dropped unless the search engine's
 * condition list still holds the callback's keyword, so a search that is no longer wanted posts
 * nothing at all. Each person becomes a holder with a highlighted name, avatar, department name
 * and person id. Each department gets only a highlighted short name. Contacts of any other type
 * are skipped. A null response posts null with the same code.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.search.core.CommonSearchEngine;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

class ContactSearchConvertRunnable implements Runnable {
    final Object response;
    final ContactSearchResultCallback callback;
    ContactSearchConvertRunnable(final ContactSearchResultCallback callback_, final Object response_) {
        callback=callback_;
        response=response_;
    }
    @Override
    public void run() {
        // When the keyword is no longer a condition, no message reaches the UI for this search,
        // not even an empty list.
        if(!CommonSearchEngine.getInstance().conditionListContain(callback.getKeyword())){
            return;
        }

        if(response!=null){
            // Unchecked cast: the response must be a List of IContact, or a ClassCastException is
            // thrown on this worker thread.
            List<IContact> iContacts=(List<IContact>)response;
            List<CardInfo> mobileCardInfoList=new ArrayList<CardInfo>();
            Iterator contactIterator = iContacts.iterator();

            while(contactIterator.hasNext()) {
                IContact iContact = (IContact)contactIterator.next();
                ContactHolder contactHolder = new ContactHolder();
                if (iContact instanceof ContactPeople) {
                    ContactPeople contactPeople = (ContactPeople)iContact;
                    contactHolder.setAvatarUrl(contactPeople.getAvatar_url());
                    // The highlighter works on the escaped name, and the same builder is the
                    // fallback title when it returns nothing.
                    StringBuilder builder = new StringBuilder(StringEscapeUtils.escapeHtml3(contactPeople.getPerson_name()));
                    String result = StringUtils2.highlightWithContext(callback.context, builder, callback.getKeyword(), 0);
                    // If highlighting returns nothing, the escaped person name is used as the title.
                    if (TextUtils.isEmpty(result)) {
                        contactHolder.setTitle(builder.toString());
                    } else {
                        contactHolder.setTitle(result);
                    }

                    contactHolder.setStructureDesc(contactPeople.getDept_name());
                    // setPosition receives the person id here, not an index into the card list.
                    contactHolder.setPosition(contactPeople.getPerson_id());
                    contactHolder.setContact(iContact);
                    mobileCardInfoList.add(contactHolder);
                } else if (iContact instanceof ContactDepartment) {
                    ContactDepartment contactDepartment = (ContactDepartment)iContact;
                    // The short name is HTML-escaped before highlighting, and the fallback title
                    // uses the escaped name too.
                    String shortName = StringEscapeUtils.escapeHtml3(contactDepartment.getShort_name());
                    StringBuilder builder = new StringBuilder(shortName);
                    String result = StringUtils2.highlightWithContext(callback.context, builder, callback.getKeyword(), 0);
                    if (TextUtils.isEmpty(result)) {
                        contactHolder.setTitle(shortName);
                    } else {
                        contactHolder.setTitle(result);
                    }
                    contactHolder.setContact(iContact);
                    mobileCardInfoList.add(contactHolder);
                }
            }
            // Cards keep the order of the response list. The context is cast to Activity, so a
            // context that is not an Activity throws here.
            callback.handler.postMessageToUi((Activity)callback.context, mobileCardInfoList, 100);
        }else{
            callback.handler.postMessageToUi((Activity)callback.context, null, 100);
        }
    }
}
