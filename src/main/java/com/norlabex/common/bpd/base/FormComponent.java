/*
 * Extends FormItem with a size, coordinates, a label, a dialogue extension and a nested Locale
 * that adds a naturalSize flag to FormItem.Locale.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IFormComponent;

/**
 * Definition element <code>FormComponent</code> of the business process model.
 */
public class FormComponent extends FormItem implements IFormComponent
{
	private int XCoord;
	private int YCoord;
	private DialogueExtension dialogueExtension;
	private FormComponent formComponentLocale;
	private int height;
	private TextLabel label;
	private ImageLabel.Locale labelLocale;
	private int width;

	/**
	 * Inner class extending FormItem's inner Locale; the enclosing FormComponent also serves as
	 * the FormItem the superclass needs, so it is created as component.new Locale().
	 */
	public class Locale extends FormItem.Locale
	{
		/**
		 * Defaults to false; no setter in this class changes it.
		 */
		private boolean naturalSize;

		public boolean getNaturalSize()
		{
			return naturalSize;
		}
	}

	public DialogueExtension getDialogueExtension()
	{
		return dialogueExtension;
	}

	public FormComponent getFormComponentLocale()
	{
		return formComponentLocale;
	}

	public int getHeight()
	{
		return height;
	}

	public TextLabel getLabel()
	{
		return label;
	}

	public ImageLabel.Locale getLabelLocale()
	{
		return labelLocale;
	}

	public int getWidth()
	{
		return width;
	}

	public void setDialogueExtension(DialogueExtension value)
	{
		this.dialogueExtension = value;
	}

	public void setLabelLocale(ImageLabel.Locale value)
	{
		this.labelLocale = value;
	}

	public void setHeight(int value)
	{
		this.height = value;
	}

	public void setWidth(int value)
	{
		this.width = value;
	}

	/**
	 * These set the component's own fields, which are separate from the XCoord and YCoord held in
	 * any of its Locale objects.
	 */
	public void setXCoord(int value)
	{
		this.XCoord = value;
	}

	public void setYCoord(int value)
	{
		this.YCoord = value;
	}
}
