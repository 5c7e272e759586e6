/*
 * Holds one catalogue in a static field that initialise replaces whole, and every look-up builds
 * the prefix namespace.key.locale through prefix before reading properties under it. Form and
 * form-item translations are anonymous objects that read the catalogue again on each getter call,
 * so they reflect a later initialise.
 */
package com.norlabex.common.translation;

import com.norlabex.common.bpd.base.TranslationCatalogueKey;
import com.norlabex.common.bpd.interfaces.ITranslationCatalogueKey;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Looks translations up in the translation catalogue read by {@link #initialise(URL)}: a properties
 * file whose keys are <code>namespace.key.locale</code> for a string,
 * <code>namespace.key.locale.title</code> and <code>.shortTitle</code> for a form, and
 * <code>namespace.key.locale.label</code>, <code>.hintText</code>, <code>.mnemonic</code> and
 * <code>.scriptText</code> for a form item. A string may hold MessageFormat arguments ({0}...).
 * Until the catalogue is read, or for a key it lacks, every look-up gives null.
 */
public class TranslationUtils
{
	/**
	 * Volatile so a catalogue assigned by one thread is seen fully loaded by others.
	 */
	private static volatile Properties catalogue;

	/**
	 * Reads the translation catalogue.
	 */
	public static void initialise(URL url) throws TranslationPropertiesReaderException
	{
		Properties properties = new Properties();
		try
		{
			InputStream in = url.openStream();
			try
			{
				properties.load(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			throw new TranslationPropertiesReaderException("Cannot read the translations at " + url + ": " + e.getMessage(), e);
		}
		// Assigned only after a full load, so a failed read leaves any earlier catalogue in place.
		catalogue = properties;
	}

	private static String prefix(ITranslationCatalogueKey key, String locale)
	{
		// Keys of another ITranslationCatalogueKey type, or no catalogue yet, give null, which
		// each caller treats as no translation; e.g. namespace "app", key "greeting", locale "en"
		// gives "app.greeting.en".
		if (!(key instanceof TranslationCatalogueKey) || catalogue == null)
		{
			return null;
		}
		TranslationCatalogueKey k = (TranslationCatalogueKey) key;
		return k.getNamespace() + "." + k.getKey() + "." + locale;
	}

	public static IStringTranslation getStringTranslation(ITranslationCatalogueKey key, String locale, Object[] arguments)
	{
		String prefix = prefix(key, locale);
		final String text = prefix == null ? null : catalogue.getProperty(prefix);
		if (text == null)
		{
			return null;
		}
		// Formats only when arguments are given, so plain texts keep quotes and braces as written;
		// e.g. "Hello {0}" with "World" gives "Hello World".
		final String value = arguments == null || arguments.length == 0 ? text : MessageFormat.format(text, arguments);
		return new IStringTranslation()
		{
			public String getStringValue()
			{
				return value;
			}
		};
	}

	public static IFormTranslation getFormTranslation(ITranslationCatalogueKey key, String locale)
	{
		final String prefix = prefix(key, locale);
		// Either title or short title suffices; the missing one then reads as null.
		if (prefix == null || catalogue.getProperty(prefix + ".title") == null && catalogue.getProperty(prefix + ".shortTitle") == null)
		{
			return null;
		}
		return new IFormTranslation()
		{
			public String getTitle()
			{
				return catalogue.getProperty(prefix + ".title");
			}

			public String getShortTitle()
			{
				return catalogue.getProperty(prefix + ".shortTitle");
			}
		};
	}

	public static IFormItemTranslation getFormItemTranslation(ITranslationCatalogueKey key, String locale)
	{
		final String prefix = prefix(key, locale);
		// Any one of the four item properties suffices; the others read as null.
		if (prefix == null || catalogue.getProperty(prefix + ".label") == null && catalogue.getProperty(prefix + ".hintText") == null
			&& catalogue.getProperty(prefix + ".mnemonic") == null && catalogue.getProperty(prefix + ".scriptText") == null)
		{
			return null;
		}
		return new IFormItemTranslation()
		{
			public String getLabel()
			{
				return catalogue.getProperty(prefix + ".label");
			}

			public String getHintText()
			{
				return catalogue.getProperty(prefix + ".hintText");
			}

			public String getMnemonic()
			{
				return catalogue.getProperty(prefix + ".mnemonic");
			}

			public String getScriptText()
			{
				return catalogue.getProperty(prefix + ".scriptText");
			}
		};
	}

	/**
	 * @return the string translations of the key, locale by locale, or null when there is none
	 */
	public static Map getStringTranslationMap(String namespace, String key)
	{
		// Read once so the whole scan uses one catalogue.
		Properties properties = catalogue;
		if (properties == null)
		{
			return null;
		}
		String prefix = namespace + "." + key + ".";
		Map<String, String> map = new HashMap<String, String>();
		for (Enumeration names = properties.propertyNames(); names.hasMoreElements();)
		{
			String name = (String) names.nextElement();
			// A dot after the prefix marks a form or item entry, so only plain strings are kept:
			// with prefix "app.greeting.", "app.greeting.en" maps to "en" but
			// "app.greeting.en.title" is skipped.
			if (name.startsWith(prefix) && name.indexOf('.', prefix.length()) < 0)
			{
				map.put(name.substring(prefix.length()), properties.getProperty(name));
			}
		}
		return map.isEmpty() ? null : map;
	}
}
