// A stand-in for the wireless AP controller the app talks to (the real one can't be had here),
// for tests and local runs. This file makes the throwaway self-signed key for its HTTPS side
// (a device that talks to it must trust its certificate); nothing private is kept on disk or
// committed.
package standin.controller;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class SelfSignedTls {

	private static SSLContext context;
	private static Certificate certificate;

	private SelfSignedTls() {
	}

	/** The certificate of the key that context() made. */
	static synchronized Certificate certificate() {
		return certificate;
	}

	/** One key per JVM: made with the JDK's keytool into a temporary PKCS12 file, loaded, deleted. */
	static synchronized SSLContext context() throws Exception {
		if (context != null) {
			return context;
		}
		Path dir = Files.createTempDirectory("standin-controller");
		Path store = dir.resolve("key.p12");
		String pass = UUID.randomUUID().toString();
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		try {
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin",
					"-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650",
					"-storetype", "PKCS12", "-keystore", store.toString(),
					"-storepass", pass, "-keypass", pass, "-noprompt")
					.redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + out);
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = Files.newInputStream(store)) {
				ks.load(in, pass.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass.toCharArray());
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			context = ctx;
			certificate = ks.getCertificate("standin");
			return ctx;
		} finally {
			Files.deleteIfExists(store);
			Files.deleteIfExists(dir);
		}
	}
}
