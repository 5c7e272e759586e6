package com.norlabex.services.secureUploader;

/**
 * Exception that indicates that something went wrong
 * with validating a file upload, either as part of processing
 * an upload request on the server, or as a result of an error
 * notification from the controller.
 */
public class FileUploadException extends Exception
{
	private static final long serialVersionUID = 3639053456788024316L;

	/** Exception indicating that the upload type named in the
	 * upload request was not found */
	public static final int UPLOAD_TYPE_NOT_FOUND = 1;
	
	/** Exception indicating that the current user lacks the
	 * necessary rights to perform the upload */
	public final static int NOT_AUTHORIZED = 2;
	
	/** Exception indicating that no file was actually uploaded */
	public final static int NO_FILE_UPLOADED = 3;
	
	/** Exception indicating that the type of the file uploaded
	 * did not match the acceptable MIME types configured for the
	 * upload type
	 */
	public final static int WRONG_FILE_TYPE = 4;
	
	/** Exception indicating that the uploaded file was larger than
	 * the max size configured for the upload type
	 */
	public final static int FILE_TOO_BIG = 5;

	/**
	 * Exception indicating that something went wrong while transferring
	 * the uploaded file to the temporary upload directory 
	 */
	public final static int FILE_WRITE_ERROR = 6;
	
	/**
	 * These codes reach event handlers as "errorCode" in FileUploadFailure events, so the constant
	 * values must stay unchanged.
	 */
	private final int errorCode;
	
	/**
	 * Create an FileUploadException having the given error code.
	 * @param errorCode one of the constants defined in this class
	 */
	public FileUploadException(int errorCode)
	{		
		// The code is not checked against the constants. No message is passed to Exception, so
		// getMessage() returns null and the code is the only detail carried.
		this.errorCode = errorCode;
	}
	
	/**
	 * Return the error code passed in to the constructor.
	 * @return the error code that describes why the file upload failed
	 */
	public int getErrorCode()
	{
		return errorCode;
	}
	
}
