/*
 * Mutable holder for a name and a value, both as public fields.
 */
package com.norlabex.interactionManager;

public class NameValuePairData {
	public String name;
	public String value;
	
	public NameValuePairData( String name,  String value ) {
		this.name = name;
		this.value = value;
	}
}
