package com.norlabex.common.cobol;

/**
 * Options of copybook encoding and decoding.
 */
public class CopybookOptions
{
	/**
	 * Binary (COMP) values are truncated to the digits of their picture, as
	 * the compiler option TRUNC(STD) does; otherwise the whole binary field
	 * is used.
	 */
	public boolean truncbin = false;

	/** Trailing spaces of decoded alphanumeric fields are removed */
	public boolean trimStrings = false;
}
