package com.ixravan.sdk4j;

import com.ixravan.sdk4j.exception.WebserviceException;
import com.ixravan.sdk4j.impl.OKMWebservices;

/**
 * Stand-in for the document-management server's web-services client factory. The server cannot
 * be had here: the url names a JSON data file (see stubs/okm-server.json) that plays its part.
 */
public class OKMWebservicesFactory {

	public static OKMWebservices getInstance(String url) throws WebserviceException {
		return new OKMWebservices(url);
	}
}
