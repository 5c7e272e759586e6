/*
 * Describes one column of a list: the field it shows or binds to, alignment, colour, editing and
 * rendering flags, an enumeration reference, and locale-dependent settings held in the inner
 * Locale. Values go in and out through plain getters and setters. convertEnumForFieldType turns
 * field-type text into an int. The hash constants let a script dispatcher match setter names by
 * their hash. Methods such as getIListColumnLocale and getIBackground serve the interfaces by
 * returning the same objects as their plain counterparts.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IListColumn;

/**
 * Definition element <code>ListColumn</code> of the business process model. Scripts know the type
 * as <code>GTListColumn</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class ListColumn extends Definition implements IListColumn
{
	private static final String esClassname = "GTListColumn";
	/**
	 * Each hash is String.hashCode of the method name, computed once when the class loads. The
	 * Java specification fixes that function, so these values match hashes computed from the same
	 * names anywhere.
	 */
	public static final int esIMsetAlignmentHash = "setAlignment".hashCode();
	public static final int esIMsetBackgroundColourHash = "setBackgroundColour".hashCode();
	public static final int esIMsetBoundFieldHash = "setBoundField".hashCode();
	public static final int esIMsetEditableHash = "setEditable".hashCode();
	public static final int esIMsetEnumerationHash = "setEnumeration".hashCode();
	public static final int esIMsetFieldNameHash = "setFieldName".hashCode();
	public static final int esIMsetFormatParameterHash = "setFormatParameter".hashCode();
	public static final int esIMsetFormatterHash = "setFormatter".hashCode();
	public static final int esIMsetHiddenHash = "setHidden".hashCode();
	public static final int esIMsetLabelHash = "setLabel".hashCode();
	public static final int esIMsetListFieldHash = "setListField".hashCode();
	public static final int esIMsetListTypeHash = "setListType".hashCode();
	public static final int esIMsetListViewHash = "setListView".hashCode();
	public static final int esIMsetPleaseSelectTextHash = "setPleaseSelectText".hashCode();
	public static final int esIMsetRenderAsHash = "setRenderAs".hashCode();
	public static final int esIMsetRenderingComponentHash = "setRenderingComponent".hashCode();
	public static final int esIMsetShowHtmlContentHash = "setShowHtmlContent".hashCode();
	public static final int esIMsetTypeHash = "setType".hashCode();
	public static final int esIMsetWidthHash = "setWidth".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private TranslationCatalogueKey ITranslationKey;
	private String boundField;
	private boolean centreAlign;
	private boolean colour;
	private boolean editable;
	private EnumerationSubtypeDefinitionReference enumeration;
	private boolean fgColour;
	/**
	 * The int fields start at 0 and the boolean ones at false, so a column never configured reads
	 * as index 0, type 0 and not hidden.
	 */
	private int fieldIndex;
	private String fieldName;
	private int fieldType;
	private String fileName;
	private int fileNameHash;
	private boolean frozen;
	private boolean hidden;
	private boolean isClassField;
	/**
	 * Two Locale references are kept apart. getListColumnLocale and getIListColumnLocale return
	 * listColumnLocale, while getLocale and setLocale read and write locale. Setting one leaves
	 * the other unchanged, so the two getters can return different objects.
	 */
	private ListColumn.Locale listColumnLocale;
	private String listField;
	private String listType;
	private ListColumn.Locale locale;
	private boolean rightAlign;
	private boolean selectable;
	private boolean showAsButton;
	private boolean showAsCheckBox;
	private boolean showAsImage;
	private boolean showAsOptionMenu;
	/**
	 * Stored as an int, not a boolean, and passed through setShowHtmlContent and
	 * getShowHtmlContent unchanged.
	 */
	private int showHtmlContent;

	/**
	 * A non-static inner class, so each Locale belongs to a ListColumn instance and is created
	 * through one. It holds the label, width, format, background, list view and please-select
	 * text.
	 */
	public class Locale implements IListColumn.ILocale
	{
		private BackgroundColour background;
		private Format format;
		private String label;
		private ViewDefinitionReference listView;
		private String pleaseSelectText;
		private int width;

		public BackgroundColour getBackground()
		{
			return background;
		}

		public Format getFormat()
		{
			return format;
		}

		/**
		 * Returns the same object as getBackground, typed as the colour reference the interface
		 * declares.
		 */
		public ColourDefinitionReference getIBackground()
		{
			return getBackground();
		}

		public String getLabel()
		{
			return label;
		}

		public ViewDefinitionReference getListView()
		{
			return listView;
		}

		public String getPleaseSelectText()
		{
			return pleaseSelectText;
		}

		public int getWidth()
		{
			return width;
		}

		/**
		 * Delegates to matchListColumnVariant, so it too returns this Locale for any locale
		 * string.
		 */
		public IListColumn.ILocale matchIListColumnVariant(String locale)
		{
			return matchListColumnVariant(locale);
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public ListColumn.Locale matchListColumnVariant(String locale)
		{
			// The locale argument is not read, so null or an unknown locale also yields this.
			return this;
		}

		public void setBackground(BackgroundColour value)
		{
			this.background = value;
		}

		public void setFormat(Format value)
		{
			this.format = value;
		}

		public void setLabel(String value)
		{
			this.label = value;
		}

		public void setListView(ViewDefinitionReference value)
		{
			this.listView = value;
		}

		public void setPleaseSelectText(String value)
		{
			this.pleaseSelectText = value;
		}

		public void setWidth(int value)
		{
			this.width = value;
		}
	}

	/**
	 * @return the field type code written as a number, or -1 when the text is no number
	 */
	public static int convertEnumForFieldType(String fieldType)
	{
		// Trims before parsing, so " 12 " gives 12 and "+5" gives 5. Non-numeric text such as
		// "abc" or an empty string gives -1, as do numbers beyond the int range such as
		// "3000000000", because they raise NumberFormatException. A text of "-1" also gives -1.
		// Null is not caught: trim throws NullPointerException.
		try
		{
			return Integer.parseInt(fieldType.trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	public String getBoundField()
	{
		return boundField;
	}

	public boolean getCentreAlign()
	{
		return centreAlign;
	}

	public boolean getColour()
	{
		return colour;
	}

	public boolean getEditable()
	{
		return editable;
	}

	public EnumerationSubtypeDefinitionReference getEnumeration()
	{
		return enumeration;
	}

	public boolean getFgColour()
	{
		return fgColour;
	}

	public int getFieldIndex()
	{
		return fieldIndex;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public int getFieldType()
	{
		return fieldType;
	}

	public String getFileName()
	{
		return fileName;
	}

	public int getFileNameHash()
	{
		return fileNameHash;
	}

	public boolean getFrozen()
	{
		return frozen;
	}

	public boolean getHidden()
	{
		return hidden;
	}

	public IListColumn.ILocale getIListColumnLocale()
	{
		return getListColumnLocale();
	}

	public TranslationCatalogueKey getITranslationKey()
	{
		return ITranslationKey;
	}

	public boolean getIsClassField()
	{
		return isClassField;
	}

	public ListColumn.Locale getListColumnLocale()
	{
		return listColumnLocale;
	}

	public String getListField()
	{
		return listField;
	}

	public String getListType()
	{
		return listType;
	}

	public ListColumn.Locale getLocale()
	{
		return locale;
	}

	public boolean getRightAlign()
	{
		return rightAlign;
	}

	public boolean getSelectable()
	{
		return selectable;
	}

	public boolean getShowAsButton()
	{
		return showAsButton;
	}

	public boolean getShowAsCheckBox()
	{
		return showAsCheckBox;
	}

	public boolean getShowAsImage()
	{
		return showAsImage;
	}

	public boolean getShowAsOptionMenu()
	{
		return showAsOptionMenu;
	}

	public int getShowHtmlContent()
	{
		return showHtmlContent;
	}

	/**
	 * Setters store the value as given without checks, so null strings and references are kept and
	 * later returned by the getters.
	 */
	public void setBoundField(String value)
	{
		this.boundField = value;
	}

	public void setCentreAlign(boolean value)
	{
		this.centreAlign = value;
	}

	public void setColour(boolean value)
	{
		this.colour = value;
	}

	public void setEditable(boolean value)
	{
		this.editable = value;
	}

	public void setEnumeration(EnumerationSubtypeDefinitionReference value)
	{
		this.enumeration = value;
	}

	public void setFgColour(boolean value)
	{
		this.fgColour = value;
	}

	public void setFieldIndex(int value)
	{
		this.fieldIndex = value;
	}

	public void setFieldName(String value)
	{
		this.fieldName = value;
	}

	public void setFieldType(int value)
	{
		this.fieldType = value;
	}

	public void setFileNameHash(int value)
	{
		this.fileNameHash = value;
	}

	public void setHidden(boolean value)
	{
		this.hidden = value;
	}

	public void setListField(String value)
	{
		this.listField = value;
	}

	public void setListType(String value)
	{
		this.listType = value;
	}

	public void setLocale(ListColumn.Locale value)
	{
		this.locale = value;
	}

	public void setRightAlign(boolean value)
	{
		this.rightAlign = value;
	}

	public void setShowAsButton(boolean value)
	{
		this.showAsButton = value;
	}

	public void setShowAsCheckBox(boolean value)
	{
		this.showAsCheckBox = value;
	}

	public void setShowAsImage(boolean value)
	{
		this.showAsImage = value;
	}

	public void setShowAsOptionMenu(boolean value)
	{
		this.showAsOptionMenu = value;
	}

	public void setShowHtmlContent(int value)
	{
		this.showHtmlContent = value;
	}
}
