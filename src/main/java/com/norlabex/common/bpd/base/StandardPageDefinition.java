package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StandardPageDefinition</code> of the business process model. Scripts know the type
 * as <code>StandardPageDefinition</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class StandardPageDefinition extends TypeDefinition
{
	private static final String esClassname = "StandardPageDefinition";
	public static final int esIMgetMarkupTextHash = "getMarkupText".hashCode();
	public static final int esIMsetMarkupTextHash = "setMarkupText".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private String markupText;

	public String getMarkupText()
	{
		return markupText;
	}

	public void setMarkupText(String value)
	{
		this.markupText = value;
	}
}
