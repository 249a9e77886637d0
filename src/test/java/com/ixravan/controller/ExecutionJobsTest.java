/*
 * Checks the pages that list a task's executions and events, the marking of errors as revised, and
 * the CSV report for a period. Tasks are added and run through JobTestSupport, and modelOf reads
 * one model attribute from a GET with an id parameter. A run over a folder that does not exist
 * ends as ERROR_NOT_REVISED with one ERROR event naming the folder. A run over two files records
 * two events.
 */
package com.ixravan.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.ixravan.bean.TaskExecution;
import com.ixravan.bean.TaskExecutionEvent;
import com.ixravan.dao.ConnectionManager;
import com.ixravan.dao.ImportStationDaoConstants.TaskExecutionEventTable;

import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.test.web.servlet.MvcResult;

class ExecutionJobsTest extends JobTestSupport {

	/**
	 * Gives null if the attribute is absent; callers cast the value to the type they expect.
	 */
	private Object modelOf(String url, long id, String attribute) throws Exception {
		MvcResult result = mvc.perform(get(url).param("id", String.valueOf(id))).andReturn();
		return result.getModelAndView().getModel().get(attribute);
	}

	@SuppressWarnings("unchecked")
	@Test
	void executionsAndEventsPagesShowRunsAndTheirEvents() throws Exception {
		long ok = addTask("Two files", folderWithTwoFiles(), "");
		long failing = addTask("Missing folder", "/no/such/folder", "");
		// run waits until the new execution has ended, so the states read below are final.
		long okExecution = run(ok).getId();
		long failedExecution = run(failing).getId();

		List<TaskExecution> executions = (List<TaskExecution>) modelOf("/viewExecutions", ok, "executions");
		assertEquals(1, executions.size());
		assertEquals("OK", executions.get(0).getState());
		assertEquals("ERROR_NOT_REVISED", ((TaskExecution) modelOf("/viewExecutionEvents", failedExecution, "execution")).getState());
		List<TaskExecutionEvent> events = (List<TaskExecutionEvent>) modelOf("/viewExecutionEvents", failedExecution, "events");
		assertEquals(1, events.size());
		assertEquals("ERROR", events.get(0).getState());
		assertTrue(events.get(0).getDescription().contains("/no/such/folder"));
		assertEquals(2, ((List<TaskExecutionEvent>) modelOf("/viewExecutionEvents", okExecution, "events")).size());

		// deleteAllEvents takes the task id and leaves the task's execution list empty.
		mvc.perform(get("/deleteAllEvents").param("id", String.valueOf(ok)));
		assertTrue(((List<TaskExecution>) modelOf("/viewExecutions", ok, "executions")).isEmpty());
	}

	@Test
	void errorsStayMarkedUntilEveryExecutionIsRevised() throws Exception {
		long id = addTask("Revise", "/no/such/folder", "");
		long first = run(id).getId();
		run(id);
		// The home page's errors collection holds the ids of tasks with unrevised errors, and the
		// two failed runs put this task in it.
		assertTrue(((Collection<?>) modelOf("/", id, "errors")).contains(id));

		// Revising one of the two failed executions turns it into ERROR. The task stays listed
		// while the other execution is still unrevised.
		mvc.perform(get("/markAsRevised").param("id", String.valueOf(first)));
		assertEquals("ERROR", taskService.getTaskExecutionById(String.valueOf(first)).getState());
		assertTrue(((Collection<?>) modelOf("/", id, "errors")).contains(id));

		// markAllAsRevised takes the task id and clears the mark, leaving every execution of the
		// task in ERROR.
		mvc.perform(get("/markAllAsRevised").param("id", String.valueOf(id)));
		assertFalse(((Collection<?>) modelOf("/", id, "errors")).contains(id));
		assertTrue(taskService.getExecutions(id).stream().allMatch(e -> "ERROR".equals(e.getState())));
	}

	@Test
	void reportHoldsTheEventsOfThePeriodOnly() throws Exception {
		long id = addTask("Report", folderWithTwoFiles(), "");
		long executionId = run(id).getId();
		// This is the pattern the report request uses. The events of the run fall between one hour
		// ago and one hour ahead.
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy - HH:mm:ss");
		long now = System.currentTimeMillis();
		String within = report(id, format.format(new Date(now - 3600_000)), format.format(new Date(now + 3600_000)));
		// Rows end in CRLF: one header plus one row per file gives 3 rows. A period that ends an
		// hour ago gives only the header.
		String[] rows = within.split("\r\n");
		assertEquals(3, rows.length);
		assertTrue(rows[0].startsWith("Task name,Execution Id,Event Id"));
		assertTrue(rows[1].startsWith("Report,") && rows[1].contains("a.txt"));

		String before = report(id, format.format(new Date(now - 7200_000)), format.format(new Date(now - 3600_000)));
		assertEquals(1, before.split("\r\n").length);

		// A period from noon to one o'clock holds the events of 12:30
		try (PreparedStatement moved = ConnectionManager.getConnection().prepareStatement("UPDATE "
				+ TaskExecutionEventTable.TABLE_NAME + " SET " + TaskExecutionEventTable.DATE_OF_EVENT + "=? WHERE "
				+ TaskExecutionEventTable.TASK_EXECUTION_ID + "=?")) {
			// Both events of the run are moved to half past twelve on the day of the period below.
			// A period from 12:00:00 to 12:59:59 then holds both rows plus the header.
			moved.setString(1, "2026-01-05 12:30:00");
			moved.setLong(2, executionId);
			moved.executeUpdate();
		}
		assertEquals(3, report(id, "05-01-2026 - 12:00:00", "05-01-2026 - 12:59:59").split("\r\n").length);
	}

	/**
	 * Both dates are in the dd-MM-yyyy - HH:mm:ss form, and the response body comes back as text.
	 */
	private String report(long id, String startDate, String endDate) throws Exception {
		return mvc.perform(get("/generateReport").param("id", String.valueOf(id)).param("startDate", startDate)
				.param("endDate", endDate)).andReturn().getResponse().getContentAsString();
	}
}
