package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AssignAction</code> of the business process model. Scripts know the type
 * as <code>GTAssignAction</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class AssignAction extends Definition
{
	private static final String esClassname = "GTAssignAction";
	public static final int esIFfieldNameHash = "fieldName".hashCode();
	public static final int esIFvalueHash = "value".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private String fieldName;
	private Object parsed;
	private String text;

	public String getFieldName()
	{
		return fieldName;
	}

	/**
	 * The text parsed into a rule expression tree (a bizrules SimpleNode), on first use; null
	 * without text. Text that does not parse throws IllegalArgumentException naming it.
	 */
	public Object getParsed()
	{
		if (parsed == null && text != null)
		{
			try
			{
				parsed = com.norlabex.common.bizrules.parser.javacc.Parser.parse(text);
			}
			catch (com.norlabex.common.bizrules.parser.javacc.ParseException e)
			{
				throw new IllegalArgumentException("The rule assigned value [" + text + "] does not parse: " + e.getMessage());
			}
		}
		return parsed;
	}

	public String getText()
	{
		return text;
	}

	public void setFieldName(String value)
	{
		this.fieldName = value;
	}

	public void setText(String value)
	{
		this.text = value;
	}
}
