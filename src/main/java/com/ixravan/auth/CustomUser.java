/*
 * A Spring Security user that also carries a full name. PrincipalUtils.getUser returns that name
 * when the signed-in principal is of this type.
 */
package com.ixravan.auth;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * Signed-in user that also holds the full name given by the document-management server.
 */
public class CustomUser extends User {
	private static final long serialVersionUID = 1L;

	/**
	 * Set once in the constructor and never checked, so it holds whatever the caller passes, null
	 * included.
	 */
	private final String fullName;

	public CustomUser(String username, String password, boolean enabled, boolean accountNonExpired,
			boolean credentialsNonExpired, boolean accountNonLocked,
			Collection<? extends GrantedAuthority> authorities, String fullName) {
		super(username, password, enabled, accountNonExpired, credentialsNonExpired, accountNonLocked, authorities);
		this.fullName = fullName;
	}

	public String getFullName() {
		return fullName;
	}
}
