/*
 * Answers which property group defines a given property name, using a map from form element name
 * to group name that is built lazily from the remote web service. The web service client is held
 * in a static field filled by Spring setter injection, so the static getPropertyGroup can be
 * called from anywhere once the bean exists. getPropertyGroup is synchronized, so only one caller
 * builds the map at a time and later callers read the finished map.
 */
package com.ixravan.service;

import com.ixravan.sdk4j.bean.PropertyGroup;
import com.ixravan.sdk4j.bean.form.FormElement;
import com.ixravan.sdk4j.exception.AccessDeniedException;
import com.ixravan.sdk4j.exception.DatabaseException;
import com.ixravan.sdk4j.exception.NoSuchGroupException;
import com.ixravan.sdk4j.exception.ParseException;
import com.ixravan.sdk4j.exception.PathNotFoundException;
import com.ixravan.sdk4j.exception.PluginNotFoundException;
import com.ixravan.sdk4j.exception.RepositoryException;
import com.ixravan.sdk4j.exception.UnknownException;
import com.ixravan.sdk4j.exception.WebserviceException;
import com.ixravan.ws.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PropertiesConfiguration {

	private static final Logger logger = LoggerFactory.getLogger(PropertiesConfiguration.class);

	/**
	 * Null until a first lookup builds it; once built it is never refreshed.
	 */
	private static Map<String, String> propertiesGroupMap = null;

	private static WebService webServices;

	/**
	 * Spring calls this on the bean instance, but it writes the static field, which stays null
	 * until the bean has been created.
	 */
	@Autowired
	public void setWebServices(WebService ws) {

		webServices = ws;
	}

	private PropertiesConfiguration() {
	}

	private static void initProperties() throws AccessDeniedException, IOException, ParseException, RepositoryException,
			DatabaseException, UnknownException, WebserviceException, NoSuchGroupException, PathNotFoundException,
			PluginNotFoundException {

		// The map is assigned only after all remote calls succeed, so a failure leaves it null and
		// the next lookup tries again.
		Map<String, String> groupsMap = new HashMap<String, String>();

		// One call lists every group, then one more call per group fetches that group's form
		// definition.
		List<PropertyGroup> propertyGroups = webServices.getWebServices().propertyGroup.getAllGroups();

		for (PropertyGroup propertyGroup : propertyGroups) {

			List<FormElement> elements = webServices.getWebServices().propertyGroup
					.getPropertyGroupFormDefinition(propertyGroup.getName());

			// A name defined in several groups keeps the last group fetched: with group A defining
			// x and y, then group B defining y, y maps to B.
			for (FormElement element : elements) {
				groupsMap.put(element.getName(), propertyGroup.getName());
			}
		}
		propertiesGroupMap = groupsMap;
	}

	public synchronized static String getPropertyGroup(String propertyName) {

		if (propertiesGroupMap == null) {

			try {
				initProperties();

			} catch (AccessDeniedException | IOException | ParseException | RepositoryException | DatabaseException
					| UnknownException | WebserviceException | NoSuchGroupException | PathNotFoundException
					| PluginNotFoundException e) {
				logger.error("Could no get property group from property[" + propertyName + "]", e);
			}
		}
		// Returns null for an unknown property name, or when the map could not be built.
		return propertiesGroupMap != null ? propertiesGroupMap.get(propertyName) : null;
	}
}
