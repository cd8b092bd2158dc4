/*
 * Implements HostnameVerifier by handing every hostname and session to the platform default
 * verifier captured once at class load, returning its answer unchanged.
 */
package com.tools;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class AllVerifier implements HostnameVerifier {
	/** The platform's own check, read before XmlParser makes this verifier the default. */
	private static final HostnameVerifier platform = HttpsURLConnection.getDefaultHostnameVerifier();

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return platform.verify(hostname, session);
	}



}
