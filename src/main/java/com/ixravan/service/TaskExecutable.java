/*
 * Runs one task's processor on a pool thread and records the outcome as a task execution. run
 * inserts an execution row, marks the task running both in storage and on the shared
 * FormProperties, and calls the processor. A separate block then clears the running flag and
 * stores the final state. Any exception, or a false result from doJob, leaves the state as the
 * not-revised error.
 */
package com.ixravan.service;

import com.ixravan.ImportStationConstants;
import com.ixravan.ImportStationLogger;
import com.ixravan.bean.FormProperties;
import com.ixravan.processor.PropertiesProcessor;
import com.ixravan.util.ApplicationContextProvider;
import com.ixravan.ws.WebService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaskExecutable implements Runnable {

	private static final Logger log = LoggerFactory.getLogger(TaskExecutable.class);
	
	private FormProperties formProperties;
	
	private PropertiesProcessor processor;
	
	private TaskService taskService;
	
	private WebService webService;
	
	
	public TaskExecutable(FormProperties formProperties,WebService webService) {
		this.formProperties = formProperties;
		// Resolved once at construction by processor name; an unknown name gives null, and the
		// doJob call then fails inside run's first try block and is recorded as an error.
		this.processor = ProcessorManager.getProcessor(formProperties.getProcessor());
		this.webService=webService;
		this.taskService=ApplicationContextProvider.getApplicationContext().getBean("taskService", TaskService.class);
	}

	@Override
	public void run() {
					
		log.info("Executing task ["+formProperties.getName()+"]");
		
		// Stays -1 if inserting the execution fails, and that value then reaches the error logger
		// and updateTaskExecution.
		long taskExecutionId=-1;
		String state =ImportStationConstants.TASK_EXECUTION_OK;
		
		try {
			
			taskExecutionId=taskService.insertTaskExecution(formProperties.getId());
				
			taskService.updateTaskRunningState(formProperties.getId(), true);
				
			formProperties.setRunning(true);
							
			boolean ok =this.processor.doJob(taskExecutionId,formProperties,webService.getWebServices());
			
			if(!ok) {
				state =ImportStationConstants.TASK_EXECUTION_ERROR_NOT_REVISED;
			}
			
		} catch (Exception e) {		
			log.error("Problem executing task ["+formProperties.getName()+"]");
			state =ImportStationConstants.TASK_EXECUTION_ERROR_NOT_REVISED;
			ImportStationLogger.logErrorEvent(taskExecutionId, "", e);
		}
		
		try {
		
			formProperties.setRunning(false);
			
			taskService.updateTaskExecution(taskExecutionId, state);
			
			taskService.updateTaskRunningState(formProperties.getId(), false);
	
		}catch(Exception e) {
			log.error("Problem executing task ["+formProperties.getName()+"]");
			ImportStationLogger.logErrorEvent(taskExecutionId, "", e);
		}
		
		log.info("END of execution of task [" + formProperties.getName() + "]");
	}
}
