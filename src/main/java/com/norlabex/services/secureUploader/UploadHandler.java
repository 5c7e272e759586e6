package com.norlabex.services.secureUploader;

import com.norlabex.common.bpd.base.MimeType;
import com.norlabex.common.bpd.base.UploadType;
import com.norlabex.common.bpd.base.UploadTypeList;
import com.norlabex.common.bpd.base.UserRole;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.servlets.uploadService.NotAuthorizedException;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Object that takes care of validating the Java file upload
 * request on the server and forwarding the outcome of the
 * attempted upload to the controller.
 */
public class UploadHandler
{
	/**
	 * This property must name a directory path. If it is unset, new File(null) throws
	 * NullPointerException.
	 */
	private static final String UPLOAD_TEMP_DIR_PROPERTY = "kernel.secureuploader.tempdir";
	/** String identifying an octet stream mime type; used in
	 *  cases where the user agent does not volunteer a file type */
	static private final String OCTET_STREAM_TYPE = "application/octet-stream";
	
	/** A LogicalAddress pointing to the repository node containing 
	 * the upload type definitions for a given implementation of this product.
	 */
	public static final String UPLOAD_TYPE_LIST_PATH = "Resources.Client.UploadTypeList";
	
	/** Object used to notify observers (e.g., the controller) of
	 * the success or failure of the file upload.
	 */
	private final IFileUploadStatusPoster statusPoster;
	
	/** The username of the currently logged-in user. Used with the
	 * security store to see if the current user has permission to
	 * upload to the specified upload type.
	
	 */
	private final String username;
	
	/** Abstraction for accessing the security repository. Used to
	 * see if the current user has permission to do the upload.
	 */
	private final ISecurityStore securityStore;
	
	/** Object that contains the upload type definition list
	 * 
	 */
	private final UploadTypeList uploadTypeList;
	
	/** Object that describes the screen object and form in which the
	 * upload control that initiated this upload was placed
	 */
	private final UploadSource source;

	/**
	 * Object that encapsulates the data about the uploaded file. 
	 */
	public static class UploadFile
	{
		private final String fileName;
		private final InputStream contents;
		private final long fileSize;
		private final String contentType;

		/**
		 * Creates an UploadFile describing an uploaded file.
		 * 
		 * @param fileName the name of the uploaded file
		 * @param contents an InputStream from which the contents of the uploaded file
		 * may be read
		 * @param contentType the type of the uploaded file
		 * @param fileSize the size of the uploaded file in bytes
		 */
		public UploadFile(String fileName, InputStream contents,
				String contentType, long fileSize)
		{
			this.fileName = fileName;
			this.contents = contents;
			this.contentType = contentType;
			this.fileSize = fileSize;
		}

		/**
		 * Returns an InputStream from which the contents of the uploaded file
		 * may be read.
		 * 
		 * @return an InputStream from which the contents of the uploaded file
		 * may be read
		 */
		public InputStream getContents()
		{
			return contents;
		}

		/**
		 * Returns the type of the uploaded file.
		 * 
		 * @return the type of the uploaded file
		 */
		public String getContentType()
		{
			return contentType;
		}

		/**
		 * Returns the name of the uploaded file.
		 * 
		 * @return the name of the uploaded file
		 */
		public String getFileName()
		{
			return fileName;
		}

		/**
		 * Returns the size of the uploaded file in bytes.
		 * 
		 * @return the size of the uploaded file in bytes
		 */
		public long getFileSize()
		{
			return fileSize;
		}
	}

	public UploadHandler(IFileUploadStatusPoster statusPoster, UploadTypeList uploadTypeList,
			String username, ISecurityStore securityStore, UploadSource source)
	{
		this.statusPoster = statusPoster;
		this.uploadTypeList = uploadTypeList;
		this.username = username;
		this.securityStore = securityStore;
		this.source = source;
	}
	
	/**
	 * The steps run in order: type lookup, role check, type and size check, then save. The first
	 * failure posts its code and skips the later steps, so a rejected file is never written.
	 * NotAuthorizedException propagates with no notification.
	 */
	public void handleUpload(String uploadTypeName, UploadFile uploadFile)
		throws NotAuthorizedException
	{
		try
		{
			UploadType uploadType = getUploadTypeDescriptor(uploadTypeName);
			checkAuthorization(uploadType);
			checkFile(uploadType, uploadFile.getContentType(), uploadFile.getFileSize());
			String savedFilePath = saveFileToTempDir(uploadTypeName, uploadFile.getContents()); 
			// The client's content type is reported as given and may be null, even though
			// checkFile treated null as an octet stream.
			statusPoster.notifySuccess(savedFilePath, uploadFile.getFileName(), uploadFile.getContentType(),
					uploadTypeName, source);
		}
		catch (FileUploadException e)
		{
			statusPoster.notifyError(e.getErrorCode(), uploadTypeName, source);
		}
	}

	private UploadType getUploadTypeDescriptor(String uploadTypeName) throws FileUploadException
	{
		UploadType uploadType = null;
		// The first type whose name matches exactly, including case, wins.
		UploadType[] types = uploadTypeList.getUploadTypess();
		
		for( int i = 0; i < types.length; i++ )
		{
			if( types[i].getName().equals(uploadTypeName))
			{
				uploadType = types[i];
				break;
			}
		}

		if (uploadType == null)
			throw new FileUploadException( FileUploadException.UPLOAD_TYPE_NOT_FOUND );
		
		return uploadType;
	}
	
	private void checkFile(UploadType uploadType, String contentType, long fileSize )
		throws FileUploadException
	{
		String fileType = contentType;
		// A null type is checked as "application/octet-stream". It passes only if that type is
		// listed or no types are configured.
		if( contentType == null )
		{
			fileType = OCTET_STREAM_TYPE;
		}

		if ( ! correctFileType(uploadType, fileType) )
			throw new FileUploadException( FileUploadException.WRONG_FILE_TYPE );
		
		if( fileIsTooBig(uploadType, fileSize))
			throw new FileUploadException( FileUploadException.FILE_TOO_BIG );
	}
	
	private boolean fileIsTooBig(UploadType uploadType, long fileSize )
	{
		boolean fileIsTooBig = false;
		
		// The limit is converted from KB to bytes: 100 KB gives 102400 bytes. A file exactly at
		// the limit passes.
		long maxFileSize = uploadType.getMaxFileSizeInKB() * 1024;
		if( maxFileSize < fileSize )
		{
			fileIsTooBig = true;
		}
		
		return fileIsTooBig;
	}
	
	private boolean correctFileType(UploadType uploadType, String fileType)
	{
		boolean typeOk = false;
		
		MimeType[] mimeTypes = uploadType.getAcceptableMimeTypes();
		
		if (mimeTypes.length == 0)
			// no mime types specified means that all are allowed
			return true;
		
		for( int i = 0; i < mimeTypes.length; i++ )
		{
			String mime = mimeTypes[i].getMime();
			// The comparison is exact and case-sensitive, so a type carrying parameters such as ";
			// charset=..." does not match.
			if( mime.equals(fileType))
			{
				typeOk = true;
				break;
			}
		}
		
		return typeOk;
	}
	
	/**
	 * Check to see if the current user has the necessary rights to do an upload.
	 * If the current user has an acceptable user role, then the method returns
	 * quietly, but if the current user lacks all acceptable user roles, then a
	 * FileUploadException is thrown to denote failure.
	 * @throws NotAuthorizedException if we can't get the groups of the current
	 *         user (system problems)
	 * @throws FileUploadException if the current user lacks any acceptable
	 *         user role
	 */
	private void checkAuthorization( UploadType uploadType )	
	throws NotAuthorizedException, FileUploadException
	{
		List groupsForUser = null;
		
		try
		{
			// Groups are fetched before the empty-roles check, so a security store failure rejects
			// even types that allow all roles.
			groupsForUser = securityStore.listGroupsForAgent(username);
		}
		catch (Exception e)
		{
			throw new NotAuthorizedException("unable to check list of groups for agent \"" + username + "\"");
		}
		
		UserRole[] userRoles = uploadType.getAcceptableUserRoles();
		
		if (userRoles.length == 0)
			// no roles specified means that all are allowed
			return;				
		
		boolean isAllowed = false;;
		for (int i=0; i<userRoles.length; i++)
		{
			String userRole = userRoles[i].getUserRole();
			
			isAllowed = groupsForUser.contains(userRole);
						
			if (isAllowed)
				break;
		}
		
		if( ! isAllowed )
			throw new FileUploadException(FileUploadException.NOT_AUTHORIZED);
	}

	/**
	 * Save the file contents contained in the given InputStream to
	 * a file in the configured temp directory for upload files.
	 * 
	 * @param uploadTypeName the name of the upload type, used as the prefix
	 * of the temp file name
	 * @param fileContents the uploaded file
	 * @return the path to which the file was saved
	 * @throws FileUploadException if saving the file to disk fails
	 */
	private String saveFileToTempDir(String uploadTypeName, InputStream fileContents) throws FileUploadException
	{
		String tempDirPath = SystemProperties.getInstance().getValue(UPLOAD_TEMP_DIR_PROPERTY );		
		File tempDir = new File(tempDirPath);
		// A missing directory is created. A path that exists but is not a directory fails with
		// FILE_WRITE_ERROR.
		if ((!tempDir.exists()) && !tempDir.mkdirs())
		{
			throw new FileUploadException( FileUploadException.FILE_WRITE_ERROR );
		}
		if (!tempDir.isDirectory())
		{
			throw new FileUploadException( FileUploadException.FILE_WRITE_ERROR );
		}
		
		File tempFile;
		try
		{
			// createTempFile requires a prefix of at least three characters. A shorter upload type
			// name throws IllegalArgumentException, which escapes handleUpload. An empty suffix
			// means no ".tmp" ending is added.
			tempFile = File.createTempFile(uploadTypeName,"", tempDir);
		}
		catch (IOException e)
		{
			throw new FileUploadException( FileUploadException.FILE_WRITE_ERROR );
		}
		
		InputStream tempUploadStream = null;
		FileOutputStream outputStream = null;
		try
		{
			outputStream = new FileOutputStream(tempFile);
			tempUploadStream = fileContents;
			transfer(tempUploadStream, outputStream);
			// The caller's input stream is closed here on success as well as on failure. On
			// failure, the partly written temp file is left on disk.
			tempUploadStream.close();
			outputStream.close();
		}
		catch( IOException e )
		{
			if( tempUploadStream != null )
			{
				try
				{
					tempUploadStream.close();
				}
				catch( IOException exmin )
				{
				}
			}
			if( outputStream != null )
			{
				try
				{
					outputStream.close();
				}
				catch( IOException exmin )
				{
				}
			}
			// Errors from closing during cleanup are ignored so that the write error is the one
			// reported.
			throw new FileUploadException( FileUploadException.FILE_WRITE_ERROR );
		}
		
		// The absolute path is reported to observers as "uploadedFilePath".
		return tempFile.getAbsolutePath();
	}

	/**
	 * Utility method to transfer a file from the input stream to the output stream.
	 * 
	 * @param tempUploadStream the stream from which the file is transferred
	 * @param outputStream the destination file to which the file is transferred
	 * 
	 * @throws IOException if anything goes wrong
	 */
	private void transfer(InputStream tempUploadStream,
		FileOutputStream outputStream) throws IOException
	{
		byte []buf = new byte[1024];
		int numBytesRead = 0;
		// The stream is copied in 1 KB chunks. read returns -1 at end of stream.
		while( ( numBytesRead = tempUploadStream.read(buf,0,buf.length) ) > 0 )
		{
			 outputStream.write(buf,0,numBytesRead);
		}
	}	
	
}
