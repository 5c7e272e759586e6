/*
 * A checked exception carrying an optional message and cause; each of its four constructors passes
 * them to Exception unchanged.
 */
package com.norlabex.common.channel.http.requestTranslator;

public class TranslationException extends Exception
{
	public TranslationException()
	{
		super();
	}

	public TranslationException(String message)
	{
		super(message);
	}

	public TranslationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TranslationException(Throwable cause)
	{
		super(cause);
	}
}
