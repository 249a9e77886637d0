/*
 * Drives a task through its life on the controller: add, edit, run, delete and scheduled runs.
 * After each step it checks both the in-memory register and the stored task. Every task uses the
 * folder processor. addTask posts the form and takes the highest id among tasks of that name, so
 * each test uses its own name, and run waits until the new execution has ended.
 */
package com.ixravan.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import com.ixravan.bean.FormProperties;
import com.ixravan.bean.TaskExecution;
import com.ixravan.bean.TaskExecutionEvent;

import java.util.List;

import org.junit.jupiter.api.Test;

class TaskJobsTest extends JobTestSupport {

	@Test
	void addedTaskIsStoredAndShownOnTheHomePage() throws Exception {
		// The folder is stored as posted, and the task appears in the register that the index view
		// receives.
		long id = addTask("Add", "/data/add", "");
		assertEquals("/data/add", taskService.loadTaskById(id).getStringProperty("folder"));
		mvc.perform(get("/")).andExpect(view().name("index"))
				.andExpect(model().attribute("register", taskRegister.getRegister()));
		assertEquals("Add", taskRegister.getTask(id).getName());
	}

	@Test
	void editShowsTheStoredValuesAndSavesChanges() throws Exception {
		// This is a six-field cron expression. Because it is not empty, addTask also sends
		// taskTypeScheduled, which the edit form shows as checked.
		long id = addTask("Edit", "/data/edit", "0 0 * * * *");
		mvc.perform(get("/editTask").param("id", String.valueOf(id))).andExpect(view().name("editTask"))
				.andExpect(model().attribute("name", "Edit")).andExpect(model().attribute("processor", "folder"))
				.andExpect(model().attribute("taskTypeScheduled", "checked"))
				.andExpect(model().attribute("scheduledExpression", "0 0 * * * *"))
				.andExpect(model().attribute("folder", "/data/edit"));

		// No taskTypeScheduled parameter is sent, so the saved task is no longer of scheduled
		// type. The new property must reach the register as well as the database.
		mvc.perform(post("/editParameters").with(csrf()).param("id", String.valueOf(id)).param("name", "Edited")
				.param("processor", "folder").param("scheduledExpression", "").param("folder", "/data/edited")
				.param("property", "okp:invoice.date"));
		FormProperties stored = taskService.loadTaskById(id);
		assertEquals("Edited", stored.getName());
		assertFalse(stored.isTaskTypeScheduled());
		assertEquals("/data/edited", stored.getStringProperty("folder"));
		assertEquals("okp:invoice.date", taskRegister.getTask(id).getStringProperty("property"));
	}

	@Test
	void runRecordsOneEventPerFileWithThePropertyGroup() throws Exception {
		// The two files give two OK events, each naming its file and carrying okg:invoice, the
		// group of the okp:invoice.number property that addTask posts.
		long id = addTask("Run", folderWithTwoFiles(), "");
		TaskExecution execution = run(id);
		assertEquals("OK", execution.getState());
		List<TaskExecutionEvent> events = taskService.getExecutionEvents(execution.getId());
		assertEquals(2, events.size());
		assertTrue(events.stream().allMatch(e -> "OK".equals(e.getState()) && e.getDescription().contains("okg:invoice")));
		assertTrue(events.stream().anyMatch(e -> e.getDescription().contains("a.txt")));
		// The running flag is off once the execution has ended.
		assertFalse(taskRegister.getTask(id).isRunning());
	}

	@Test
	void deleteRemovesTheTaskWithItsExecutions() throws Exception {
		long id = addTask("Delete", folderWithTwoFiles(), "");
		long executionId = run(id).getId();
		// Deleting removes the task from both the register and the database, along with its
		// executions and their events.
		mvc.perform(get("/deleteTask").param("id", String.valueOf(id)));
		assertNull(taskRegister.getTask(id));
		assertNull(taskService.loadTaskById(id));
		assertTrue(taskService.getExecutions(id).isEmpty());
		assertTrue(taskService.getExecutionEvents(executionId).isEmpty());
	}

	@Test
	void scheduledTaskRunsOnItsScheduleUntilStopped() throws Exception {
		// This expression fires every second. runTask on a scheduled task starts its schedule and
		// marks it in both places, and awaitExecutions waits for at least two finished runs.
		long id = addTask("Scheduled", folderWithTwoFiles(), "* * * * * *");
		mvc.perform(get("/runTask").param("id", String.valueOf(id)));
		assertTrue(taskRegister.getTask(id).isScheduled());
		assertTrue(taskService.loadTaskById(id).isScheduled());
		awaitExecutions(id, 2);

		mvc.perform(get("/stopTask").param("id", String.valueOf(id)));
		assertFalse(taskRegister.getTask(id).isScheduled());
		assertFalse(taskService.loadTaskById(id).isScheduled());
		// A count of 0 makes awaitExecutions wait only until nothing is running. Two seconds later
		// the count must not have grown, which at one run per second shows that the schedule
		// stopped.
		int stopped = awaitExecutions(id, 0).size();
		Thread.sleep(2000);
		assertEquals(stopped, taskService.getExecutions(id).size());
		// The task is deleted so that nothing of it stays scheduled.
		mvc.perform(get("/deleteTask").param("id", String.valueOf(id)));
	}
}
