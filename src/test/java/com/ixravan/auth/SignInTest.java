/*
 * Exercises form login through MockMvc: refused and accepted sign-ins, the first sign-in writing
 * the system user into the settings, the menu's user data, label translation per session, and
 * concurrent authentication. The settings are prepared once per run in the static block. After
 * each test they are rewritten with the system user, because some tests write other settings.
 * signIn hands back the session the login request left, and later requests reuse it to stay signed
 * in.
 */
package com.ixravan.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;

import com.ixravan.ImportStationConfig;
import com.ixravan.ImportStationConstants;
import com.ixravan.TestSettings;
import com.ixravan.ws.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class SignInTest {

	static {
		TestSettings.prepare();
	}

	@Autowired
	private MockMvc mvc;

	@Autowired
	private CustomAuthenticationProvider provider;

	@Autowired
	private WebService webService;

	@AfterEach
	void restoreSettings() {
		TestSettings.write(true);
	}

	/**
	 * getSession(false) gives the session the login created, or null if it made none. Callers pass
	 * it to later requests so those requests carry the authentication.
	 */
	private MockHttpSession signIn(String password) throws Exception {
		return (MockHttpSession) mvc.perform(formLogin().user(TestSettings.USER).password(password))
				.andReturn().getRequest().getSession(false);
	}

	@Test
	void wrongPasswordIsRefusedAndFirstSignInStoresTheSystemUser() throws Exception {
		// The settings now have an empty system user, so the accepted sign-in below is the first
		// one and must store it.
		TestSettings.write(false);
		// Any page other than /login and /error sends an unsigned visitor to the login page.
		mvc.perform(get("/")).andExpect(redirectedUrlPattern("**/login"));
		mvc.perform(formLogin().user(TestSettings.USER).password("wrong"))
				.andExpect(redirectedUrl("/login?error")).andExpect(unauthenticated());
		mvc.perform(get("/login").param("error", "")).andExpect(model().attributeExists("error"));
		// A refused attempt leaves the system user empty.
		assertEquals("", ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_USER));

		// The accepted sign-in redirects to / with both roles. The settings then hold the user and
		// the Base64 form of the password it signed in with, which needs the credentials kept
		// after authentication.
		mvc.perform(formLogin().user(TestSettings.USER).password(TestSettings.PASSWORD))
				.andExpect(redirectedUrl("/")).andExpect(authenticated().withRoles("ADMIN", "USER"));
		assertEquals(TestSettings.USER, ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_USER));
		assertEquals(TestSettings.PASSWORD, new String(Base64.getDecoder().decode(
				ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_PASSWORD))));
	}

	@Test
	void menuShowsTheSignedInUserAndLabelsFollowTheSessionLanguage() throws Exception {
		MockHttpSession session = signIn(TestSettings.PASSWORD);
		// The model's user is the full name from CustomUser, not the login name. The roles list
		// the granted authorities in this order.
		mvc.perform(get("/menu").session(session)).andExpect(model().attribute("user", "Administrator"))
				.andExpect(model().attribute("roles", Arrays.asList("ROLE_ADMIN", "ROLE_USER")));

		mvc.perform(get("/translate").param("key", "action.run").session(session)).andExpect(content().string("Run"));
		// The language is kept in the session, so the next translation answers in Spanish. An
		// unknown key is returned as it is.
		mvc.perform(get("/setLanguage").param("lang", "es-ES").session(session));
		mvc.perform(get("/translate").param("key", "action.run").session(session))
				.andExpect(content().string("Ejecutar"));
		mvc.perform(get("/translate").param("key", "no.such.label").session(session))
				.andExpect(content().string("no.such.label"));
	}

	@Test
	void usersSigningInAtTheSameTimeEachGetTheirOwnRoles() throws Exception {
		// Four threads run 100 authentications of two different users, interleaved. Each result
		// must carry only its own user's roles: both roles for the system user and only ROLE_USER
		// for the other.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			List<Future<Authentication>> admins = new ArrayList<>();
			List<Future<Authentication>> users = new ArrayList<>();
			for (int i = 0; i < 50; i++) {
				admins.add(pool.submit(() -> provider.authenticate(
						new UsernamePasswordAuthenticationToken(TestSettings.USER, TestSettings.PASSWORD))));
				users.add(pool.submit(() -> provider.authenticate(new UsernamePasswordAuthenticationToken("jgarcia", "secret"))));
			}
			for (int i = 0; i < 50; i++) {
				assertEquals(Set.of("ROLE_ADMIN", "ROLE_USER"), AuthorityUtils.authorityListToSet(admins.get(i).get().getAuthorities()));
				assertEquals(Set.of("ROLE_USER"), AuthorityUtils.authorityListToSet(users.get(i).get().getAuthorities()));
			}
		} finally {
			pool.shutdown();
		}
	}

	@Test
	void labelsShowTheirKeysWhenTheSystemUserCannotSignIn() throws Exception {
		MockHttpSession session = signIn(TestSettings.PASSWORD);
		// The system password is now wrong and the client is cleared, so the server cannot be
		// reached for labels. After a language change each label falls back to its key.
		TestSettings.write("wrong");
		ReflectionTestUtils.setField(webService, "webServices", null);
		mvc.perform(get("/setLanguage").param("lang", "fr-FR").session(session));
		mvc.perform(get("/translate").param("key", "action.run").session(session))
				.andExpect(content().string("action.run"));
	}
}
