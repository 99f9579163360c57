/*
 * A small working replacement for Alibaba's file upload server, on 127.0.0.1 (JDK HttpServer).
 * POST /uploadv2.do?token=T&offset=O&name=N&size=S with the next chunk as the body: the token must
 * be one the server issued, the offset must equal the bytes it already holds for that token. It
 * answers in headers as UploadTask reads them: X-Error-Code SUCCESS, and X-Data with the file's URL
 * once all S bytes are stored (GET on that URL returns the file); otherwise X-Error-Code and an
 * URL-encoded X-Error-Msg.
 */
package com.alibaba.sdk.android.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UploadServer {

	private final HttpServer server;
	private final File storeDir;
	private final Map<String, File> partsByToken = new HashMap<String, File>();

	public UploadServer(File storeDir) throws IOException {
		this.storeDir = storeDir;
		storeDir.mkdirs();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/uploadv2.do", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				upload(exchange);
			}
		});
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				download(exchange);
			}
		});
		server.start();
	}

	/** host:port, as UploadTask.setHost wants it. */
	public String getHost() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** A token for one upload. */
	public synchronized String issueToken() {
		String token = UUID.randomUUID().toString();
		partsByToken.put(token, null);
		return token;
	}

	public void stop() {
		server.stop(0);
	}

	private void upload(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		byte[] body = readAll(exchange.getRequestBody());
		String token = q.get("token");
		String name = q.get("name");
		synchronized (this) {
			if (!"POST".equals(exchange.getRequestMethod()) || token == null || !partsByToken.containsKey(token)) {
				fail(exchange, "INVALID_TOKEN", "token not issued");
				return;
			}
			if (name == null || !name.matches("[A-Za-z0-9._-]+") || q.get("size") == null || q.get("offset") == null) {
				fail(exchange, "BAD_REQUEST", "name, size and offset are required");
				return;
			}
			File part = partsByToken.get(token);
			if (part == null) {
				part = new File(storeDir, token + ".part");
				partsByToken.put(token, part);
			}
			long offset = Long.parseLong(q.get("offset"));
			long size = Long.parseLong(q.get("size"));
			if (offset != part.length()) {
				fail(exchange, "OFFSET_MISMATCH", "expected offset " + part.length());
				return;
			}
			if (offset + body.length > size) {
				fail(exchange, "TOO_LARGE", "more bytes than size");
				return;
			}
			FileOutputStream out = new FileOutputStream(part, true);
			out.write(body);
			out.close();
			exchange.getResponseHeaders().add("X-Error-Code", "SUCCESS");
			if (part.length() == size) {
				File stored = new File(storeDir, token + "_" + name);
				part.renameTo(stored);
				partsByToken.remove(token);
				exchange.getResponseHeaders().add("X-Data", "http://" + getHost() + "/files/" + stored.getName());
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		}
	}

	private void download(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/files/".length());
		File file = new File(storeDir, name);
		if (!name.matches("[A-Za-z0-9._-]+") || name.endsWith(".part") || !file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, data.length);
		OutputStream os = exchange.getResponseBody();
		os.write(data);
		os.close();
	}

	private static void fail(HttpExchange exchange, String code, String message) throws IOException {
		exchange.getResponseHeaders().add("X-Error-Code", code);
		exchange.getResponseHeaders().add("X-Error-Msg", java.net.URLEncoder.encode(message, "utf-8"));
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null) {
			return map;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "utf-8"), URLDecoder.decode(pair.substring(eq + 1), "utf-8"));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
