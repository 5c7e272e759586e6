package com.norlabex.services.secureUploader;

import java.util.List;

/**
 * Object used to block the callback thread until the event dispatch
 * thread receives the response to the file upload event.
 */
public class FileUploadStatus
{

	/**
	 * FileUploadStatusPoster waits on this object's monitor until this flag is true. Whoever
	 * completes the event must call setEventCompleted(true, ...) while holding the monitor, and
	 * then notify, or the waiting thread never wakes.
	 */
	private boolean eventProcessed;
	private List responseDescriptors;

	/**
	 * Should be called immediately after the response to the file upload event
	 * is received.
	 * @param processed boolean indicating whether the response was processed or not
	 * @param responseDescriptors a list of PushDescriptor containing the
	 *        server response to the file upload event
	 */
	public void setEventCompleted(boolean processed, List responseDescriptors)
	{
		// Passing false leaves the waiting poster blocked.
		eventProcessed = processed;
		this.responseDescriptors = responseDescriptors;
	}

	/**
	 * Returns true if the response was actually processed.
	 * 
	 * @return true if the response was processed
	 */
	public boolean isCompleted()
	{
		return eventProcessed;
	}

	/**
	 * Get a List of PushDescriptor containing the server
	 * response to the file upload event.
	 * @return a list of PushDescriptor
	 */
	public List getResponseDescriptors()
	{
		return responseDescriptors;
	}
}
