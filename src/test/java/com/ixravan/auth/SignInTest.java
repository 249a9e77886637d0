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

import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class SignInTest {

	static {
		TestSettings.prepare();
	}

	@Autowired
	private MockMvc mvc;

	@AfterEach
	void restoreSettings() {
		TestSettings.write(true);
	}

	private MockHttpSession signIn(String password) throws Exception {
		return (MockHttpSession) mvc.perform(formLogin().user(TestSettings.USER).password(password))
				.andReturn().getRequest().getSession(false);
	}

	@Test
	void wrongPasswordIsRefusedAndFirstSignInStoresTheSystemUser() throws Exception {
		TestSettings.write(false);
		mvc.perform(get("/")).andExpect(redirectedUrlPattern("**/login"));
		mvc.perform(formLogin().user(TestSettings.USER).password("wrong"))
				.andExpect(redirectedUrl("/login?error")).andExpect(unauthenticated());
		mvc.perform(get("/login").param("error", "")).andExpect(model().attributeExists("error"));
		assertEquals("", ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_USER));

		mvc.perform(formLogin().user(TestSettings.USER).password(TestSettings.PASSWORD))
				.andExpect(redirectedUrl("/")).andExpect(authenticated().withRoles("ADMIN", "USER"));
		assertEquals(TestSettings.USER, ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_USER));
		assertEquals(TestSettings.PASSWORD, new String(Base64.getDecoder().decode(
				ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_SYSTEM_PASSWORD))));
	}

	@Test
	void menuShowsTheSignedInUserAndLabelsFollowTheSessionLanguage() throws Exception {
		MockHttpSession session = signIn(TestSettings.PASSWORD);
		mvc.perform(get("/menu").session(session)).andExpect(model().attribute("user", "Administrator"))
				.andExpect(model().attribute("roles", Arrays.asList("ROLE_ADMIN", "ROLE_USER")));

		mvc.perform(get("/translate").param("key", "action.run").session(session)).andExpect(content().string("Run"));
		mvc.perform(get("/setLanguage").param("lang", "es-ES").session(session));
		mvc.perform(get("/translate").param("key", "action.run").session(session))
				.andExpect(content().string("Ejecutar"));
		mvc.perform(get("/translate").param("key", "no.such.label").session(session))
				.andExpect(content().string("no.such.label"));
	}
}
