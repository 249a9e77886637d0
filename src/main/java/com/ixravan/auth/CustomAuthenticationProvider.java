/*
 * Authenticates a username and password against the remote repository service at the configured
 * URL. It logs in, calls getAppVersion, then fetches the user's roles and full name. Each role
 * becomes a granted authority on a CustomUser, and the returned token carries that user, the
 * password and the authorities. Every listed service exception becomes a BadCredentialsException
 * with one fixed message, so callers cannot tell a wrong password from an unreachable service. A
 * successful login also calls initEnvironment(false).
 */
package com.ixravan.auth;

import com.ixravan.ImportStationConfig;
import com.ixravan.ImportStationConstants;
import com.ixravan.sdk4j.OKMWebservicesFactory;
import com.ixravan.sdk4j.exception.AccessDeniedException;
import com.ixravan.sdk4j.exception.DatabaseException;
import com.ixravan.sdk4j.exception.PrincipalAdapterException;
import com.ixravan.sdk4j.exception.RepositoryException;
import com.ixravan.sdk4j.exception.UnknownException;
import com.ixravan.sdk4j.exception.WebserviceException;
import com.ixravan.sdk4j.impl.OKMWebservices;
import com.ixravan.service.EnvironmentService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Service;

@Service(value = "customAuthenticationProvider")
public class CustomAuthenticationProvider implements AuthenticationProvider {

	private static final Logger log = LoggerFactory.getLogger(CustomAuthenticationProvider.class);
	@Autowired
	private EnvironmentService environmentService;
	
	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {

		List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();

		String username = authentication.getName();
		// The cast assumes a String credential, which holds for the username-password tokens that
		// supports() accepts.
		String password = (String) authentication.getCredentials();
		
		try {
			OKMWebservices ws = OKMWebservicesFactory.getInstance(ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_OKM_URL));
			ws.login(username,  password);
			// The returned version is unused; the call only has to complete without one of the
			// caught exceptions.
			ws.repository.getAppVersion();
			List<String> roles = ws.auth.getRolesByUser(username);
			String userFullName = ws.auth.getUser(username).getName();
			Iterator<String> it = roles.iterator();

			while (it.hasNext()) {
				String role = it.next();
				authorities.add(new SimpleGrantedAuthority(role));
			}
			log.debug("Loaded authorities for user: " + authorities);

			// The plain password is kept on the principal because the login success handler reads
			// it back to store the system credentials.
			CustomUser user = new CustomUser(username, password, true, true, true, true, authorities, userFullName);

			log.debug("logging in " + user);
			environmentService.initEnvironment(false);
			return new UsernamePasswordAuthenticationToken(user, password, authorities);

		} catch (WebserviceException | UnknownException | DatabaseException | RepositoryException
				| PrincipalAdapterException | AccessDeniedException
				| com.ixravan.sdk4j.exception.AuthenticationException e) {
			throw new BadCredentialsException("Login failed...!");
		}

	}

	@Override
	public boolean supports(Class<?> authentication) {
		// This is an exact class match, so subclasses of UsernamePasswordAuthenticationToken are
		// not handled by this provider.
		return authentication.equals(UsernamePasswordAuthenticationToken.class);
	}

}
