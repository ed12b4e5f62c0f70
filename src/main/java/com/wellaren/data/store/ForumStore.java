/*
 * Caches one ForumData per module id and fills it from HTTP requests to the settings' ForumUrl
 * with a path appended. Every call goes through request(), which sends the session cookie and
 * token held in the public fields and keeps any new cookie the server sets, so all modules share
 * one session. loadAccount signs in with the credentials given by setCredentials or reloadAccount,
 * then asks for the session's user. Config and account are written into the cached ForumData in
 * place, so screens that hold it see the change.
 */
package com.wellaren.data.store;

import com.wellaren.config.ConfigManager;
import com.wellaren.data.model.ForumAccount;
import com.wellaren.data.model.ForumConfig;
import com.wellaren.data.model.ForumData;
import com.wellaren.util.ErrorLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps the data of each forum module and talks to the forum's server over HTTP, at the address the
 * settings give. Requests and answers are in the properties format.
 */
public class ForumStore
{
	/**
	 * Public and unsynchronised: request() reads both and sets only sessionCookies, while
	 * loadAccount sets sessionToken.
	 */
	public String sessionCookies;
	public String sessionToken;

	private final ConfigManager configManager;
	private final ForumCredentials forumCredentials;
	private final Map<Long, ForumData> forums = new HashMap<Long, ForumData>();
	/**
	 * Held in memory only; reloadAccount copies them from ForumCredentials, and a null in either
	 * one counts as having no credentials.
	 */
	private String username;
	private String password;

	public ForumStore(ConfigManager configManager, ForumCredentials forumCredentials)
	{
		this.configManager = configManager;
		this.forumCredentials = forumCredentials;
	}

	/**
	 * Synchronized, so two threads asking for a new module get the same instance; it never returns
	 * null, because an unknown id gets a fresh entry with config and account null.
	 */
	public synchronized ForumData getForumData(long moduleId)
	{
		ForumData forumData = forums.get(moduleId);
		if (forumData == null)
		{
			forumData = new ForumData(moduleId);
			forums.put(moduleId, forumData);
		}
		return forumData;
	}

	/**
	 * The request does not name the module: the same config answer is stored under whichever
	 * moduleId is passed, and keys it lacks become null flags.
	 */
	public void loadConfig(long moduleId) throws IOException
	{
		Properties answer = request("GET", "config", null);
		ForumConfig config = new ForumConfig();
		config.signUpAllowed = answer.getProperty("signUpAllowed");
		config.guestPeopleAllowed = answer.getProperty("guestPeopleAllowed");
		config.guestSearchAllowed = answer.getProperty("guestSearchAllowed");
		config.messagesSupported = answer.getProperty("messagesSupported");
		config.conversationsSupported = answer.getProperty("conversationsSupported");
		config.peopleHidden = answer.getProperty("peopleHidden");
		getForumData(moduleId).config = config;
	}

	public boolean hasCredentials()
	{
		return username != null && password != null;
	}

	public void setCredentials(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	/**
	 * Signs in with the credentials held, when there are any, then puts the session's user, if any,
	 * into the forum's account. A wrong password throws.
	 */
	public void loadAccount(long moduleId) throws IOException
	{
		if (hasCredentials())
		{
			Properties signIn = new Properties();
			signIn.setProperty("user", username);
			signIn.setProperty("password", password);
			// A non-200 answer throws before this assignment, so the old token stays; a login
			// answer without a token sets it to null, and the account below then stays null.
			sessionToken = request("POST", "login", signIn).getProperty("token");
		}

		ForumAccount account = null;
		// Without credentials an earlier token is still sent, so a session from a previous sign-in
		// keeps its account.
		if (sessionToken != null)
		{
			Properties answer = request("GET", "account", null);
			// An answer without userId means the session has no user, which counts as a guest.
			if (answer.getProperty("userId") != null)
			{
				account = new ForumAccount();
				account.userId = answer.getProperty("userId");
				account.userName = answer.getProperty("userName");
				account.avatarUrl = answer.getProperty("avatarUrl");
			}
		}
		// Skipped when any request above throws, so the previous account then stays; otherwise the
		// account, null included, replaces it.
		getForumData(moduleId).account = account;
	}

	/**
	 * Loads the account again for the credentials stored now, with the session still held: with none
	 * stored, that session is ended first. Returns whether it loaded.
	 */
	public boolean reloadAccount(long moduleId)
	{
		ForumData forumData = getForumData(moduleId);
		// Nulls from storage clear the held credentials, so hasCredentials() turns false.
		setCredentials(forumCredentials.getUsername(forumData), forumCredentials.getPassword(forumData));
		try
		{
			// Logout is sent only when a session exists but there is nothing to sign in with. Its
			// answer is ignored, and sessionToken is not cleared here, so loadAccount below still
			// sends it.
			if (!hasCredentials() && sessionToken != null)
				request("POST", "logout", null);
			loadAccount(moduleId);
			return true;
		}
		catch (IOException ex)
		{
			// A failed logout or load is logged instead of thrown; false tells the caller the
			// account was not refreshed.
			ErrorLogger.log(ex);
			return false;
		}
	}

	private Properties request(String method, String path, Properties body) throws IOException
	{
		// The path is appended as it stands, so the base address must end where the path begins.
		HttpURLConnection connection = (HttpURLConnection)new URL(configManager.config.ForumUrl + path).openConnection();
		try
		{
			connection.setRequestMethod(method);
			if (sessionCookies != null)
				connection.setRequestProperty("Cookie", sessionCookies);
			if (sessionToken != null)
				connection.setRequestProperty("X-Token", sessionToken);
			// Properties.store writes a timestamp comment line before the pairs; setDoOutput has
			// to come before getOutputStream.
			if (body != null)
			{
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream())
				{
					body.store(out, null);
				}
			}
			// getResponseCode() sends the request if it has not gone yet; any status but 200, 201
			// included, throws.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException(method + " " + path + ": HTTP " + connection.getResponseCode());

			// Only the first Set-Cookie header is read, and only its part before the first ";" is
			// kept, so "sid=abc; Path=/" gives "sid=abc".
			String cookie = connection.getHeaderField("Set-Cookie");
			if (cookie != null)
				sessionCookies = cookie.split(";")[0];
			Properties answer = new Properties();
			try (InputStream in = connection.getInputStream())
			{
				answer.load(in);
			}
			return answer;
		}
		finally
		{
			// Runs both on success and after every throw, so the connection is always released.
			connection.disconnect();
		}
	}
}
