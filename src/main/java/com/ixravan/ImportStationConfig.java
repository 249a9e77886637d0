/*
 * Holds the application's key-value configuration in static state, read from a properties file at
 * a path set before first use or, failing that, the default path under the working directory. The
 * first getProperty call triggers the load, and reload rereads the file and swaps in the new set.
 * If the file cannot be opened, the error is logged and an empty set is published, so every lookup
 * then returns null.
 */
package com.ixravan;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ImportStationConfig {

	private static final Logger log = LoggerFactory.getLogger(ImportStationConfig.class);

	/**
	 * Must be set before the first getProperty call to affect the initial load; otherwise init
	 * fills in the default and keeps it.
	 */
	public static String configPath;

	private static Properties properties;
	
	private static boolean initialized = false;

	public static void setConfigPath(String configPath) {
		ImportStationConfig.configPath = configPath;
	}

	/**
	 * Returns a configuration property, loading the configuration file on first access.
	 */
	public static String getProperty(String property) {

		if (!initialized) {
			init();
		}

		return properties.getProperty(property);
	}

	private static synchronized void init() {
		InputStream input = null;
		// Loaded apart and then published, so readers never see a half-loaded configuration.
		Properties loaded = new Properties();

		if (configPath == null) {
			configPath = ImportStationConstants.DEFAULT_CONFIG_PATH;
		}
		try {
			input = FileUtils.openInputStream(new File(configPath));

			loaded.load(input);

		} catch (IOException e) {
			log.error("Could not open file: " + configPath);
		} finally {
			IOUtils.closeQuietly(input);
		}

		properties = loaded;
		initialized = true;
	}

	public static void reload() {
		init();
	}

}
