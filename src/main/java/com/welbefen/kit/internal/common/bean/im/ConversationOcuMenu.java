/*
 * Models one menu entry of a service account conversation and, through subMenus, the tree below
 * it. construct fills an entry from a fastjson JSONObject and recurses into each element of
 * sub_menus, so one call on the root builds the whole tree.
 */
package com.welbefen.kit.internal.common.bean.im;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu entry of a service account conversation. Type 0 opens the sub menus, 1 renders, 2 updates and 3 fills the input with content.
 */
public class ConversationOcuMenu implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private int menu_type;
    private String content;
    private List<ConversationOcuMenu> subMenus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMenu_type() {
        return menu_type;
    }

    public void setMenu_type(int menu_type) {
        this.menu_type = menu_type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<ConversationOcuMenu> getSubMenus() {
        return subMenus;
    }

    public void setSubMenus(List<ConversationOcuMenu> subMenus) {
        this.subMenus = subMenus;
    }

    /**
     * Fills the menu from its JSON form; each element of "sub_menus" becomes a sub menu.
     */
    public void construct(JSONObject json) {
        // getIntValue gives 0 when id or menu_type is missing, while getString leaves name and
        // content null.
        id = json.getIntValue("id");
        name = json.getString("name");
        menu_type = json.getIntValue("menu_type");
        content = json.getString("content");
        // Each call replaces any earlier subMenus with a fresh list, so subMenus is empty, not
        // null, when sub_menus is missing.
        subMenus = new ArrayList<ConversationOcuMenu>();
        JSONArray subs = json.getJSONArray("sub_menus");
        if (subs != null) {
            for (int i = 0; i < subs.size(); i++) {
                ConversationOcuMenu sub = new ConversationOcuMenu();
                // Each child, with its own sub menus, is fully built before it is added, so
                // subMenus keeps the order of the array.
                sub.construct(subs.getJSONObject(i));
                subMenus.add(sub);
            }
        }
    }
}
