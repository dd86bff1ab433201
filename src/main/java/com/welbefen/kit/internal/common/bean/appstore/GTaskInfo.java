/*
 * A serializable holder for three task counters and a raw fastjson array of task entries; the
 * counts and the list are set independently, and nothing checks that the counts match the array's
 * size.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import com.alibaba.fastjson.JSONArray;

import java.io.Serializable;

public class GTaskInfo implements Serializable {

	private int launchNum;
	private int needToDoNum;
	private int needToReadNum;
	private JSONArray taskList;

	public int getLaunchNum() {
		return launchNum;
	}

	public int getNeedToDoNum() {
		return needToDoNum;
	}

	public int getNeedToReadNum() {
		return needToReadNum;
	}

	public JSONArray getTaskList() {
		return taskList;
	}

	public void setLaunchNum(int launchNum) {
		this.launchNum = launchNum;
	}

	public void setNeedToDoNum(int needToDoNum) {
		this.needToDoNum = needToDoNum;
	}

	public void setNeedToReadNum(int needToReadNum) {
		this.needToReadNum = needToReadNum;
	}

	public void setTaskList(JSONArray taskList) {
		this.taskList = taskList;
	}

}
