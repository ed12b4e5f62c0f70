/*
 * Stand-in for the forum's server API, on JDK's built-in HTTP server at 127.0.0.1. Its config and
 * users are in forum.properties beside this file, its avatar images in avatars/. Requests and answers
 * are in the properties format:
 *   GET /config          the forum's config
 *   POST /login          user, password: a session cookie and a token (HTTP 403 for a wrong password)
 *   GET /account         the user of the session named by the cookie and the X-Token header, or nothing
 *   POST /logout         ends that session
 *   GET /avatar/<file>   an avatar image
 */
package forumserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ForumServer implements HttpHandler
{
	private static final File DIR = new File("stubs/forumserver");

	private final Properties data = new Properties();
	// Session id (the cookie) -> { token, user id }
	private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
	private final HttpServer server;

	public ForumServer(int port) throws IOException
	{
		try (InputStream in = new FileInputStream(new File(DIR, "forum.properties")))
		{
			data.load(in);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop()
	{
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		Properties request = new Properties();
		request.load(exchange.getRequestBody());
		Properties answer = new Properties();
		String[] session = session(exchange);

		if (path.equals("/config"))
		{
			for (String key : data.stringPropertyNames())
				if (key.startsWith("config."))
					answer.setProperty(key.substring("config.".length()), data.getProperty(key));
		}
		else if (path.equals("/login"))
		{
			String userId = userId(request.getProperty("user"), request.getProperty("password"));
			if (userId == null)
			{
				send(exchange, 403, new byte[0]);
				return;
			}
			String id = UUID.randomUUID().toString();
			String token = UUID.randomUUID().toString();
			sessions.put(id, new String[] { token, userId });
			exchange.getResponseHeaders().add("Set-Cookie", "session=" + id + "; Path=/; HttpOnly");
			answer.setProperty("token", token);
		}
		else if (path.equals("/account"))
		{
			// An ended session, or none, gets an empty answer.
			if (session != null)
			{
				String[] user = data.getProperty("user." + session[1]).split(",");
				answer.setProperty("userId", session[1]);
				answer.setProperty("userName", user[0]);
				answer.setProperty("avatarUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/avatar/" + user[2]);
			}
		}
		else if (path.equals("/logout"))
		{
			if (session != null)
				sessions.values().remove(session);
		}
		else if (path.startsWith("/avatar/"))
		{
			File image = new File(new File(DIR, "avatars"), path.substring(path.lastIndexOf('/') + 1));
			if (image.isFile())
				send(exchange, 200, Files.readAllBytes(image.toPath()));
			else
				send(exchange, 404, new byte[0]);
			return;
		}
		else
		{
			send(exchange, 404, new byte[0]);
			return;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		answer.store(body, null);
		send(exchange, 200, body.toByteArray());
	}

	/** The user id of the name and password, or null when they match no user. */
	private String userId(String name, String password)
	{
		for (String key : data.stringPropertyNames())
		{
			String[] user = data.getProperty(key).split(",");
			if (key.startsWith("user.") && user[0].equals(name) && user[1].equals(password))
				return key.substring("user.".length());
		}
		return null;
	}

	/** The session that the request's cookie names, when its X-Token matches; else null. */
	private String[] session(HttpExchange exchange)
	{
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String[] session = cookie == null ? null : sessions.get(cookie.replaceFirst("^session=", ""));
		if (session == null || !session[0].equals(exchange.getRequestHeaders().getFirst("X-Token")))
			return null;
		return session;
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(body);
		}
	}
}
