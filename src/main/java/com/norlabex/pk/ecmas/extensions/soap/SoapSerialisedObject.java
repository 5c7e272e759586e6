/*
 * Immutable pair of an href and the serialised object text, both set only by the constructor.
 */
package com.norlabex.pk.ecmas.extensions.soap;

public class SoapSerialisedObject {
	private String href;
	private String object;
	
	public SoapSerialisedObject(String href, String object) {
		this.href = href;
		this.object = object;
	}
	
	public String getHref() {
		return href;
	}
	
	public String getObject() {
		return object;
	}

}
