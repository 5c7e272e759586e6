package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Button</code> of the business process model.
 */
public class Button extends EventComponent
{
	private ColourDefinitionReference background;
	private String buttonLocale;
	private ForegroundColour foreground;
	private boolean imageButton;
	private String showAs;
	private String text;

	public class Locale extends FormComponent.Locale
	{
		private String label;

		public String getLabel()
		{
			return label;
		}

		public Button.Locale matchButtonVariant(String value)
		{
			return null;
		}
	}

	public ColourDefinitionReference getBackground()
	{
		return background;
	}

	public String getButtonLocale()
	{
		return buttonLocale;
	}

	public ForegroundColour getForeground()
	{
		return foreground;
	}

	public boolean getImageButton()
	{
		return imageButton;
	}

	public String getShowAs()
	{
		return showAs;
	}

	public String getText()
	{
		return text;
	}
}
