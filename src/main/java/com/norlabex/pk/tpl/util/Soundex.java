/*
 * Soundex-style encoding of a name. It keeps the uppercased first letter, then for each later
 * letter looks up the soundexCodes entry at its offset from 'A'. A code is appended only when it
 * is nonzero and differs from the last appended code, and zero codes leave that last code
 * unchanged. Encoding stops at four characters and pads with '0' up to four. A blank name gives
 * "".
 */
package com.norlabex.pk.tpl.util;

public class Soundex
{
	private static final char[] soundexCodes = {};

	public static String soundex(String name)
	{
		StringBuffer codedName = new StringBuffer(4);
		int prevCode = -1;
		String trimmedName = name.trim();
		if (trimmedName.length() == 0)
		{
			return "";
		}
		else
		{
			char c = charAsUpper(trimmedName, 0);
			int code = soundexCodes[c - 'A'];
			prevCode = code;
			codedName.append(charAsUpper(trimmedName, 0));
		}
		for (int i = 1; codedName.length() < 4 && i < trimmedName.length(); i++)
		{
			int code = soundexCodes[charAsUpper(trimmedName, i) - 'A'];
			prevCode = appendCode(codedName, code, prevCode);
		}
		padZeroes(codedName);
		return codedName.toString();
	}

	private static int appendCode(StringBuffer codedName, int code, int prevCode)
	{
		int resultCode = prevCode;
		if (code != prevCode && code != 0)
		{
			resultCode = code;
			codedName.append(code);
		}
		return resultCode;
	}

	private static void padZeroes(StringBuffer codedName)
	{
		while (codedName.length() < 4)
		{
			codedName.append(0);
		}
	}

	private static char charAsUpper(String name, int i)
	{
		return Character.toUpperCase(name.charAt(i));
	}
}
