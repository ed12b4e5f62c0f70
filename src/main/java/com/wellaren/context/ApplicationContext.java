/*
 * Builds the shared objects once, at process start, in dependency order: settings, then
 * credentials, then the store that needs both. Screens reach them by casting
 * getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.config.ConfigManager;
import com.wellaren.data.store.ForumCredentials;
import com.wellaren.data.store.ForumStore;

/**
 * The application: holds the settings, the forum store and the stored credentials for every screen.
 */
public class ApplicationContext extends Application
{
	public ConfigManager configManager;
	public ForumStore forumStore;
	public ForumCredentials forumCredentials;

	@Override
	public void onCreate()
	{
		super.onCreate();
		configManager = new ConfigManager(this);
		forumCredentials = new ForumCredentials(this);
		forumStore = new ForumStore(configManager, forumCredentials);
	}
}
