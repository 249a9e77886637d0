package com.ixravan.processor.folder;

import com.ixravan.bean.FormProperties;

import java.util.Map;

/**
 * The example plug-in's task settings: the folder to read and the property whose group is logged.
 * Built from a request's String arrays and from the stored map's plain values alike.
 */
public class FolderFormProperties extends FormProperties {

	public static final String FOLDER = "folder";
	public static final String PROPERTY = "property";

	public FolderFormProperties(Map<String, Object> parameterMap) {
		super(parameterMap);
		addProperty(FOLDER, value(parameterMap.get(FOLDER)));
		addProperty(PROPERTY, value(parameterMap.get(PROPERTY)));
	}

	private static Object value(Object parameter) {
		return parameter instanceof String[] ? ((String[]) parameter)[0] : parameter;
	}
}
