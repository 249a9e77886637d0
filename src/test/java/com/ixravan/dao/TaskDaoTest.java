/*
 * Tests TaskDao directly, without MockMvc or an injected context, using the settings that
 * TestSettings.prepare writes before all tests. task builds a FolderFormProperties from a map of
 * one-element string arrays, the shape of a request's parameters. Each test inserts its own task
 * and deletes it at the end, and deleting a task also removes its executions and events. The last
 * test clears the query cache of QueriesMapUtils and has four threads read it at once, 1000 times
 * over.
 */
package com.ixravan.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixravan.ImportStationConstants;
import com.ixravan.TestSettings;
import com.ixravan.bean.FormProperties;
import com.ixravan.bean.TaskExecution;
import com.ixravan.bean.TaskExecutionEvent;
import com.ixravan.processor.folder.FolderFormProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class TaskDaoTest {

	private final TaskDao taskDao = new TaskDao();

	@BeforeAll
	static void settings() {
		TestSettings.prepare();
	}

	/**
	 * taskTypeScheduled is put only when a cron expression is given. The folder is padded with a
	 * space on each side, and loading back must not keep the padding.
	 */
	static FolderFormProperties task(String name, String folder, String cron) {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("name", new String[] { name });
		request.put("processor", new String[] { "folder" });
		request.put("scheduledExpression", new String[] { cron });
		if (!cron.isEmpty()) {
			request.put("taskTypeScheduled", new String[] { "on" });
		}
		request.put("folder", new String[] { " " + folder + " " });
		request.put("property", new String[] { "okp:invoice.number" });
		return new FolderFormProperties(request);
	}

	@Test
	void taskIsStoredAndLoadedBackAsTheSameKind() throws Exception {
		// insertTask returns the new id. The scheduled flag is set by a separate call, and on load
		// both it and the scheduled type come back true.
		long id = taskDao.insertTask(task("Stored", "/data/in", "0 0 * * * *"));
		taskDao.updateTaskScheduledState(id, true);

		FormProperties loaded = taskDao.loadTaskById(id);
		// Loading rebuilds the processor's own form class, not only the base type.
		assertInstanceOf(FolderFormProperties.class, loaded);
		assertEquals(id, loaded.getId());
		assertEquals("Stored", loaded.getName());
		assertEquals("folder", loaded.getProcessor());
		assertEquals("0 0 * * * *", loaded.getScheduledExpression());
		assertTrue(loaded.isTaskTypeScheduled());
		assertTrue(loaded.isScheduled());
		// The padding that task adds is gone after the round trip.
		assertEquals("/data/in", loaded.getStringProperty("folder"));
		assertEquals("okp:invoice.number", loaded.getStringProperty("property"));
		assertTrue(taskDao.loadAllTasks().stream().anyMatch(t -> t.getId() == id && t instanceof FolderFormProperties));

		FolderFormProperties edited = task("Edited", "/data/other", "");
		edited.setId(id);
		// The edit has no cron and no taskTypeScheduled. After the update both the scheduled type
		// and the scheduled flag read false.
		taskDao.updateTask(edited);
		FormProperties reloaded = taskDao.loadTaskById(id);
		assertEquals("Edited", reloaded.getName());
		assertFalse(reloaded.isTaskTypeScheduled());
		assertFalse(reloaded.isScheduled());
		assertEquals("/data/other", reloaded.getStringProperty("folder"));
		taskDao.deleteTask(id);
	}

	@Test
	void executionWithEventsIsReadBackAndDeletedWithItsTask() throws Exception {
		long taskId = taskDao.insertTask(task("With events", "/data/in", ""));
		long executionId = taskDao.insertTaskExecution(taskId);
		taskDao.insertTaskExecutionEvent(executionId, "first", ImportStationConstants.TASK_EXECUTION_EVENT_OK);
		taskDao.insertTaskExecutionEvent(executionId, "second", ImportStationConstants.TASK_EXECUTION_EVENT_ERROR);

		// A new execution starts as RUNNING with no end date.
		TaskExecution running = taskDao.getTaskExecutionById(String.valueOf(executionId));
		assertEquals(ImportStationConstants.TASK_EXECUTION_RUNNING, running.getState());
		assertNull(running.getEndDate());
		// Setting the final state also fills the end date, as the check below shows.
		taskDao.updateTaskExecution(executionId, ImportStationConstants.TASK_EXECUTION_ERROR_NOT_REVISED);

		List<TaskExecution> executions = taskDao.getExecutions(taskId);
		assertEquals(1, executions.size());
		assertEquals(ImportStationConstants.TASK_EXECUTION_ERROR_NOT_REVISED, executions.get(0).getState());
		assertTrue(executions.get(0).getEndDate() != null);
		List<TaskExecutionEvent> events = taskDao.getExecutionEvents(executionId);
		assertEquals(2, events.size());
		// The event inserted second, the ERROR one, comes back first.
		assertEquals("ERROR", events.get(0).getState());
		assertEquals("second", events.get(0).getDescription());

		taskDao.deleteTask(taskId);
		assertNull(taskDao.loadTaskById(taskId));
		assertTrue(taskDao.getExecutions(taskId).isEmpty());
		assertTrue(taskDao.getExecutionEvents(executionId).isEmpty());
	}

	@Test
	void stopAllTasksClearsFlagsAndEndsStaleExecutionsInError() throws Exception {
		long taskId = taskDao.insertTask(task("Stale", "/data/in", "0 0 * * * *"));
		taskDao.updateTaskScheduledState(taskId, true);
		taskDao.updateTaskRunningState(taskId, true);
		long executionId = taskDao.insertTaskExecution(taskId);

		// Besides clearing the scheduled flag, an execution left RUNNING ends as ERROR.
		taskDao.stopAllTasks();
		assertFalse(taskDao.loadTaskById(taskId).isScheduled());
		assertEquals(ImportStationConstants.TASK_EXECUTION_ERROR,
				taskDao.getTaskExecutionById(String.valueOf(executionId)).getState());
		taskDao.deleteTask(taskId);
	}

	@Test
	void queriesBuiltByConcurrentFirstCallsAreAllFound() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		CyclicBarrier start = new CyclicBarrier(4);
		try {
			// Each round clears the cached map so that all four calls are first calls. The barrier
			// releases the threads together so they race to build it, and every one must still get
			// the query rather than null.
			for (int round = 0; round < 1000; round++) {
				ReflectionTestUtils.setField(QueriesMapUtils.class, "queriesMap", null);
				List<Future<String>> queries = new ArrayList<>();
				for (int i = 0; i < 4; i++) {
					queries.add(pool.submit(() -> {
						start.await();
						return QueriesMapUtils.getQuery(QueriesConstants.DELETE_TASK_EXECUTION_LOGS);
					}));
				}
				for (Future<String> query : queries) {
					assertNotNull(query.get());
				}
			}
		} finally {
			pool.shutdown();
		}
	}
}
