/*
 * Translates message keys for a language using translations fetched from the repository, and
 * caches each language's full map in memory for the life of the process. translate calls init to
 * look up the WebService bean once, fetches the language's map on a cache miss, and looks the key
 * up under the module prefix. Whenever no usable text is found, including after a failed fetch,
 * the key itself is returned.
 */
package com.ixravan.util;

import com.ixravan.ImportStationConstants;
import com.ixravan.sdk4j.exception.AccessDeniedException;
import com.ixravan.sdk4j.exception.DatabaseException;
import com.ixravan.sdk4j.exception.UnknownException;
import com.ixravan.sdk4j.exception.WebserviceException;
import com.ixravan.ws.WebService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.BadCredentialsException;

public class TranslationUtil {
	
	private static final Logger log = LoggerFactory.getLogger(TranslationUtil.class);
	
	public static final String DEFAULT_LANG = "en-GB";
	
	/**
	 * Cache of translations per language, filled on first use and never expired. Synchronized, but
	 * concurrent first calls may still fetch the same language twice.
	 */
	private static Map<String, Map<String, String>> languagesTranslations = Collections.synchronizedMap(new HashMap<String, Map<String, String>>());
	
	private static WebService webService;
	
	public static void init() {
		if (webService == null) {
			webService = ApplicationContextProvider.getApplicationContext().getBean("webService", WebService.class);
		}
	}
	
	public static String translate(String key, String lang) {
		init();
		
		// A null language falls back to en-GB, so it shares that cache entry.
		if (lang == null) {
			lang = DEFAULT_LANG;
		}
		
		Map<String, String> translations = languagesTranslations.get(lang);
		try {
			// getWebServices may log in here and throws BadCredentialsException on a failed login,
			// which the catch below handles.
			if (translations == null && webService != null && webService.getWebServices() != null) {
				translations = webService.getWebServices().repository.getTranslations(lang, ImportStationConstants.TRANSLATION_MODULE);
				languagesTranslations.put(lang, translations);
			}
		} catch (DatabaseException | UnknownException | WebserviceException | AccessDeniedException
				| BadCredentialsException e) {
			// Nothing is cached after a failure, so the next call for this language tries the
			// fetch again.
			log.error("Exception in translation key [" + key + "] lang [" + lang + "]", e);
		}
		
		String returnValue = null;
		if (translations != null) {
			// Keys are looked up under the module name's prefix, matching the module passed to
			// getTranslations.
			returnValue = translations.get(ImportStationConstants.TRANSLATION_MODULE + "." + key);	
		}
		
		return returnValue != null && !"".equals(returnValue) ? returnValue : key;
	}
}
