/*
 * Checks plug-in discovery and the property-group lookup, using the settings that
 * TestSettings.prepare writes once per run from the static block when the class is initialised.
 * One test reads the processor and form registries filled when plug-ins were read. One calls
 * PluginUtils.getAllPlugins directly with package URIs. One swaps the client held by the
 * WebService bean so that a lookup fails and the next one succeeds.
 */
package com.ixravan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixravan.bean.FormProperties;
import com.ixravan.exception.ImportStationException;
import com.ixravan.plugin.PluginUtils;
import com.ixravan.processor.PropertiesProcessor;
import com.ixravan.processor.folder.FolderFormProperties;
import com.ixravan.processor.folder.FolderProcessor;
import com.ixravan.sdk4j.OKMWebservicesFactory;
import com.ixravan.service.FormManager;
import com.ixravan.service.ProcessorManager;
import com.ixravan.service.PropertiesConfiguration;
import com.ixravan.ws.WebService;

import java.net.URI;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest
@AutoConfigureMockMvc
class PluginsTest {

	static {
		TestSettings.prepare();
	}

	@Autowired
	private WebService webService;

	@Test
	void processorsOnTheClasspathAreRegisteredWithTheirFormsFromThePluginJars() {
		assertTrue(ProcessorManager.getProcessor(FolderProcessor.NAME) instanceof FolderProcessor);
		assertEquals(FolderFormProperties.class, ProcessorManager.getBeanClass(FolderFormProperties.class.getName()));
		assertTrue(FormManager.getFormDefinition(FolderProcessor.NAME).contains("name=\"folder\""));
		assertTrue(FormManager.getFormDefinition(FolderProcessor.NAME + "-edit").contains("Edit form"));
	}

	@Test
	void pluginLookupScansSubPackagesAndReportsPluginsItCannotCreate() throws Exception {
		List<PropertiesProcessor> found = PluginUtils.getAllPlugins(new URI("classpath://com.ixravan.**"),
				PropertiesProcessor.class);
		// A trailing .** takes in every package below com.ixravan, and exactly one concrete
		// PropertiesProcessor is expected there.
		assertEquals(1, found.size());
		// No processor lies under the service packages, so an empty list comes back rather than an
		// exception.
		assertTrue(PluginUtils.getAllPlugins(new URI("classpath://com.ixravan.service.**"), PropertiesProcessor.class).isEmpty());
		// The example plug-in's form bean has no constructor without arguments
		assertThrows(ImportStationException.class,
				() -> PluginUtils.getAllPlugins(new URI("classpath://com.ixravan.processor.**"), FormProperties.class));
	}

	@Test
	void propertyGroupComesFromTheServer() throws Exception {
		// The server data puts okp:contract.signed in the okg:contract group, and a property it
		// does not know gives null.
		assertEquals("okg:contract", PropertiesConfiguration.getPropertyGroup("okp:contract.signed"));
		assertNull(PropertiesConfiguration.getPropertyGroup("okp:unknown"));

		// A first lookup that the server refuses is tried again by the next one
		ReflectionTestUtils.setField(PropertiesConfiguration.class, "propertiesGroupMap", null);
		// The cached map was cleared above, forcing a new lookup. A new client built from the
		// configured URL replaces the one the bean holds, and a lookup through it is expected to
		// fail with null.
		ReflectionTestUtils.setField(webService, "webServices",
				OKMWebservicesFactory.getInstance(ImportStationConfig.getProperty(ImportStationConstants.CFG_PROPERTY_OKM_URL)));
		assertNull(PropertiesConfiguration.getPropertyGroup("okp:contract.signed"));
		// With the client field null again, asking once more must give the group, so the failed
		// lookup left nothing cached.
		ReflectionTestUtils.setField(webService, "webServices", null);
		assertEquals("okg:contract", PropertiesConfiguration.getPropertyGroup("okp:contract.signed"));
	}
}
