/*
 * Holds one poll option: its index, its name, the users who chose it as strings, and users_count.
 * users_count is stored separately, and nothing here keeps it equal to the size of users, which
 * may be null.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import java.util.List;

/**
 * An option of a poll and who chose it.
 */
public class WBVoteOptionPO extends AbstractPO {
    private int index;
    private String name;
    private List<String> users;
    private int users_count;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public int getUsers_count() {
        return users_count;
    }

    public void setUsers_count(int users_count) {
        this.users_count = users_count;
    }
}
