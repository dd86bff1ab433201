/*
 * Serializable node in a tree of news categories, filled from a fastjson object by parseCategory,
 * which recurses into the "subcate" array to build child nodes of the same type. Parsing never
 * touches the page number; it comes only from the two-argument constructor or setPageNumber. The
 * remaining methods are plain accessors.
 */
package com.welbefen.kit.ui.news.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NewsCategories implements Serializable {
    private boolean                is_current;

    private String                 title;

    private String                 id;

    private int                    pageNumber;

    private String                 category_type;

    private List<NewsCategories>   subcate;

    public String getCategory_type() {
        return category_type;
    }

    public String getId() {
        return id;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public List<NewsCategories> getSubcate() {
        return subcate;
    }

    public String getTitle() {
        return title;
    }

    public boolean is_current() {
        return is_current;
    }

    /**
     * Overwrites title and id on every call, even with null when a key is absent; a null object
     * leaves the node unchanged.
     */
    public void parseCategory(JSONObject object) {
        if (object == null) {
            return;
        }
        setTitle(object.getString("title"));
        setId(object.getString("id"));
        // getBooleanValue yields false when the key is missing, so a category counts as current
        // only when the JSON says so.
        setIs_current(object.getBooleanValue("is_current"));
        // Only a present key replaces category_type, so parsing again without it keeps the old
        // value.
        if (object.containsKey("category_type")) {
            setCategory_type(object.getString("category_type"));
        }
        if (object.containsKey("subcate")) {
            JSONArray array = object.getJSONArray("subcate");
            // A missing, null or empty subcate array leaves any earlier children in place instead
            // of clearing them.
            if (array != null && array.isEmpty() == false) {
                if (subcate == null) {
                    subcate = new ArrayList<NewsCategories>();
                } else {
                    // Reuses the existing list, dropping the old children before the new ones are
                    // added.
                    subcate.clear();
                }
                for (int i = 0; i < array.size(); i++) {
                    NewsCategories category = new NewsCategories();
                    // Example: {"title":"News","subcate":[{"title":"Local"}]} gives one child
                    // titled Local with is_current false; an element that comes back null still
                    // adds a child with every field unset.
                    category.parseCategory(array.getJSONObject(i));
                    subcate.add(category);
                }
            }
        }
    }
    
    public NewsCategories() {
        
    }

    public void parseSubcate(JSONArray sub) {
        if (sub != null && sub.isEmpty() == false) {
            for (int i = 0; i < sub.size(); i++) {
                sub.getJSONObject(i);
            }
        }
    }

    public void setCategory_type(String category_type) {
        this.category_type = category_type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIs_current(boolean is_current) {
        this.is_current = is_current;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setSubcate(List<NewsCategories> subcate) {
        this.subcate = subcate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Sets only the page number and the current flag; title, id, type and children stay null.
     */
    public NewsCategories(int pageNumber , boolean is_current ) {
        super();
        this.pageNumber = pageNumber;
        this.is_current = is_current;
    }

}
