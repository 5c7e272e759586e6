package com.norlabex.common.bpd.base;

import com.norlabex.common.util.DataHolder;

/**
 * Definition element <code>BinaryResourceDescriptor</code> of the business process model. Scripts know the type
 * as <code>GTBinaryResourceDescriptor</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class BinaryResourceDescriptor extends TypeDefinition
{
	private static final String esClassname = "GTBinaryResourceDescriptor";
	public static final int esIMgetBinaryURLHash = "getBinaryURL".hashCode();
	public static final int esIMgetBlobHash = "getBlob".hashCode();
	public static final int esIMgetDefaultExpiryIntervalHash = "getDefaultExpiryInterval".hashCode();
	public static final int esIMopenOnClientHash = "openOnClient".hashCode();
	public static final int esIMsaveOnClientHash = "saveOnClient".hashCode();
	public static final int esIMsetBinaryURLHash = "setBinaryURL".hashCode();
	public static final int esIMsetBlobHash = "setBlob".hashCode();
	public static final int esIMsetDefaultExpiryIntervalHash = "setDefaultExpiryInterval".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private BinaryURL binaryURL;
	private DataHolder data;
	private int defaultExpiryInterval;
	private boolean secure;

	public BinaryURL getBinaryURL()
	{
		return binaryURL;
	}

	public DataHolder getData()
	{
		return data;
	}

	public int getDefaultExpiryInterval()
	{
		return defaultExpiryInterval;
	}

	public boolean getSecure()
	{
		return secure;
	}

	public void setBinaryURL(BinaryURL value)
	{
		this.binaryURL = value;
	}

	public void setDefaultExpiryInterval(int value)
	{
		this.defaultExpiryInterval = value;
	}
}
