package central;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the GTAXI dispatch central (the TCP server CommunicationManager connects to).
 * Plain Java, no Android. Listens on 127.0.0.1 (port 5050 by default).
 * <p>
 * Frames: taxi to central, base64 (line breaks allowed) of "M&lt;phone&gt;|&lt;lon&gt;,&lt;lat&gt;,&lt;bearing&gt;,&lt;speed&gt;|"
 * + command, then byte 0x03; central to taxi, base64 of "&lt;action char&gt;&lt;fields&gt;" then 0x03.
 * Each command is answered as the app's processors read it (see answer()).
 * <p>
 * Command line: {@code java -cp target/classes central.StandInCentral [port] [drivers file]}
 * (drivers file defaults to stubs/drivers.txt; each line "user:password:cedula:name:lastname:vehicle id:plate",
 * '#' starts a comment). Each line typed on standard input pushes one frame to every connected taxi;
 * the text after the word is the frame's fields as the app reads them, ':'-separated:
 * <pre>
 *   offer &lt;id&gt;:&lt;address&gt;:&lt;zone&gt;        service offer          ("f")
 *   msg &lt;agent id&gt;:&lt;agent name&gt;:&lt;text&gt;  message from the central ("d")
 *   taken &lt;id&gt;                         offer given to another taxi ("r")
 *   cancelled &lt;status&gt;                 service cancelled by the customer ("u"), e.g. cancelled 5
 *   sanction &lt;seconds&gt;                 status sanctioned ("c8:1:&lt;seconds&gt;")
 *   raw &lt;frame&gt;                        any frame as is, e.g. raw c2:1
 *   quit                                stop
 * </pre>
 * End of input does not stop it (it can run in the background).
 */
public class StandInCentral {

	public static final String DEFAULT_ZONE = "ZONA GENERICA";
	private static final Pattern CANCEL_REQUEST = Pattern.compile("^(.*);(\\d{1,9})$");

	private final int port;
	/** "user:password" to "cedula:name:lastname:vehicle id:plate" */
	private final Map<String, String> drivers = new LinkedHashMap<String, String>();
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final List<String> received = new ArrayList<String>();
	/** phone to last reported zone; zone to available taxis in arrival order; zone to offers sent */
	private final Map<String, String> zoneOf = new LinkedHashMap<String, String>();
	private final Map<String, List<String>> queues = new HashMap<String, List<String>>();
	private final Map<String, Integer> offersByZone = new HashMap<String, Integer>();
	private final Set<String> vouchers = new HashSet<String>();
	private int offerTimeout = 300;
	private ServerSocket server;
	private Thread acceptThread;
	public volatile boolean verbose = false;

	public StandInCentral(int port, File driversFile) throws IOException {
		this(port, Files.readAllLines(driversFile.toPath(), StandardCharsets.UTF_8));
	}

	public StandInCentral(int port, List<String> drivers) {
		this.port = port;
		for (String line : drivers) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split(":", 3);
			if (f.length == 3)
				this.drivers.put(f[0] + ":" + f[1], f[2]);
		}
	}

	/** Binds and accepts connections on a background thread; returns at once. */
	public synchronized void start() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		acceptThread = new Thread(this::acceptLoop, "central-accept");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	/** The port it listens on (useful when constructed with port 0). */
	public int port() {
		return server.getLocalPort();
	}

	/** Returns once the port is free: the accept thread (blocked in accept) holds the socket until it ends. */
	public synchronized void stop() {
		close(server);
		for (Socket s : clients)
			close(s);
		try {
			if (acceptThread != null)
				acceptThread.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Cuts every taxi's connection with a reset, as a lost network does; keeps listening. */
	public void drop() {
		for (Socket s : clients) {
			try {
				s.setSoLinger(true, 0);
			} catch (IOException e) {
			}
			close(s);
		}
	}

	/** Seconds the taxi gets to confirm an accepted offer ("g" timeout field); 300 by default. */
	public synchronized void setOfferTimeout(int seconds) {
		offerTimeout = seconds;
	}

	/** Token sent with an accepted offer: 1000 + (hash of the id text mod 9000), four digits. */
	public static String tokenFor(String serviceId) {
		return String.valueOf(1000 + Math.floorMod(serviceId.hashCode(), 9000));
	}

	/** The code ServiceCancelActivity checks: last two digits of (id | id >> 1). */
	public static String cancelCodeFor(String serviceId) {
		int n = Integer.parseInt(serviceId);
		String v = String.valueOf(n | (n >> 1));
		return v.length() > 2 ? v.substring(v.length() - 2) : v;
	}

	/** Commands received so far (without the M..| header), in order. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<String>(received);
		}
	}

	public void clearReceived() {
		synchronized (received) {
			received.clear();
		}
	}

	/** Waits until a received command starts with prefix; returns the latest such command, or null on time-out. */
	public String await(String prefix, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		synchronized (received) {
			while (true) {
				for (int i = received.size() - 1; i >= 0; i--)
					if (received.get(i).startsWith(prefix))
						return received.get(i);
				long left = end - System.currentTimeMillis();
				if (left <= 0)
					return null;
				received.wait(left);
			}
		}
	}

	/** Waits until at least one taxi is connected. */
	public boolean awaitConnection(long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (clients.isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		return !clients.isEmpty();
	}

	/** Sends a frame ("&lt;action char&gt;&lt;fields&gt;") to every connected taxi. */
	public void push(String frame) {
		for (Socket s : clients)
			send(s, frame);
	}

	/** Runs one standard-input line (syntax in the class comment); returns the frame pushed. */
	public String command(String line) {
		String[] w = line.trim().split("\\s+", 2);
		String rest = w.length > 1 ? w[1].trim() : "";
		String frame;
		if (w[0].equals("offer")) {
			String[] f = rest.split(":", -1);
			if (f.length < 3)
				throw new IllegalArgumentException("offer <id>:<address>:<zone>");
			synchronized (this) {
				offersByZone.merge(f[2], 1, Integer::sum);
			}
			frame = "f" + rest;
		} else if (w[0].equals("msg")) {
			if (rest.split(":", -1).length < 3)
				throw new IllegalArgumentException("msg <agent id>:<agent name>:<text>");
			frame = "d" + rest;
		} else if (w[0].equals("taken"))
			frame = "r" + rest;
		else if (w[0].equals("cancelled") && rest.matches("\\d+"))
			frame = "u" + rest;
		else if (w[0].equals("sanction") && rest.matches("\\d+"))
			frame = "c8:1:" + rest;
		else if (w[0].equals("raw") && !rest.isEmpty())
			frame = rest;
		else
			throw new IllegalArgumentException("offer|msg|taken|cancelled|sanction|raw|quit");
		push(frame);
		return frame;
	}

	/** The reply to one command of a taxi, or null when none is due. */
	synchronized String answer(String phone, String lon, String lat, String cmd) {
		zoneOf.putIfAbsent(phone, DEFAULT_ZONE);
		if (cmd.isEmpty())
			return null;
		String a = cmd.substring(1);
		String[] f = a.split(":", -1);
		switch (cmd.charAt(0)) {
			case 'A': // user:password
				String driver = drivers.get(a);
				return driver != null ? "b" + driver : "aAcceso denegado, usuario o clave incorrectos";
			case 'F': // available; "F state:id" is a delayed service, only noted
				if (!a.isEmpty())
					return null;
				join(phone);
				return "c2:1";
			case 'H':
				leave(phone);
				return "c5:1";
			case 'M':
				leave(phone);
				return null;
			case 'G':
				join(phone);
				String zone = zoneOf.get(phone);
				return "e" + zone + ":" + (queues.get(zone).indexOf(phone) + 1);
			case 'P': // old:new:lon:lat
				if (f.length > 1) {
					leave(phone);
					zoneOf.put(phone, f[1]);
					join(phone);
				}
				return "v1";
			case 'Q':
				return "w" + a + ":" + stats(a);
			case 'C': // id:1 accepted, id:0 declined
				if (f.length > 1 && f[1].equals("1"))
					return "g" + f[0] + ":3:" + lat + ":" + lon + ":" + tokenFor(f[0]) + ":" + offerTimeout;
				return null;
			case 'E': // id:1 token right
				return f.length > 1 && f[1].equals("1") ? "i" + f[0] + ":4" : null;
			case 'L': // id:event cancelled by the driver
				return "j" + f[0] + ":5";
			case 'T': // id:code:value
				return vouchers.add(f.length > 1 ? f[1] : a) ? "z1" : "z2";
			case 'J': // agent:text; "reason;id" asks for the cancel code
				Matcher m = CANCEL_REQUEST.matcher(a.substring(a.indexOf(':') + 1));
				if (m.matches())
					return "d1:Central:Codigo de cancelacion del servicio " + m.group(2) + " es "
							+ cancelCodeFor(m.group(2));
				return null;
			default: // K, B, R id, D id, ...
				return null;
		}
	}

	/** Records zone;v1;v2;v3 (taxis in the zone; available ones; offers sent there), as the app reads each kind. */
	private String stats(String kind) {
		Set<String> zones = new LinkedHashSet<String>(zoneOf.values());
		zones.addAll(offersByZone.keySet());
		StringBuilder sb = new StringBuilder();
		for (String z : zones) {
			int taxis = 0;
			for (String tz : zoneOf.values())
				if (tz.equals(z))
					taxis++;
			int available = queues.containsKey(z) ? queues.get(z).size() : 0;
			int offers = offersByZone.getOrDefault(z, 0);
			if (sb.length() > 0)
				sb.append(',');
			sb.append(z);
			if (!kind.equals("2"))
				sb.append(';').append(taxis);
			if (!kind.equals("1"))
				sb.append(';').append(available).append(';').append(offers);
		}
		return sb.toString();
	}

	private void join(String phone) {
		List<String> q = queues.computeIfAbsent(zoneOf.get(phone), k -> new ArrayList<String>());
		if (!q.contains(phone))
			q.add(phone);
	}

	private void leave(String phone) {
		List<String> q = queues.get(zoneOf.get(phone));
		if (q != null)
			q.remove(phone);
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				clients.add(s);
				log("connected " + s.getRemoteSocketAddress());
				Thread t = new Thread(() -> serve(s), "central-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket s) {
		try {
			InputStream in = new BufferedInputStream(s.getInputStream());
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1) {
				if (b != 3) {
					buf.write(b);
					continue;
				}
				handle(s, buf.toByteArray());
				buf.reset();
			}
		} catch (IOException e) {
		} finally {
			clients.remove(s);
			close(s);
			log("disconnected " + s.getRemoteSocketAddress());
		}
	}

	private void handle(Socket s, byte[] base64) {
		String frame;
		try {
			// the MIME decoder skips the line breaks of Android's Base64.DEFAULT
			frame = new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			log("bad frame " + new String(base64, StandardCharsets.ISO_8859_1));
			return;
		}
		String phone = "?", lon = "0", lat = "0", cmd = frame;
		int p1 = frame.indexOf('|'), p2 = p1 < 0 ? -1 : frame.indexOf('|', p1 + 1);
		if (frame.startsWith("M") && p2 > 0) {
			phone = frame.substring(1, p1);
			String[] pos = frame.substring(p1 + 1, p2).split(",");
			if (pos.length > 1) {
				lon = pos[0];
				lat = pos[1];
			}
			cmd = frame.substring(p2 + 1);
		}
		log("<- " + phone + " " + cmd);
		synchronized (received) {
			received.add(cmd);
			received.notifyAll();
		}
		String reply = answer(phone, lon, lat, cmd);
		if (reply != null)
			send(s, reply);
	}

	private void send(Socket s, String frame) {
		byte[] b64 = Base64.getEncoder().encode(frame.getBytes(StandardCharsets.UTF_8));
		try {
			synchronized (s) {
				s.getOutputStream().write(b64);
				s.getOutputStream().write(3);
				s.getOutputStream().flush();
			}
			log("-> " + frame);
		} catch (IOException e) {
			log("send failed: " + e.getMessage());
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}

	private void log(String text) {
		if (verbose)
			System.out.println(text);
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5050;
		File drivers = new File(args.length > 1 ? args[1] : "stubs/drivers.txt");
		StandInCentral central = new StandInCentral(port, drivers);
		central.verbose = true;
		central.start();
		System.out.println("stand-in central on 127.0.0.1:" + central.port() + ", drivers " + central.drivers.keySet());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null) {
			if (line.trim().isEmpty())
				continue;
			if (line.trim().equals("quit")) {
				central.stop();
				return;
			}
			try {
				central.command(line);
			} catch (IllegalArgumentException e) {
				System.out.println("usage: " + e.getMessage());
			}
		}
		central.acceptThread.join();
	}
}
