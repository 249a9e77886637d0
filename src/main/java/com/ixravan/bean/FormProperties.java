/*
 * Abstract base for one task's form data, built from a request-style parameter map whose values
 * are String arrays. The constructor takes the first element of the name, processor and
 * schedule-expression entries, and sets the two scheduled flags from whether their keys are
 * present at all. The running flag always starts false. Subclasses fill customProperties through
 * addProperty, and the getters read them back.
 */
package com.ixravan.bean;

import com.ixravan.ImportStationConstants.FormPropertiesConstants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class FormProperties {
	private long id;
	private String name;
	private String processor;
	private String scheduledExpression;
	private boolean scheduled;
	private boolean running;
	// Task of type scheduled
	private boolean taskTypeScheduled;
	// More properties of each task.
	private Map<String, Object> customProperties;

	/**
	 * An entry that is missing or not a String[] leaves its field null, and an empty array would
	 * throw ArrayIndexOutOfBoundsException on [0]. The id is not set here; callers assign it later
	 * with setId.
	 */
	public FormProperties(Map<String, Object> parameterMap) {
		if (parameterMap.get(FormPropertiesConstants.NAME) instanceof String[]) {
			this.name = ((String[]) parameterMap.get(FormPropertiesConstants.NAME))[0];
		}
		if (parameterMap.get(FormPropertiesConstants.PROCESSOR) instanceof String[]) {
			this.processor = ((String[]) parameterMap.get(FormPropertiesConstants.PROCESSOR))[0];
		}
		if (parameterMap.get(FormPropertiesConstants.SCHEDULED_EXPRESSION) instanceof String[]) {
			this.scheduledExpression = ((String[]) parameterMap
					.get(FormPropertiesConstants.SCHEDULED_EXPRESSION))[0];
		}
		// Any non-null value, even the string "false", makes this flag true; only an absent key
		// gives false.
		this.taskTypeScheduled = parameterMap.get(FormPropertiesConstants.TASK_TYPE_SCHEDULED) != null;
		this.running = false;
		this.scheduled = parameterMap.get(FormPropertiesConstants.TASK_IS_SCHEDULED) != null;
		this.customProperties = new HashMap<String, Object>();
	}

	public long getId() {
		return id;
	}
	public String getName() {
		return name;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Map<String, Object> getCustomPropertiesMap() {
		return customProperties;
	}

	protected void addProperty(String key, Object value) {
		// A non-empty string is stored trimmed, so " abc " becomes "abc" and whitespace-only "  "
		// becomes "". An empty string, null or a non-string is stored as given.
		if (value instanceof String) {
			String objValue = (String) value;
			if (StringUtils.isNotEmpty(objValue)) {
				this.customProperties.put(key, objValue.trim());
			} else {
				this.customProperties.put(key, value);
			}
		} else {
			this.customProperties.put(key, value);
		}
	}

	public String getStringProperty(String key) {
		// String.valueOf turns a missing key or a null value into the text "null", not a Java
		// null.
		return String.valueOf(customProperties.get(key));
	}

	public Object getObjectProperty(String key) {
		return customProperties.get(key);
	}

	public String getScheduledExpression() {
		return scheduledExpression;
	}

	public boolean isTaskTypeScheduled() {
		return taskTypeScheduled;
	}

	public String getProcessor() {
		return processor;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean isScheduled() {
		return scheduled;
	}

	public void setScheduled(boolean scheduled) {
		this.scheduled = scheduled;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

}
