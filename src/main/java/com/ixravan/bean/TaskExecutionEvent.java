/*
 * Holds one event of a task execution. The constructor sets every field and only getters follow,
 * so nothing changes it afterwards.
 */
package com.ixravan.bean;

/**
 * One event recorded for a task execution.
 */
public class TaskExecutionEvent {
	private long id;
	/**
	 * Id of the execution this event belongs to.
	 */
	private long taskExecutionId;
	private String description;
	private String state;

	public TaskExecutionEvent(long id, long taskExecutionId, String description,
			String state) {
		super();
		this.id = id;
		this.taskExecutionId = taskExecutionId;
		this.description = description;
		this.state = state;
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
}
