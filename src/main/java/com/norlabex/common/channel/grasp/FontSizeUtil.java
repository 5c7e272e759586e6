package com.norlabex.common.channel.grasp;

/**
 * Font sizes for measuring text as a browser shows it: Java measures a font of size n at 72 dots
 * per inch, a browser draws it at 96.
 */
public class FontSizeUtil
{
	public static int adjustForJavaError(int size)
	{
		return Math.round(size * 96f / 72f);
	}
}
