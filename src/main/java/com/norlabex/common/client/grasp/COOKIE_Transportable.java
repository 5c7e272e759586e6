/*
 * Holds one cookie's attributes, all as strings, including Expires and Secure. code() is always
 * 155.
 */
package com.norlabex.common.client.grasp;

public class COOKIE_Transportable extends Transportable
{
	public String Domain;
	public String Expires;
	public String Name;
	public String Path;
	/**
	 * ProcessPath is the only field without a getter or setter, so it is reached through the
	 * public field alone.
	 */
	public String ProcessPath;
	/**
	 * Kept as a string, not a boolean; this class neither checks nor converts it.
	 */
	public String Secure;
	public String Value;

	public int code()
	{
		return 155;
	}

	public String getDomain()
	{
		return Domain;
	}

	public String getExpires()
	{
		return Expires;
	}

	public String getName()
	{
		return Name;
	}

	public String getPath()
	{
		return Path;
	}

	public String getSecure()
	{
		return Secure;
	}

	public String getValue()
	{
		return Value;
	}

	public void setDomain(String domain)
	{
		Domain = domain;
	}

	public void setExpires(String expires)
	{
		Expires = expires;
	}

	public void setName(String name)
	{
		Name = name;
	}

	public void setPath(String path)
	{
		Path = path;
	}

	public void setSecure(String secure)
	{
		Secure = secure;
	}

	public void setValue(String value)
	{
		Value = value;
	}
}

