package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UploadTypeList</code> of the business process model.
 */
public class UploadTypeList extends TypeDefinition
{
	private UploadType[] uploadTypess;

	public UploadType[] getUploadTypess()
	{
		return uploadTypess;
	}
}
