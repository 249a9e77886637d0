/*
 * Stores and reads tasks, their executions and each execution's events through the inherited JDBC
 * connection, looking up every SQL statement by key in QueriesMapUtils. A task row keeps the
 * runtime class name of its FormProperties and its custom properties as JSON. Loading turns each
 * row into a property map and rebuilds the object of that class by reflection. The insert methods
 * return the generated key through getInsertedId, and deleting a task also removes its execution
 * logs and executions.
 */
package com.ixravan.dao;

import com.google.gson.Gson;
import com.ixravan.ImportStationConstants;
import com.ixravan.ImportStationConstants.FormPropertiesConstants;
import com.ixravan.ImportStationUtils;
import com.ixravan.bean.FormProperties;
import com.ixravan.bean.TaskExecution;
import com.ixravan.bean.TaskExecutionEvent;
import com.ixravan.dao.ImportStationDaoConstants.TaskExecutionEventTable;
import com.ixravan.dao.ImportStationDaoConstants.TaskExecutionTable;
import com.ixravan.dao.ImportStationDaoConstants.TaskTable;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TaskDao extends AbstractDao {
    private static final Logger log = LoggerFactory.getLogger(TaskDao.class);

    /**
     * Binds six parameters in this order: name, class name, processor, scheduled expression, a 0/1
     * type flag and the custom properties JSON. The class name is the canonical name of the
     * runtime subclass, which the load methods pass to createObjectFromClassName to rebuild the
     * same type. The statement is closed in the finally block even when execute or the key read
     * throws.
     */
    public long insertTask(final FormProperties taskProperties) throws SQLException {
        String className = taskProperties.getClass().getCanonicalName();
        String processor = taskProperties.getProcessor();
        String scheduledExpression = taskProperties.getScheduledExpression();
        int isScheduledType = taskProperties.isTaskTypeScheduled() ? 1 : 0;
        // initializeMap parses this JSON column back into a map and copies its entries into the
        // properties used to rebuild the object.
        String customProperties = new Gson().toJson(taskProperties.getCustomPropertiesMap());

        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.INSERT_TASK));
        pstmt.setString(1, taskProperties.getName());
        pstmt.setString(2, className);
        pstmt.setString(3, processor);
        pstmt.setString(4, scheduledExpression);
        pstmt.setInt(5, isScheduledType);
        pstmt.setString(6, customProperties);

        long returnValue;
        try {
            pstmt.execute();
            // The generated key is read from this same statement, so it has to happen before the
            // close in the finally block.
            returnValue = getInsertedId(pstmt);
        } finally {
            pstmt.close();
        }
        log.info("Task [" + taskProperties.getName() + "] inserted in database.");
        return returnValue;
    }

    /**
     * Parameters are the execution id, description and type, in that order; getExecutionEvents
     * later reads the type column back as the event's state.
     */
    public void insertTaskExecutionEvent(long taskExecutionId, String description, String type) throws SQLException {
        log.info("insertTaskExecutionEvent({})", description);
        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.INSERT_TASK_EXECUTION_EVENT));
        pstmt.setLong(1, taskExecutionId);
        pstmt.setString(2, description);
        pstmt.setString(3, type);
        pstmt.execute();
        pstmt.close();
    }

    /**
     * Builds one object per row by reflection. Rows whose class cannot be instantiated are logged
     * and skipped, so the list can be shorter than the table, and an empty table gives an empty
     * list.
     */
    public List<FormProperties> loadAllTasks() throws SQLException {
        List<FormProperties> returnValue = new ArrayList<>();

        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.LOAD_ALL_TASKS));
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            String name = rs.getString(TaskTable.NAME);
            String className = rs.getString(TaskTable.CLASS_NAME);
            long id = rs.getLong(TaskTable.ID);
            Map<String, Object> taskProperties = initializeMap(rs);

            FormProperties formProperties = null;
            try {
                formProperties = ImportStationUtils.createObjectFromClassName(className, taskProperties);
                // The property map carries no id, so the id is set on the object after
                // construction.
                formProperties.setId(id);
            } catch (NoSuchMethodException | SecurityException | ClassNotFoundException | InstantiationException
                    | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                log.error("Could not load task class " + name, e);
                continue;
            }

            returnValue.add(formProperties);
            log.info("Created task: " + name);
        }
        pstmt.close();
        return returnValue;
    }

    /**
     * Returns the first row whose class can be instantiated, or null if there is no row or every
     * row fails. A failing row is logged and the loop moves on to the next one.
     */
    public FormProperties loadTaskById(long id) throws SQLException {
        FormProperties returnValue = null;

        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.LOAD_TASK_BY_ID));
        pstmt.setLong(1, id);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            String name = rs.getString(TaskTable.NAME);
            String className = rs.getString(TaskTable.CLASS_NAME);
            Map<String, Object> taskProperties = initializeMap(rs);

            FormProperties formProperties = null;
            try {
                formProperties = ImportStationUtils.createObjectFromClassName(className, taskProperties);
                // The id comes from the argument and is not read from the row.
                formProperties.setId(id);
            } catch (NoSuchMethodException | SecurityException | ClassNotFoundException | InstantiationException
                    | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                log.error("Could not load task class " + name, e);
                continue;
            }

            returnValue = formProperties;
            log.info("Created task: " + name);
            // Stops after the first object built, so any other matching rows are ignored.
            break;
        }
        pstmt.close();
        return returnValue;
    }

    /**
     * Puts the processor, scheduled expression and name into the map as one-element String arrays,
     * so readers take index 0. The two flags are stored as Boolean true or as a null value, never
     * as false. Custom entries are copied last, so a custom key equal to one of the fixed keys
     * replaces that entry.
     */
    private Map<String, Object> initializeMap(ResultSet rs) throws SQLException {
        Map<String, Object> map = new HashMap<>();
        String processor = rs.getString(TaskTable.PROCESSOR);
        String scheduledExpression = rs.getString(TaskTable.SCHEDULED_EXPRESSION);
        String name = rs.getString(TaskTable.NAME);
        boolean isTypeScheduled = rs.getInt(TaskTable.TASK_TYPE_SCHEDULED) == 1;
        String customProperties = rs.getString(TaskTable.CUSTOM_PROPERTIES);
        boolean isScheduled = rs.getInt(TaskTable.SCHEDULED) == 1;
        // Gson reads a raw Map into default types, so a stored JSON number such as 5 comes back as
        // the Double 5.0 and a nested object comes back as a map.
        Map<String, Object> customMap = new Gson().fromJson(customProperties, Map.class);

        map.put(FormPropertiesConstants.PROCESSOR, new String[]{processor});
        map.put(FormPropertiesConstants.SCHEDULED_EXPRESSION, new String[]{scheduledExpression});
        map.put(FormPropertiesConstants.NAME, new String[]{name});
        // A flag column holding 1 maps to true. Any other value stores null under the key, so the
        // key is present but has no value.
        map.put(FormPropertiesConstants.TASK_TYPE_SCHEDULED, isTypeScheduled ? true : null);
        map.put(FormPropertiesConstants.TASK_IS_SCHEDULED, isScheduled ? true : null);
        for (String key : customMap.keySet()) {
            map.put(key, customMap.get(key));
        }

        return map;
    }

    /**
     * Binds the new state first and the execution id second, matching the parameter order of the
     * update query.
     */
    public void updateTaskExecution(long taskExecutionId, String state) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.UPDATE_TASK_EXECUTION));
        pstmt.setString(1, state);
        pstmt.setLong(2, taskExecutionId);
        pstmt.executeUpdate();
        pstmt.close();
        log.info("Update task execution task " + taskExecutionId);
    }

    /**
     * Runs two queries without parameters: first the task query, then the execution query.
     */
    public void stopAllTasks() throws SQLException {
        // we stop all tasks
        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.STOP_ALL_TASK_TASK));
        pstmt.execute();
        pstmt.close();

        // This second statement is prepared only after the task statement has run and been closed.
        PreparedStatement pstmtExecution = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.STOP_ALL_TASK_EXECUTION));
        pstmtExecution.executeUpdate();
        pstmtExecution.close();
        log.info("All tasks stopped.");
    }

    /**
     * Synchronized on this DAO instance, so two threads inside this method cannot interleave the
     * insert with the generated-key read.
     */
    public synchronized long insertTaskExecution(final long taskId) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.INSERT_TASK_EXECUTION));
        pstmt.setLong(1, taskId);

        long returnValue;
        try {
            pstmt.execute();
            returnValue = getInsertedId(pstmt);
        } finally {
            pstmt.close();
        }
        log.info("Task execution for task [" + taskId + "] inserted in database.");
        return returnValue;
    }

    /**
     * Each row is built by readTaskExecution with the given task id. A date that fails to parse
     * throws ParseException and discards the whole list, and the finally block still closes the
     * statement.
     */
    public List<TaskExecution> getExecutions(final long taskId) throws SQLException, ParseException {
        List<TaskExecution> returnValue = new ArrayList<>();

        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.GET_EXECUTIONS));
        try {
            pstmt.setLong(1, taskId);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                returnValue.add(readTaskExecution(rs, taskId));
            }
        } finally {
            pstmt.close();
        }
        log.info("Loaded tast executions for task id: " + taskId);
        return returnValue;
    }

    /**
     * The id is bound as a string, and only the first row is read. The task id comes from the row
     * itself, because the caller passes only the execution id. Returns null when there is no row.
     */
    public TaskExecution getTaskExecutionById(final String taskExecutionId) throws SQLException, ParseException {
        TaskExecution returnValue = null;

        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.GET_TASK_EXECUTION_BY_ID));
        try {
            pstmt.setString(1, taskExecutionId);
            ResultSet rs = pstmt.executeQuery();
            if (rs.next()) {
                returnValue = readTaskExecution(rs, rs.getLong(TaskExecutionTable.TASK_ID));
            }
            log.info("Loaded task executions for task id: " + taskExecutionId);
        } finally {
            pstmt.close();
        }
        return returnValue;
    }

    /**
     * Builds the execution of the current row; the task id is passed in, since not every query
     * selects it.
     */
    private TaskExecution readTaskExecution(ResultSet rs, long taskId) throws SQLException, ParseException {
        long id = rs.getLong(TaskExecutionTable.ID);
        String state = rs.getString(TaskExecutionTable.STATE);
        String startDateText = rs.getString(TaskExecutionTable.START_DATE);
        String endDateText = rs.getString(TaskExecutionTable.END_DATE);
        // A null date column stays null instead of being parsed. Other text is parsed with the
        // inherited dateFormat, so the stored text has to match that format.
        Date startDate = startDateText != null ? dateFormat.parse(startDateText) : null;
        Date endDate = endDateText != null ? dateFormat.parse(endDateText) : null;
        return new TaskExecution(id, taskId, state, startDate, endDate);
    }

    /**
     * Each event is built from its row's id, description and type, together with the execution id
     * passed in. The type column goes into the constructor's state argument.
     */
    public List<TaskExecutionEvent> getExecutionEvents(final long taskExecutionId) throws SQLException {
        List<TaskExecutionEvent> returnValue = new ArrayList<>();

        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.GET_EXECUTION_EVENTS));
        pstmt.setLong(1, taskExecutionId);
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            long id = rs.getLong(TaskExecutionEventTable.ID);
            String description = rs.getString(TaskExecutionEventTable.DESCRIPTION);
            String state = rs.getString(TaskExecutionEventTable.TYPE);
            TaskExecutionEvent executionEvent = new TaskExecutionEvent(id, taskExecutionId, description, state);
            returnValue.add(executionEvent);
        }
        log.info("Loaded task executions events for task id: " + taskExecutionId);
        pstmt.close();
        return returnValue;
    }

    /**
     * Stores the flag as 1 or 0, binding it before the task id.
     */
    public void updateTaskRunningState(final long id, boolean running) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.UPDATE_TASK_RUNNING_STATE));
        pstmt.setInt(1, running ? 1 : 0);
        pstmt.setLong(2, id);
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
     * Uses the same 1/0 encoding and parameter order as updateTaskRunningState, but runs the
     * scheduled-state query.
     */
    public void updateTaskScheduledState(final long id, boolean scheduled) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.UPDATE_TASK_SCHEDULED_STATE));
        pstmt.setInt(1, scheduled ? 1 : 0);
        pstmt.setLong(2, id);
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
     * The first six parameters match insertTask in order and encoding, and the task id is bound
     * seventh. The object therefore has to carry the id that the load methods set.
     */
    public void updateTask(final FormProperties taskProperties) throws SQLException {
        String className = taskProperties.getClass().getCanonicalName();
        String processor = taskProperties.getProcessor();
        String scheduledExpression = taskProperties.getScheduledExpression();
        int isScheduledType = taskProperties.isTaskTypeScheduled() ? 1 : 0;
        String customProperties = new Gson().toJson(taskProperties.getCustomPropertiesMap());

        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.UPDATE_TASK));
        pstmt.setString(1, taskProperties.getName());
        pstmt.setString(2, className);
        pstmt.setString(3, processor);
        pstmt.setString(4, scheduledExpression);
        pstmt.setInt(5, isScheduledType);
        pstmt.setString(6, customProperties);
        pstmt.setLong(7, taskProperties.getId());

        pstmt.executeUpdate();
        pstmt.close();
        log.info("Task [" + taskProperties.getName() + "] updated in database.");
    }

    /**
     * The id is bound as a string.
     */
    public void markAsRevised(String id) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.MARK_AS_REVISED));
        pstmt.setString(1, id);
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
     * Collects the TASK_ID column, so the result holds task ids, not execution ids. The set
     * removes duplicates, so a task with several matching executions appears only once.
     */
    public Set<Long> findExecutionWithErrorsNotRevised() throws SQLException {
        Set<Long> returnValue = new HashSet<>();

        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.FIND_EXECUTION_ERRORS_NOT_REVISED));
        ResultSet rs = pstmt.executeQuery();
        while (rs.next()) {
            long taskId = rs.getLong(TaskExecutionTable.TASK_ID);
            returnValue.add(taskId);
        }
        log.info("Loaded executions not revised");
        pstmt.close();
        return returnValue;
    }

    /**
     * Binds the id first and the not-revised error constant second, as the query's two parameters.
     */
    public void markAllAsRevised(String id) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.MARK_ALL_AS_REVISED));
        pstmt.setString(1, id);
        pstmt.setString(2, ImportStationConstants.TASK_EXECUTION_ERROR_NOT_REVISED);
        pstmt.executeUpdate();
        pstmt.close();
    }

    /**
     * Reads the first column of the first generated-key row, and the try-with-resources closes the
     * key result set. When there is no row, an SQLException is thrown, so the initial -1 is never
     * returned.
     */
    private long getInsertedId(PreparedStatement pstmt) throws SQLException {
        long returnValue = -1;
        try (ResultSet generatedKeys = pstmt.getGeneratedKeys()) {
            if (!generatedKeys.next()) {
                throw new SQLException("Could not retrieve id.");
            }
            returnValue = generatedKeys.getLong(1);
        }
        return returnValue;
    }

    /**
     * Deletes the task row first and then passes the same task id to deleteExecutionEvents, which
     * removes that task's logs and executions.
     */
    public void deleteTask(long id) throws SQLException {
        PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.DELETE_TASK));
        pstmt.setLong(1, id);
        pstmt.executeUpdate();
        pstmt.close();

        deleteExecutionEvents(id);
    }

    /**
     * Receives a task id when called from deleteTask. Both deletes bind the same id, and the logs
     * are deleted before the execution rows.
     */
    public void deleteExecutionEvents(long id) throws SQLException {
        PreparedStatement pstmtLogs = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.DELETE_TASK_EXECUTION_LOGS));
        pstmtLogs.setLong(1, id);
        pstmtLogs.executeUpdate();
        pstmtLogs.close();


        PreparedStatement pstmtExecution = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.DELETE_TASK_EXECUTION));
        pstmtExecution.setLong(1, id);
        pstmtExecution.executeUpdate();
        pstmtExecution.close();
    }
}
