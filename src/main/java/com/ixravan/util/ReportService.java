/*
 * Builds a CSV report in memory for one task's execution events in a date range and returns it as
 * a Spring byte resource. generateReport writes a header row through printReportHeader, then one
 * row per event fetched from ReportDao, and reads the bytes only after the printer is flushed and
 * closed, so the buffered text has reached the byte stream.
 */
package com.ixravan.util;

import com.ixravan.bean.TaskExecutionEventReportVO;
import com.ixravan.dao.ReportDao;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.stereotype.Service;

@Service
public class ReportService {
	@Autowired
	private ReportDao reportDao;
	
	public ByteArrayResource generateReport(String id, Date startDate, Date endDate)
			throws IOException, NumberFormatException, SQLException, ParseException {
		ByteArrayOutputStream outB = new ByteArrayOutputStream();
		Writer out = new BufferedWriter(new OutputStreamWriter(outB));
		CSVPrinter printer = new CSVPrinter(out, CSVFormat.DEFAULT);
		printReportHeader(printer);
		// The id must parse as a long; otherwise NumberFormatException is thrown after the header
		// is already written and no resource is returned.
		List<TaskExecutionEventReportVO> executionEvents = reportDao.getExecutionEventsForTaskAndDate(Long.parseLong(id), startDate, endDate);
		for (TaskExecutionEventReportVO executionEvent: executionEvents) {
			printer.print(executionEvent.getTaskName());
			printer.print(executionEvent.getTaskExecutionId());
			printer.print(executionEvent.getId());
			printer.print(executionEvent.getDateOfEvent());
			printer.print(executionEvent.getTaskState());
			printer.print(executionEvent.getState());
			printer.print(executionEvent.getDescription());
			printer.println();
		}
		printer.flush();
		printer.close();
		outB.close();
		return new ByteArrayResource(outB.toByteArray());
	}

	/**
	 * Seven columns, in the same order as the seven fields printed per row in generateReport;
	 * changing one without the other shifts the columns.
	 */
	private void printReportHeader(CSVPrinter printer) throws IOException {
		printer.print("Task name");
		printer.print("Execution Id");
		printer.print("Event Id");
		printer.print("Date");
		printer.print("Execution State");
		printer.print("Event State");
		printer.print("Description");
		printer.println();
	}

}
