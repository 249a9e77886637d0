/*
 * Unlike the real client, which sends its calls to the server over HTTP, this stub opens the url
 * as a local file path, turns any read or Gson parse failure into a WebserviceException, checks
 * the password against the file's plain-text value, and keeps only the user name in a field as its
 * signed-in state, with no token.
 */
package com.ixravan.sdk4j.impl;

import com.google.gson.Gson;
import com.ixravan.sdk4j.bean.PropertyGroup;
import com.ixravan.sdk4j.bean.User;
import com.ixravan.sdk4j.bean.form.FormElement;
import com.ixravan.sdk4j.exception.AccessDeniedException;
import com.ixravan.sdk4j.exception.AuthenticationException;
import com.ixravan.sdk4j.exception.DatabaseException;
import com.ixravan.sdk4j.exception.NoSuchGroupException;
import com.ixravan.sdk4j.exception.PrincipalAdapterException;
import com.ixravan.sdk4j.exception.RepositoryException;
import com.ixravan.sdk4j.exception.UnknownException;
import com.ixravan.sdk4j.exception.WebserviceException;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the document-management server's web-services client. In place of the server it
 * reads one JSON data file: users (password, full name, roles), the version, translations per
 * language and module, and property groups with their property names. Every call but login needs
 * a signed-in user.
 */
public class OKMWebservices {

	private static class UserData {
		String password;
		String name;
		List<String> roles;
	}

	private static class ServerData {
		String version;
		Map<String, UserData> users;
		Map<String, Map<String, Map<String, String>>> translations;
		LinkedHashMap<String, List<String>> propertyGroups;
	}

	private final ServerData data;
	private String user;

	public final Repository repository = new Repository();
	public final Auth auth = new Auth();
	public final PropertyGroups propertyGroup = new PropertyGroups();

	public OKMWebservices(String url) throws WebserviceException {
		try (Reader reader = Files.newBufferedReader(Paths.get(url), StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(reader, ServerData.class);
		} catch (IOException | RuntimeException e) {
			throw new WebserviceException("Cannot reach server data " + url + ": " + e.getMessage());
		}
	}

	public void login(String user, String password) throws AuthenticationException, UnknownException,
			WebserviceException {
		UserData userData = data.users.get(user);
		if (userData == null || !userData.password.equals(password)) {
			throw new AuthenticationException("Bad credentials for user " + user);
		}
		this.user = user;
	}

	/**
	 * The token expiration and the last flag have no meaning without a real server.
	 */
	public void login(String user, String password, int tokenExpiration, boolean flag)
			throws AuthenticationException, UnknownException, WebserviceException {
		login(user, password);
	}

	private void checkLogged() throws AccessDeniedException {
		if (user == null) {
			throw new AccessDeniedException("Not signed in");
		}
	}

	public class Repository {

		public String getAppVersion() throws AccessDeniedException, RepositoryException, DatabaseException,
				UnknownException, WebserviceException {
			checkLogged();
			return data.version;
		}

		/**
		 * Keys come back prefixed with the module name, as "module.key".
		 */
		public Map<String, String> getTranslations(String lang, String module) throws AccessDeniedException,
				DatabaseException, UnknownException, WebserviceException {
			checkLogged();
			Map<String, String> translations = new HashMap<String, String>();
			Map<String, String> moduleTranslations = data.translations.getOrDefault(lang, Collections.emptyMap())
					.getOrDefault(module, Collections.emptyMap());
			for (Map.Entry<String, String> entry : moduleTranslations.entrySet()) {
				translations.put(module + "." + entry.getKey(), entry.getValue());
			}
			return translations;
		}
	}

	public class Auth {

		private UserData find(String user) throws AccessDeniedException, PrincipalAdapterException {
			checkLogged();
			UserData userData = data.users.get(user);
			if (userData == null) {
				throw new PrincipalAdapterException("Unknown user " + user);
			}
			return userData;
		}

		public List<String> getRolesByUser(String user) throws AccessDeniedException, PrincipalAdapterException,
				DatabaseException, UnknownException, WebserviceException {
			return new ArrayList<String>(find(user).roles);
		}

		public User getUser(String user) throws AccessDeniedException, PrincipalAdapterException,
				DatabaseException, UnknownException, WebserviceException {
			return new User(find(user).name);
		}
	}

	public class PropertyGroups {

		public List<PropertyGroup> getAllGroups() throws AccessDeniedException, DatabaseException,
				UnknownException, WebserviceException {
			checkLogged();
			List<PropertyGroup> groups = new ArrayList<PropertyGroup>();
			for (String name : data.propertyGroups.keySet()) {
				groups.add(new PropertyGroup(name));
			}
			return groups;
		}

		public List<FormElement> getPropertyGroupFormDefinition(String group) throws AccessDeniedException,
				NoSuchGroupException, DatabaseException, UnknownException, WebserviceException {
			checkLogged();
			List<String> properties = data.propertyGroups.get(group);
			if (properties == null) {
				throw new NoSuchGroupException("Unknown property group " + group);
			}
			List<FormElement> elements = new ArrayList<FormElement>();
			for (String name : properties) {
				elements.add(new FormElement(name));
			}
			return elements;
		}
	}
}
