/*
 * Describes one recorded event: its id, product, scenario, source, start and end times, time used,
 * coordinate, network, user, group number, a free-form data string and a format version. The class
 * only stores values. used_time is its own field and is not worked out from the start and end
 * times, so nothing here keeps the three in step. version is the only field that starts with a
 * non-default value.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class MXEventBean implements Serializable{

		/**
		 * Leaves every field at its Java default, null or 0, except version, which the field
		 * initializer sets to "1.0".
		 */
		public MXEventBean(){

		}
		private String  event_id;
		private String  product;
		private String  scenario_id;
		private String  event_source;
		private long    event_start_time;
		private long    event_end_time;
		private long    used_time;
		private String  coordinate;
		private String  network;
		private String  user;
		private int     event_group;
		private String  event_data;
		/**
		 * Preset to "1.0", so every instance carries that version unless setVersion replaces it.
		 */
		private String  version = "1.0";

	public String getCoordinate() {
		return coordinate;
	}

	public String getEvent_data() {
		return event_data;
	}

	public long getEvent_end_time() {
		return event_end_time;
	}

	public int getEvent_group() {
		return event_group;
	}

	public String getEvent_id() {
		return event_id;
	}

	public String getEvent_source() {
		return event_source;
	}

	public long getEvent_start_time() {
		return event_start_time;
	}

	public String getNetwork() {
		return network;
	}

	public String getProduct() {
		return product;
	}

	public String getScenario_id() {
		return scenario_id;
	}

	public long getUsed_time() {
		return used_time;
	}

	public String getUser() {
		return user;
	}

	public String getVersion() {
		return version;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}

	public void setEvent_data(String event_data) {
		this.event_data = event_data;
	}

	public void setEvent_end_time(long event_end_time) {
		this.event_end_time = event_end_time;
	}

	public void setEvent_group(int event_group) {
		this.event_group = event_group;
	}

	public void setEvent_id(String event_id) {
		this.event_id = event_id;
	}

	public void setEvent_source(String event_source) {
		this.event_source = event_source;
	}

	public void setEvent_start_time(long event_start_time) {
		this.event_start_time = event_start_time;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public void setScenario_id(String scenario_id) {
		this.scenario_id = scenario_id;
	}

	public void setUsed_time(long used_time) {
		this.used_time = used_time;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
