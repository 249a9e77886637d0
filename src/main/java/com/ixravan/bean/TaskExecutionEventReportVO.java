package com.ixravan.bean;

import java.util.Date;

/**
 * Model that will be used to generate the report with the information of the Task Execution.
 */
public class TaskExecutionEventReportVO {
	private long id;
	private long taskExecutionId;
	private String description;
	private String state;
	private Date dateOfEvent;
	private String taskName;
	private String taskState;
	
	
	
	/**
	 * The date is kept as the same Date object, not a copy.
	 */
	public TaskExecutionEventReportVO(long id, long taskExecutionId, String description,
			String state, Date dateOfEvent, String taskName, String taskState) {
		super();
		this.id = id;
		this.taskExecutionId = taskExecutionId;
		this.description = description;
		this.state = state;
		this.dateOfEvent = dateOfEvent;
		this.taskName = taskName;
		this.taskState = taskState;
	}

	public long getId() {
		return id;
	}

	public long getTaskExecutionId() {
		return taskExecutionId;
	}

	public String getState() {
		return state;
	}

	public String getDescription() {
		return description;
	}
	
	public Date getDateOfEvent() {
		return dateOfEvent;
	}

	public String getTaskName() {
		return taskName;
	}

	public String getTaskState() {
		return taskState;
	}

	
}
