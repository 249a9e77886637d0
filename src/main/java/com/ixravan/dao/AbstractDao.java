/*
 * Base for the DAOs: each instance takes the one shared SQLite connection and a formatter matching
 * the stored date-text layout.
 */
package com.ixravan.dao;

import java.sql.Connection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class AbstractDao {

	protected Connection connection;
	protected DateFormat dateFormat;

	public AbstractDao() {
		this.connection = ConnectionManager.getConnection();
		this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}
	
}
