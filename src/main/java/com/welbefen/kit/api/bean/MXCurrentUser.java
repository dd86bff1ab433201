/*
 * Serializable holder for the current user's profile as flat fields, plus lists of the networks
 * and domains tied to that user. Every accessor just reads or assigns its field. The two lists are
 * stored and returned by reference, so a caller that changes a returned list changes this object
 * too, and either list is null until set. Serializing an instance also serializes the list
 * elements, so by Java's rules MXNetwork and MXDomain must be Serializable as well.
 */
package com.welbefen.kit.api.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 当前用户相关信息
 */
public class MXCurrentUser implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it breaks reading instances serialized
     * under the old value.
     */
    private static final long serialVersionUID = 2321355860417886281L;

    private String nickname;//当前用户的昵称
    private int accountId;//当前用户的帐户id

    private int default_domain_id;//缺省创建帐号的域id
    private String ornament_url;

    private String name; //当前用户的名字
    private String loginName;//当前用户的登录名
    private String title;//当前用户的职务
    private String email;//当前用户的email
    /**
     * Independent of accountId; the two ints are set separately and nothing ties them together.
     */
    private int id;//当前用户的id
    private int dept_id;//用户所在部门的id
    private String dept_name;//用户所在部门的名字
    private String dept_code;//用户所在部门的编码
    private String dept_ref_id;
    /**
     * The current network is kept as flat fields (id, name, unique name) beside the networks list;
     * nothing here checks that it appears in that list.
     */
    private int networkID;//用户所在network的id
    private String networkName;
    private String network_unique_name;
    private String mobile;//用户的手机号码
    private String avatarUrl;//用户的头像

    private List<MXNetwork> networks;
    private List<MXDomain> domains;

    public int getAccountId() {
        return accountId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getDefault_domain_id() {
        return default_domain_id;
    }

    public String getDept_code() {
        return dept_code;
    }

    public int getDept_id() {
        return dept_id;
    }

    public String getDept_name() {
        return dept_name;
    }

    public String getDept_ref_id() {
        return dept_ref_id;
    }

    /**
     * Returns the live list, not a copy, and null if setDomains was never called.
     */
    public List<MXDomain> getDomains() {
        return domains;
    }

    public String getEmail() {
        return email;
    }

    public int getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public int getNetworkID() {
        return networkID;
    }

    public String getNetworkName() {
        return networkName;
    }

    public String getNetwork_unique_name() {
        return network_unique_name;
    }

    /**
     * Returns the live list, not a copy, and null if setNetworks was never called.
     */
    public List<MXNetwork> getNetworks() {
        return networks;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOrnament_url() {
        return ornament_url;
    }

    public String getTitle() {
        return title;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setDept_code(String dept_code) {
        this.dept_code = dept_code;
    }

    public void setDept_id(int dept_id) {
        this.dept_id = dept_id;
    }

    public void setDept_name(String dept_name) {
        this.dept_name = dept_name;
    }

    public void setDept_ref_id(String dept_ref_id) {
        this.dept_ref_id = dept_ref_id;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show through
     * getDomains.
     */
    public void setDomains(List<MXDomain> domains) {
        this.domains = domains;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetworkID(int networkID) {
        this.networkID = networkID;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setNetwork_unique_name(String network_unique_name) {
        this.network_unique_name = network_unique_name;
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to it show through
     * getNetworks.
     */
    public void setNetworks(List<MXNetwork> networks) {
        this.networks = networks;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOrnament_url(String ornament_url) {
        this.ornament_url = ornament_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
