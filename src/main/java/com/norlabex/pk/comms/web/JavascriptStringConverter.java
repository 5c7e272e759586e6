package com.norlabex.pk.comms.web;

/**
 * Turns text into a JavaScript string literal for the scripts written into a web page.
 */
public final class JavascriptStringConverter
{
	private JavascriptStringConverter()
	{
	}

	/** The text in double quotes, with quotes, backslashes, line ends and "</" escaped. */
	public static String convert(String text)
	{
		StringBuilder literal = new StringBuilder("\"");
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
				case '"':
				case '\'':
				case '\\':
					literal.append('\\').append(c);
					break;
				case '\n':
					literal.append("\\n");
					break;
				case '\r':
					literal.append("\\r");
					break;
				case '/':
					literal.append(i > 0 && text.charAt(i - 1) == '<' ? "\\/" : "/");
					break;
				default:
					literal.append(c);
			}
		}
		return literal.append('"').toString();
	}
}
