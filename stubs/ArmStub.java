/*
 * A stand-in for the ARM (the artifact repository manager, such as Nexus, that the library uploads to); not the real one.
 * It keeps Maven-layout repositories in a storage folder and takes what the library sends, HTTP PUTs with Basic credentials:
 * 201 stored, 401 other credentials, 404 a repository that is not configured, 400 a file already stored (no redeploy).
 * Start: java stubs/ArmStub.java <port> <storage folder> <user> <password> <repository>...
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

public class ArmStub {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3], Arrays.copyOfRange(args, 4, args.length));
		System.out.println("ARM stand-in on http://localhost:" + server.getAddress().getPort() + "/<repository>");
	}

	public static HttpServer start(int port, File storage, String user, String password, String... repositories) throws IOException {
		String credentials = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		List<String> configured = Arrays.asList(repositories);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			File target = new File(storage, path);
			int status;
			// Only PUT is taken; a GET gets 405 here, unlike a real ARM, which serves stored files
			// for download.
			if (!"PUT".equals(exchange.getRequestMethod())) {
				status = 405;
			} else if (!credentials.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"ARM\"");
				status = 401;
			} else if (!configured.contains(path.split("/", 3)[1])) {
				status = 404;
			} else if (target.exists()) {
				status = 400;
			} else {
				target.getParentFile().mkdirs();
				Files.copy(exchange.getRequestBody(), target.toPath());
				status = 201;
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		return server;
	}
}
