package com.norlabex.httpClient.comms;

import javax.servlet.http.HttpServletRequest;

public class SoapHttpServletRequest
{
	public SoapHttpServletRequest(SoapAcceptor arg0, HttpServletRequest arg1)
	{
	}
}
