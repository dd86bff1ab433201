/*
 * Holds a notification's actors and targets: actor_ids and targets stay raw fastjson arrays, while
 * targetList holds typed WBTargetPO entries.
 */
package com.welbefen.kit.internal.common.bean.circle;

import com.alibaba.fastjson.JSONArray;
import com.welbefen.kit.internal.common.bean.AbstractPO;
import java.util.List;

/**
 * What a notification reports: who acted and on which targets.
 */
public class WBActivityPO extends AbstractPO {
    private JSONArray actor_ids;
    /**
     * Set apart from targets; nothing here builds one from the other or keeps them in step.
     */
    private List<WBTargetPO> targetList;
    private JSONArray targets;

    public JSONArray getActor_ids() {
        return actor_ids;
    }

    public void setActor_ids(JSONArray actor_ids) {
        this.actor_ids = actor_ids;
    }

    public List<WBTargetPO> getTargetList() {
        return targetList;
    }

    public void setTargetList(List<WBTargetPO> targetList) {
        this.targetList = targetList;
    }

    public JSONArray getTargets() {
        return targets;
    }

    public void setTargets(JSONArray targets) {
        this.targets = targets;
    }
}
