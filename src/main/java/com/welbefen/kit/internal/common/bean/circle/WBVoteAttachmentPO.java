/*
 * Holds a poll attached to a message: its title, an API address, start and end dates, the least
 * and most options to pick, a selected index, the option list, how many users voted and three
 * flags. Option quantities, dates and the selected index stay strings, so callers must parse them.
 * setOptions takes Object and is the only setter that converts its input. mapToBean is overridden
 * only to narrow its return type to this class.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.welbefen.kit.internal.common.bean.AbstractPO;
import java.util.ArrayList;

/**
 * A poll attached to a message.
 */
public class WBVoteAttachmentPO extends AbstractPO {
    private String title;
    private String api_url;
    private String start_date;
    private String end_date;
    /**
     * Both bounds are strings; nothing here checks that the minimum does not exceed the maximum.
     */
    private String min_option_quantity;
    private String max_option_quantity;
    /**
     * A string rather than an int; its format is not checked here.
     */
    private String select_index;
    private ArrayList<WBVoteOptionPO> options;
    private int users_voted;
    private boolean can_modify;
    private boolean has_voted;
    private boolean see_result;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getApi_url() {
        return api_url;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public String getMin_option_quantity() {
        return min_option_quantity;
    }

    public void setMin_option_quantity(String min_option_quantity) {
        this.min_option_quantity = min_option_quantity;
    }

    public String getMax_option_quantity() {
        return max_option_quantity;
    }

    public void setMax_option_quantity(String max_option_quantity) {
        this.max_option_quantity = max_option_quantity;
    }

    public String getSelect_index() {
        return select_index;
    }

    public void setSelect_index(String select_index) {
        this.select_index = select_index;
    }

    public ArrayList<WBVoteOptionPO> getOptions() {
        return options;
    }

    /** The options as the server sends them (a JSON array, read as the poll's options by mapToBean) or as a list. */
    @SuppressWarnings("unchecked")
    public void setOptions(Object options) {
        // A fastjson JSONArray is converted into WBVoteOptionPO beans through collectionConvert,
        // called on a new throwaway option instance, and the result is cast to ArrayList.
        if (options instanceof com.alibaba.fastjson.JSONArray) {
            this.options = (ArrayList<WBVoteOptionPO>) new WBVoteOptionPO().collectionConvert(options, WBVoteOptionPO.class);
        } else if (options instanceof ArrayList<?>) {
            this.options = (ArrayList<WBVoteOptionPO>) options;
        }
    }

    public int getUsers_voted() {
        return users_voted;
    }

    public void setUsers_voted(int users_voted) {
        this.users_voted = users_voted;
    }

    public boolean isCan_modify() {
        return can_modify;
    }

    public void setCan_modify(boolean can_modify) {
        this.can_modify = can_modify;
    }

    public boolean isHas_voted() {
        return has_voted;
    }

    public void setHas_voted(boolean has_voted) {
        this.has_voted = has_voted;
    }

    public boolean isSee_result() {
        return see_result;
    }

    public void setSee_result(boolean see_result) {
        this.see_result = see_result;
    }

    @Override
    public WBVoteAttachmentPO mapToBean(Object source) {
        // Narrows the return type so callers get a WBVoteAttachmentPO without casting.
        return (WBVoteAttachmentPO) super.mapToBean(source);
    }
}
