/*
 * Describes an accepted upload: the allowed MIME types, the allowed user roles and a maximum size
 * in kilobytes.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UploadType</code> of the business process model.
 */
public class UploadType extends Definition
{
	/**
	 * Both arrays start empty rather than null, so callers can loop over them without a null
	 * check.
	 */
	private MimeType[] acceptableMimeTypes = new MimeType[0];
	private UserRole[] acceptableUserRoles = new UserRole[0];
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
