/*
 * Keeps a permission definition's locale and translation key, plus the String.hashCode values of
 * two method names, getDisplayName and getName, held as esIM constants.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTPermission</code> of the business process model.
 */
public class GTPermission extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	public static final int esIMgetDisplayNameHash = "getDisplayName".hashCode();
	public static final int esIMgetNameHash = "getName".hashCode();

	/**
	 * Only setLocale writes it and only getGTPermissionLocale reads it, so it stays null until
	 * setLocale runs.
	 */
	private GTPermission.Locale GTPermissionLocale;
	private GTPermission.Locale locale;
	private TranslationCatalogueKey translationKey;

	/**
	 * A non-static inner class, so each Locale needs an enclosing GTPermission to be created, as
	 * in perm.new Locale().
	 */
	public class Locale
	{
		private String displayName;

		public String getDisplayName()
		{
			return displayName;
		}

		public void setDisplayName(String value)
		{
			this.displayName = value;
		}
	}

	public GTPermission.Locale getGTPermissionLocale()
	{
		return GTPermissionLocale;
	}

	public TranslationCatalogueKey getTranslationKey()
	{
		return translationKey;
	}

	/**
	 * Writes the field getGTPermissionLocale returns; a later get yields this same object, and
	 * null clears it.
	 */
	public void setLocale(GTPermission.Locale value)
	{
		this.GTPermissionLocale = value;
	}
}
