package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CopybookObject</code> of the business process model. Scripts know the type
 * as <code>GTCobolCopybook</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class CopybookObject extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private static final String esClassname = "GTCobolCopybook";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private String encoding;
	private CopybookPic[] pictures;
	private boolean trimStrings;
	private boolean truncbin;

	public String getEncoding()
	{
		return encoding;
	}

	public int getNumberPictures()
	{
		return pictures == null ? 0 : pictures.length;
	}

	public CopybookPic getPicture(int index)
	{
		return pictures[index];
	}

	public boolean getTrimStrings()
	{
		return trimStrings;
	}

	public boolean getTruncbin()
	{
		return truncbin;
	}
}
