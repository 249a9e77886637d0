/*
 * Builds FormProperties instances by reflection, from a class name resolved through
 * ProcessorManager or from a Class given directly. With a params map it calls the class's public
 * one-argument Map constructor, and with null it calls the public no-argument constructor.
 * Reflection failures pass through as the declared exceptions, and a class that does not produce a
 * FormProperties fails the cast with ClassCastException.
 */
package com.ixravan;

import com.ixravan.bean.FormProperties;
import com.ixravan.service.ProcessorManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class ImportStationUtils {

	public static FormProperties createObjectFromClassName(String className) throws NoSuchMethodException,
			SecurityException, ClassNotFoundException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		return createObjectFromClassName(className, null);
	}
	
	public static FormProperties createObjectFromClassName(String className, Map<String,?> params) throws NoSuchMethodException,
			SecurityException, ClassNotFoundException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		Class<?> clazz = ProcessorManager.getBeanClass(className);
		
		return createObjectFromClassName(clazz, params);
	}
	public static FormProperties createObjectFromClassName(Class<?> clazz, Map<String,?> params) throws NoSuchMethodException,
			SecurityException, ClassNotFoundException, InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException {
		Constructor<?> ctor;
		FormProperties object;
		// An empty but non-null map still selects the Map constructor, so a class that only has a
		// no-argument constructor fails here with NoSuchMethodException.
		if(params != null) {
			ctor = clazz.getConstructor (Map.class);
			object = (FormProperties) ctor.newInstance(params);
		} else {
			ctor = clazz.getConstructor();
			object = (FormProperties) ctor.newInstance();
		}
		
		return object;
	}

}
