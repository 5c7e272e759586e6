package com.norlabex.common.client.json;

import com.norlabex.common.client.grasp.Transportable;

/**
 * A block of transportables of one code as it travels to and from an AJAX client, with the page
 * token of the page it belongs to.
 */
public class JSONArray
{
	private int code;
	private Transportable[] transportables = new Transportable[0];
	private String pageToken;
	private String pushToken;
	private boolean lastPacket;

	public int getCode()
	{
		return code;
	}

	public void setCode(int code)
	{
		this.code = code;
	}

	public Transportable[] getTransportables()
	{
		return transportables;
	}

	public void setTransportables(Transportable[] transportables)
	{
		this.transportables = transportables;
		if (transportables != null && transportables.length > 0)
		{
			code = transportables[0].code();
		}
	}

	public String getPageToken()
	{
		return pageToken;
	}

	public void setPageToken(String pageToken)
	{
		this.pageToken = pageToken;
	}

	public String getPushToken()
	{
		return pushToken;
	}

	public void setPushToken(String pushToken)
	{
		this.pushToken = pushToken;
	}

	public boolean getLastPacket()
	{
		return lastPacket;
	}

	public void setLastPacket(boolean lastPacket)
	{
		this.lastPacket = lastPacket;
	}
}
