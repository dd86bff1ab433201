package unnamed;

import com.welbefen.kit.internal.common.bean.contact.ContactPeople;

import java.util.Comparator;

/**
 * Orders contacts by the pinyin of their names, ignoring case; a contact without pinyin sorts
 * first.
 */
public class ContactPinyinComparator implements Comparator<ContactPeople> {

    @Override
    public int compare(ContactPeople a, ContactPeople b) {
        String pa = a.getPinyin() == null ? "" : a.getPinyin();
        String pb = b.getPinyin() == null ? "" : b.getPinyin();
        return pa.compareToIgnoreCase(pb);
    }
}
