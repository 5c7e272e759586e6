package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTPermission</code> of the business process model.
 */
public class GTPermission
{
	public static final int esIMgetDisplayNameHash = "getDisplayName".hashCode();
	public static final int esIMgetNameHash = "getName".hashCode();

	private String GTPermissionLocale;
	private GTPermission.Locale locale;
	private String name;
	private TranslationCatalogueKey translationKey;

	public class Locale
	{
		private String displayName;

		public void setDisplayName(String value)
		{
			this.displayName = value;
		}
	}

	public String getGTPermissionLocale()
	{
		return GTPermissionLocale;
	}

	public String getName()
	{
		return name;
	}

	public TranslationCatalogueKey getTranslationKey()
	{
		return translationKey;
	}

	public void setLocale(GTPermission.Locale value)
	{
		this.locale = value;
	}

	public void setName(String value)
	{
		this.name = value;
	}
}
