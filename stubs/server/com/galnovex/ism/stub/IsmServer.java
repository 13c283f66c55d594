/*
 * Stand-in for the ISM server (none can be had): a plain JDK HTTP server on 127.0.0.1 that answers
 * the URLs net.UrlBuilder builds (base/ism/<path>), computing each reply from its own Store.
 * Each area puts its endpoints in its own class and registers it with ONE line in AREAS.
 */
package com.galnovex.ism.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class IsmServer {

	/** The areas' endpoint classes, one line each. */
	static final Area[] AREAS = {
		new SignInEndpoints(),
		new RegisterEndpoints(),
		new SearchEndpoints(),
		new DomainsEndpoints(),
		new QuestionEndpoints(),
		new BillsEndpoints(),
		new MainScreenEndpoints(),
		new AccountEndpoints(),
	};

	/** An area registers its endpoints with route(). */
	public interface Area {
		void register(IsmServer server);
	}

	/** One endpoint: computes the reply to a request. */
	public interface Endpoint {
		Reply handle(Request request) throws Exception;
	}

	public final Store store;
	private final HttpServer server;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private final AtomicInteger answered = new AtomicInteger();

	private IsmServer(Store store) throws IOException {
		this.store = store;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::dispatch);
		for (Area area : AREAS) {
			area.register(this);
		}
	}

	/** Starts the stand-in on a free port of 127.0.0.1 with the seed data of stubs/server/seed. */
	public static IsmServer start() throws IOException {
		IsmServer server = new IsmServer(Store.seeded());
		server.server.start();
		return server;
	}

	public void stop() {
		server.stop(0);
	}

	/** http://127.0.0.1:port, the value of the app's server setting. */
	public String baseUrl() {
		return "http://" + hostPort();
	}

	/** How many requests have been answered (a test waits for a reply that changes nothing it sees). */
	public int answered() {
		return answered.get();
	}

	/** 127.0.0.1:port, what a user types as the ISM server's ip:port. */
	public String hostPort() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	/** Answers base/ism/path (path without the leading /ism/); a path starting with / is taken as it is. */
	public void route(String path, Endpoint endpoint) {
		routes.put(path.startsWith("/") ? path : "/ism/" + path, endpoint);
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Endpoint endpoint = routes.get(exchange.getRequestURI().getPath());
			reply = endpoint == null ? Reply.error(404, "no such endpoint")
					: endpoint.handle(new Request(exchange, store));
		} catch (Request.SessionInvalid e) {
			reply = Reply.error(401, "session invalid");
		} catch (Exception e) {
			reply = Reply.error(500, String.valueOf(e));
		}
		byte[] body = reply.bytes != null ? reply.bytes : reply.body.getBytes("UTF-8");
		exchange.getResponseHeaders().putAll(reply.headers);
		exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		answered.incrementAndGet();
	}
}
