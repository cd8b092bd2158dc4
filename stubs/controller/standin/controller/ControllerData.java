// A stand-in for the wireless AP controller the app talks to (the real one can't be had here),
// for tests and local runs. This file holds the controller's state and reads it from the
// plain-text data file (format described in controller-data.txt).
package standin.controller;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ControllerData {

	static final class Ap {
		int sn;
		String mac, ip, model, name;
		boolean on, map;
		long stime, etime;          // epoch seconds; 0 when not applicable
		long rebootUntilMillis;     // 0 unless rebooting
	}

	static final class Client {
		int apSn;
		String mac, vendor, ssid, name, rate, channel;
		int rssi;
		long stime;                 // epoch seconds it associated
	}

	String user, password;
	final List<Ap> aps = new ArrayList<>();
	final List<Client> clients = new ArrayList<>();
	final Map<String, List<String[]>> log = new LinkedHashMap<>(); // yyyyMMdd -> {HH:mm:ss, message}

	/** Reads the data file; "seconds" fields are turned into epoch times counted back from nowSeconds. */
	static ControllerData load(File file, long nowSeconds) throws IOException {
		ControllerData d = new ControllerData();
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		for (int i = 0; i < lines.size(); i++) {
			String line = lines.get(i).trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] w = line.split("\\s+");
			try {
				switch (w[0]) {
					case "user" -> d.user = rest(w, 1);
					case "password" -> d.password = rest(w, 1);
					case "ap" -> {
						// ap <sn> <mac> <ip> <on|off> <seconds up or down> <map 0|1> <model> <name...>
						Ap ap = new Ap();
						ap.sn = Integer.parseInt(w[1]);
						ap.mac = w[2];
						ap.ip = w[3];
						if (!w[4].matches("on|off")) {
							throw new IllegalArgumentException("expected on or off, got " + w[4]);
						}
						ap.on = w[4].equals("on");
						long seconds = Long.parseLong(w[5]);
						ap.map = w[6].equals("1");
						ap.model = w[7];
						ap.name = rest(w, 8);
						ap.stime = ap.on ? nowSeconds - seconds : 0;
						ap.etime = ap.on ? 0 : nowSeconds - seconds;
						d.aps.add(ap);
					}
					case "client" -> {
						// client <ap sn> <mac> <rssi> <rate> <channel> <seconds associated> <vendor|-> <ssid> <name...>
						Client c = new Client();
						c.apSn = Integer.parseInt(w[1]);
						c.mac = w[2];
						c.rssi = Integer.parseInt(w[3]);
						c.rate = w[4];
						c.channel = w[5];
						c.stime = nowSeconds - Long.parseLong(w[6]);
						c.vendor = w[7].equals("-") ? null : w[7];
						c.ssid = w[8];
						c.name = rest(w, 9);
						d.clients.add(c);
					}
					case "log" -> // log <yyyyMMdd> <HH:mm:ss> <message...>
						d.log.computeIfAbsent(w[1], k -> new ArrayList<>()).add(new String[] { w[2], rest(w, 3) });
					default -> throw new IllegalArgumentException("unknown keyword " + w[0]);
				}
			} catch (RuntimeException e) {
				throw new IllegalArgumentException(file + ":" + (i + 1) + ": " + e.getMessage() + ": " + line, e);
			}
		}
		if (d.user == null || d.password == null) {
			throw new IllegalArgumentException(file + ": needs a 'user' and a 'password' line");
		}
		return d;
	}

	private static String rest(String[] words, int from) {
		if (from >= words.length) {
			throw new IllegalArgumentException("missing field " + (from + 1));
		}
		return String.join(" ", Arrays.copyOfRange(words, from, words.length));
	}

	/** The AP with this serial number, or null (also for a missing or non-numeric sn). */
	Ap apBySn(String sn) {
		return aps.stream().filter(a -> String.valueOf(a.sn).equals(sn)).findFirst().orElse(null);
	}

	Ap apByMac(String mac) {
		return aps.stream().filter(a -> a.mac.equalsIgnoreCase(mac)).findFirst().orElse(null);
	}

	Client clientByMac(String mac) {
		return clients.stream().filter(c -> c.mac.equalsIgnoreCase(mac)).findFirst().orElse(null);
	}

	List<Client> clientsOf(int sn) {
		return clients.stream().filter(c -> c.apSn == sn).toList();
	}
}
