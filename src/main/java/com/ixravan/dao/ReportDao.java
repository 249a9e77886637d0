package com.ixravan.dao;

import com.ixravan.bean.TaskExecutionEventReportVO;
import com.ixravan.dao.ImportStationDaoConstants.TaskExecutionEventTable;
import com.ixravan.dao.ImportStationDaoConstants.TaskExecutionTable;
import com.ixravan.dao.ImportStationDaoConstants.TaskTable;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Class with utility methods for reports
 *
 */
@Service
public class ReportDao extends AbstractDao {

	// Logger
	private static final Logger log = LoggerFactory.getLogger(ReportDao.class);
	
	/**
	 * Executes a query to retrieve the events of the executions for a task id and a period of dates.
	 * 
	 * @param taskId the task id.
	 * @param startDate the start date of the executions period to report.
	 * @param endDate the end date of the executions period to report.
	 * @return the list of events for task and dates.
	 * @throws SQLException
	 * @throws ParseException 
	 */
	public List<TaskExecutionEventReportVO> getExecutionEventsForTaskAndDate(long taskId, Date startDate, Date endDate) throws SQLException, ParseException {
		// Returns an empty list when nothing matches; the connection itself is never closed here.
		List<TaskExecutionEventReportVO> returnValue = new ArrayList<>();
		PreparedStatement pstmt = connection.prepareStatement(QueriesMapUtils.getQuery(QueriesConstants.GET_EXECUTION_EVENTS_FOR_TASK_AND_DATE));
		try {
			pstmt.setLong(1, taskId);
			// Dates are bound as formatted text, so the comparison is lexical; for example 2024-01-05
			// 09:00:00 sorts after 2024-01-05 08:59:59.
			pstmt.setString(2, dateFormat.format(startDate));
			pstmt.setString(3, dateFormat.format(endDate));
			ResultSet rs = pstmt.executeQuery();
			while (rs.next()) {
				long id = rs.getLong("SELECT_EVENT_ID");
				long executionId = rs.getLong("SELECT_EXECUTION_ID");
				String description = rs.getString(TaskExecutionEventTable.DESCRIPTION);
				// The event TYPE column becomes the event's state in the report.
				String state = rs.getString(TaskExecutionEventTable.TYPE);
				String dateOfEvent = rs.getString(TaskExecutionEventTable.DATE_OF_EVENT);
				String taskName = rs.getString(TaskTable.NAME);
				String taskState = rs.getString(TaskExecutionTable.STATE);
				// Parsing assumes the stored date matches the DAO pattern; any other form throws
				// ParseException.
				TaskExecutionEventReportVO executionEvent = new TaskExecutionEventReportVO(id, executionId, description, state, dateFormat.parse(dateOfEvent), taskName, taskState);
				returnValue.add(executionEvent);
			}
			log.info("Loaded task executions events for task id: " + taskId);
		} finally {
			pstmt.close();
		}
		return returnValue;
	}
	
}
