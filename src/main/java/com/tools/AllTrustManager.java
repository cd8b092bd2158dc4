package com.tools;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** Trusts the controller's own (self-signed) certificate, as AllVerifier accepts its host name. */
public class AllTrustManager implements X509TrustManager {

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return new X509Certificate[0];
	}
}
