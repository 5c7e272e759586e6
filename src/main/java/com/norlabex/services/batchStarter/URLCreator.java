/*
 * Base for building the batch request URL. Subclasses supply the scheme and acceptor path, and
 * callers add name=value parameters that are already encoded. constructURL joins these in
 * insertion order.
 */
package com.norlabex.services.batchStarter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public abstract class URLCreator {

	protected String host;
	protected String port;
	protected String initialProcess;
	protected final String HTTP_PROTOCOL = "http://";

	protected static final String GT_CONNECT_BATCH_STATEFUL_ACCEPTOR = "/GTConnect/BatchAcceptor";

	/**
	 * The list lives as long as the creator, so every appended parameter appears in each later
	 * constructURL call.
	 */
	List<String> addedParameters = new ArrayList<String>();
	
	protected abstract String getAcceptorPath();

	protected abstract String getProtocol();

	public URL constructURL() throws MalformedURLException {

		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < addedParameters.size(); i++) {
			builder.append("&").append(addedParameters.get(i));
		}

		String uri = getProtocol() + host + ":" + port + getAcceptorPath() + "?gtxInitialProcess="
				+ initialProcess + builder.toString();		
		return new URL(uri);
	}

	public void appendParameter(String addedParameter) {
		addedParameters.add(addedParameter);
	}
	
	public void appendParameters(List<String> addedParameters) {
		for (int i = 0; i < addedParameters.size(); i++) {
			appendParameter(addedParameters.get(i));
		}		
	}	

}
