/*
 * Holds a cookie's domain, expiry, path, secure flag and value, each filled by the converter from
 * an attribute of the same name and read or changed through plain getters and setters.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CookieDefinition</code> of the business process model.
 */
public class CookieDefinition extends TypeDefinition
{
	/**
	 * Each constant is the String hashCode of the name it spells, worked out at class
	 * initialisation rather than inlined as a compile-time constant.
	 */
	public static final int esIMgetExpiresHash = "getExpires".hashCode();
	public static final int esIMgetNameHash = "getName".hashCode();
	public static final int esIMgetPathHash = "getPath".hashCode();
	public static final int esIMgetSecureHash = "getSecure".hashCode();
	public static final int esIMgetValueHash = "getValue".hashCode();
	public static final int esIMsetExpiresHash = "setExpires".hashCode();
	public static final int esIMsetPathHash = "setPath".hashCode();
	public static final int esIMsetSecureHash = "setSecure".hashCode();
	public static final int esIMsetValueHash = "setValue".hashCode();

	private String domain;
	private String expires;
	private String path;
	/**
	 * Set from the secure attribute by Boolean.valueOf, so only true in any letter case gives
	 * true, while yes or 1 give false and a missing attribute leaves false.
	 */
	private boolean secure;
	private String value;

	public String getDomain()
	{
		return domain;
	}

	public String getExpires()
	{
		return expires;
	}

	public String getPath()
	{
		return path;
	}

	public boolean getSecure()
	{
		return secure;
	}

	public String getValue()
	{
		return value;
	}

	public void setDomain(String value)
	{
		this.domain = value;
	}

	public void setExpires(String value)
	{
		this.expires = value;
	}

	public void setPath(String value)
	{
		this.path = value;
	}

	public void setSecure(boolean value)
	{
		this.secure = value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
