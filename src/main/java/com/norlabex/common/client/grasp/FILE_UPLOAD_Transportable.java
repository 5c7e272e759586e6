/*
 * Carries an uploaded file's bytes together with its path, content type, upload type, and the form
 * and object IDs it belongs to.
 */
package com.norlabex.common.client.grasp;

public class FILE_UPLOAD_Transportable extends Transportable
{
	public String ContentType;
	public byte[] FileContents;
	public String FilePath;
	public int FormID;
	public int ObjectID;
	public String UploadType;

	public int code()
	{
		return 149;
	}
}

