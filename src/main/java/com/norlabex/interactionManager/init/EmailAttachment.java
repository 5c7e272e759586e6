package com.norlabex.interactionManager.init;

import java.io.Serializable;

/**
 * Container for file attachment information.
 */
public class EmailAttachment implements Serializable
{
	/**
	 * Changing this value breaks deserialization of previously serialized attachments.
	 */
	private static final long serialVersionUID = 3222711198306880858L;
	
	private String fileName = null;
	private String fileLocation = null;
	private String originalFileName = null;
	
	/**
	 * All three values are stored as given, without checks, and any of them may be null.
	 * originalFileName is kept separately, so changing fileName later leaves it unchanged.
	 */
	public EmailAttachment(String fileName, String fileLocation, String originalFileName)
	{
		this.fileName = fileName;
		this.fileLocation = fileLocation;
		this.originalFileName = originalFileName;
	}

	/**
	 * Returns the fileName.
	 * @return String
	 */
	public String getFileName() 
	{
		return fileName;
	}
	
	/**
	 * Sets the fileName.
	 * @param name The fileName to set
	 */
	public void setFileName(String name) 
	{
		this.fileName = name;
	}

	/**
	 * Returns the fileLocation.
	 * @return String
	 */
	public String getFileLocation() 
	{
		return fileLocation;
	}

	/**
	 * Sets the fileLocation.
	 * @param location The fileLocation to set
	 */
	public void setFileLocation(String location)
	{
		this.fileLocation = location;
	}

	/**
	 * Returns the originalFileName.
	 * @return String
	 */
	public String getOriginalFileName()
	{
		return originalFileName;
	}

	/**
	 * Sets the originalFileName.
	 * @param originalFileName The originalFileName to set.
	 */
	public void setOriginalFileName(String originalFileName)
	{
		this.originalFileName = originalFileName;
	}

}
