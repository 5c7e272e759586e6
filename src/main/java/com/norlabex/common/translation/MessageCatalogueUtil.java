package com.norlabex.common.translation;

import com.norlabex.common.bpd.base.MessageCatalogue;

import java.text.MessageFormat;

/**
 * Reads the messages of a message catalogue.
 */
public class MessageCatalogueUtil
{
	/**
	 * @return the catalogue's message for the key in the locale, with the arguments put in its
	 *         {0}... places, or null when the catalogue has no such message
	 */
	public static String getMessage(MessageCatalogue catalogue, String key, String locale, Object[] arguments)
	{
		String text = catalogue == null ? null : catalogue.getMessage(key, locale);
		if (text == null || arguments == null || arguments.length == 0)
		{
			return text;
		}
		return MessageFormat.format(text, arguments);
	}
}
