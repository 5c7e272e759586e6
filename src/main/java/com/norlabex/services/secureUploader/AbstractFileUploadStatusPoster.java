package com.norlabex.services.secureUploader;

import FESI.Data.ESNumber;
import FESI.Data.ESString;

import java.util.HashMap;
import java.util.Map;

/**
 * Base class for objects that post file upload
 * success or error to observers.
 */
public abstract class AbstractFileUploadStatusPoster implements IFileUploadStatusPoster
{	
	/**
	 * Notify the controller that a file upload completed successfully.
	 * 
	 * @param uploadedFilePath the full path to the temporary location to which the server
	 *         wrote the file
	 * @param originalFileName the filename that the client originally provided; typically,
	 *         the full path ala C:\Users\someuser\Desktop\test.txt
	 * @param mimeType the mime type of the uploaded file
	 * @param uploadTypeName the type of upload requested
	 * @param source object that describes the screen object and form in which the upload
	 *      control that initiated this upload was placed
	 */
	public void notifySuccess(String uploadedFilePath, String originalFileName,
			String mimeType, String uploadTypeName, UploadSource source)
	{
		// Values are stored as ESValue because postEvent implementations convert each entry to an
		// event parameter. The keys become the names of the handler's local variables.
		HashMap dataMap = new HashMap();

		ESString tpath = new ESString(uploadedFilePath);
		dataMap.put( "uploadedFilePath", tpath );

		// Only the last segment of the client-supplied name is passed on, so client directory
		// names never reach the event.
		String displayName = getFileName( originalFileName );
		ESString oPath = new ESString( displayName );
		dataMap.put( "originalFileName", oPath );
		
		ESString type = new ESString(mimeType);
		dataMap.put( "uploadedFileMimeType", type );
		
		ESString name = new ESString( uploadTypeName );
		dataMap.put( "uploadTypeName", name );
		
		postEvent("FileUploadSuccess", dataMap, source);
	}

	/**
	 * Notify the controller that a file upload failed.
	 * 
	 * @param errorCode a code that specifies what went wrong; see
	 *        FileUploadException.java for the list of error codes
	 * @param uploadTypeName the type of upload requested
	 * @param source object that describes the screen object and form in which the upload
	 *      control that initiated this upload was placed
	 */	
	public void notifyError(int errorCode, String uploadTypeName,
			UploadSource source)
	{
		HashMap dataMap = new HashMap();
		
		// The code is one of the FileUploadException constants, sent as a script number.
		ESNumber errorCodeValue = ESNumber.valueOf(errorCode);
		dataMap.put("errorCode", errorCodeValue);

		ESString stringValue = new ESString(uploadTypeName);
		dataMap.put("uploadTypeName", stringValue);
		
		postEvent("FileUploadFailure", dataMap, source);				
	}	
	
	/**
	 * Post the named event having the given parameters to the
	 * controller.
	 * 
	 * @param eventName the name of the event without the leading obj: part
	 * @param dataMap data that will be placed in local variables
	 *    initialized prior to the event handler running
	 * @param source object that describes the screen object and form in which the upload
	 *      control that initiated this upload was placed
	 */
	protected abstract void postEvent(String eventName, Map dataMap, UploadSource source);
	
	/**
	 * Given the path of the file named by the client in an upload request,
	 * extract the filename only. If there is no path separating character,
	 * then return the original path.
	 * 
	 * @param originalName a path like C:\Users\someuser\Desktop\test.txt
	 * @return the filename extracted from the path, ala test.txt
	 */
	static public String getFileName(String originalName )
	{
		// '/' is checked first. A name containing both separators is split at its last '/', so
		// "C:\dir/a\b.txt" gives "a\b.txt". A trailing separator yields "", and a null name throws
		// NullPointerException.
		String parsedName;
		if( originalName.indexOf( '/' ) != -1 )
		{
			parsedName = originalName.substring( originalName.lastIndexOf( '/' ) + 1 );
		}
		else if( originalName.indexOf( '\\' ) != -1 )
		{
			parsedName = originalName.substring( originalName.lastIndexOf( '\\' ) + 1 );
		}
		else
		{
			parsedName = originalName;
		}
		return parsedName;
	}	
	
}
