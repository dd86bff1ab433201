/*
 * Wraps one policy delivery: a command identifier, a token string, and the MXMDMOperation. Gson
 * reads that operation from the JSON key "policy" and not from "operation".
 */
package com.welbefen.kit.api.bean;

import com.mx.google.gson.annotations.SerializedName;

/**
 * MDM 策略
 *
 */
public class MXMDMPolicyResult {

    private String       command_uuid;
    /**
     * The annotation fixes the JSON key, so the Java field can be renamed freely, while
     * command_uuid and mdmToken bind by their own field names.
     */
    @SerializedName("policy")
    private MXMDMOperation operation;
    private String       mdmToken;

    public String getCommand_uuid() {

        return command_uuid;
    }

    public String getMdmToken() {

        return mdmToken;
    }

    public MXMDMOperation getOperation() {

        return operation;
    }

    public void setCommand_uuid(String command_uuid) {

        this.command_uuid = command_uuid;
    }

    public void setMdmToken(String mdmToken) {

        this.mdmToken = mdmToken;
    }

    public void setOperation(MXMDMOperation operation) {

        this.operation = operation;
    }


}
