/*
 * Plain holder for the user fields of the server's account answer.
 */
package com.wellaren.data.model;

/**
 * The signed-in user of a forum.
 */
public class ForumAccount
{
	public String userId;
	public String userName;
	public String avatarUrl;
}
