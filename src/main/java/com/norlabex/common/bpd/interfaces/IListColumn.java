/*
 * The view of a list column's definition: the field it shows and that field's type, its alignment,
 * display and edit flags, its translation key and its per-locale settings.
 */
package com.norlabex.common.bpd.interfaces;

import com.norlabex.common.bpd.base.ColourDefinitionReference;
import com.norlabex.common.bpd.base.TranslationCatalogueKey;

/**
 * Definition element <code>IListColumn</code> of the business process model.
 */
public interface IListColumn
{

	/**
	 * The per-locale settings of a column: label, width and background colour, plus a variant
	 * returned for a given string.
	 */
	public interface ILocale
	{

		ColourDefinitionReference getIBackground();

		String getLabel();

		int getWidth();

		ILocale matchIListColumnVariant(String value);
	}

	boolean getCentreAlign();

	boolean getColour();

	boolean getEditable();

	boolean getFgColour();

	String getFieldName();

	int getFieldType();

	String getFileName();

	boolean getFrozen();

	boolean getHidden();

	IListColumn.ILocale getIListColumnLocale();

	TranslationCatalogueKey getITranslationKey();

	boolean getRightAlign();

	boolean getSelectable();

	boolean getShowAsButton();

	boolean getShowAsCheckBox();

	boolean getShowAsImage();

	boolean getShowAsOptionMenu();
}
