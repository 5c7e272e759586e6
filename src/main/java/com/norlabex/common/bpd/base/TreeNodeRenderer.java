/*
 * Holds how a tree node is drawn: an icon source, a numeric image id, a translation key and one
 * locale variant carrying the label, format and icon format, all kept as plain fields read and
 * written through getters and setters.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TreeNodeRenderer</code> of the business process model.
 */
public class TreeNodeRenderer extends Definition
{
	private ImageResourceDescriptorReference iconSource;
	/**
	 * Plain int that stays 0 until setImageID is called.
	 */
	private int imageID;
	private TreeNodeRenderer.Locale locale;
	private TranslationCatalogueKey translationKey;

	/**
	 * Inner (non-static) class, so each variant is bound to the renderer instance it was created
	 * from; it holds the text and formats that depend on locale.
	 */
	public class Locale
	{
		private Format format;
		private IconFormat iconFormat;
		private String label;

		public Format getFormat()
		{
			return format;
		}

		public IconFormat getIconFormat()
		{
			return iconFormat;
		}

		public String getLabel()
		{
			return label;
		}

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public TreeNodeRenderer.Locale matchTreeNodeRendererVariant(String locale)
		{
			// The locale argument is ignored: whatever locale a caller passes, it gets this same
			// variant back.
			return this;
		}

		public void setFormat(Format value)
		{
			this.format = value;
		}

		public void setIconFormat(IconFormat value)
		{
			this.iconFormat = value;
		}

		public void setLabel(String value)
		{
			this.label = value;
		}
	}

	public ImageResourceDescriptorReference getIconSource()
	{
		return iconSource;
	}

	public int getImageID()
	{
		return imageID;
	}

	public TreeNodeRenderer.Locale getLocale()
	{
		return locale;
	}

	public TranslationCatalogueKey getTranslationKey()
	{
		return translationKey;
	}

	public void setIconSource(ImageResourceDescriptorReference value)
	{
		this.iconSource = value;
	}

	public void setImageID(int value)
	{
		this.imageID = value;
	}
}
