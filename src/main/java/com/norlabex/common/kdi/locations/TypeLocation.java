package com.norlabex.common.kdi.locations;

/**
 * A place in a definition, named by the definition's address.
 */
public class TypeLocation extends Location {

	private static final long serialVersionUID = 1L;

	private final String url;

	public TypeLocation(String url) {
		this.url = url;
	}

	public String getURL() {
		return url;
	}

	public String getDescription() {
		return String.valueOf(url);
	}
}
