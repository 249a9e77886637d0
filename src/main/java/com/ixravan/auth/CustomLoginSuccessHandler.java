/*
 * After a successful login, stores the user's name and password as the system credentials in the
 * configuration file when none are set yet, then redirects as Spring's saved-request handler does.
 * The file at ImportStationConfig.configPath is read directly and rewritten line by line, and the
 * in-memory configuration is then reloaded so later lookups see the new values. A failure to read
 * or write the file is logged at debug level and does not stop the login.
 */
package com.ixravan.auth;

import com.ixravan.ImportStationConfig;
import com.ixravan.ImportStationConstants;

import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.stereotype.Service;

@Service(value = "customLoginSuccessHandler")
public class CustomLoginSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {
	private static final Logger log = LoggerFactory.getLogger(CustomLoginSuccessHandler.class);
	public static final String URL_BEFORE_ATTR = "url_before";

	@Override
	public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
			Authentication authentication) throws ServletException, IOException {

		// getSession creates a session if none exists; here it is used only for the debug log.
		HttpSession session = request.getSession();
		log.debug("Session: {}", session);
		updateUserCredentials(authentication);
		// redirect to page before login
		super.onAuthenticationSuccess(request, response, authentication);
	}

	private void updateUserCredentials(Authentication authentication) {
		try {
			Properties prop = new Properties();
			InputStream in = new FileInputStream(ImportStationConfig.configPath);
			prop.load(in);
			in.close();
			String systemUser = prop.getProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_USER);
			// Only a missing or empty user key triggers a write, so stored credentials are never
			// replaced by later logins.
			if (systemUser == null || systemUser.isEmpty()) {
				// No user stored

				updatePropertiesFile(authentication.getName(), ((CustomUser) authentication.getPrincipal()).getPassword());
			}

		} catch (IOException e) {
			log.debug("Cannot load properties file", e);
		}

	}
	
	private void updatePropertiesFile(String userName, String password) throws IOException {
		FileReader fr = null;
		FileWriter fw = null;
		
		try {
			fr = new FileReader(ImportStationConfig.configPath);
			// All lines are read and the reader is closed before the FileWriter opens, because
			// opening it truncates the same file.
			List<String> lines = IOUtils.readLines(fr);
			IOUtils.closeQuietly(fr);
			
			fw = new FileWriter(ImportStationConfig.configPath);

			for (String line : lines) {
				line = line.trim();
				// Only the first '=' splits key from value, so "k=a=b" keeps "a=b" as its value;
				// lines without '=' are written back trimmed but otherwise unchanged.
				int idx = line.indexOf("=");

				if (idx > -1) {
					
					String key = line.substring(0, idx).trim();
					String value = line.substring(idx + 1, line.length()).trim();
					
					// Keys that are absent from the file are not added; only existing user and
					// password lines receive new values.
					if (ImportStationConstants.CFG_PROPERTY_SYSTEM_USER.equals(key)) {
						value = userName;
					} else if (ImportStationConstants.CFG_PROPERTY_SYSTEM_PASSWORD.equals(key)) {
						// getBytes uses the platform default charset, so the encoded value depends
						// on where the application runs.
						value = Base64.getEncoder().encodeToString(password.getBytes());
					} 
					fw.write(key + "=" +  value + "\n");
				} else {
					fw.write(line + "\n");
				}

			}
			
			fw.flush();
			
			ImportStationConfig.reload();
		} finally {
			IOUtils.closeQuietly(fr);
			IOUtils.closeQuietly(fw);
		}
	}
}
