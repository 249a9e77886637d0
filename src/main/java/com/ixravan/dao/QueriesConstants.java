/*
 * Keys under which QueriesMapUtils stores its SQL; the values are map keys, not SQL. Each must be
 * distinct, since a duplicate would make the later put replace the earlier query, and a key with
 * no registered query makes getQuery return null.
 */
package com.ixravan.dao;

public class QueriesConstants {
	
	public static final String INSERT_TASK = "insertTask";
	
	public static final String INSERT_TASK_EXECUTION_EVENT = "insertTaskExecutionEvent";
	
	public static final String LOAD_ALL_TASKS = "loadAllTasks";

	public static final String GET_EXECUTION_EVENTS_FOR_TASK_AND_DATE = "getExecutionEventsForTaskAndDate";
	
	public static final String LOAD_TASK_BY_ID = "loadTaskById";

	public static final String UPDATE_TASK_EXECUTION = "updateTaskExecution";

	/**
	 * Used with STOP_ALL_TASK_EXECUTION: one clears RUNNING and SCHEDULED on every task, the other
	 * marks every running execution as an error.
	 */
	public static final String STOP_ALL_TASK_TASK = "stopAllTasksTask";
	
	public static final String STOP_ALL_TASK_EXECUTION = "stopAllTasksExecution";
	
	public static final String INSERT_TASK_EXECUTION = "insertTaskExecution";
	
	public static final String GET_EXECUTIONS = "getExecutions";
	
	public static final String GET_TASK_EXECUTION_BY_ID = "getTaskExecutionById";

	public static final String GET_EXECUTION_EVENTS = "getExecutionEvents";
	
	public static final String UPDATE_TASK_RUNNING_STATE = "updateTaskRunningState";
	
	public static final String UPDATE_TASK_SCHEDULED_STATE = "updateTaskScheduledState";

	public static final String UPDATE_TASK = "updateTask";
	
	/**
	 * Revising moves an execution from the not-revised error state to the plain error state.
	 */
	public static final String MARK_AS_REVISED = "markAsRevised";
	
	public static final String FIND_EXECUTION_ERRORS_NOT_REVISED = "findExecutionWithErrorsNotRevised";
	
	public static final String MARK_ALL_AS_REVISED = "markAllAsRevised";
	
	public static final String DELETE_TASK = "deleteTask";
	
	public static final String DELETE_TASK_EXECUTION = "deleteTaskExecution";
	
	public static final String DELETE_TASK_EXECUTION_LOGS = "deleteTaskExecutionLogs";
	
}
