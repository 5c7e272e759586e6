/*
 * Decodes passwords by delegating entirely to Crypt.decrypt, adding no processing.
 */
package com.norlabex.win;

import com.norlabex.common.security.Crypt;

public class V6CompatiblePasswordDecoder implements IPasswordDecoder {

	@Override
	public String decodePassword(String encodedPass) {
		return Crypt.decrypt(encodedPass);
	}
	
}
