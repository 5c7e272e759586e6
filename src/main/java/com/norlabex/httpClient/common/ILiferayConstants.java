package com.norlabex.httpClient.common;

/**
 * These are request parameter names for credentials, not the credential values.
 */
public interface ILiferayConstants
{
	/**
	* Name of the user ID parameter.
	*/
	public static final String USERNAME = "USER_ID";

	/**
	* Name of the user password parameter.
	*/
	public static final String PASSWORD = "USER_PASSWORD";
}
