package com.norlabex.interactionManager;

public class NameValuePair {
	/**
	 * Starts as ("", "") so the value stays empty when the input holds no '='.
	 */
	private NameValuePairData data = new NameValuePairData( "", "" );
	
	/**
	 * Construct an object with the given name/value pair and the given prefix for the name
	 * @param nameValuePair String name/value pair in the form "<name>=<value>"
	 * @param nvpPrefix String Prefix to be prepended to the name
	 */
	public NameValuePair( String nameValuePair, String nvpPrefix ) {
		// Limit 2 splits on the first '=' only, so "a=b=c" with prefix "p." gives name "p.a" and
		// value "b=c". A null input throws NullPointerException here, and a null prefix becomes
		// the text "null".
		String[] stringArray = nameValuePair.split( "=", 2 );
		setName( nvpPrefix + stringArray[0] );
		if ( stringArray.length == 2 ) {
			setValue( stringArray[1] );
		}
	}
	
	public String getName(){
		return data.name;
	}
	
	public String getValue(){
		return data.value;
	}
	
	public void setName( String newName ){
		data.name = newName;
	}
	
	public void setValue( String newValue ){
		data.value = newValue;
	}
}
