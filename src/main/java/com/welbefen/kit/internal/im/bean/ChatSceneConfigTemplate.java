/*
 * Serializable bean for a scene template: a string id, name, short name, type and type name, plus
 * an int instance id and int plugin and robot counts.
 */
package com.welbefen.kit.internal.im.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape. Adding, removing or
 * retyping a field breaks reading previously serialized instances.
 */
public class ChatSceneConfigTemplate implements Serializable {

    private int    conv_scene_instance_id;
    private String id;
    private String name;
    private int    plugins_count;
    private int    robots_count;
    private String short_name;
    private String type;
    private String type_name;

    public int getConv_scene_instance_id() {
        return conv_scene_instance_id;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPlugins_count() {
        return plugins_count;
    }

    public int getRobots_count() {
        return robots_count;
    }

    /**
     * Returns the raw stored value. Unlike ChatScenesConfig's flattened short-name getter, it has
     * no fallback to the name.
     */
    public String getShort_name() {
        return short_name;
    }

    public String getType() {
        return type;
    }

    public String getType_name() {
        return type_name;
    }

    public void setConv_scene_instance_id(int conv_scene_instance_id) {
        this.conv_scene_instance_id = conv_scene_instance_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlugins_count(int plugins_count) {
        this.plugins_count = plugins_count;
    }

    public void setRobots_count(int robots_count) {
        this.robots_count = robots_count;
    }

    public void setShort_name(String short_name) {
        this.short_name = short_name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

}
