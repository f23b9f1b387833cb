/*
 * Stand-in for www.kooora.com, www.espnfc.com and the HTTP proxy that the programs go through: it
 * serves pages that the user saved, and nothing else.
 * Start: java stubs/SavedPagesProxy.java FOLDER PORT
 * http://HOST/PATH?QUERY is answered with the file FOLDER/HOST/PATH?QUERY, or 404 when there is none.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class SavedPagesProxy {

	public static void main(String[] args) throws Exception {
		Path folder = Paths.get(args[0]);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		System.out.println("Serving " + folder.toAbsolutePath() + " on 127.0.0.1:" + args[1]);
	}

	private static void answer(HttpExchange exchange, Path folder) throws java.io.IOException {
		URI uri = exchange.getRequestURI();
		String name = uri.getHost() + uri.getPath() + (uri.getQuery() != null ? "?" + uri.getQuery() : "");
		Path page = folder.resolve(name);
		boolean found = Files.isRegularFile(page);
		byte[] body = found ? Files.readAllBytes(page) : new byte[0];
		System.out.println(exchange.getRequestMethod() + " " + uri + " -> " + (found ? 200 : 404));
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		exchange.sendResponseHeaders(found ? 200 : 404, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
