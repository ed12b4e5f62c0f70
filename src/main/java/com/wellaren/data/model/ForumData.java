/*
 * One instance per module is cached by ForumStore, and the loads overwrite its fields in place, so
 * holders of it see the new values.
 */
package com.wellaren.data.model;

/**
 * What is known of one forum module: its config (null until loaded) and the signed-in account
 * (null for a guest).
 */
public class ForumData
{
	public final long moduleId;
	public ForumConfig config;
	public ForumAccount account;

	public ForumData(long moduleId)
	{
		this.moduleId = moduleId;
	}

	public boolean isSignedIn()
	{
		return account != null;
	}

	public boolean isGuestSearchAllowed()
	{
		// A config that is not loaded yet and a missing flag both give false, so nothing is
		// offered before the config arrives.
		return config != null && "1".equals(config.guestSearchAllowed);
	}

	public boolean supportsMessages()
	{
		return config != null && "1".equals(config.messagesSupported);
	}

	public boolean supportsConversations()
	{
		return config != null && "1".equals(config.conversationsSupported);
	}

	public boolean isPeopleHidden()
	{
		return config != null && "1".equals(config.peopleHidden);
	}
}
