/*
 * Decodes passwords stored as Base64 text whose bytes were offset by 128.
 */
package com.norlabex.win;

import java.io.UnsupportedEncodingException;

import org.apache.commons.codec.binary.Base64;

public class Rot128PasswordDecoder implements IPasswordDecoder {

	@Override
	public String decodePassword(String encodedPass) {
		byte[] passBytes = Base64.decodeBase64(encodedPass.getBytes());
		
		for (int i = 0 ; i < passBytes.length ; i++) {
			// 128 is added modulo 256 before the cast: 5 becomes 133, stored as -123; -5 becomes
			// 123; -128 becomes 0.
			passBytes[i] = (byte)((passBytes[i] + 128) % 256);
		}
		
		try {
			return new String(passBytes,"UTF-8");
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
			
			return "";
		}
	}

	public byte transform(byte b) { 
		// Adding 128 modulo 256 flips the high bit of the signed byte
        return (byte)((b + 128) % 256);    
	}
}
