package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MessageCatalogue</code> of the business process model. Scripts know the type
 * as <code>GTMessageCatalogue</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class MessageCatalogue extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private static final String esClassname = "GTMessageCatalogue";
	public static final int esCMgetMessageHash = "getMessage".hashCode();

	private Message[] messages;

	/**
	 * A message of the catalogue in one locale: the element <code>Message</code> with the
	 * attributes <code>key</code> and <code>locale</code> (none for the text any locale falls back
	 * to) and the text, which may hold MessageFormat arguments ({0}...).
	 */
	public class Message
	{
		private String key;
		private String locale;
		private String text;

		public String getKey()
		{
			return key;
		}

		public String getLocale()
		{
			return locale;
		}

		public String getText()
		{
			return text;
		}
	}

	/**
	 * @return the text of the message in the locale, else its text without a locale, or null when
	 *         the catalogue has neither
	 */
	public String getMessage(String key, String locale)
	{
		String fallback = null;
		for (int i = 0; messages != null && i < messages.length; i++)
		{
			Message message = messages[i];
			if (message == null || key == null || !key.equals(message.key))
			{
				continue;
			}
			if (locale != null && locale.equals(message.locale))
			{
				return message.text;
			}
			if (message.locale == null || message.locale.length() == 0)
			{
				fallback = message.text;
			}
		}
		return fallback;
	}

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
