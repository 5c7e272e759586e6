/*
 * Returns the stored password unchanged, for passwords kept without encoding.
 */
package com.norlabex.win;

public class PlainTextPasswordDecoder implements IPasswordDecoder {

	@Override
	public String decodePassword(String encodedPass) {
		return encodedPass;  // no decoding 
	}
	
}
