/*
 * Builds the SQL text for each data access operation and serves it by key. getQuery fills a static
 * map on its first call through init, which runs one builder per QueriesConstants key. Callers
 * prepare the returned string and bind each ? by position, so the placeholder order in every
 * builder is part of its contract. Table and column names come from ImportStationDaoConstants and
 * must match the schema ConnectionManager creates. Execution states from ImportStationConstants
 * are spliced in as quoted literals, and times are written as local-time text with
 * datetime(CURRENT_TIMESTAMP, 'localtime').
 */
package com.ixravan.dao;

import java.util.HashMap;
import java.util.Map;

import com.ixravan.ImportStationConstants;
import com.ixravan.dao.ImportStationDaoConstants.TaskExecutionEventTable;
import com.ixravan.dao.ImportStationDaoConstants.TaskExecutionTable;
import com.ixravan.dao.ImportStationDaoConstants.TaskTable;

public class QueriesMapUtils {
	
	/**
	 * Null until the first getQuery; written only inside init, which runs under the class lock
	 * that getQuery holds.
	 */
	private static Map<String, String> queriesMap;
	
	/**
	 * Lazy and synchronized, so the map is built once before any caller reads it; unknown ids
	 * give null.
	 */
	public static synchronized String getQuery(String id) {
		if (queriesMap==null) {
			init();
		}
		return queriesMap.get(id);
	}

	private static void init() {
		// Registers one query for each of the 21 keys in QueriesConstants; putting a key twice
		// would keep only the later query.
		queriesMap = new HashMap<>();
		
		// Insert task
		queriesMap.put(QueriesConstants.INSERT_TASK, getInsertTaskStringQuery());
		// Get events for task and date
		queriesMap.put(QueriesConstants.GET_EXECUTION_EVENTS_FOR_TASK_AND_DATE, getExecutionEventsForTaskAndDateStringQuery());
		// Insert task execution events
		queriesMap.put(QueriesConstants.INSERT_TASK_EXECUTION_EVENT, getInsertTaskExecutionEventStringQuery());
		// Get all tasks
		queriesMap.put(QueriesConstants.LOAD_ALL_TASKS, getLoadAllTasksStringQuery());
		// Get task by id
		queriesMap.put(QueriesConstants.LOAD_TASK_BY_ID, getLoadTaskByIdStringQuery());
		// Update task execution
		queriesMap.put(QueriesConstants.UPDATE_TASK_EXECUTION, getUpdateTaskExecutionStringQuery());
		// Stop all tasks
		queriesMap.put(QueriesConstants.STOP_ALL_TASK_TASK, getStopAllTasksTaskStringQuery());
		// Stop all execution task
		queriesMap.put(QueriesConstants.STOP_ALL_TASK_EXECUTION, getStopAllTasksExecutionStringQuery());
		// Insert task execution
		queriesMap.put(QueriesConstants.INSERT_TASK_EXECUTION, getInsertTaskExecutionStringQuery());
		// Get executions for task id
		queriesMap.put(QueriesConstants.GET_EXECUTIONS, getExecutionsStringQuery());
		// Get executions by id
		queriesMap.put(QueriesConstants.GET_TASK_EXECUTION_BY_ID, getTaskExecutionByIdStringQuery());
		// Get executions events for task  execution id
		queriesMap.put(QueriesConstants.GET_EXECUTION_EVENTS, getExecutionEventsStringQuery());
		// Update task running for id
		queriesMap.put(QueriesConstants.UPDATE_TASK_RUNNING_STATE, getUpdateTaskRunningStateStringQuery());
		// Update task scheduled for id
		queriesMap.put(QueriesConstants.UPDATE_TASK_SCHEDULED_STATE, getUpdateTaskScheduledStateStringQuery());
		// Update task
		queriesMap.put(QueriesConstants.UPDATE_TASK, getUpdateTaskStringQuery());
		// Mark execution error as revised
		queriesMap.put(QueriesConstants.MARK_AS_REVISED, getMarkAsRevisedStringQuery());
		// Get executions with not revised errors
		queriesMap.put(QueriesConstants.FIND_EXECUTION_ERRORS_NOT_REVISED, getFindExecutionErrorsNotRevisedStringQuery());
		// Mark all executions errors for task as revised
		queriesMap.put(QueriesConstants.MARK_ALL_AS_REVISED, getMarkAllAsRevisedStringQuery());
		// Delete task
		queriesMap.put(QueriesConstants.DELETE_TASK, getDeleteTaskStringQuery());
		// Delete task executions for task
		queriesMap.put(QueriesConstants.DELETE_TASK_EXECUTION, getDeleteTaskExecutionStringQuery());
		// Delete task execution events for task
		queriesMap.put(QueriesConstants.DELETE_TASK_EXECUTION_LOGS, getDeleteTaskExecutionLogsStringQuery());
	}
	
	/**
	 * Binds six values in this order: name, class name, processor, schedule expression,
	 * scheduled-type flag and custom properties. Here name comes before class name, unlike the
	 * table definition. ID, RUNNING, SCHEDULED and CREATION_DATE take their column defaults, so a
	 * new task is neither running nor scheduled.
	 */
	private static String getInsertTaskStringQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ").append(TaskTable.TABLE_NAME)
		  .append(" (")
		  .append(TaskTable.NAME).append(", ")
		  .append(TaskTable.CLASS_NAME).append(", ")
		  .append(TaskTable.PROCESSOR).append(", ")
		  .append(TaskTable.SCHEDULED_EXPRESSION).append(", ")
		  .append(TaskTable.TASK_TYPE_SCHEDULED).append(", ")
		  .append(TaskTable.CUSTOM_PROPERTIES)
		  .append(" ) VALUES (?,?,?,?,?,?);");
		return sb.toString();
	}
	
	/**
	 * Parameter 1 is the task id; 2 and 3 are the period bounds as yyyy-MM-dd HH:mm:ss text.
	 * Bounds compare as text, which follows time order because the format is fixed width. The
	 * period is open at the start and closed at the end: with bounds S and E, an event stamped
	 * exactly S is left out and one stamped exactly E is kept, so back-to-back periods never share
	 * an event. The inner joins drop events whose execution id is null or has no matching row.
	 */
	private static String getExecutionEventsForTaskAndDateStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("SELECT e.").append(TaskExecutionEventTable.ID).append(" AS SELECT_EVENT_ID").append(", ")
				  .append("e.").append(TaskExecutionEventTable.DESCRIPTION).append(", ")
				  .append("e.").append(TaskExecutionEventTable.DATE_OF_EVENT).append(", ")
				  .append("e.").append(TaskExecutionEventTable.TYPE).append(", ")
				  .append("t.").append(TaskExecutionTable.ID).append(" AS SELECT_EXECUTION_ID").append(", ")
				  .append("t.").append(TaskExecutionTable.STATE).append(", ")
				  .append("tn.").append(TaskTable.NAME)
				  .append(" FROM ").append(TaskExecutionEventTable.TABLE_NAME)
				  .append(" e")
				  .append(" INNER JOIN ").append(TaskExecutionTable.TABLE_NAME).append(" t")
				  .append(" ON e.").append(TaskExecutionEventTable.TASK_EXECUTION_ID).append("=t.").append(TaskExecutionTable.ID)
				  .append(" INNER JOIN ").append(TaskTable.TABLE_NAME).append(" tn")
				  .append(" ON tn.").append(TaskTable.ID).append("=t.").append(TaskExecutionTable.TASK_ID)
				  .append(" WHERE t.").append(TaskExecutionTable.TASK_ID).append("=?")
				  .append(" AND e.").append(TaskExecutionEventTable.DATE_OF_EVENT).append(">?")
				  .append(" AND e.").append(TaskExecutionEventTable.DATE_OF_EVENT).append("<=?")
				  .append(" ORDER BY e.").append(TaskExecutionEventTable.DATE_OF_EVENT).append(" ASC;");
		return sb.toString();
	}

	/**
	 * Binds the execution id, description and type. SQLite takes the event time at insert;
	 * 'localtime' turns the UTC CURRENT_TIMESTAMP into local time, matching the other stamps
	 * written here.
	 */
	private static String getInsertTaskExecutionEventStringQuery() {
		StringBuilder sb = new StringBuilder();
		sb.append("INSERT INTO ").append(TaskExecutionEventTable.TABLE_NAME)
		  .append(" ( ")
		  .append(TaskExecutionEventTable.TASK_EXECUTION_ID).append(", ")
		  .append(TaskExecutionEventTable.DESCRIPTION).append(", ")
		  .append(TaskExecutionEventTable.TYPE).append(", ")
		  .append(TaskExecutionEventTable.DATE_OF_EVENT)
		  .append(" ) VALUES (?,?,?, datetime(CURRENT_TIMESTAMP, 'localtime'));");
		return sb.toString();
	}

	/**
	 * Has no WHERE or ORDER BY, so every task comes back in an order SQLite does not guarantee.
	 * RUNNING and CREATION_DATE are not selected.
	 */
	private static String getLoadAllTasksStringQuery() {
		StringBuilder sb = new StringBuilder()
						  .append("SELECT ").append(TaskTable.ID).append(", ")
						  .append(TaskTable.NAME).append(", ")
						  .append(TaskTable.CLASS_NAME).append(", ")
						  .append(TaskTable.PROCESSOR).append(", ")
						  .append(TaskTable.SCHEDULED_EXPRESSION).append(", ")
						  .append(TaskTable.TASK_TYPE_SCHEDULED).append(", ")
						  .append(TaskTable.SCHEDULED).append(", ")
						  .append(TaskTable.CUSTOM_PROPERTIES)
						  .append(" FROM ").append(TaskTable.TABLE_NAME).append(";");
		return sb.toString();
	}

	/**
	 * Same column list as the load-all query plus a filter on ID, so at most one row comes back;
	 * an unknown id gives an empty result.
	 */
	private static String getLoadTaskByIdStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("SELECT ").append(TaskTable.ID).append(", ")
				  .append(TaskTable.NAME).append(", ")
				  .append(TaskTable.CLASS_NAME).append(", ")
				  .append(TaskTable.PROCESSOR).append(", ")
				  .append(TaskTable.SCHEDULED_EXPRESSION).append(", ")
				  .append(TaskTable.TASK_TYPE_SCHEDULED).append(", ")
				  .append(TaskTable.SCHEDULED).append(", ")
				  .append(TaskTable.CUSTOM_PROPERTIES)
				  .append(" FROM ").append(TaskTable.TABLE_NAME)
				  .append(" WHERE ").append(TaskTable.ID).append("=?;");
		return sb.toString();
	}

	/**
	 * Parameter 1 is the new state, 2 the execution id. END_DATE is stamped at each call, so a
	 * second call moves the end time later.
	 */
	private static String getUpdateTaskExecutionStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("UPDATE ").append(TaskExecutionTable.TABLE_NAME)
				  .append(" SET ").append(TaskExecutionTable.STATE).append("=?, ")
				  .append(TaskExecutionTable.END_DATE).append("=datetime(CURRENT_TIMESTAMP, 'localtime')")
				  .append(" WHERE ID=?;");
		return sb.toString();
	}

	/**
	 * No WHERE clause: every task row gets RUNNING and SCHEDULED set to 0, and no parameters are
	 * bound.
	 */
	private static String getStopAllTasksTaskStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("UPDATE ").append(TaskTable.TABLE_NAME)
				  .append(" SET ").append(TaskTable.RUNNING).append("=0, ")
				  .append(TaskTable.SCHEDULED).append("=0;");
		return sb.toString();
	}

	/**
	 * The states are literals, so no parameters are bound. Only executions still in the running
	 * state become errors; finished ones keep their state.
	 */
	private static String getStopAllTasksExecutionStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("UPDATE ").append(TaskExecutionTable.TABLE_NAME)
				  .append(" SET ").append(TaskExecutionTable.STATE).append("='").append(ImportStationConstants.TASK_EXECUTION_ERROR)
				  .append("' WHERE ").append(TaskExecutionTable.STATE).append("='").append(ImportStationConstants.TASK_EXECUTION_RUNNING).append("';");
		return sb.toString();
	}

	/**
	 * Binds only the task id. STATE takes its table default, the running constant, and END_DATE
	 * stays null until the update-execution query sets both.
	 */
	private static String getInsertTaskExecutionStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("INSERT INTO ").append(TaskExecutionTable.TABLE_NAME)
				  .append(" ( ")
				  .append(TaskExecutionTable.TASK_ID).append(", ")
				  .append(TaskExecutionTable.START_DATE)
				  .append(") VALUES (?, datetime(CURRENT_TIMESTAMP, 'localtime'));");
		return sb.toString();
	}

	/**
	 * Lists one task's executions, newest first; sorting START_DATE as text gives time order
	 * because the stamp format is fixed width.
	 */
	private static String getExecutionsStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("SELECT ").append(TaskExecutionTable.ID).append(", ")
				  .append(TaskExecutionTable.STATE).append(", ")
				  .append(TaskExecutionTable.START_DATE).append(", ")
				  .append(TaskExecutionTable.END_DATE)
				  .append(" FROM ").append(TaskExecutionTable.TABLE_NAME)
				  .append(" WHERE ").append(TaskExecutionTable.TASK_ID).append("=?")
				  .append(" ORDER BY ").append(TaskExecutionTable.START_DATE).append(" DESC;");
		return sb.toString();
	}

	/**
	 * Unlike the per-task list, this also returns TASK_ID, so a caller holding only an execution
	 * id can find its task.
	 */
	private static String getTaskExecutionByIdStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("SELECT ").append(TaskExecutionTable.ID).append(", ")
				  .append(TaskExecutionTable.TASK_ID).append(", ")
				  .append(TaskExecutionTable.STATE).append(", ")
				  .append(TaskExecutionTable.START_DATE).append(", ")
				  .append(TaskExecutionTable.END_DATE)
				  .append(" FROM ").append(TaskExecutionTable.TABLE_NAME)
				  .append(" WHERE ").append(TaskExecutionTable.ID).append("=?;");
		return sb.toString();
	}

	/**
	 * Sorts one execution's events by TYPE as text, not by time; events of equal type come back in
	 * no guaranteed order, and DATE_OF_EVENT is not selected.
	 */
	private static String getExecutionEventsStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("SELECT ").append(TaskExecutionEventTable.ID).append(", ")
				  .append(TaskExecutionEventTable.DESCRIPTION).append(", ")
				  .append(TaskExecutionEventTable.TYPE)
				  .append(" FROM ").append(TaskExecutionEventTable.TABLE_NAME)
				  .append(" WHERE ").append(TaskExecutionEventTable.TASK_EXECUTION_ID).append("= ?")
				  .append(" ORDER BY ").append(TaskExecutionEventTable.TYPE).append(" ASC;");
		return sb.toString();
	}

	/**
	 * Parameter 1 is the flag value stored in RUNNING, 2 the task id; the scheduled-state query
	 * below uses the same layout.
	 */
	private static String getUpdateTaskRunningStateStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("UPDATE ").append(TaskTable.TABLE_NAME)
				  .append(" SET ").append(TaskTable.RUNNING).append("=?")
				  .append(" WHERE ").append(TaskTable.ID).append("=?;");
		return sb.toString();
	}

	private static String getUpdateTaskScheduledStateStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("UPDATE ").append(TaskTable.TABLE_NAME)
				  .append(" SET ").append(TaskTable.SCHEDULED).append("=?")
				  .append(" WHERE ").append(TaskTable.ID).append("=?;");
		return sb.toString();
	}

	/**
	 * Parameters 1 to 6 follow the insert query's order, and 7 is the task id. Saving a task also
	 * resets RUNNING and SCHEDULED to 0, whatever they held before.
	 */
	private static String getUpdateTaskStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("UPDATE ").append(TaskTable.TABLE_NAME)
				  .append(" SET ").append(TaskTable.NAME).append("=?, ")
				  .append(TaskTable.CLASS_NAME).append("=?, ")
				  .append(TaskTable.PROCESSOR).append("=?, ")
				  .append(TaskTable.SCHEDULED_EXPRESSION).append("=?, ")
				  .append(TaskTable.TASK_TYPE_SCHEDULED).append("=?, ")
				  .append(TaskTable.CUSTOM_PROPERTIES).append("=?, ")
				  .append(TaskTable.RUNNING).append("=0, ")
				  .append(TaskTable.SCHEDULED).append("=0 ")
				  .append(" WHERE ").append(TaskTable.ID).append("=?;");
		return sb.toString();
	}

	/**
	 * Revising writes the plain error constant over the not-revised one. The WHERE tests only the
	 * id, so the prior state is replaced whatever it was.
	 */
	private static String getMarkAsRevisedStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("UPDATE ").append(TaskExecutionTable.TABLE_NAME)
				  .append(" SET ").append(TaskExecutionTable.STATE).append("='").append(ImportStationConstants.TASK_EXECUTION_ERROR)
				  .append("' WHERE ").append(TaskExecutionTable.ID).append("=?;");
		return sb.toString();
	}

	/**
	 * Returns only TASK_ID, one row per unrevised failed execution, newest first. A task with
	 * several such executions appears several times, and an empty result means none remain.
	 */
	private static String getFindExecutionErrorsNotRevisedStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("SELECT ").append(TaskExecutionTable.TASK_ID)
				  .append(" FROM ").append(TaskExecutionTable.TABLE_NAME)
				  .append(" WHERE ").append(TaskExecutionTable.STATE).append("='").append(ImportStationConstants.TASK_EXECUTION_ERROR_NOT_REVISED).append("'")
				  .append(" ORDER BY ").append(TaskExecutionTable.START_DATE).append(" DESC;");
		return sb.toString();
	}

	/**
	 * Parameter 1 is the task id, 2 the state to replace, which the caller supplies; matching rows
	 * of that task get the plain error constant.
	 */
	private static String getMarkAllAsRevisedStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("UPDATE ").append(TaskExecutionTable.TABLE_NAME)
				  .append(" SET ").append(TaskExecutionTable.STATE).append("='").append(ImportStationConstants.TASK_EXECUTION_ERROR)
				  .append("' WHERE ").append(TaskExecutionTable.TASK_ID).append("=?")
				  .append(" AND ").append(TaskExecutionTable.STATE).append("=?");
		return sb.toString();
	}

	/**
	 * No foreign keys or cascades exist, so deleting a task leaves its executions and events
	 * unless the two deletes below also run.
	 */
	private static String getDeleteTaskStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("DELETE FROM ").append(TaskTable.TABLE_NAME)
				  .append(" WHERE ").append(TaskTable.ID).append("=?;");
		return sb.toString();
	}

	private static String getDeleteTaskExecutionStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("DELETE FROM ").append(TaskExecutionTable.TABLE_NAME)
				  .append(" WHERE ").append(TaskExecutionTable.TASK_ID).append("=?;");
		return sb.toString();
	}

	/**
	 * Finds events through the task's executions, so it must run before the task-execution delete.
	 * Once those rows are gone, the subquery matches nothing and the events stay.
	 */
	private static String getDeleteTaskExecutionLogsStringQuery() {
		StringBuilder sb = new StringBuilder()
				  .append("DELETE FROM ").append(TaskExecutionEventTable.TABLE_NAME)
				  .append(" WHERE ").append(TaskExecutionEventTable.TASK_EXECUTION_ID)
				  .append(" IN ( SELECT ").append(TaskExecutionTable.ID)
				  .append(" FROM ").append(TaskExecutionTable.TABLE_NAME)
				  .append(" WHERE ").append(TaskExecutionTable.TASK_ID).append("=?);");
		return sb.toString();
	}
	
}
