package com.ixravan.controller;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.csrf;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import com.ixravan.TestSettings;
import com.ixravan.bean.FormProperties;
import com.ixravan.bean.TaskExecution;
import com.ixravan.service.TaskRegister;
import com.ixravan.service.TaskService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.security.test.context.support.WithMockUser;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Drives the task jobs through the controller, signed in, as the pages do.
 */
@SpringBootTest
@AutoConfigureMockMvc
@WithMockUser
abstract class JobTestSupport {

	static {
		// Settings and plug-ins are prepared on class load, once per run.
		TestSettings.prepare();
	}

	@Autowired
	protected MockMvc mvc;

	@Autowired
	protected TaskRegister taskRegister;

	@Autowired
	protected TaskService taskService;

	/**
	 * A folder holding the two files a.txt and b.txt.
	 */
	protected static String folderWithTwoFiles() throws Exception {
		// A new temporary folder on every call, so runs in different tests never see each other's
		// files.
		Path folder = Files.createTempDirectory("import");
		Files.createFile(folder.resolve("a.txt"));
		Files.createFile(folder.resolve("b.txt"));
		return folder.toString();
	}

	/**
	 * Posts the add form and gives the id of the registered task.
	 */
	protected long addTask(String name, String folder, String cron) throws Exception {
		// csrf() adds the token that Spring Security requires on form posts.
		MockHttpServletRequestBuilder request = post("/parameters").with(csrf()).param("name", name)
				.param("processor", "folder").param("scheduledExpression", cron).param("folder", folder)
				.param("property", "okp:invoice.number");
		// An empty cron gives a non-scheduled task; the checkbox is sent only with a schedule.
		if (!cron.isEmpty()) {
			request.param("taskTypeScheduled", "on");
		}
		mvc.perform(request).andExpect(redirectedUrl("/"));
		// Names can repeat across tests, so the largest id with this name is taken as the task
		// just added.
		return taskRegister.getRegister().values().stream().filter(task -> name.equals(task.getName()))
				.mapToLong(FormProperties::getId).max().getAsLong();
	}

	/**
	 * Waits until the task has that many executions and none of them is running.
	 */
	protected List<TaskExecution> awaitExecutions(long id, int count) throws Exception {
		// Polls up to 100 times, 100 ms apart, about ten seconds before failing.
		for (int i = 0; i < 100; i++) {
			List<TaskExecution> executions = taskService.getExecutions(id);
			// At least count, since a schedule may have added more runs meanwhile.
			if (executions.size() >= count && executions.stream().noneMatch(e -> "RUNNING".equals(e.getState()))) {
				return executions;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("Task " + id + " did not end " + count + " executions");
	}

	/**
	 * Runs a non-scheduled task now and waits for the end of its new execution.
	 */
	protected TaskExecution run(long id) throws Exception {
		int before = taskService.getExecutions(id).size();
		mvc.perform(get("/runTask").param("id", String.valueOf(id)));
		// get(0) is taken as the new execution, which relies on the list starting with the latest.
		return awaitExecutions(id, before + 1).get(0);
	}
}
