package com.norlabex.common.bpd.base;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.util.DataHolder;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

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

	/**
	 * The resource's bytes, read when first asked for from what its binary URL names; null when it
	 * names nothing that can be read.
	 */
	public DataHolder getData()
	{
		if (data == null && binaryURL != null && binaryURL.getValue() != null)
		{
			data = readData(binaryURL.getValue());
		}
		return data;
	}

	/**
	 * An absolute URL is read as it is. Any other value names an entry of the release: beside this
	 * definition ("logo.gif" for a/b/Logo.xml is a/b/logo.gif), or from the release's root when it
	 * starts with "/". The content type is the value's extension.
	 */
	private DataHolder readData(String url)
	{
		byte[] bytes;
		long time = System.currentTimeMillis();
		try
		{
			URLConnection connection = new URL(url).openConnection();
			try (InputStream in = connection.getInputStream())
			{
				bytes = in.readAllBytes();
			}
			if (connection.getLastModified() > 0)
			{
				time = connection.getLastModified();
			}
		}
		catch (MalformedURLException e)
		{
			String address = IncrementalLoader.getRepositoryAddress(Locator.getTypeDefinitionAddress(this));
			String path = url.startsWith("/") ? url : address.substring(0, address.lastIndexOf('/') + 1) + url;
			bytes = BusinessProcess.getBusinessProcess().getFile(path);
		}
		catch (IOException e)
		{
			ShipsLog.out.asError("Could not read the binary resource [" + url + "]: " + e);
			return null;
		}
		if (bytes == null)
		{
			ShipsLog.out.asError("The binary resource [" + url + "] is not in the release");
			return null;
		}
		String name = url.substring(url.lastIndexOf('/') + 1);
		DataHolder holder = new DataHolder(bytes, name.substring(name.lastIndexOf('.') + 1), time);
		holder.setSecure(secure);
		return holder;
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
		this.data = null;
	}

	public void setDefaultExpiryInterval(int value)
	{
		this.defaultExpiryInterval = value;
	}
}
