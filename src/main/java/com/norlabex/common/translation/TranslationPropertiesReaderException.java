/*
 * Checked exception for a failure to read the translation catalogue; TranslationUtils.initialise
 * throws it wrapping the IOException, with the URL in its message.
 */
package com.norlabex.common.translation;

public class TranslationPropertiesReaderException extends Exception
{
	public TranslationPropertiesReaderException()
	{
		super();
	}

	public TranslationPropertiesReaderException(String message)
	{
		super(message);
	}

	public TranslationPropertiesReaderException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public TranslationPropertiesReaderException(Throwable cause)
	{
		super(cause);
	}
}
