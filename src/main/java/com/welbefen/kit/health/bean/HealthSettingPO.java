/*
 * A serializable settings record whose snake_case properties are read and written through matching
 * getters and setters.
 */
package com.welbefen.kit.health.bean;

import java.io.Serializable;

/**
 * The health settings of a user: ranking participation, likes, ranking notices and cover image.
 */
public class HealthSettingPO implements Serializable {
    /**
     * An Integer, so it stays null until set.
     */
    private Integer account_id;
    private String image_url;
    private Boolean join_ranking;
    private Boolean rev_like;
    private Boolean rev_ranking;

    public Integer getAccount_id() {
        return account_id;
    }

    public void setAccount_id(Integer account_id) {
        this.account_id = account_id;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    /**
     * The three flags are stored as Boolean so they can be unset; each is-getter reads null as
     * false, so an unset join_ranking gives false instead of failing on unboxing.
     */
    public boolean isJoin_ranking() {
        return join_ranking != null && join_ranking;
    }

    public void setJoin_ranking(Boolean join_ranking) {
        this.join_ranking = join_ranking;
    }

    public boolean isRev_like() {
        return rev_like != null && rev_like;
    }

    public void setRev_like(Boolean rev_like) {
        this.rev_like = rev_like;
    }

    public boolean isRev_ranking() {
        return rev_ranking != null && rev_ranking;
    }

    public void setRev_ranking(Boolean rev_ranking) {
        this.rev_ranking = rev_ranking;
    }
}
