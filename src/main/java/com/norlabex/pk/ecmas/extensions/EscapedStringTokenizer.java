package com.norlabex.pk.ecmas.extensions;

/**
 * This class allows escaped strings to be tokenized by specifying a delimiter; the escape character is the backslash
 * NOTE: This class is necessary because java.util.StringTokenizer ignores escape characters
 */
public class EscapedStringTokenizer 
{
	private String toTokenize;
	private char delimiter;
	
	/**
	 * Constructor for a new StringTokenizer that will tokenize an escaped string
	 * 
	 * @param toTokenize the string to be tokenized
	 * @param delimiter the character that delimits the string
	 */
	public EscapedStringTokenizer(String toTokenize, char delimiter)
	{
		this.toTokenize = toTokenize;
		this.delimiter = delimiter;
	}
	
	/**
	 * Gets the next token (or the empty string)
	 * 
	 * @return the next token
	 */
	public String nextToken()
	{
		// Each call scans from the start of the remaining text, which shrinks as tokens are taken.
		int pos = 0;
		int length = toTokenize.length();
		if (length == 0)
		{
			return "";
		}
		do
		{
			// A backslash skips the next character, so an escaped delimiter does not split the
			// token.
			if (toTokenize.charAt(pos) == '\\')
			{
				++pos;
			}
			else if (toTokenize.charAt(pos) == delimiter)
			{
				String token = toTokenize.substring(0, pos);
				toTokenize = toTokenize.substring(pos + 1);
				// Escaped backslashes and delimiters are unescaped, for example "a\,b,c" with
				// delimiter ',' gives "a,b" and leaves "c".
				return token.replaceAll("\\\\\\\\", "\\\\").replace("\\" + delimiter, String.valueOf(delimiter));
			}
			
		} while (++pos < length);
		
		String token = toTokenize;
		toTokenize = "";
		return token.replaceAll("\\\\\\\\", "\\\\").replace("\\" + delimiter, String.valueOf(delimiter));
	}
}
