/*
 * Opens a single SQLite connection on first request and creates the three tables when the database
 * file is new. getConnection calls init only while the connection is null; init checks for the
 * file, connects, and runs initDatabase only if the file was absent. initDatabase builds the task,
 * execution and event tables in turn. Any failure while opening or creating halts the process.
 */
package com.ixravan.dao;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ixravan.ImportStationConstants;
import com.ixravan.dao.ImportStationDaoConstants.TaskExecutionEventTable;
import com.ixravan.dao.ImportStationDaoConstants.TaskExecutionTable;
import com.ixravan.dao.ImportStationDaoConstants.TaskTable;

public class ConnectionManager {

	// Logger
	private static final Logger log = LoggerFactory.getLogger(ConnectionManager.class);
	
	/**
	 * Shared by every DAO; null until the first getConnection, and never reset or closed in this
	 * class.
	 */
	private static Connection connection;

    private static void init() {
        try {
        	// The file is checked before connecting because the SQLite driver creates a missing
        	// file on connect; checked afterwards, it would always exist and no tables would be
        	// made.
        	boolean old = true;
        	if (new File(ImportStationConstants.DATABASE_NAME).isFile()) {
        		log.info("Using existing database [{}]", ImportStationConstants.DATABASE_NAME);
        	} else {
        		log.info("Creating new database [{}]", ImportStationConstants.DATABASE_NAME);
        		old = false;
        	}
            connection = DriverManager.getConnection("jdbc:sqlite:" + ImportStationConstants.DATABASE_NAME);
            
            // Any existing file, even an empty one, is assumed to hold the tables; nothing is
            // migrated or checked.
            if (!old) {
            	initDatabase();
            }
        } 
        catch (Exception e) {
        	log.error("Error opening database connection", e);
        	// Any failure to open or create the schema ends the process at once, with exit status 1;
        	// System.exit would wait for Spring's shutdown hook, which waits for this start.
        	Runtime.getRuntime().halt(1);
        }
        log.info("Database connection opened");
    }
    
    /**
     * The first call opens the connection; later calls return the same object.
     */
    public static Connection getConnection() {
    	if (connection==null) {
    		init();
    	}
    	return connection;
    }
    
    /**
     * Plain CREATE TABLE statements, so this may run only on a new file; a failure here reaches
     * init's catch and halts. No foreign keys link the tables, so SQLite does not enforce this
     * order.
     */
    private static void initDatabase() throws SQLException {
    	createTaskTable();
    	createTaskExecutionTable();
    	createTaskExecutionEventTable();
    }

	/**
	 * RUNNING and SCHEDULED default to 0, and CREATION_DATE defaults to CURRENT_TIMESTAMP, which
	 * SQLite gives in UTC. The insert query relies on these defaults.
	 */
	private static void createTaskTable() throws SQLException {
		Statement stmt = connection.createStatement();
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TaskTable.TABLE_NAME).append(" (")
		  .append(TaskTable.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
		  .append(TaskTable.CLASS_NAME).append(" TEXT NOT NULL, ")
		  .append(TaskTable.NAME).append(" TEXT NOT NULL, ")
		  .append(TaskTable.PROCESSOR).append(" TEXT NOT NULL, ")
		  .append(TaskTable.SCHEDULED_EXPRESSION).append(" TEXT NOT NULL, ")
		  .append(TaskTable.CUSTOM_PROPERTIES).append(" TEXT NOT NULL, ")
		  .append(TaskTable.TASK_TYPE_SCHEDULED).append(" NUMERIC NOT NULL, ")
		  .append(TaskTable.RUNNING).append(" NUMERIC NOT NULL DEFAULT 0, ")
		  .append(TaskTable.SCHEDULED).append(" NUMERIC NOT NULL DEFAULT 0, ")
		  .append(TaskTable.CREATION_DATE).append(" DATETIME DEFAULT CURRENT_TIMESTAMP)");
		stmt.executeUpdate(sb.toString());
		stmt.close();
		log.info("Table [{}] created.", TaskTable.TABLE_NAME);
	}

	/**
	 * STATE defaults to the running constant, so a new execution counts as running until updated,
	 * and END_DATE stays null until then. The insert query replaces the UTC START_DATE default
	 * with local time.
	 */
	private static void createTaskExecutionTable() throws SQLException {
		Statement stmt = connection.createStatement();
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TaskExecutionTable.TABLE_NAME).append(" (")
		  .append(TaskExecutionTable.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ") 
		  .append(TaskExecutionTable.TASK_ID).append(" INTEGER NOT NULL, ")
		  .append(TaskExecutionTable.START_DATE).append(" DATETIME DEFAULT CURRENT_TIMESTAMP, ")
		  .append(TaskExecutionTable.END_DATE).append(" DATETIME, ")
		  .append(TaskExecutionTable.STATE).append(" TEXT DEFAULT '")
		  .append(ImportStationConstants.TASK_EXECUTION_RUNNING).append("')");
		stmt.executeUpdate(sb.toString());
		stmt.close();
		log.info("Table [{}] created.", TaskExecutionTable.TABLE_NAME);
	}

	/**
	 * TASK_EXECUTION_ID may be null, unlike TASK_ID in the execution table.
	 */
	private static void createTaskExecutionEventTable() throws SQLException {
		Statement stmt = connection.createStatement();
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(TaskExecutionEventTable.TABLE_NAME).append(" (")
		  .append(TaskExecutionEventTable.ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
		  .append(TaskExecutionEventTable.TASK_EXECUTION_ID).append(" INTEGER, ")
		  .append(TaskExecutionEventTable.DESCRIPTION).append(" TEXT NOT NULL, ")
		  .append(TaskExecutionEventTable.TYPE).append(" TEXT NOT NULL, ")
		  .append(TaskExecutionEventTable.DATE_OF_EVENT).append("  DATETIME DEFAULT CURRENT_TIMESTAMP)");
		stmt.executeUpdate(sb.toString());
		stmt.close();
		log.info("Table [{}] created.", TaskExecutionEventTable.TABLE_NAME);
	}
}
