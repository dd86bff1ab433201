package com.welbefen.kit.health.bean;

public class HealthSettingPO implements java.io.Serializable {
}
