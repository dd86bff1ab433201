/*
 * Holds a named search over the local stores. It keeps conditions that are joined by OR, plus the
 * account uuids and folder names it is limited to. Adding an account or folder twice has no
 * effect, and insertion order is kept. The getters hand back the live lists, so changes made
 * through them change the search.
 */
package com.welbefen.kit.mail.k9.search;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A search over the local stores: any of its conditions matches, limited to its accounts and
 * folders.
 */
public class LocalSearch implements Serializable {
    private final String name;
    /**
     * Only stored here; nothing in this class reads it.
     */
    private boolean manualSearch;
    private final List<SearchSpecification.SearchCondition> conditions = new ArrayList<>();
    private final List<String> accountUuids = new ArrayList<>();
    private final List<String> folders = new ArrayList<>();

    public LocalSearch(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setManualSearch(boolean manualSearch) {
        this.manualSearch = manualSearch;
    }

    public boolean isManualSearch() {
        return manualSearch;
    }

    public void or(SearchSpecification.SearchCondition condition) {
        conditions.add(condition);
    }

    public List<SearchSpecification.SearchCondition> getConditions() {
        return conditions;
    }

    public void addAccountUuid(String uuid) {
        if (!accountUuids.contains(uuid)) {
            accountUuids.add(uuid);
        }
    }

    public List<String> getAccountUuids() {
        return accountUuids;
    }

    public void addFolder(String folderName) {
        if (!folders.contains(folderName)) {
            folders.add(folderName);
        }
    }

    /**
     * Same as addFolder, including ignoring a folder that is already in the list.
     */
    public void addAllowedFolder(String folderName) {
        addFolder(folderName);
    }

    public List<String> getFolderNames() {
        return folders;
    }
}
