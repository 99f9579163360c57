/*
 * Runs a JDK HttpServer on the loopback address at a port the system picks. put registers bytes
 * under a path and returns that path's URL. Every request goes through serve, which logs the path
 * and Range header into ranges and then answers with the whole array or the requested slice. The
 * body is sent in 4096-byte chunks, each followed by the optional delay. The file map, the range
 * log and the delay are shared between the test thread and the server's handler threads, so they
 * use concurrent types and a volatile field.
 */
package sdktest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** Serves byte arrays on 127.0.0.1 with Range support, slowly if asked, and records each request's Range. */
public class RangeFileServer {

	private final HttpServer server;
	/**
	 * Maps a request path to the bytes stored for it. The array is served as it stands, so
	 * changing it afterwards changes later responses.
	 */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Each entry is the path, a space and the Range header, which reads "null" when the request
	 * sent none.
	 */
	public final List<String> ranges = new CopyOnWriteArrayList<String>();
	/** Pause after each 4 KB written, so a download can be stopped half way. */
	public volatile int delayPer4kMillis;

	public RangeFileServer() throws IOException {
		// Port 0 lets the system choose a free port; a backlog of 0 takes the system default.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	public String put(String path, byte[] data) {
		files.put(path, data);
		// The port is read from the bound address, because it is only known after binding.
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		byte[] data = files.get(exchange.getRequestURI().getPath());
		String range = exchange.getRequestHeaders().getFirst("Range");
		// Logged before the lookup, so requests for unknown paths are recorded too.
		ranges.add(exchange.getRequestURI().getPath() + " " + range);
		if (data == null) {
			// A length of -1 tells HttpServer there is no response body.
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		int start = 0;
		int end = data.length - 1;
		int status = 200;
		if (range != null && range.startsWith("bytes=")) {
			// The limit of -1 keeps a trailing empty part, so "bytes=100-" gives ["100", ""] and
			// the end stays at the last byte.
			String[] p = range.substring(6).split("-", -1);
			start = Integer.parseInt(p[0]);
			if (p.length > 1 && p[1].length() > 0) {
				// The end is clamped to the data: for 10 bytes, "bytes=4-99" serves 4..9 with
				// Content-Range "bytes 4-9/10".
				end = Math.min(end, Integer.parseInt(p[1]));
			}
			status = 206;
			exchange.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
		// The length counts both ends inclusively: 4..9 is 6 bytes.
		exchange.sendResponseHeaders(status, end - start + 1);
		OutputStream os = exchange.getResponseBody();
		try {
			for (int off = start; off <= end; off += 4096) {
				// The last chunk is shorter: 10000 bytes go out as 4096, 4096 and 1808.
				os.write(data, off, Math.min(4096, end - off + 1));
				os.flush();
				if (delayPer4kMillis > 0) {
					Thread.sleep(delayPer4kMillis);
				}
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the handler thread can still see it.
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the client went away (a stopped download)
		} finally {
			// Closing in finally ends the exchange on every path, including when the client
			// disconnects.
			exchange.close();
		}
	}
}
