/*
 * Holds one device record as seven plain fields with a getter and setter each. There is no logic
 * or validation, and every field stays at its Java default (0 or null) until a setter runs.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape, and adding or
 * removing fields can make earlier serialized copies unreadable.
 */
public class DeviceManager implements Serializable {
        /**
         * Numeric ids read as 0 when never set, which cannot be told apart from a real 0.
         */
        private int app_id;
        private String client_type;
        private String device_name;
        private String device_os_version;
        private String device_uuid;
        private int id;
        /**
         * The last login time is held as raw text and never parsed or checked here.
         */
        private String last_login_at;

        public int getApp_id()
        {
            return this.app_id;
        }

        public String getClient_type()
        {
            return this.client_type;
        }

        public String getDevice_name()
        {
            return this.device_name;
        }

        public String getDevice_os_version()
        {
            return this.device_os_version;
        }

        public String getDevice_uuid()
        {
            return this.device_uuid;
        }

        public int getId()
        {
            return this.id;
        }

        public String getLast_login_at()
        {
            return this.last_login_at;
        }

        public void setApp_id(int app_id)
        {
            this.app_id = app_id;
        }

        public void setClient_type(String client_type)
        {
            this.client_type = client_type;
        }

        public void setDevice_name(String device_name)
        {
            this.device_name = device_name;
        }

        public void setDevice_os_version(String device_os_version)
        {
            this.device_os_version = device_os_version;
        }

        public void setDevice_uuid(String device_uuid)
        {
            this.device_uuid = device_uuid;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public void setLast_login_at(String last_login_at)
        {
            this.last_login_at = last_login_at;
        }
}
