/*
 * Turns JSON arrays and pages from the contact APIs into a flat list of IContact beans.
 * parseContactPage chooses by the page's shape and hands each array to parseContacts, which sorts
 * every item into one of two kinds. An item with person_id or person_name is bound to
 * ContactPeople by fastjson; anything else is copied key by key into a ContactDepartment by
 * readDepartment. A parentDeptId other than -999 is written into items whose own dept or parent id
 * reads 0.
 */
package unnamed;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.contact.ContactDepartment;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads contact lists of the contact APIs into ContactPeople and ContactDepartment beans (their
 * field names are the keys). A person item carries person_id/person_name; other items are
 * departments. parentDeptId (-999 for none) fills the parent of items that name none.
 */
public class ContactJsonParser {

    /**
     * A null array gives an empty list that can still be added to, which parseContactPage relies
     * on when it appends users.
     */
    public List<IContact> parseContacts(JSONArray items, int parentDeptId) {
        List<IContact> contacts = new ArrayList<>();
        if (items == null) {
            return contacts;
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Null elements are skipped instead of being bound.
            if (item == null) {
                continue;
            }
            if (item.containsKey("person_id") || item.containsKey("person_name")) {
                ContactPeople people = item.toJavaObject(ContactPeople.class);
                people.setmContactType(IContact.ContactType.PEOPLE);
                // A dept id of 0 counts as unset: with parentDeptId 12, a person whose dept_id is
                // 0 or missing gets 12, while one with dept_id 5 keeps 5.
                if (parentDeptId != -999 && people.getDept_id() == 0) {
                    people.setDept_id(parentDeptId);
                }
                contacts.add(people);
            } else {
                // Departments are filled by hand rather than bound, and take the DEPARTMENT type
                // through the constructor.
                ContactDepartment department = new ContactDepartment(IContact.ContactType.DEPARTMENT);
                readDepartment(item, department);
                if (parentDeptId != -999 && department.getParentDeptID() == 0) {
                    department.setParent_dept_id(parentDeptId);
                }
                contacts.add(department);
            }
        }
        return contacts;
    }

    /**
     * A page of the contact list: its "items", or its "departments" then "users".
     */
    public Object parseContactPage(JSONObject page, int parentDeptId) {
        if (page == null) {
            return null;
        }
        // A page with an "items" key is read from that array alone. Otherwise departments come
        // first, then users, in one list, and a missing array adds nothing.
        if (page.containsKey("items")) {
            return parseContacts(page.getJSONArray("items"), parentDeptId);
        }
        List<IContact> contacts = parseContacts(page.getJSONArray("departments"), parentDeptId);
        contacts.addAll(parseContacts(page.getJSONArray("users"), parentDeptId));
        return contacts;
    }

    /**
     * getIntValue gives 0 for a missing key, so an absent parent_dept_id is what lets
     * parseContacts fill in the caller's parent; absent string keys are left null.
     */
    private static void readDepartment(JSONObject from, ContactDepartment to) {
        to.setCreated_at(from.getString("created_at"));
        to.setDept_code(from.getString("dept_code"));
        to.setDept_id(from.getIntValue("dept_id"));
        to.setDisplay_order(from.getIntValue("display_order"));
        to.setFull_name(from.getString("full_name"));
        to.setFull_pinyin(from.getString("full_pinyin"));
        to.setId(from.getIntValue("id"));
        to.setLevel(from.getIntValue("level"));
        to.setNetwork_id(from.getIntValue("network_id"));
        to.setParent_dept_code(from.getString("parent_dept_code"));
        to.setParent_dept_id(from.getIntValue("parent_dept_id"));
        to.setRef_id(from.getString("ref_id"));
        to.setShort_name(from.getString("short_name"));
        to.setShort_pinyin(from.getString("short_pinyin"));
        to.setStatus(from.getIntValue("status"));
        to.setUpdated_at(from.getString("updated_at"));
        to.setUsers_count(from.getIntValue("users_count"));
    }
}
