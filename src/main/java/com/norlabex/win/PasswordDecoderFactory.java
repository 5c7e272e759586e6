/*
 * Looks up password decoders by cipher name: the constructor stores one shared decoder per name,
 * and getCipher returns that same instance each time, or null for an unknown name.
 */
package com.norlabex.win;

import java.util.HashMap;
import java.util.Map;

public class PasswordDecoderFactory {
	public static final String V6_COMPATIBLE_CIPHER = "V6_COMPATIBLE";
	public static final String PLAIN_TEXT_CIPHER = "PLAIN_TEXT";
	public static final String ROT_128_CIPHER = "ROT_128";
	/**
	 * An alias name, so it resolves to the same decoder as V6_COMPATIBLE_CIPHER.
	 */
	public static final String DEFAULT_CIPHER = V6_COMPATIBLE_CIPHER;
	
	private Map ciphersByName = new HashMap();
	
	public PasswordDecoderFactory() {
		ciphersByName.put(V6_COMPATIBLE_CIPHER, new V6CompatiblePasswordDecoder());
		ciphersByName.put(PLAIN_TEXT_CIPHER, new PlainTextPasswordDecoder());
		ciphersByName.put(ROT_128_CIPHER, new Rot128PasswordDecoder());
	}
	
	public IPasswordDecoder getCipher(String type) {
		return (IPasswordDecoder) ciphersByName.get(type);
	}
}
