package com.tools;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class AllVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}



}
