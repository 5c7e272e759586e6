package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UploadType</code> of the business process model.
 */
public class UploadType extends Definition
{
	private MimeType[] acceptableMimeTypes;
	private UserRole[] acceptableUserRoles;
	private int maxFileSizeInKB;

	public MimeType[] getAcceptableMimeTypes()
	{
		return acceptableMimeTypes;
	}

	public UserRole[] getAcceptableUserRoles()
	{
		return acceptableUserRoles;
	}

	public int getMaxFileSizeInKB()
	{
		return maxFileSizeInKB;
	}
}
