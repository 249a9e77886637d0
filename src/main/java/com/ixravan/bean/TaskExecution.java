package com.ixravan.bean;

import java.util.Date;

/**
 * One run of a task; the end date stays null while it runs.
 */
public class TaskExecution {
	private long id;
	private long taskId;
	/**
	 * Text of an execution state from ImportStationConstants, such as RUNNING, OK, ERROR or
	 * ERROR_NOT_REVISED.
	 */
	private String state;
	private Date startDate;
	private Date endDate;

	public TaskExecution(long id, long taskId, String state, Date startDate, Date endDate) {
		this.id = id;
		this.taskId = taskId;
		this.state = state;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public long getId() {
		return id;
	}

	public long getTaskId() {
		return taskId;
	}

	public String getState() {
		return state;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}
}
