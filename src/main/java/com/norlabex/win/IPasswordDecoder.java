package com.norlabex.win;

/**
 * Interface implemented by classes that allow a password to be decoded
 * before returning the decoded string.
 */
public interface IPasswordDecoder
{
	/**
	 * This method decodes the given encoded password and passes the decoded contents back as a string
	 * @param encodedPassword The password that has been encoded
	 * @return The decoded password as a string
	 */
	public String decodePassword(String encodedPassword);
}
