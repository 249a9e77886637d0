/*
 * Names every table and column once, one nested class per table, for both the schema built in
 * ConnectionManager and the SQL in QueriesMapUtils. A renamed constant changes the SQL at once,
 * but tables in an existing database file are not recreated, so the names must still match them.
 */
package com.ixravan.dao;

public class ImportStationDaoConstants {
	
	public static class TaskTable {
		
		public static final String TABLE_NAME = "PERIODIC_TASK";
		
		public static final String ID = "ID";
		public static final String CLASS_NAME = "CLASS_NAME";
		public static final String NAME = "NAME";
		public static final String RUNNING = "RUNNING";
		public static final String SCHEDULED = "SCHEDULED";
		public static final String PROCESSOR = "PROCESSOR";
		public static final String SCHEDULED_EXPRESSION = "SCHEDULED_EXPRESSION";
		public static final String TASK_TYPE_SCHEDULED = "TASK_TYPE_SCHEDULED";
		public static final String CREATION_DATE = "CREATION_DATE";
		public static final String CUSTOM_PROPERTIES = "CUSTOM_PROPERTIES";
		
	}
	
	public static class TaskExecutionTable {
		
		public static final String TABLE_NAME = "TASK_EXECUTION";
		
		/**
		 * All three tables name their key ID, so a query joining two of them must qualify and
		 * alias it, as the event report query does.
		 */
		public static final String ID = "ID";
		public static final String TASK_ID = "TASK_ID";
		public static final String START_DATE = "START_DATE";
		public static final String END_DATE = "END_DATE";
		public static final String STATE = "STATE";
		
	}
	
	public static class TaskExecutionEventTable {
		
		public static final String TABLE_NAME = "TASK_EXECUTION_EVENT";
		
		public static final String ID = "ID";
		public static final String TASK_EXECUTION_ID = "TASK_EXECUTION_ID";
		public static final String DESCRIPTION = "DESCRIPTION";
		public static final String TYPE = "TYPE";
		public static final String DATE_OF_EVENT = "DATE_OF_EVENT";
		
	}
		
}
