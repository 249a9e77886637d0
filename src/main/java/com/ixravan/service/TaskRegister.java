/*
 * Spring-held in-memory map of tasks by id; registering an existing id replaces the entry, and
 * getRegister exposes the live map rather than a copy.
 */
package com.ixravan.service;

import com.ixravan.bean.FormProperties;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class TaskRegister {

	private Map<Long, FormProperties> register = new HashMap<Long, FormProperties>();

	public void register(FormProperties formProperties) {

		register.put(formProperties.getId(), formProperties);
	}

	public void unRegister(Long id) {

		register.remove(id);
	}

	public FormProperties getTask(long id) {

		return register.get(id);
	}

	public Map<Long, FormProperties> getRegister() {

		return register;
	}

}
