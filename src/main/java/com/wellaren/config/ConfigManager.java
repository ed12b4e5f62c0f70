/*
 * Loads the settings once, when the object is built, into a public Config that is read everywhere
 * and that the tests change in place.
 */
package com.wellaren.config;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings from assets/settings.properties.
 */
public class ConfigManager
{
	public final Config config = new Config();

	public ConfigManager(Context context)
	{
		Properties settings = new Properties();
		try (InputStream in = context.getAssets().open("settings.properties"))
		{
			settings.load(in);
		}
		catch (IOException ex)
		{
			// Turns the checked IOException into an unchecked one, so the constructor declares
			// nothing.
			throw new IllegalStateException("settings.properties cannot be read", ex);
		}
		config.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
		config.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
		// A missing ForumModuleId gives null, and Long.parseLong(null) throws
		// NumberFormatException; the other missing keys just leave their fields null.
		config.ForumModuleId = Long.parseLong(settings.getProperty("ForumModuleId"));
		config.ForumUrl = settings.getProperty("ForumUrl");
	}

	public static final class Config
	{
		public String PrimaryBgColor;
		public String ActionBarBgColor;
		public long ForumModuleId;
		// The forum server's address, ending in "/".
		public String ForumUrl;
	}
}
