package updatehost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the file host the app's update comes from (Downloader GETs
 * &lt;setup.xml's update&gt;/version.txt, then /GTaxiAlpha.apk when its "appversion=&lt;version&gt;" line
 * differs from the app's versionName). Plain Java, no Android: serves the files of one folder over HTTP
 * on 127.0.0.1 (port 5080 by default), GET only, 404 for any other name.
 * <p>
 * Command line: {@code java -cp target/classes updatehost.UpdateHost [port] [folder]}
 * (folder defaults to stubs/update, holding version.txt and a placeholder GTaxiAlpha.apk).
 * It runs until killed.
 */
public class UpdateHost {

	private final File folder;
	private final HttpServer server;

	public UpdateHost(int port, File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::serve);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring(1);
		File file = new File(folder, name);
		if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || name.contains("/") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.getResponseHeaders().set("Content-Type",
				name.endsWith(".txt") ? "text/plain" : "application/vnd.android.package-archive");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5080;
		File folder = new File(args.length > 1 ? args[1] : "stubs/update");
		new UpdateHost(port, folder).start();
		System.out.println("serving " + folder.getAbsolutePath() + " on http://127.0.0.1:" + port);
	}
}
