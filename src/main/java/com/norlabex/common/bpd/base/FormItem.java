/*
 * Base definition for form items: object ID, pane name, required flag, display mode, translation
 * key and locale data. The inner Locale holds size and position, and it serves every locale string
 * because its match method returns itself.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IFormItem;
import com.norlabex.common.bpd.interfaces.IRepresentationReference;

/**
 * Definition element <code>FormItem</code> of the business process model.
 */
public class FormItem extends Definition implements IFormItem
{
	private IRepresentationReference[] IRepresentationss;
	private FormItem.Locale formItemLocale;
	/**
	 * Typed Object but read by getLocale as FormItem.Locale, so storing anything else through
	 * setLocale makes getLocale throw ClassCastException.
	 */
	private Object locale;
	private int objectID;
	/**
	 * setObjectID writes both objectID and objectId, while setObjectId writes only objectId;
	 * getObjectId reads objectId, so either setter changes its result.
	 */
	private int objectId;
	private String paneName;
	private boolean required;
	private String showAs;
	private TranslationCatalogueKey translationKey;

	public class Locale
	{
		private int XCoord;
		private int YCoord;
		private int height;
		private int width;

		public int getHeight()
		{
			return height;
		}

		public int getWidth()
		{
			return width;
		}

		public int getXCoord()
		{
			return XCoord;
		}

		public int getYCoord()
		{
			return YCoord;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public FormItem.Locale matchFormItemVariant(String locale)
		{
			// Ignores its argument, so any string, null included, yields this same object.
			return this;
		}

		public void setHeight(int value)
		{
			this.height = value;
		}

		public void setWidth(int value)
		{
			this.width = value;
		}

		public void setXCoord(int value)
		{
			this.XCoord = value;
		}

		public void setYCoord(int value)
		{
			this.YCoord = value;
		}
	}

	/**
	 * @return a new locale of this item with the values of the given one
	 */
	public FormItem.Locale cloneLocale(FormItem.Locale source)
	{
		// Created inside this item, so the copy's enclosing instance is this item, not the
		// source's item; copyFields then fills it from source.
		Locale copy = new Locale();
		copyFields(source, copy);
		return copy;
	}

	public FormItem.Locale getFormItemLocale()
	{
		return formItemLocale;
	}

	public IRepresentationReference[] getIRepresentationss()
	{
		return IRepresentationss;
	}

	public FormItem.Locale getLocale()
	{
		return (FormItem.Locale) locale;
	}

	public int getObjectId()
	{
		return objectId;
	}

	public boolean getRequired()
	{
		return required;
	}

	public String getShowAs()
	{
		return showAs;
	}

	public TranslationCatalogueKey getTranslationKey()
	{
		return translationKey;
	}

	public void setFormItemLocale(FormItem.Locale value)
	{
		this.formItemLocale = value;
	}

	public void setLocale(Object value)
	{
		this.locale = value;
	}

	public void setObjectID(int value)
	{
		this.objectID = value;
		this.objectId = value;
	}

	public void setObjectId(int value)
	{
		this.objectId = value;
	}

	public void setPaneName(String value)
	{
		this.paneName = value;
	}

	public void setShowAs(String value)
	{
		this.showAs = value;
	}
}
