package com.norlabex.common.channel.http;

public class AuthorisationHeaderUtil
{
	public static AuthorisationHeaderUtil.UserAuth decode(String arg0)
	{
		return null;
	}

	public static String getPassword(String arg0)
	{
		return null;
	}

	public static HashMap getUsername(String arg0)
	{
		return null;
	}

	public static class UserAuth
	{
	}
}
