/*
 * Shared string constants: the default configuration file location, keys looked up through
 * ImportStationConfig, form field names, and the status and event-type values stored for task
 * executions.
 */
package com.ixravan;

import java.io.File;

public final class ImportStationConstants {

	private ImportStationConstants() {

	}

	/**
	 * DEFAULT PATHS
	 */
	public static final String DEFAULT_CONFIG_PATH = System.getProperty("user.dir") + File.separator + "import-station.cfg";

	/**
	 * Names the folder whose jar files are scanned at startup for each processor's add and edit
	 * form definitions.
	 */
	public static final String CFG_PLUGINS_DIR_PROPERTY_NAME = "okm.import.plugins.directory";

	public static final String OKM_REPOSITORY_FILE_SEPARATOR = "/";
	
	public static final String DATABASE_NAME = "import-station.db";

	/**
	 * Base URL of the remote repository service that logins are checked against.
	 */
	public static final String CFG_PROPERTY_OKM_URL = "okm.url";

	public static final String CFG_PROPERTY_SYSTEM_USER = "okm.system.user";
	
	/**
	 * When the login handler writes this key, it stores the Base64 encoding of the password bytes.
	 */
	public static final String CFG_PROPERTY_SYSTEM_PASSWORD = "okm.system.password";
	
	public static final String CFG_PROPERTY_OKM_LOGIN_TOKEN_EXPIRATION = "okm.login.token.expiration";

	public static final String TRANSLATION_MODULE = "import-station";

	/**
	 * Form properties constants
	 *
	 */
	public static class FormPropertiesConstants {
		public static final String ID = "id";
		public static final String NAME = "name";
		public static final String PROCESSOR = "processor";
		public static final String SCHEDULED_EXPRESSION = "scheduledExpression";
		public static final String TASK_TYPE_SCHEDULED = "taskTypeScheduled";
		public static final String TASK_IS_SCHEDULED= "scheduled";
	}

	/**
	 * Task Execution statuses
	 */
	public static final String TASK_EXECUTION_RUNNING = "RUNNING";
	/**
	 * Statuses recorded for a whole task execution, as opposed to the per-event types below.
	 */
	public static final String TASK_EXECUTION_OK = "OK";
	public static final String TASK_EXECUTION_ERROR = "ERROR";
	public static final String TASK_EXECUTION_ERROR_NOT_REVISED = "ERROR_NOT_REVISED";
	
	/**
	 * Task Execution Events types
	 */
	public static final String TASK_EXECUTION_EVENT_OK = "OK";
	/**
	 * These event types have the same text as the matching execution statuses but are separate
	 * constants; ImportStationLogger writes them when it inserts an event.
	 */
	public static final String TASK_EXECUTION_EVENT_ERROR = "ERROR";
}
