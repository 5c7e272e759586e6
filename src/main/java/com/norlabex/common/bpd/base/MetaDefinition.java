/*
 * Holds the content, direction, language, meta content and type text of a meta definition, each
 * set through its own setter. It also holds the hashes of those five setter names for script
 * dispatch.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MetaDefinition</code> of the business process model.
 */
public class MetaDefinition extends TypeDefinition
{
	public static final int esIMsetContentHash = "setContent".hashCode();
	public static final int esIMsetDirectionHash = "setDirection".hashCode();
	public static final int esIMsetLanguageHash = "setLanguage".hashCode();
	public static final int esIMsetMetaContentHash = "setMetaContent".hashCode();
	public static final int esIMsetTypeHash = "setType".hashCode();

	private String content;
	private String direction;
	private String language;
	private String metaContent;
	private String type;

	/**
	 * Each setter stores its value as given, null included, and replaces any earlier value.
	 */
	public void setContent(String value)
	{
		this.content = value;
	}

	public void setDirection(String value)
	{
		this.direction = value;
	}

	public void setLanguage(String value)
	{
		this.language = value;
	}

	public void setMetaContent(String value)
	{
		this.metaContent = value;
	}

	public void setType(String value)
	{
		this.type = value;
	}
}
