package com.ixravan.auth;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.ProviderManager;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.web.SecurityFilterChain;

/**
 * Form login against the document-management server; every page but the login page needs a
 * signed-in user.
 */
@Configuration
public class SecurityConfig {

	@Autowired
	private CustomAuthenticationProvider customAuthenticationProvider;

	@Autowired
	private CustomLoginSuccessHandler customLoginSuccessHandler;

	@Bean
	public SecurityFilterChain filterChain(HttpSecurity http) throws Exception {
		// /error stays open so a failed request shows its error page instead of redirecting to
		// sign-in. The failure URL /login?error matches the /login rule, since the query is not
		// part of the path.
		http.authenticationManager(authenticationManager())
				.authorizeRequests().antMatchers("/login", "/error").permitAll().anyRequest().authenticated()
				.and().formLogin().loginPage("/login").successHandler(customLoginSuccessHandler)
				.failureUrl("/login?error").permitAll();
		return http.build();
	}

	/**
	 * Credentials are kept after authentication: the first sign-in stores the password in the
	 * settings.
	 */
	@Bean
	public AuthenticationManager authenticationManager() {
		ProviderManager manager = new ProviderManager(customAuthenticationProvider);
		// By default ProviderManager clears the password on the returned authentication. Anything
		// that reads it after sign-in, such as the step storing it in the settings, would then
		// find none.
		manager.setEraseCredentialsAfterAuthentication(false);
		return manager;
	}
}
