/*
 * A fastjson-mapped record of one user's integral entry, holding department name and id, record
 * id, the integral value, and the user's id and name, with plain accessors only.
 */
package com.welbefen.kit.api.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 积分详情
 * 
 */
public class PersonalIntegral {

    private String department;
    @JSONField(name = "dept_id")
    private int    deptId;
    private int    id;

    private int    integral;
    @JSONField(name = "userId")
    private int    userId;
    @JSONField(name = "user_name")
    private String userName;

    public String getDepartment() {

        return department;
    }


    public int getDeptId() {

        return deptId;
    }

    public int getId() {

        return id;
    }

    public int getIntegral() {

        return integral;
    }

    public int getUserId() {

        return userId;
    }

    public String getUserName() {

        return userName;
    }

    public void setDepartment(String department) {

        this.department = department;
    }

    public void setDeptId(int deptId) {

        this.deptId = deptId;
    }

    public void setId(int id) {

        this.id = id;
    }

    public void setIntegral(int integral) {

        this.integral = integral;
    }

    public void setUserId(int userId) {

        this.userId = userId;
    }

    public void setUserName(String userName) {

        this.userName = userName;
    }


}
