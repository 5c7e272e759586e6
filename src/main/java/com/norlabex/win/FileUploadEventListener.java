package com.norlabex.win;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.event.response.OnInputEventResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.services.secureUploader.FileUploadStatus;

/**
 * Event listener used for file uploads. When an event has been processed the
 * command descriptors of the response are passed to the FileUploadStatus and
 * it is notified that processing of the event is complete.
 */
public class FileUploadEventListener implements IEventListener
{
	/**
	 * The FileUploadStatus instance for this FileUploadEventListener.
	 */
	private FileUploadStatus fus;

	/**
	 * Creates an instance of the FileUploadEventListener class.
	 * @param fus The FileUploadStatus instance for the new FileUploadEventListener.
	 */
	public FileUploadEventListener(FileUploadStatus fus)
	{
		this.fus = fus;
	}

	/**
	 * This method is called when events have been processed and this listener has been called
	 * back. The response is then passed to this listener. The command descriptors are extracted
	 * from the OnInputEventResponse, the completion status (setEventCompleted) is set and
	 * waiting threads are notified.
	 *
	 * @param event The event that was put on the queue.
	 * @param response The response from the commands written to the client equal
	 *            to the number of commands on the event.
	 */
	public void eventProcessed(IEvent event, IEventResponse response)
	{
		fus.setEventCompleted(true,((OnInputEventResponse)response).getCommandDescriptors());
		synchronized(fus)
		{
			fus.notifyAll();
		}
	}

	/**
	 * If an error occured and the eventProcessed(IEvent,IEventResponse) was never called this method
	 * is called.
	 * @param event The event that was put on the queue.
	 * @param epe The error that occured.
	 */
	public void eventProcessed(IEvent event, EventProcessorException epe)
	{
		ShipsLog.out.asError("An error occured while processing client event");
		ShipsLog.out.asError(epe);
	}
}
