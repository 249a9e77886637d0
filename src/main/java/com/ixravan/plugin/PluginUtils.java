package com.ixravan.plugin;

import com.ixravan.exception.ImportStationException;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider;
import org.springframework.core.type.filter.AssignableTypeFilter;

/**
 * Finds plug-ins on the classpath.
 */
public class PluginUtils {

	/**
	 * Returns an instance of every concrete class implementing the type in the package that the
	 * URI names, such as classpath://com.example.** for that package and those under it.
	 */
	public static <T> List<T> getAllPlugins(URI uri, Class<T> type) throws ImportStationException {
		String basePackage = uri.getAuthority().replaceAll("\\.?\\*+$", "");
		// false turns off the default @Component filters, so only the type filter below selects
		// classes.
		ClassPathScanningCandidateComponentProvider scanner = new ClassPathScanningCandidateComponentProvider(false);
		scanner.addIncludeFilter(new AssignableTypeFilter(type));
		List<T> plugins = new ArrayList<T>();
		for (BeanDefinition definition : scanner.findCandidateComponents(basePackage)) {
			try {
				// Needs a no-argument constructor; one plug-in that cannot be created fails the
				// whole lookup instead of being skipped.
				plugins.add(type.cast(Class.forName(definition.getBeanClassName()).getDeclaredConstructor().newInstance()));
			} catch (ReflectiveOperationException | LinkageError e) {
				throw new ImportStationException("Could not load plugin " + definition.getBeanClassName(), e);
			}
		}
		return plugins;
	}
}
