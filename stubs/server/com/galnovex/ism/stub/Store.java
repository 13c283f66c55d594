/*
 * Stand-in ISM server: its in-memory store. Tables of JSON rows, loaded from the seed files
 * stubs/server/seed/*.json (each an object of table name -> array of rows; one file per area),
 * and the sessions the sign-in opens (token -> user).
 */
package com.galnovex.ism.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Store {

	static final Path SEED_DIR = Paths.get("stubs/server/seed");

	private final Map<String, JSONArray> tables = new HashMap<String, JSONArray>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

	static Store seeded() throws IOException {
		Store store = new Store();
		try (DirectoryStream<Path> files = Files.newDirectoryStream(SEED_DIR, "*.json")) {
			for (Path file : files) {
				JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(file),
						StandardCharsets.UTF_8));
				for (String name : seed.keySet()) {
					store.table(name).addAll(seed.getJSONArray(name));
				}
			}
		}
		return store;
	}

	/**
	 * The rows of a table (created empty when new); endpoints read and change them. A test reads
	 * them while the server's threads change them, so a table is a copy-on-write list: a reader
	 * iterates the rows as they were when it began.
	 */
	public synchronized JSONArray table(String name) {
		JSONArray table = tables.get(name);
		if (table == null) {
			table = new JSONArray(new CopyOnWriteArrayList<Object>());
			tables.put(name, table);
		}
		return table;
	}

	/** The first row of a table whose field equals the value, or null. */
	public synchronized JSONObject find(String table, String field, Object value) {
		for (Object row : table(table)) {
			if (String.valueOf(value).equals(String.valueOf(((JSONObject) row).get(field)))) {
				return (JSONObject) row;
			}
		}
		return null;
	}

	/** Opens a session for a user of table "users": a new token. */
	public synchronized String openSession(JSONObject user) {
		String token = UUID.randomUUID().toString();
		sessions.put(token, user);
		return token;
	}

	public synchronized JSONObject userOfToken(String token) {
		return sessions.get(token);
	}

	/** Whether the user has an open session (for requests that name their user instead of sending the token). */
	public synchronized boolean hasSession(JSONObject user) {
		return sessions.containsValue(user);
	}

	public synchronized void closeSessions() {
		sessions.clear();
	}
}
