package com.ixravan.util;

import com.ixravan.auth.CustomUser;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The signed-in user's data, read from the security context.
 */
public class PrincipalUtils {

	/**
	 * Authority strings as granted, e.g. ROLE_ADMIN and ROLE_USER. Gives an empty list, never
	 * null, when nobody is signed in.
	 */
	public static List<String> getRoles() {
		List<String> roles = new ArrayList<String>();
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		if (authentication != null) {
			for (GrantedAuthority authority : authentication.getAuthorities()) {
				roles.add(authority.getAuthority());
			}
		}
		return roles;
	}

	/**
	 * The full name of the signed-in user, or null when nobody is signed in.
	 */
	public static String getUser() {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// Any other principal, such as a mock or anonymous user, also gives null.
		if (authentication != null && authentication.getPrincipal() instanceof CustomUser) {
			return ((CustomUser) authentication.getPrincipal()).getFullName();
		}
		return null;
	}
}
