/*
 * Serializable profile record for one person, extending AbstractPO, holding contact numbers,
 * department data, pinyin name forms, scores, display lists and status values. Most members are
 * plain field accessors; the two avatar getters build a full address by prefixing the server host
 * from the MXKit kit configuration, read anew on each call, while getAvatar_urlForDB returns the
 * raw stored value. merge copies a fixed subset of profile fields from another instance onto this
 * one, leaving fields such as id, name, email, avatar_url and the dept_ fields untouched.
 */
package com.welbefen.kit.internal.common.bean;

import android.text.TextUtils;

import com.welbefen.kit.MXKit;

import java.util.List;

public class WBPersonExtension extends AbstractPO {

    /**
     * Fixed serial id for the serialized form; keep it unless old serialized copies are meant to
     * stop loading.
     */
    private static final long serialVersionUID = -1928429977274452918L;
    private boolean auto_subscribed;
    private String department;
    private String signature;
    private String experience;
    private String extension;
    private String title;
    private String skills;
    private String interests;
    private String cellvoice1;
    private String cellvoice2;
    private String workvoice;
    private String workfax;

    private String api_url;
    private String avatar_url;
    private String web_url;

    private int dept_id;
    private String email;
    private int id;

    private String pinyin;
    private String name;
    private String short_pinyin;
    private int permission;

    // 昵称
    private String nickname;

    // 在花名册展示的内容
    private List<UserDetailShow> userShow;
    // 工作圈的背景图片
    private String workcircle_background_url;

    /**
     * Held as a string, not a boolean; no parsing of it happens anywhere in this class.
     */
    private String online;

    // 用户最后一次的userShow 详情
    private String user_show_json;
    // 优先使用号码
    private String preferred_mobile;

    /**
     * Not touched by merge, so it keeps its value when another instance is merged in.
     */
    private MXWorkingStateBean userState;

    /**
     * Starts true, so a person counts as active until setActived(false) is called.
     */
    private boolean actived = true;
    // 电话号码
    private String call_phones = "";
    // 邮箱
    private String email_exts = "";
    // 员工编号
    private String emp_code;
    /**
     * dept_name, dept_code, login_name and role_code are set only through their own setters; merge
     * skips all four.
     */
    private String dept_name;
    private String dept_code;
    private String login_name;
    private int role_code;

    // 积分
    private int integral = -1;
    // 功分
    private int merit_score = -1;
    
    private boolean enable_actions;

    //是否关注自己。
    private boolean is_followed_by;
    
    private int todo_assistant;
    
    private String ornament_url;
    
    public boolean isEnable_actions() {
		return enable_actions;
	}

	public void setEnable_actions(boolean enable_actions) {
		this.enable_actions = enable_actions;
	}

	public boolean isActived() {
        return actived;
    }

    public String getApi_url() {
        return api_url;
    }

    /**
     * Concatenates host and stored path with no separator added, so the stored path must carry its
     * own leading slash if the host lacks a trailing one; for host h and path /a/1 the result is
     * h/a/1.
     */
    public String getAvatar_url() {
        return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url;
    }

    /**
     * Raw value as set by setAvatar_url, without the host, so it can be stored and later set back
     * without the prefix being added twice.
     */
    public String getAvatar_urlForDB() {
        return avatar_url;
    }

    public String getCall_phones() {
        return call_phones;
    }

    public String getCellvoice1() {
        return cellvoice1;
    }

    public String getCellvoice2() {
        return cellvoice2;
    }

    public String getDepartment() {
        return department;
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

    public String getEmail() {
        return email;
    }

    public String getEmail_exts() {
        return email_exts;
    }

    public String getEmp_code() {
        return emp_code;
    }

    public String getExperience() {
        return experience;
    }

    public String getExtension() {
        return extension;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns -1 until setIntegral is called.
     */
    public int getIntegral() {
        return integral;
    }

    public String getInterests() {
        return interests;
    }

    /**
     * Same prefixing as getAvatar_url with /large appended; for host h and path /a/1 the result is
     * h/a/1/large.
     */
    public String getLargeAvatar_url() {
        return MXKit.getInstance().getKitConfiguration().getServerHost() + avatar_url + "/large";
    }

    public String getLogin_name() {
        return login_name;
    }

    /**
     * Returns -1 until setMerit_score is called.
     */
    public int getMerit_score() {
        return merit_score;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOnline() {
        return online;
    }

    public int getPermission() {
        return permission;
    }

    public String getPinyin() {
        return pinyin;
    }

    public String getPreferred_mobile() {
        return preferred_mobile;
    }

    public int getRole_code() {
        return role_code;
    }

    public String getShort_pinyin() {
        return short_pinyin;
    }

    public String getSignature() {
        return signature;
    }

    public String getSkills() {
        return skills;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the same list object that was set, so changes made through it show up in this
     * instance.
     */
    public List<UserDetailShow> getUserShow() {
        return userShow;
    }

    /**
     * Assigns the given reference; passing null clears the list and getUserShow then returns null.
     */
    public void setUserShow(List<UserDetailShow> userShow) {
        this.userShow = userShow;
    }

    public MXWorkingStateBean getUserState() {
        return userState;
    }

    public String getUser_show_json() {
        return user_show_json;
    }

    public String getWeb_url() {
        return web_url;
    }

    public String getWorkcircle_background_url() {
        return workcircle_background_url;
    }

    public String getWorkfax() {
        return workfax;
    }

    public String getWorkvoice() {
        return workvoice;
    }

    public boolean isAuto_subscribed() {
        return auto_subscribed;
    }

    /**
     * Calls getters on the argument without a null check, so a null argument throws
     * NullPointerException. Each copied field, including userShow and user_show_json, is replaced
     * even when the source value is null or empty; userShow then points at the source's list
     * object.
     */
    public void merge(WBPersonExtension mWBPersonExtension) {
        setDepartment(mWBPersonExtension.getDepartment());
        setTitle(mWBPersonExtension.getTitle());
        setSignature(mWBPersonExtension.getSignature());
        setExperience(mWBPersonExtension.getExperience());
        setSkills(mWBPersonExtension.getSkills());
        setInterests(mWBPersonExtension.getInterests());
        setCellvoice1(mWBPersonExtension.getCellvoice1());
        setCellvoice2(mWBPersonExtension.getCellvoice2());
        setWorkvoice(mWBPersonExtension.getWorkvoice());
        setExtension(mWBPersonExtension.getExtension());
        setWorkfax(mWBPersonExtension.getWorkfax());
        setPreferred_mobile(mWBPersonExtension.getPreferred_mobile());
        setEmp_code(mWBPersonExtension.getEmp_code());
        // auto_subscribed is a primitive, so a false in the source always overwrites a true here.
        setAuto_subscribed(mWBPersonExtension.isAuto_subscribed());
        setUserShow(mWBPersonExtension.getUserShow());
        setNickname(mWBPersonExtension.getNickname());
		// Only this field is guarded: TextUtils.isEmpty treats null and zero length as empty, so
		// such a source keeps the current background and any other value replaces it.
		if (!TextUtils.isEmpty(mWBPersonExtension.getWorkcircle_background_url()))
		setWorkcircle_background_url(mWBPersonExtension.getWorkcircle_background_url());
        // Runs after the background check and does not depend on it; the order of these copies
        // does not matter since each writes a distinct field.
        setUser_show_json(mWBPersonExtension.getUser_show_json());
    }

    public void setActived(boolean actived) {
        this.actived = actived;
    }

    public void setApi_url(String api_url) {
        this.api_url = api_url;
    }

    public void setAuto_subscribed(boolean auto_subscribed) {
        this.auto_subscribed = auto_subscribed;
    }

    /**
     * Store the path without the host, since getAvatar_url and getLargeAvatar_url add it.
     */
    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setCall_phones(String call_phones) {
        this.call_phones = call_phones;
    }

    public void setCellvoice1(String cellvoice1) {
        this.cellvoice1 = cellvoice1;
    }

    public void setCellvoice2(String cellvoice2) {
        this.cellvoice2 = cellvoice2;
    }

    public void setDepartment(String department) {
        this.department = department;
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

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmail_exts(String email_exts) {
        this.email_exts = email_exts;
    }

    public void setEmp_code(String emp_code) {
        this.emp_code = emp_code;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Any int is kept, including -1, which is also the starting value.
     */
    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public void setInterests(String interests) {
        this.interests = interests;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public void setMerit_score(int merit_score) {
        this.merit_score = merit_score;
    }

    /**
     * Not called by merge, so name changes only through this setter.
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setPreferred_mobile(String preferred_mobile) {
        this.preferred_mobile = preferred_mobile;
    }

    public void setRole_code(int role_code) {
        this.role_code = role_code;
    }

    public void setShort_pinyin(String short_pinyin) {
        this.short_pinyin = short_pinyin;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setSkills(String skills) {
        this.skills = skills;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Assigns the reference; merge never calls this, so the working state comes only from direct
     * sets.
     */
    public void setUserState(MXWorkingStateBean userState) {
        this.userState = userState;
    }

    public void setUser_show_json(String user_show_json) {
        this.user_show_json = user_show_json;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public void setWorkcircle_background_url(String workcircle_background_url) {
        this.workcircle_background_url = workcircle_background_url;
    }

    public void setWorkfax(String workfax) {
        this.workfax = workfax;
    }

    public void setWorkvoice(String workvoice) {
        this.workvoice = workvoice;
    }

	public String getOrnament_url() {
		return ornament_url;
	}

	public void setOrnament_url(String ornament_url) {
		this.ornament_url = ornament_url;
	}

    public boolean isIs_followed_by() {
        return is_followed_by;
    }

    public void setIs_followed_by(boolean is_followed_by) {
        this.is_followed_by = is_followed_by;
    }
    
    
	public int getTodo_assistant() {
		return todo_assistant;
	}

	public void setTodo_assistant(int todo_assistant) {
		this.todo_assistant = todo_assistant;
	}
}
