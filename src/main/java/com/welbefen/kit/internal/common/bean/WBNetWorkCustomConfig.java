/*
 * Serializable config holder that turns two fastjson arrays into one lookup of NetWorkProject
 * entries keyed by cfg_key. putProjects clears the map, then loads the project array and after it
 * the license array, so lookups through getProject see only the latest call's data. A key found in
 * both arrays ends up holding the license entry, because it is put last.
 */
package com.welbefen.kit.internal.common.bean;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.HashMap;

public class WBNetWorkCustomConfig implements Serializable {
    private String network_id;

    /**
     * Shared by both loaders; a later put with the same cfg_key replaces the earlier entry, and an
     * element with no cfg_key is stored under the null key.
     */
    private HashMap<String, NetWorkProject> projectMap = new HashMap<String, NetWorkProject>();

    private void addLicense(JSONArray jarray) {
        for (int i = 0; i < jarray.size(); i++) {
            JSONObject jProject = jarray.getJSONObject(i);
            NetWorkProject netProject = new NetWorkProject();
            netProject.setCfg_key(jProject.getString("cfg_key"));
            netProject.setCfg_name(jProject.getString("cfg_name"));
            netProject.setCfg_value(jProject.getString("cfg_value"));
            // getIntValue gives 0 when the id field is absent.
            netProject.setId(jProject.getIntValue("id"));
            projectMap.put(netProject.getCfg_key(), netProject);

        }
    }

    private void addProject(JSONArray jarray) {
        for (int i = 0; i < jarray.size(); i++) {
            JSONObject jProject = jarray.getJSONObject(i);
            NetWorkProject netProject = new NetWorkProject();
            netProject.setCfg_key(jProject.getString("cfg_key"));
            netProject.setCfg_name(jProject.getString("cfg_name"));
            netProject.setCfg_value(jProject.getString("cfg_value"));
            netProject.setId(jProject.getIntValue("id"));
            projectMap.put(netProject.getCfg_key(), netProject);
        }
    }

    public String getNetwork_id() {
        return network_id;
    }

    /**
     * Returns null when no entry was loaded for cfg_key.
     */
    public NetWorkProject getProject(String cfg_key) {
        return projectMap.get(cfg_key);
    }

    public void putProjects(JSONArray project, JSONArray lisence) {
        projectMap.clear();
        if (project != null && project.size() > 0) {
            addProject(project);
        }
        if (lisence != null && lisence.size() > 0) {
            addLicense(lisence);

        }
    }

    public void setNetwork_id(String network_id) {
        this.network_id = network_id;
    }
}
