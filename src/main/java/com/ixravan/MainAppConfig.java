/*
 * Starts the Spring Boot application with scheduling enabled, after handling the command line and
 * registering processor plugins. The command line may hold no argument, one configuration path, or
 * "help", which prints usage and exits with code 1; more than one argument exits with code 2. Each
 * processor found on the classpath is registered with ProcessorManager together with its add and
 * edit form definitions, read from jars in the configured plugins folder. After startup, all JVM
 * system properties are logged in key order.
 */
package com.ixravan;

import com.ixravan.exception.ImportStationException;
import com.ixravan.plugin.PluginUtils;
import com.ixravan.processor.PropertiesProcessor;
import com.ixravan.service.FormManager;
import com.ixravan.service.ProcessorManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.scheduling.annotation.EnableScheduling;

@EnableScheduling
@SpringBootApplication
public class MainAppConfig extends SpringBootServletInitializer {

	private final static Logger log = LoggerFactory.getLogger(MainAppConfig.class);

	public static void main(String[] args) {
		// Must come before readPlugins: reading the plugins folder property loads the
		// configuration, and a path set after that would not be used until a reload.
		checkParameters(args);
		readPlugins();

		SpringApplication.run(MainAppConfig.class, args);

		printSystemProperties();
	}

	private static void checkParameters(String[] args) {
		if (args.length == 1) {
			if ("help".equals(args[0])) {
				System.out.println("These are the following configuration options for the application:");
				System.out.println("<config_path>");
				System.out.println("config_path -> absolute path to configuration file. Not required. Default value is "
						+ ImportStationConstants.DEFAULT_CONFIG_PATH);
				System.exit(1);
			} else {
				ImportStationConfig.setConfigPath(args[0]);
			}
		}

		else if (args.length > 1) {
			System.out.println("This is not a supported option. Use \"help\" option for more info.");
			System.exit(2);
		}

	}

	/**
	 * Registers every processor plugin found on the classpath together with its forms.
	 */
	private static void readPlugins() {
		try {
			// A URISyntaxException exits with code 3 and any ImportStationException exits with
			// code 4, including one thrown when a processor's forms are not found, so startup
			// stops before Spring runs.
			for (PropertiesProcessor processor : PluginUtils.getAllPlugins(
					new URI("classpath://com.ixravan.processor.**"), PropertiesProcessor.class)) {
				ProcessorManager.registerProcessor(processor);
				registerForm(processor);
				log.info("New processor found: " + processor.getName());
			}

		} catch (URISyntaxException e) {
			log.error("Error loading plugin", e);
			System.exit(3);
		} catch (ImportStationException e) {

			log.error("Error loading plugin", e);
			System.exit(4);
		}
	}

	private static void registerForm(PropertiesProcessor processor) throws ImportStationException {

		File pluginsFolder = new File(StringUtils.defaultString(
				ImportStationConfig.getProperty(ImportStationConstants.CFG_PLUGINS_DIR_PROPERTY_NAME)));
		boolean found = false;
		// A missing folder lists nothing, so the form is reported as not found.
		for (File file : ArrayUtils.nullToEmpty(pluginsFolder.listFiles(), File[].class)) {
			// Each jar is probed in turn. If opening either form fails, the IOException is
			// swallowed and found is not set for that jar, although the add form may already have
			// been registered by then.
			if (file.getName().endsWith(".jar")) {
				try {
					// With the plugins folder "plugins" and a jar "a.jar", this builds
					// jar:file:plugins/a.jar!/ followed by the add form name, which addresses an
					// entry inside that jar.
					URL url = new URL("jar:file:" + ImportStationConfig.getProperty(ImportStationConstants.CFG_PLUGINS_DIR_PROPERTY_NAME)
							+ File.separator + file.getName() + "!/" + processor.getAddTaskFormName());
					InputStream is = url.openStream();
					FormManager.registerFormDefinition(processor.getName(),
							IOUtils.toString(is, Charset.defaultCharset()));
					is.close();

					URL urlEdit = new URL("jar:file:" + ImportStationConfig.getProperty(ImportStationConstants.CFG_PLUGINS_DIR_PROPERTY_NAME)
							+ File.separator + file.getName() + "!/" + processor.getEditTaskFormName());
					InputStream isEdit = urlEdit.openStream();
					// The edit form is registered under the processor name plus "-edit", for
					// example "csv" and "csv-edit".
					FormManager.registerFormDefinition(processor.getName() + "-edit",
							IOUtils.toString(isEdit, Charset.defaultCharset()));
					isEdit.close();

					found = true;
				} catch (IOException e) {
					// IGNORE
				}
			}
		}

		if (!found) {
			throw new ImportStationException("Form for plugin [" + processor.getName() + "] not found");
		}
	}

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(MainAppConfig.class);
	}

	private static void printSystemProperties() {
		// The properties are copied into a TreeMap so the log lists them sorted by key.
		Map<Object, Object> sortProps = new TreeMap<Object, Object>();
		sortProps.putAll(System.getProperties());
		for (Map.Entry<Object, Object> entry : sortProps.entrySet()) {
			log.info("JVM property - " + entry.getKey() + ": " + entry.getValue());
		}
	}
}
