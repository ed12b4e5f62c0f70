/*
 * Keeps one user name and one password per forum module in private SharedPreferences, under keys
 * built from the module id; for module 1 these are "username_1" and "password_1".
 */
package com.wellaren.data.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.model.ForumData;

/**
 * The user name and password kept on the device for each forum module; null when none is kept.
 */
public class ForumCredentials
{
	private final SharedPreferences preferences;

	public ForumCredentials(Context context)
	{
		preferences = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
	}

	public String getUsername(ForumData forumData)
	{
		return preferences.getString("username_" + forumData.moduleId, null);
	}

	public String getPassword(ForumData forumData)
	{
		return preferences.getString("password_" + forumData.moduleId, null);
	}

	public void setUsername(ForumData forumData, String username)
	{
		// A null value removes the key.
		preferences.edit().putString("username_" + forumData.moduleId, username).commit();
	}

	public void setPassword(ForumData forumData, String password)
	{
		// commit() writes before it returns, so a read right after sees the new value; the user
		// name and the password are committed separately.
		preferences.edit().putString("password_" + forumData.moduleId, password).commit();
	}
}
