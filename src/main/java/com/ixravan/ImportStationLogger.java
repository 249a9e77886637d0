/*
 * Records task execution events through the TaskService bean, which is fetched from the Spring
 * context on first use and cached in a static field. Each event carries the execution id, a
 * description and an OK or ERROR type. A SQLException on insert is only logged and is never passed
 * back to the caller.
 */
package com.ixravan;

import com.ixravan.service.TaskService;
import com.ixravan.util.ApplicationContextProvider;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportStationLogger {
	
	private static final Logger logger = LoggerFactory.getLogger(ImportStationLogger.class);
	
	private static TaskService taskService;
	
	/**
	 * The lookup happens on the first call rather than at class load, so the application context
	 * must already be running by then.
	 */
	private static TaskService getTaskService() {
		if(taskService == null) {
			 taskService = ApplicationContextProvider.getApplicationContext().getBean("taskService", TaskService.class);
		}
		return taskService;
	}
	
	public static void logOkEvent(long taskExecutionId, String description) {
		try {
			getTaskService().insertTaskExecutionEvent(taskExecutionId, description, ImportStationConstants.TASK_EXECUTION_EVENT_OK);
		} catch (SQLException e) {
			logger.error("Could not log event", e);
		}
	}
	
	public static void logErrorEvent(long taskExecutionId, String description) {
		try {
			getTaskService().insertTaskExecutionEvent(taskExecutionId, description, ImportStationConstants.TASK_EXECUTION_EVENT_ERROR);
		} catch (SQLException e) {
			logger.error("Could not log event",e);
		}
	}
	
	/**
	 * The stack trace text follows the header directly, so the header should end with its own
	 * separator.
	 */
	public static void logErrorEvent(long taskExecutionId, String header, Exception e) {
		logErrorEvent(taskExecutionId, header + toString(e));
	}

	/**
	 * printStackTrace writes the whole trace, including any chain of causes, into the in-memory
	 * writer that is returned as one string.
	 */
	private static String toString(Throwable t){
	    StringWriter sw = new StringWriter();
	    PrintWriter pw = new PrintWriter(sw);
	    t.printStackTrace(pw);
	    IOUtils.closeQuietly(pw);
	    IOUtils.closeQuietly(sw);
	    return sw.toString();
	}
}
