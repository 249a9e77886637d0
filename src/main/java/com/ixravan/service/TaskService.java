/*
 * Runs tasks on two pools and passes persistence calls straight to TaskDao. executeTask sends a
 * scheduled-type task to a cron-driven scheduler, keeps its ScheduledFuture by task id and sets
 * the scheduled flag both on the FormProperties and in storage; other tasks run once on the
 * executor. stopTask cancels the stored future and clears both flags. Both pools are built in the
 * constructor and shut down when the bean is destroyed.
 */
package com.ixravan.service;

import com.ixravan.bean.FormProperties;
import com.ixravan.bean.TaskExecution;
import com.ixravan.bean.TaskExecutionEvent;
import com.ixravan.dao.TaskDao;
import com.ixravan.ws.WebService;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Service;

@Service
public class TaskService {

	private static Logger log = LoggerFactory.getLogger(TaskService.class);

	/**
	 * Ten fixed threads and a queue of 25: with all ten busy and 25 waiting, the next execute call
	 * is rejected rather than queued.
	 */
	private ThreadPoolTaskExecutor taskExecutor = new ThreadPoolTaskExecutor();
	private ThreadPoolTaskScheduler taskScheduler;
	/**
	 * Synchronized because stopTask and deleteTask use it outside the lock that executeTask holds.
	 */
	private Map<Long, ScheduledFuture<?>> futures;

	@Autowired
	private TaskDao taskDao;

	@Autowired
	private WebService wsService;

	public TaskService() {

		taskExecutor.setCorePoolSize(10);
		taskExecutor.setMaxPoolSize(10);
		taskExecutor.setQueueCapacity(25);
		taskExecutor.initialize();

		taskScheduler = new ThreadPoolTaskScheduler();
		taskScheduler.setPoolSize(10);
		taskScheduler.initialize();
		futures = Collections.synchronizedMap(new HashMap<Long, ScheduledFuture<?>>());
	}

	@PreDestroy
	public void shutdown() {
		taskScheduler.shutdown();
		taskExecutor.shutdown();
	}

	public synchronized void executeTask(FormProperties formProperties) {

		TaskExecutable taskExecutable = new TaskExecutable(formProperties, wsService);

		if (formProperties.isTaskTypeScheduled()) {

			// An already scheduled task is skipped, so repeated calls for a FormProperties whose
			// flag is set add no second cron schedule.
			if (!formProperties.isScheduled()) {
				log.info("Register periodic task");
				// CronTrigger uses Spring's six-field form, e.g. "0 0 * * * *" fires at minute
				// zero of every hour; an invalid expression throws here, before the future is
				// stored or the flag is set.
				ScheduledFuture<?> future = taskScheduler.schedule(taskExecutable,
						new CronTrigger(formProperties.getScheduledExpression()));
				futures.put(formProperties.getId(), future);
				formProperties.setScheduled(true);
				// A failed storage update is only logged, leaving the in-memory flag true while
				// storage may still say otherwise.
				try {
					taskDao.updateTaskScheduledState(formProperties.getId(), true);
				} catch (SQLException e) {
					log.error("Could not update scheduled state", e);
				}
			}

		} else {
			log.info("Register non periodic task");
			taskExecutor.execute(taskExecutable);
		}

	}

	/**
	 * Expects a future recorded by executeTask for this id; cancel(false) lets a run already in
	 * progress finish and stops later firings.
	 */
	public void stopTask(FormProperties formProperties) {

		ScheduledFuture<?> future = futures.get(formProperties.getId());
		future.cancel(false);
		futures.put(formProperties.getId(), null);
		formProperties.setScheduled(false);
		try {
			taskDao.updateTaskScheduledState(formProperties.getId(), false);
		} catch (SQLException e) {
			log.error("Could not update scheduled state", e);
		}
	}

	public Set<Long> findExecutionWithErrorsNotRevised() throws ParseException, SQLException {

		return taskDao.findExecutionWithErrorsNotRevised();
	}

	public FormProperties loadTaskById(long id) throws SQLException {

		return taskDao.loadTaskById(id);
	}

	public void markAsRevised(String id) throws SQLException {

		taskDao.markAsRevised(id);
	}
	
	public void markAllAsRevised(String id) throws SQLException {

		taskDao.markAllAsRevised(id);
	}

	public List<TaskExecution> getExecutions(long id) throws SQLException, ParseException {

		return taskDao.getExecutions(id);
	}

	public TaskExecution getTaskExecutionById(String id) throws SQLException, ParseException {

		return taskDao.getTaskExecutionById(id);
	}

	public List<TaskExecutionEvent> getExecutionEvents(long id) throws SQLException {

		return taskDao.getExecutionEvents(id);
	}

	public long insertTask(FormProperties properties) throws SQLException {

		return taskDao.insertTask(properties);
	}

	public void updateTask(FormProperties properties) throws SQLException {

		taskDao.updateTask(properties);
	}

	/**
	 * Delegates to storage only; stored futures and both pools are left untouched.
	 */
	public void stopAllTasks() throws SQLException {

		taskDao.stopAllTasks();
	}
	
	public List<FormProperties> loadAllTasks() throws SQLException {
		
		return taskDao.loadAllTasks();
	}

	public long insertTaskExecution(long id) throws SQLException {

		return taskDao.insertTaskExecution(id);
	}
	
	public void updateTaskRunningState(long id,boolean running) throws SQLException {
		
		taskDao.updateTaskRunningState(id,running);
	}

	public void updateTaskExecution(long taskExecutionId, String state) throws SQLException {

		taskDao.updateTaskExecution(taskExecutionId, state);
	}
	
	public void insertTaskExecutionEvent(long taskExecutionId, String description,String type) throws SQLException {

		taskDao.insertTaskExecutionEvent(taskExecutionId, description,type);
	}

	public void deleteTask(FormProperties formProperties) throws SQLException {

		taskDao.deleteTask(formProperties.getId());
		// Runs only after the storage delete returns; an SQLException leaves the stored future in
		// the map.
		futures.remove(formProperties.getId());
	}
	
	public void deleteExecutionEvents(long id) throws SQLException {

		taskDao.deleteExecutionEvents(id);
	}


}
