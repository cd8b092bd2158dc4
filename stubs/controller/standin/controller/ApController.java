// A stand-in for the wireless AP controller the app talks to (the real one can't be had here),
// for tests and local runs. It serves the controller's cgi-bin endpoints over HTTP and HTTPS on
// 127.0.0.1 from the state in a plain-text data file (see controller-data.txt).
package standin.controller;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ApController {

	private record Reply(int code, String type, String body) {
	}

	private static final String XML = "text/xml; charset=UTF-8";
	private static final String TEXT = "text/plain; charset=UTF-8";
	private static final Reply NOT_FOUND = new Reply(404, TEXT, "Not found\n");
	private static final Reply OK = new Reply(200, TEXT, "OK\n");

	private final ControllerData data;
	private final List<String> pushIds = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	private long rebootMillis = 5000;
	private int busy;
	private ExecutorService executor;
	private HttpServer http;
	private HttpsServer https;

	private ApController(ControllerData data) {
		this.data = data;
	}

	/** Ports of 0 take any free port; a negative httpsPort means no HTTPS. Binds 127.0.0.1 only. */
	public static ApController start(File dataFile, int httpPort, int httpsPort) throws Exception {
		ApController c = new ApController(ControllerData.load(dataFile, System.currentTimeMillis() / 1000));
		InetAddress local = InetAddress.getByName("127.0.0.1");
		c.executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "controller-stand-in");
			t.setDaemon(true);
			return t;
		});
		c.http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
		c.http.createContext("/", c::handle);
		c.http.setExecutor(c.executor);
		c.http.start();
		if (httpsPort >= 0) {
			c.https = HttpsServer.create(new InetSocketAddress(local, httpsPort), 0);
			c.https.setHttpsConfigurator(new HttpsConfigurator(SelfSignedTls.context()));
			c.https.createContext("/", c::handle);
			c.https.setExecutor(c.executor);
			c.https.start();
		}
		return c;
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public int httpsPort() {
		return https == null ? -1 : https.getAddress().getPort();
	}

	/** The HTTPS side's self-signed certificate, for a client that is to trust it. */
	public java.security.cert.Certificate certificate() {
		return SelfSignedTls.certificate();
	}

	public synchronized List<String> pushIds() {
		return new ArrayList<>(pushIds);
	}

	public synchronized List<String> requests() {
		return new ArrayList<>(requests);
	}

	public synchronized void setRebootMillis(long ms) {
		rebootMillis = ms;
	}

	/** The next n authorized requests get 503, as a controller does while it is busy. */
	public synchronized void setBusy(int n) {
		busy = n;
	}

	public void stop() {
		http.stop(0);
		if (https != null) {
			https.stop(0);
		}
		executor.shutdownNow();
	}

	// ---- requests ----

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getRawPath();
			String query = ex.getRequestURI().getRawQuery();
			Map<String, String> p = params(query);
			Reply r;
			synchronized (this) {
				requests.add(query == null ? path : path + "?" + query);
				if (!authorized(ex.getRequestHeaders().getFirst("Authorization"), p)) {
					ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"controller\"");
					r = new Reply(401, TEXT, "Unauthorized\n");
				} else if (busy > 0) {
					busy--;
					r = new Reply(503, TEXT, "Busy\n");
				} else {
					try {
						r = route(path, p);
					} catch (RuntimeException e) {
						r = new Reply(500, TEXT, "Stand-in error: " + e + "\n");
					}
				}
			}
			byte[] body = r.body().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", r.type());
			ex.sendResponseHeaders(r.code(), body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Both the Base64 query params and the Basic header must name the stand-in's user. */
	private boolean authorized(String header, Map<String, String> p) {
		if (!data.user.equals(unb64(p.get("username"))) || !data.password.equals(unb64(p.get("password")))) {
			return false;
		}
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return false;
		}
		return (data.user + ":" + data.password).equals(unb64(header.substring(6)));
	}

	private Reply route(String path, Map<String, String> p) {
		String q = p.getOrDefault("q", "");
		long now = System.currentTimeMillis();
		finishReboots(now);
		switch (path + "?q=" + q) {
			case "/cgi-bin/ap_host.cgi?q=7":
				return p.containsKey("id") ? register(p) : xml(apList(now));
			case "/cgi-bin/ap_host.cgi?q=8":
				return reboot(p.get("mac"), now);
			case "/cgi-bin/ap_host.cgi?q=9":
				return unregister(p.get("id"));
			case "/cgi-bin/ap_client_info.cgi?q=2":
				return clientList(p.get("sn"), now);
			case "/cgi-bin/ap_client_info.cgi?q=3":
				return rename(p.get("cmac"), p.get("cname"));
			case "/cgi-bin/ap_emap.cgi?q=4":
				return emap(p);
			case "/cgi-bin/connectionlog.cgi?q=3":
				return xml(logDates());
			case "/cgi-bin/connectionlog.cgi?q=4":
				return xml(logEntries(p.get("dt")));
			default:
				return NOT_FOUND;
		}
	}

	// ---- endpoints ----

	private Reply register(Map<String, String> p) {
		String id = p.get("id");
		if (id.isEmpty()) {
			return new Reply(400, TEXT, "Missing id\n");
		}
		if (!pushIds.contains(id)) {
			pushIds.add(id);
		}
		System.out.println("controller stand-in: push id registered (lang " + p.get("lang") + "): " + id);
		return OK;
	}

	private Reply unregister(String id) {
		if (id == null || id.isEmpty()) {
			return new Reply(400, TEXT, "Missing id\n");
		}
		pushIds.remove(id);
		System.out.println("controller stand-in: push id unregistered: " + id);
		return OK;
	}

	private Reply reboot(String mac, long now) {
		ControllerData.Ap ap = mac == null ? null : data.apByMac(mac);
		if (ap == null) {
			return NOT_FOUND;
		}
		if (!ap.on) {
			return new Reply(409, TEXT, "AP is off\n");
		}
		ap.rebootUntilMillis = now + rebootMillis;
		System.out.println("controller stand-in: rebooting AP " + ap.name + " for " + rebootMillis + " ms");
		return OK;
	}

	/** A rebooted AP comes back up when its time is over: new stime, uptime counting from 0. */
	private void finishReboots(long now) {
		for (ControllerData.Ap ap : data.aps) {
			if (ap.rebootUntilMillis != 0 && now >= ap.rebootUntilMillis) {
				ap.stime = ap.rebootUntilMillis / 1000;
				ap.rebootUntilMillis = 0;
			}
		}
	}

	private String apList(long now) {
		StringBuilder sb = new StringBuilder("<ap_list>");
		for (ControllerData.Ap ap : data.aps) {
			String uptime = ap.rebootUntilMillis != 0 ? "rebooting"
					: String.valueOf(ap.on ? now / 1000 - ap.stime : 0);
			sb.append('\n');
			leaf(sb, "sn", ap.sn);
			leaf(sb, "map", ap.map ? 1 : 0);
			leaf(sb, "x_axis", "0.000000");
			leaf(sb, "y_axis", "0.000000");
			leaf(sb, "model", ap.model);
			leaf(sb, "status", ap.on ? 1 : 0);
			leaf(sb, "name", b64(ap.name));
			leaf(sb, "ip", ap.ip);
			leaf(sb, "mac", ap.mac);
			leaf(sb, "uptime", uptime);
			leaf(sb, "stime", ap.stime);
			leaf(sb, "etime", ap.etime);
			leaf(sb, "clients", data.clientsOf(ap.sn).size());
		}
		return close(sb, "ap_list");
	}

	private Reply clientList(String sn, long now) {
		ControllerData.Ap ap = data.apBySn(sn);
		if (ap == null) {
			return NOT_FOUND;
		}
		StringBuilder sb = new StringBuilder("<ap_clients>");
		for (ControllerData.Client c : data.clientsOf(ap.sn)) {
			long t = Math.max(0, now / 1000 - c.stime);
			sb.append('\n');
			leaf(sb, "client_name", b64(c.name));
			leaf(sb, "client_mac", c.mac);
			leaf(sb, "client_vendor", c.vendor == null ? "---" : b64(c.vendor));
			leaf(sb, "ap_name", ap.name);
			leaf(sb, "ssid", b64(c.ssid));
			leaf(sb, "channel", c.channel);
			leaf(sb, "rate", c.rate);
			leaf(sb, "rssi", c.rssi);
			leaf(sb, "associate_time", String.format("%02d:%02d:%02d", t / 3600, t / 60 % 60, t % 60));
			leaf(sb, "stime", c.stime);
		}
		return xml(close(sb, "ap_clients"));
	}

	private Reply rename(String cmac, String cname) {
		ControllerData.Client c = cmac == null ? null : data.clientByMac(cmac);
		if (c == null) {
			return NOT_FOUND;
		}
		String name = unb64(cname);
		if (name == null || name.isBlank()) {
			return new Reply(400, TEXT, "Bad cname\n");
		}
		System.out.println("controller stand-in: client " + c.mac + " renamed from " + c.name + " to " + name);
		c.name = name;
		return OK;
	}

	private Reply emap(Map<String, String> p) {
		ControllerData.Ap ap = data.apBySn(p.get("sn"));
		if (ap == null || !ap.map) {
			return NOT_FOUND;
		}
		String size = p.getOrDefault("w", "?") + "x" + p.getOrDefault("h", "?");
		return new Reply(200, "text/html; charset=UTF-8", "<html><body><div id=\"cmap\">Map of "
				+ esc(ap.name) + " (" + esc(size) + ")</div></body></html>\n");
	}

	private String logDates() {
		StringBuilder sb = new StringBuilder("<connectionlog>\n");
		leaf(sb, "total", data.log.size());
		for (Map.Entry<String, List<String[]>> e : data.log.entrySet()) {
			sb.append('\n');
			leaf(sb, "date", e.getKey());
			leaf(sb, "num", e.getValue().size());
		}
		return close(sb, "connectionlog");
	}

	private String logEntries(String dt) {
		List<String[]> entries = data.log.getOrDefault(dt, List.of());
		StringBuilder sb = new StringBuilder("<connectionlog>\n");
		leaf(sb, "total", entries.size());
		for (String[] e : entries) {
			sb.append('\n');
			leaf(sb, "time", e[0]);
			leaf(sb, "message", b64(e[1]));
		}
		return close(sb, "connectionlog");
	}

	// ---- helpers ----

	private static Reply xml(String body) {
		return new Reply(200, XML, body);
	}

	private static void leaf(StringBuilder sb, String tag, Object value) {
		sb.append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append('>');
	}

	/** Closes the root; an empty root stays on one line, e.g. {@code <ap_list></ap_list>}. */
	private static String close(StringBuilder sb, String root) {
		return sb.append(sb.length() > root.length() + 2 ? "\n" : "").append("</").append(root).append(">\n").toString();
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String b64(String plain) {
		return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
	}

	/** Lenient Base64 (a '+' that arrived unescaped reads as a space; padding optional); null if invalid. */
	static String unb64(String s) {
		if (s == null) {
			return null;
		}
		String t = s.trim().replace(' ', '+').replaceAll("=+$", "");
		try {
			return new String(Base64.getDecoder().decode(t), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	private static Map<String, String> params(String rawQuery) {
		Map<String, String> p = new HashMap<>();
		if (rawQuery == null) {
			return p;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, StandardCharsets.UTF_8);
			} catch (IllegalArgumentException e) {
				// keep a malformed value as it came
			}
			p.putIfAbsent(key, value);
		}
		return p;
	}

	/** Settings: -Dcontroller.http.port, -Dcontroller.https.port, -Dcontroller.data, -Dcontroller.reboot.millis. */
	public static void main(String[] args) throws Exception {
		int httpPort = Integer.getInteger("controller.http.port", 8080);
		int httpsPort = Integer.getInteger("controller.https.port", 8443);
		File dataFile = new File(System.getProperty("controller.data", "stubs/controller/controller-data.txt"));
		ApController c = start(dataFile, httpPort, httpsPort);
		c.setRebootMillis(Long.getLong("controller.reboot.millis", 5000));
		System.out.println("AP controller stand-in, data " + dataFile);
		System.out.println("  http  port " + c.httpPort() + "  (http://127.0.0.1:" + c.httpPort() + "/cgi-bin)");
		if (c.httpsPort() >= 0) {
			System.out.println("  https port " + c.httpsPort() + "  (https://127.0.0.1:" + c.httpsPort() + "/cgi-bin, self-signed)");
		}
		System.out.println("  user " + c.data.user + "  password " + c.data.password);
		Thread.currentThread().join(); // serve until killed
	}
}
