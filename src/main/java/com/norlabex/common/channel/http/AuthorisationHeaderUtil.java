package com.norlabex.common.channel.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Reads the user name and password of an HTTP Basic "Authorization" header
 * (<code>Basic base64(username:password)</code>).
 */
public class AuthorisationHeaderUtil
{
	/**
	 * A user name and password read from a header.
	 */
	public static class UserAuth
	{
		public final String username;
		public final String password;

		public UserAuth(String username, String password)
		{
			this.username = username;
			this.password = password;
		}
	}

	/**
	 * @return the header's user name and password, both null when the header is no Basic header
	 */
	public static UserAuth decode(String header)
	{
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6))
		{
			return new UserAuth(null, null);
		}
		String credentials;
		try
		{
			credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.ISO_8859_1);
		}
		catch (IllegalArgumentException e)
		{
			return new UserAuth(null, null);
		}
		int colon = credentials.indexOf(':');
		return colon < 0 ? new UserAuth(credentials, "") : new UserAuth(credentials.substring(0, colon), credentials.substring(colon + 1));
	}

	public static String getUsername(String header)
	{
		return decode(header).username;
	}

	public static String getPassword(String header)
	{
		return decode(header).password;
	}
}
