package com.ixravan.ws;

import com.ixravan.ImportStationConfig;
import com.ixravan.ImportStationConstants;
import com.ixravan.sdk4j.OKMWebservicesFactory;
import com.ixravan.sdk4j.exception.AuthenticationException;
import com.ixravan.sdk4j.exception.UnknownException;
import com.ixravan.sdk4j.exception.WebserviceException;
import com.ixravan.sdk4j.impl.OKMWebservices;

import java.util.Base64;

import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.stereotype.Service;

@Service
public class WebService {
	
	private OKMWebservices webServices;
	
	/**
	 * Get the webservice instance
	 */
	public synchronized OKMWebservices getWebServices() {
		// Logs in lazily on first call and reuses the session afterwards; synchronized, so no
		// caller gets the session before its login ends. When user or password is missing, null is
		// returned and a later call tries again.
		if (webServices == null) {
			String url = ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_OKM_URL);
			String username = ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_USER);
			String base64Password = ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_PASSWORD);
			String tokenExpirationTime = ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_OKM_LOGIN_TOKEN_EXPIRATION);
			
			if (username != null && !username.isEmpty() && base64Password != null && !base64Password.isEmpty()) {
				// The password property is stored Base64 encoded; decoding uses the platform
				// default charset.
				String password = new String(Base64.getDecoder().decode(base64Password));
				// Falls back to 1 when the expiration property is missing or not a number.
				int tokenExpiration = 1;
				try {
					tokenExpiration = Integer.parseInt(tokenExpirationTime);	
				} catch (NumberFormatException e) { }
				
				try {
					webServices = OKMWebservicesFactory.getInstance(url);
					webServices.login(username, password, tokenExpiration, false);	
				} catch (AuthenticationException | UnknownException | WebserviceException e) {
					// Do not keep an instance that is not logged in
					webServices = null;
					// Any login failure surfaces as a Spring Security BadCredentialsException, so
					// callers see an authentication error, not a web service one.
					throw new BadCredentialsException("Login failed...!");
				}
			}
		}
		return webServices;
	}

}
