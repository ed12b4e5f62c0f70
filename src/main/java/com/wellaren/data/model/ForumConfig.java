/*
 * Raw flag strings copied from the config answer; ForumData's checks treat anything but exactly
 * "1", null included, as off.
 */
package com.wellaren.data.model;

/**
 * A forum's config as its server gives it; each flag is "1" or "0".
 */
public class ForumConfig
{
	public String signUpAllowed;
	public String guestPeopleAllowed;
	public String guestSearchAllowed;
	public String messagesSupported;
	public String conversationsSupported;
	public String peopleHidden;
}
