/*
 * Receives an upload's outcome: saved file details on success, or an error code on failure.
 */
package com.norlabex.services.secureUploader;

public interface IFileUploadStatusPoster
{

	public void notifySuccess(String uploadedFilePath, String originalFileName,
			String mimeType, String uploadTypeName, UploadSource source);
	
	public void notifyError(int errorCode, String uploadTypeName,
			UploadSource source);	
}
