package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CopybookObject</code> of the business process model.
 */
public class CopybookObject extends TypeDefinition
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
	private int numberPictures;
	private CopybookPic[] pictures;
	private boolean trimStrings;
	private boolean truncbin;

	public String getEncoding()
	{
		return encoding;
	}

	public int getNumberPictures()
	{
		return numberPictures;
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
