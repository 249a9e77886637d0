package com.ixravan.processor.folder;

import com.ixravan.ImportStationLogger;
import com.ixravan.bean.FormProperties;
import com.ixravan.processor.PropertiesProcessor;
import com.ixravan.sdk4j.impl.OKMWebservices;
import com.ixravan.service.PropertiesConfiguration;

import java.io.File;
import java.util.Arrays;

/**
 * Example processor plug-in, standing for a third party's: for each file of its folder it logs an
 * OK event naming the file and the property group of its property; a missing folder is an error.
 */
public class FolderProcessor implements PropertiesProcessor {

	public static final String NAME = "folder";

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDescription() {
		return "Lists the files of a folder with the property group of a property";
	}

	@Override
	public Class<?> getFormBeanClass() {
		return FolderFormProperties.class;
	}

	@Override
	public boolean doJob(long taskExecutionId, FormProperties formProperties, OKMWebservices webService) {
		String folderName = formProperties.getStringProperty(FolderFormProperties.FOLDER);
		File[] files = new File(folderName).listFiles(File::isFile);
		if (files == null) {
			ImportStationLogger.logErrorEvent(taskExecutionId, "Folder not found: " + folderName);
			return false;
		}
		String property = formProperties.getStringProperty(FolderFormProperties.PROPERTY);
		String group = PropertiesConfiguration.getPropertyGroup(property);
		Arrays.sort(files);
		for (File file : files) {
			ImportStationLogger.logOkEvent(taskExecutionId,
					"File " + file.getName() + ": property " + property + " of group " + group);
		}
		return true;
	}

	@Override
	public String getAddTaskFormName() {
		return "com/ixravan/processor/folder/folder-add.html";
	}

	@Override
	public String getEditTaskFormName() {
		return "com/ixravan/processor/folder/folder-edit.html";
	}
}
