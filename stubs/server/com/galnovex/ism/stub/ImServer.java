/*
 * Stand-in for the IM server of the embedded IM SDK (none can be had), on 127.0.0.1 (free ports):
 * - the long connection: a TCP server speaking the wire format of the org.jump stand-in (described at
 *   the top of stubs/lib/org/jump/JUMPConnection.java). It signs in "account.appid.etpid" with a token
 *   that its token URL issued, answers the vCard (the ISM user of that pk_user), pub-account list and
 *   presence (follow, unfollow) requests from the store, keeps the receipts, and push() sends a message;
 * - the token URL of the ISM server (CusTokenProvider): GET <ism>/ism/im/usertoken with header
 *   Authorization = an ISM session's token, reply {"code":"000","data":{"token","expiration"}};
 * - the IM short server's REST paths: message roaming (GET /sysadmin/rest/version/<etp>/<app>/<user>,
 *   PUT .../ack) and the group list (GET /sysadmin/rest/user/<etp>/<app>/<user>/room/increment).
 * Its tables are in the ISM stand-in's Store: "pubaccounts" and "rooms" (seed/im.json), "imtokens",
 * "immessages" (every message pushed, numbered per user: the version), "imreceipts" and "imacks".
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ImServer {

	/** The IM server's domain in the addresses it gives, and the app and enterprise of the ISM's IM. */
	public static final String DOMAIN = "im.stand-in";
	static final String APP = "ismnotice", ETP = "yyism";
	/** How long an IM token lasts, ms */
	static final long TOKEN_MS = 2 * 60 * 60 * 1000L;

	public final Store store;
	private final ServerSocket sockets;
	private final HttpServer rest;
	/** The signed-in sessions: account -> its socket */
	private final Map<String, Socket> online = new ConcurrentHashMap<String, Socket>();

	private ImServer(IsmServer ism) throws IOException {
		store = ism.store;
		ism.route("im/usertoken", this::token);
		sockets = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		rest = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		rest.createContext("/", this::dispatch);
	}

	/** Starts the IM stand-in beside the ISM stand-in, whose sessions the token URL accepts. */
	public static ImServer start(IsmServer ism) throws IOException {
		ImServer server = new ImServer(ism);
		server.rest.start();
		Thread accept = new Thread(server::accept, "IM stand-in");
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	/** Stops both servers and closes the sessions. */
	public void stop() {
		rest.stop(0);
		try {
			sockets.close();
			for (Socket session : online.values()) {
				session.close();
			}
		} catch (IOException ignore) {
		}
	}

	/**
	 * The configuration the ISM page hands to AppContextPlugin "initIMConfig" (IMConfigParamEntity)
	 * for an ISM session and its IM account (the user's pk_user), pointing at these stand-ins.
	 */
	public JSONObject imConfig(IsmServer ism, String ismToken, String account) {
		String shortServer = "127.0.0.1:" + rest.getAddress().getPort();
		JSONObject config = new JSONObject();
		config.put("ism_token", ismToken);
		config.put("imusertoken_url", ism.baseUrl() + "/ism/im/usertoken");
		config.put("appid", APP);
		config.put("etpid", ETP);
		config.put("account", account);
		config.put("im_server", "127.0.0.1");
		config.put("im_short_server", shortServer);
		config.put("im_server_port", String.valueOf(sockets.getLocalPort()));
		config.put("im_ssl_server_port", String.valueOf(sockets.getLocalPort()));
		config.put("upload_file_server", shortServer + "/sysadmin/rest/resource");
		config.put("download_file_server", shortServer + "/sysadmin/rest/resource");
		config.put("im_server_enablessl", "0");
		return config;
	}

	public boolean isOnline(String account) {
		return online.containsKey(account);
	}

	/**
	 * Sends a text message (content as given) from an account (a pub account of table "pubaccounts",
	 * or a user) to a user: numbered with the user's next version, kept for the roaming, and delivered
	 * at once when the user is signed in. Returns the message's packet.
	 */
	public synchronized JSONObject push(String from, String to, String content) {
		JSONObject pubAccount = store.find("pubaccounts", "id", from);
		JSONObject packet = new JSONObject();
		packet.put("packet", pubAccount != null ? "message.PubAccountMessagePacket" : "message.MessagePacket");
		packet.put("id", UUID.randomUUID().toString().replace("-", ""));
		packet.put("from", from + "." + APP + "." + ETP + "@" + (pubAccount != null ? "pubaccount." : "") + DOMAIN);
		packet.put("to", to + "." + APP + "." + ETP + "@" + DOMAIN);
		packet.put("type", pubAccount != null ? "pubaccount" : "chat");
		packet.put("contentType", 2);
		packet.put("content", content);
		packet.put("dateline", System.currentTimeMillis());
		packet.put("receipts", true);
		packet.put("packetVersion", latestVersion(to) + 1);
		JSONObject row = new JSONObject();
		row.put("account", to);
		row.put("version", latestVersion(to) + 1);
		row.put("packet", packet);
		store.table("immessages").add(row);
		deliver(to, packet);
		return packet;
	}

	/** Sends a packet as it is to a user when signed in (a message sent again: the same id). */
	public void deliver(String account, JSONObject packet) {
		Socket session = online.get(account);
		if (session != null) {
			send(session, packet);
		}
	}

	private long latestVersion(String account) {
		long version = 0;
		for (Object row : store.table("immessages")) {
			if (account.equals(((JSONObject) row).getString("account"))) {
				version = Math.max(version, ((JSONObject) row).getLongValue("version"));
			}
		}
		return version;
	}

	/** The token URL: an IM token for the IM account (pk_user) of the ISM session in Authorization. */
	private Reply token(Request request) {
		JSONObject user = store.userOfToken(String.valueOf(request.header("Authorization")));
		if (user == null) {
			return Reply.error(401, "Unauthorized");
		}
		JSONObject token = new JSONObject();
		token.put("token", UUID.randomUUID().toString());
		token.put("expiration", String.valueOf(System.currentTimeMillis() + TOKEN_MS));
		JSONObject row = (JSONObject) token.clone();
		row.put("account", user.getString("pk_user").toLowerCase());
		store.table("imtokens").add(row);
		JSONObject reply = new JSONObject();
		reply.put("code", "000");
		reply.put("data", token);
		return Reply.json(reply);
	}

	/** Whether the token was issued to the account and has not expired. */
	private boolean valid(String account, String token) {
		JSONObject row = store.find("imtokens", "token", token);
		return row != null && row.getString("account").equals(account)
				&& row.getLongValue("expiration") > System.currentTimeMillis();
	}

	// the long connection

	private void accept() {
		try {
			while (true) {
				Socket socket = sockets.accept();
				Thread session = new Thread(() -> session(socket), "IM stand-in session");
				session.setDaemon(true);
				session.start();
			}
		} catch (IOException e) {
			// stopped
		}
	}

	private void session(Socket socket) {
		String account = null;
		try (Socket closing = socket) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				JSONObject packet = JSON.parseObject(line);
				if (account == null) {
					account = signIn(socket, packet);
					if (account == null) {
						return;
					}
				} else {
					answer(socket, account, packet);
				}
			}
		} catch (IOException e) {
			// closed
		} finally {
			if (account != null) {
				online.remove(account, socket);
			}
		}
	}

	/** The first line: "auth" with "account.appid.etpid" and a token; the account, or null when refused. */
	private String signIn(Socket socket, JSONObject auth) {
		String username = String.valueOf(auth.getString("username"));
		String account = username.split("\\.")[0].toLowerCase();
		JSONObject reply = new JSONObject();
		reply.put("packet", "auth");
		reply.put("id", auth.getString("id"));
		if (!"auth".equals(auth.getString("packet")) || !valid(account, auth.getString("token"))) {
			reply.put("error", "not-authorized");
			send(socket, reply);
			return null;
		}
		reply.put("jid", username + "@" + DOMAIN + "/" + auth.getString("resource"));
		send(socket, reply);
		online.put(account, socket);
		return account;
	}

	private void answer(Socket socket, String account, JSONObject packet) {
		String name = packet.getString("packet");
		JSONObject reply = new JSONObject();
		reply.put("id", packet.getString("id"));
		if ("IQ.vcard.VCardPacket".equals(name)) {
			String of = String.valueOf(packet.getString("to")).split("[.@]")[0];
			JSONObject user = store.find("users", "pk_user", of);
			reply.put("packet", name);
			reply.put("from", packet.getString("to"));
			if (user == null) {
				reply.put("error", "user not found");
			} else {
				JSONObject vcard = new JSONObject();
				vcard.put("jid", packet.getString("to"));
				vcard.put("name", user.getString("username"));
				vcard.put("email", user.getString("email"));
				vcard.put("mobile", user.getString("mobilephone"));
				reply.put("vcard", vcard);
			}
		} else if ("IQ.items.request.PubaccountItemsRequestPacket".equals(name)) {
			JSONArray items = new JSONArray();
			for (Object row : store.table("pubaccounts")) {
				JSONObject pubAccount = (JSONObject) row;
				if (pubAccount.getJSONArray("followers").contains(account)) {
					JSONObject item = new JSONObject();
					item.put("jid", pubAccount.getString("id") + "." + APP + "." + ETP + "@pubaccount." + DOMAIN);
					item.put("name", pubAccount.getString("name"));
					items.add(item);
				}
			}
			reply.put("packet", "IQ.items.result.PubaccountItemsResultPacket");
			reply.put("items", items);
		} else if ("presence.PresencePacket".equals(name)) {
			JSONObject pubAccount = store.find("pubaccounts", "id", String.valueOf(packet.getString("to")).split("[.@]")[0]);
			if (pubAccount == null) {
				reply.put("error", "pub account not found");
			} else if ("subscribe".equals(packet.getString("type"))) {
				pubAccount.getJSONArray("followers").add(account);
				reply.put("type", "subscribed");
			} else {
				pubAccount.getJSONArray("followers").remove(account);
				reply.put("type", "unsubscribed");
			}
			reply.put("packet", name);
			reply.put("from", packet.getString("to"));
		} else {
			if ("message.MessageReceiptsPacket".equals(name)) {
				JSONObject receipt = new JSONObject();
				receipt.put("id", packet.getString("id"));
				receipt.put("account", account);
				store.table("imreceipts").add(receipt);
			}
			return;
		}
		send(socket, reply);
	}

	private static void send(Socket socket, JSONObject packet) {
		try {
			synchronized (socket) {
				Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				writer.write(packet.toJSONString());
				writer.write('\n');
				writer.flush();
			}
		} catch (IOException e) {
			// the session closes
		}
	}

	// the REST paths

	private void dispatch(HttpExchange exchange) throws IOException {
		Reply reply;
		try {
			Request request = new Request(exchange, store);
			String[] path = exchange.getRequestURI().getPath().split("/");
			if (path.length >= 7 && "version".equals(path[3])) {
				String account = path[6].toLowerCase();
				reply = !valid(account, request.param("token")) ? Reply.error(401, "Unauthorized")
						: path.length == 8 && "ack".equals(path[7]) ? ack(account, request)
						: messages(account, request);
			} else if (path.length == 9 && "room".equals(path[7]) && "increment".equals(path[8])) {
				String account = path[6].toLowerCase();
				reply = !valid(account, request.param("token")) ? Reply.error(401, "Unauthorized")
						: rooms(path[5] + "." + path[4], account, request.param("ts"));
			} else {
				reply = Reply.error(404, "no such endpoint");
			}
		} catch (Exception e) {
			reply = Reply.error(500, String.valueOf(e));
		}
		byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=UTF-8");
		exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The user's messages after "version", the page of "start" and "size", and the latest version. */
	private synchronized Reply messages(String account, Request request) {
		long after = Long.parseLong(request.param("version"));
		int start = Integer.parseInt(request.param("start"));
		int size = Integer.parseInt(request.param("size"));
		JSONArray newer = new JSONArray();
		for (Object row : store.table("immessages")) {
			JSONObject message = (JSONObject) row;
			if (account.equals(message.getString("account")) && message.getLongValue("version") > after) {
				newer.add(message.get("packet"));
			}
		}
		JSONObject page = new JSONObject();
		page.put("count", newer.size());
		page.put("start", start);
		page.put("packets", newer.subList(Math.min(start, newer.size()), Math.min(start + size, newer.size())));
		page.put("size", page.getJSONArray("packets").size());
		page.put("version", latestVersion(account));
		return Reply.json(page);
	}

	private Reply ack(String account, Request request) {
		JSONObject ack = new JSONObject();
		ack.put("account", account);
		ack.put("oldversion", Long.parseLong(request.param("oldversion")));
		ack.put("version", Long.parseLong(request.param("version")));
		store.table("imacks").add(ack);
		return Reply.json(new JSONObject());
	}

	/** The user's rooms changed after ts (all of them for ts -1): {"items": [MUCItem], "ts": latest}. */
	private Reply rooms(String appEtp, String account, String ts) {
		JSONArray items = new JSONArray();
		long latest = Long.parseLong(ts);
		for (Object row : store.table("rooms")) {
			JSONObject room = (JSONObject) row;
			if (room.getJSONArray("members").contains(account) && room.getLongValue("ts") > Long.parseLong(ts)) {
				JSONObject item = new JSONObject();
				item.put("jid", room.getString("id") + "." + appEtp + "@conference." + DOMAIN);
				item.put("name", room.getString("name"));
				item.put("numberOfMembers", room.getJSONArray("members").size());
				items.add(item);
				latest = Math.max(latest, room.getLongValue("ts"));
			}
		}
		JSONObject reply = new JSONObject();
		reply.put("items", items);
		reply.put("ts", latest);
		return Reply.json(reply);
	}
}
