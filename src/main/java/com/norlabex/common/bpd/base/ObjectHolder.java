/*
 * Describes a data component holding an object shown through a named view or an object view
 * reference, plus locale-specific sizes.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectHolder</code> of the business process model.
 */
public class ObjectHolder extends DataComponent
{
	public static final int esIMgetFormControlHash = "getFormControl".hashCode();
	public static final int esIMsetObjectViewHash = "setObjectView".hashCode();

	private String namedView;
	private ObjectViewDefinitionReference objectView;

	/**
	 * Being a non-static inner class, each Locale is tied to an ObjectHolder instance, and its
	 * sizes default to zero.
	 */
	public class Locale extends FormComponent.Locale
	{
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
	}

	public String getNamedView()
	{
		return namedView;
	}

	public ObjectViewDefinitionReference getObjectView()
	{
		return objectView;
	}
}
