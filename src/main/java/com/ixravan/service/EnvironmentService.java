/*
 * Prepares tasks at startup in two steps. After bean construction, init calls stopAllTasks through
 * TaskService and loads every stored task into TaskRegister by id. Once the application is ready,
 * each task of scheduled type is handed to TaskService.executeTask, but only when the web service
 * client exists. A database error in either step is logged and ends that step without being
 * rethrown.
 */
package com.ixravan.service;

import com.ixravan.bean.FormProperties;
import com.ixravan.ws.WebService;

import java.sql.SQLException;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Service;

/**
 * Application startup initializer
 */
@Service
public class EnvironmentService {

    private static final Logger log = LoggerFactory.getLogger(EnvironmentService.class);

    @Autowired
    private TaskService taskService;

    @Autowired
    private TaskRegister taskRegister;

    @Autowired
    private WebService wsService;

    @PostConstruct
    public void init() {
        initEnvironment(true);
    }

    @EventListener(ApplicationReadyEvent.class)
    private void startScheduledTasks() {
        try {
            // A null client means no system user is configured, and scheduling is skipped
            // entirely; nothing in this class tries again later.
            if (wsService.getWebServices() != null) {
                List<FormProperties> properties = taskService.loadAllTasks();

                for (FormProperties formProperties : properties) {
                    if (formProperties.isTaskTypeScheduled()) {
                        this.taskService.executeTask(formProperties);
                    }
                }
                log.info("Periodic tasks initialized");
            } else {
                log.error("There is no system user configured. Cannot start periodic tasks");
            }
        } catch (SQLException e) {
            log.error("Could not initialize scheduled tasks", e);
        }
    }

    /**
     * With stopTasks false this only reloads the register: entries with the same id are
     * overwritten, and tasks no longer in storage stay registered.
     */
    public void initEnvironment(boolean stopTasks) {
        try {
            if (stopTasks) {
                taskService.stopAllTasks();
            }

            List<FormProperties> properties = this.taskService.loadAllTasks();

            for (FormProperties property : properties) {
                taskRegister.register(property);
            }

        } catch (SQLException e) {
            log.error("Could not initialize tasks", e);
        }
    }
}
