package com.norlabex.common.channel.http.requestTranslator;

import com.norlabex.common.client.grasp.Transportable;
import java.util.Iterator;

public class HTTPHeaders
{
	public HTTPHeaders(Transportable[] arg0)
	{
	}

	public String getHeader(String arg0)
	{
		return null;
	}

	public Iterator getHeaderNames()
	{
		return null;
	}

	public Iterator getHeaders(String arg0)
	{
		return null;
	}
}
