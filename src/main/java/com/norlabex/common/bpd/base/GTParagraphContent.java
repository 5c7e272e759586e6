/*
 * Holds one paragraph's content for the script type: a Locale entry with its text, an ordered
 * array of GTParagraphObject entries and a URL, each reached through plain getters and setters.
 * The inner Locale keeps a locale string, its text and a list of variant Locales that grows by one
 * with each addVariant call. Entries are supplied as a whole array first; setting a single index
 * only works once that array exists.
 */
package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTParagraphContent</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTParagraphContent
{
	private static final String esClassname = "GTParagraphContent";
	public static final int esIMappendParagraphObjectHash = "appendParagraphObject".hashCode();
	public static final int esIMappendTextHash = "appendText".hashCode();
	public static final int esIMgetParagraphObjectHash = "getParagraphObject".hashCode();
	public static final int esIMgetTextHash = "getText".hashCode();
	public static final int esIMgetUrlHash = "getUrl".hashCode();
	public static final int esIMputParagraphObjectHash = "putParagraphObject".hashCode();
	public static final int esIMremoveParagraphObjectHash = "removeParagraphObject".hashCode();
	public static final int esIMsetTextHash = "setText".hashCode();
	public static final int esIMsetUrlHash = "setUrl".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private GTParagraphContent.Locale GTParagraphContentLocale;
	/**
	 * Returned by getGTParagraphContentLocale and set by setLocale; it is null until setLocale
	 * runs.
	 */
	private GTParagraphContent.Locale locale;
	private GTParagraphObject[] paragraphEntries;
	private String url;

	/**
	 * This is an inner, non-static class, so each Locale needs an enclosing GTParagraphContent and
	 * is created as outer.new Locale().
	 */
	public class Locale
	{
		private String localeString;
		private String textContent;
		private GTParagraphContent.Locale[] variants;

		public void addVariant(GTParagraphContent.Locale value)
		{
			// Each call copies into an array one element longer; for example, two variants give a
			// new array of length 3 with value at index 2, and a null array starts at length 1.
			GTParagraphContent.Locale[] grown = new GTParagraphContent.Locale[variants == null ? 1 : variants.length + 1];
			if (variants != null)
			{
				System.arraycopy(variants, 0, grown, 0, variants.length);
			}
			grown[grown.length - 1] = value;
			variants = grown;
		}

		public String getLocaleString()
		{
			return localeString;
		}

		public String getTextContent()
		{
			return textContent;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public GTParagraphContent.Locale matchGTParagraphContentVariant(String locale)
		{
			return this;
		}

		public void setLocaleString(String value)
		{
			this.localeString = value;
		}

		public void setTextContent(String value)
		{
			this.textContent = value;
		}
	}

	public GTParagraphContent.Locale getGTParagraphContentLocale()
	{
		return locale;
	}

	public int getNumberParagraphEntries()
	{
		return paragraphEntries == null ? 0 : paragraphEntries.length;
	}

	public GTParagraphObject[] getParagraphEntries()
	{
		return paragraphEntries;
	}

	public String getUrl()
	{
		return url;
	}

	public void setLocale(GTParagraphContent.Locale value)
	{
		this.locale = value;
	}

	public void setParagraphEntrie(int index, GTParagraphObject value)
	{
		// Throws NullPointerException before setParagraphEntries has run and
		// ArrayIndexOutOfBoundsException for an index outside 0..length-1; it never grows the
		// array.
		paragraphEntries[index] = value;
	}

	public void setParagraphEntries(GTParagraphObject[] value)
	{
		// Keeps the caller's array itself, and getParagraphEntries returns that same array, so
		// later writes through either reference are shared.
		this.paragraphEntries = value;
	}

	public void setUrl(String value)
	{
		this.url = value;
	}
}
