package com.ixravan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.Properties;

import org.springframework.test.util.ReflectionTestUtils;

/**
 * A copy of the shipped settings in the tests' working directory, pointing at the project's
 * server data and plug-ins, so that the shipped file stays as it is.
 */
public final class TestSettings {

	public static final String USER = "okmAdmin";
	public static final String PASSWORD = "admin";
	/**
	 * Written in the working directory; the shipped file is only read, from the project root.
	 */
	public static final File FILE = new File("import-station.cfg").getAbsoluteFile();

	private static boolean prepared;

	private TestSettings() {
	}

	/**
	 * Writes the copy, with the system user set or left empty, and makes the program read it.
	 */
	public static void write(boolean withSystemUser) {
		// true gives the shared test password.
		write(withSystemUser ? PASSWORD : null);
	}

	/**
	 * Writes the copy with the system user and this password, or with both empty for null.
	 */
	public static synchronized void write(String systemPassword) {
		// basedir is the project root when the build sets it; otherwise the root is taken as two
		// levels above the working directory.
		File root = new File(System.getProperty("basedir", "../.."));
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(new File(root, "import-station.cfg"))) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Both paths are relative to the project root in the shipped file. They are joined to the
		// root here so they still resolve from the working directory.
		properties.setProperty(ImportStationConstants.CFG_PROPERTY_OKM_URL,
				new File(root, properties.getProperty(ImportStationConstants.CFG_PROPERTY_OKM_URL)).getPath());
		properties.setProperty(ImportStationConstants.CFG_PLUGINS_DIR_PROPERTY_NAME,
				new File(root, properties.getProperty(ImportStationConstants.CFG_PLUGINS_DIR_PROPERTY_NAME)).getPath());
		properties.setProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_USER, systemPassword != null ? USER : "");
		// Empty user and password mean no system user yet. The password is stored Base64-encoded,
		// as the program reads it back.
		properties.setProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_PASSWORD,
				systemPassword != null ? Base64.getEncoder().encodeToString(systemPassword.getBytes()) : "");
		try (OutputStream out = new FileOutputStream(FILE)) {
			properties.store(out, null);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		// Pointing at the copy and reloading makes the running program use it at once, without a
		// restart.
		ImportStationConfig.setConfigPath(FILE.getPath());
		ImportStationConfig.reload();
	}

	/**
	 * Once per test run: the settings with a system user, and the plug-ins registered as at start.
	 */
	public static synchronized void prepare() {
		// Every test class calls this; only the first call writes the copy and reads the plug-ins.
		if (!prepared) {
			write(true);
			// Called through reflection, as at start-up, so the plug-ins load from the plug-in
			// directory set in the copy.
			ReflectionTestUtils.invokeMethod(MainAppConfig.class, "readPlugins");
			prepared = true;
		}
	}
}
