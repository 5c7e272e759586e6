package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Button</code> of the business process model.
 */
public class Button extends EventComponent
{
	private BackgroundColour background;
	private Button.Locale buttonLocale;
	private ForegroundColour foreground;
	private boolean imageButton;
	private String text;

	/**
	 * A button raises the Action event (type 4, bit 3 of its events) unless its definition says
	 * otherwise: forms generated with buttons and transitions on their Action event set no events.
	 */
	public Button()
	{
		setEvents(1L << (4 - 1));
	}

	public class Locale extends FormComponent.Locale
	{
		private String label;

		public String getLabel()
		{
			return label;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public Button.Locale matchButtonVariant(String locale)
		{
			return this;
		}

		public void setLabel(String value)
		{
			this.label = value;
		}
	}

	public BackgroundColour getBackground()
	{
		return background;
	}

	public Button.Locale getButtonLocale()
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

	public String getText()
	{
		return text;
	}

	public void setText(String value)
	{
		this.text = value;
	}
}
