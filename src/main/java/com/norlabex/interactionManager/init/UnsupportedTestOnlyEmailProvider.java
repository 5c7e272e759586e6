package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.WorkItemInteraction;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;
import com.norlabex.systemProperties.SystemProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This is a test provider used for simulating work from different work type pools.
 *
 * This class does not attempt to access the workflow database directly, but instead
 * simulates work for any work type requested on the interaction channel.
 */
public class UnsupportedTestOnlyEmailProvider extends AbstractWorkflowChannelProvider
{
	private static final String EMAIL_GATEWAY_STORAGE_LOCATION =
		"emailGateway.storageLocation";
	private static final String FILE_STORAGE_LOCATION =
		"fileStorage.location";
	private static final String FILE_SEPARATOR = "file.separator";

	/**
	 * Read once, when the class loads.
	 */
	private static final String fileSeparator = System.getProperty(FILE_SEPARATOR);

	private static final long serialVersionUID = -9006030186381223007L;

	/**
	 * @inheritDoc
	 */
	@Override
	public boolean isChannelProviderValid(boolean displayError)
	{
		return true;
	}

	/**
	 * Create a WorkItemInteraction object for the given work item content.
	 *
	 * @param content The interaction content
	 * @return WorkItemInteraction
	 */
	public WorkItemInteraction createGTInteractionForWorkItemContent(
		IWorkItemContent content)
	{
		return new WorkItemInteraction(this, content);
	}

	/**
	 * Get the next workflow email, and post it as a new work item interaction.
	 * <p>
	 * Simulates workflow work pulled from a test source instead of a
	 * real workflow virtual queue.
	 * @return true, if successful
	 */
	@Override
	public boolean getNextInteraction()
	{
		if (isWorkflowLoggedIn() && isAvailable())
		{

			IWorkItemContent content = null;

			// Only the first work type is used. This throws if workTypes is empty.
			getLog().asDebug("Query workflow for workflow message with type [" +
					workTypes.get(0) + "]");


			// Any Throwable is caught, so a failure here ends in a false return rather than
			// propagating.
			try
			{
				content = getNextWorkItemContent();

			}
			catch (Throwable err)
			{
				getLog().asError("Error occurred while getting next workflow message");
				getLog().asError(err);
			}
			if (content != null)
			{
				getLog().asInfo("Workitem found for worktype [" + workTypes.get(0) + "]");
				// Availability is checked again after the content is built. If it has dropped, the
				// content is discarded and false is returned.
				if (isAvailable())
				{
					WorkItemInteraction pushedInteraction =
						createGTInteractionForWorkItemContent(content);
					controller.postNewWorkItemInteractionEvent(getChannelID(), pushedInteraction);
					// Recorded only after the new work item event has been posted.
					pushedInteractions.add(pushedInteraction);
					return true;
				} else
				{
					getLog().asDebug("Session unavailable on workflow channel [" +
						workTypes.get(0) + "]");
				}

			}
		} else {
			getLog().asError("Cannot logout of workflow client API - " +
					"not logged in - workType[" + workTypes.get(0) + "]");
		}
		return false;
	}

	/**
	 * Simulate retrieving the next email message to receive.
	 * @return work item content
	 */
	private IWorkItemContent getNextWorkItemContent()
	{
		return generateTestEmail();
	}

	/**
	 * Create an IWorkItemContent object for testing.
	 * @return work item test email
	 */
	private IWorkItemContent generateTestEmail()
	{
		String emailStorageLocation =
				SystemProperties.getInstance().getValue(EMAIL_GATEWAY_STORAGE_LOCATION);
		String fileStorageLocation =
				SystemProperties.getInstance().getValue(FILE_STORAGE_LOCATION);
		EmailWorkItemContent content = new EmailWorkItemContent();

		content.setFrom(getTestAddress("testFrom@localhost"));
		// The millisecond suffix makes subjects differ between emails, unless two are made within
		// the same millisecond.
		content.setSubject("Test Subject" + System.currentTimeMillis());
		content.setBody("Test Body");
		content.setTo(getTestAddress("testTo@localhost"));
		Date date = new Date();
		content.setSentDate(date);
		List<EmailAttachment> attachments = new ArrayList<EmailAttachment>();

		StringBuilder sb = new StringBuilder();
		sb.append("This is a test attachment.");

		String fileName = "attachment.txt";
		// For example, "attachment.txt-123456".
		String storageFilename = fileName + "-" + System.currentTimeMillis();
		
		String filePath = emailStorageLocation + fileSeparator + storageFilename;
		try
		{
			// A failed write is logged, and the email is then returned without the attachment.
			writeToFile(sb, emailStorageLocation, storageFilename);
		} catch (IOException e)
		{
			getLog().asError("Exception while storing Attachments " +
				e.getMessage());
			content.setAttachments(attachments);
			return content;
		}
		sb = null;
		// Gives the path relative to fileStorage.location. For example, email storage
		// "/data/files/email" with file storage "/data/files" gives
		// "/email/attachment.txt-123456". The email location must start with the file storage
		// location: a shorter path throws StringIndexOutOfBoundsException, and a missing property
		// throws NullPointerException.
		String dbFilePath = filePath.substring(fileStorageLocation.length());
		// Ensures the relative path always starts with a separator.
		if (!dbFilePath.startsWith(fileSeparator))
		{
			dbFilePath = fileSeparator + dbFilePath;
		}
				
		attachments.add(new EmailAttachment(storageFilename, dbFilePath, fileName));			
		content.setAttachments(attachments);
		return content;
	}

	/**
	 * Writes the text to the specified path and filename. 
	 * @param stringBuilder - string builder
	 * @param path - file path
	 * @param fileName - file name
	 * @throws IOException - if the file cannot be written
	 */
	private static void writeToFile(StringBuilder stringBuilder, 
				String path, String fileName) 
			throws IOException
	{

		BufferedWriter bufferedWriter = null;
		File file = null;

		// A local copy with the same value as the class constant.
		String fileSeparator = System.getProperty("file.separator");

		try
		{
			file = new File(path);
			// Creates any missing directories. The result is ignored, and a failure shows up as an
			// IOException from FileWriter.
			file.mkdirs();

			// Overwrites any existing file of the same name, using the platform default charset.
			FileWriter writer = new FileWriter(path + fileSeparator + fileName);
			bufferedWriter = new BufferedWriter(writer);
			bufferedWriter.append(stringBuilder);
		} finally
		{
			file = null;
			if (bufferedWriter != null)
			{
				// Closing the BufferedWriter also flushes and closes the underlying FileWriter.
				bufferedWriter.close();
			}
		}
	}

	/**
	 * Simulates sending the work item; only logs it.
	 *
	 * @param workItemContent The content of the work item that is to be sent
	 * @return IReturnValue with an error code of 0 for success.
	 */
	@Override
	public IReturnValue send(IWorkItemContent workItemContent)
	{
		getLog().asInfo("UnsupportedTestOnlyEmailProvider : Sending work " +
			workItemContent.toString());

		// This and the other work item operations do nothing beyond logging, and always return
		// code 0.
		return new InteractionReturnValue(
			0, "Success");
	}

	/**
	 * Simulates reassigning the work item; only logs it.
	 *
	 * @param workItemContent The content of the work item that is to be
	 *         reassigned.
	 * @param queueName The name of the queue to reassign the work item to.
	 * @param agentId The agent that should receive this work item.
	 * @return IReturnValue with an error code of 0 for success.
	 */
	@Override
	public IReturnValue reassign(IWorkItemContent workItemContent,
		String queueName, String agentId)
	{
		getLog().asInfo("UnsupportedTestOnlyEmailProvider : Reassigning work " +
			workItemContent.toString() + " to queue " + queueName +
			" and agent " + agentId);

		return new InteractionReturnValue(
			0, "Success");
	}

	/**
	 * Simulates accepting the work item; only logs it.
	 *
	 * @param workItemContent The content of the work item that is to be
	 *         accepted.
	 * @return IReturnValue with an error code of 0 for success.
	 */
	@Override
	public IReturnValue accept(IWorkItemContent workItemContent)
	{
		getLog().asInfo("UnsupportedTestOnlyEmailProvider : Accepting work " +
			workItemContent.toString());

		return new InteractionReturnValue(
			0, "Success");
	}

	/**
	 * Simulates restoring the work item; only logs it.
	 *
	 * @param workItemContent The content of the work item that is to be
	 *         restored.
	 * @return IReturnValue with an error code of 0 for success.
	 */
	@Override
	public IReturnValue restore(IWorkItemContent workItemContent)
	{
		getLog().asInfo("UnsupportedTestOnlyEmailProvider : Restoring work " +
				workItemContent.toString());

		return new InteractionReturnValue(
			0, "Success");
	}

	/**
	 * Simulates rescheduling the work item; only logs it.
	 *
	 * @param workItemContent The content of the work item that is to be
	 *         rescheduled.
	 * @param scheduledTime The date to reschedule the work item for.
	 * @return IReturnValue with an error code of 0 for success.
	 */
	@Override
	public IReturnValue reschedule(IWorkItemContent workItemContent,
		Date scheduledTime)
	{
		getLog().asInfo("UnsupportedTestOnlyEmailProvider : Rescheduling work " +
			workItemContent.toString() + " to date " + scheduledTime);

		return new InteractionReturnValue(
			0, "Success");
	}

	/**
	 * Simulates removing the work item; only logs it.
	 *
	 * @param workItemContent The content of the work item that is to be
	 *         removed.
	 * @return IReturnValue with an error code of 0 for success.
	 */
	@Override
	public IReturnValue remove(IWorkItemContent workItemContent)
	{
		getLog().asInfo("UnsupportedTestOnlyEmailProvider : Removing work " +
			workItemContent.toString());

		return new InteractionReturnValue(
			0, "Success");
	}

	/**
	 * Simulates suspending the work item; only logs it.
	 *
	 * @param workItemContent The content of the work item that is to be
	 *         suspended.
	 * @return IReturnValue with an error code of 0 for success.
	 */
	@Override
	public IReturnValue suspend(IWorkItemContent workItemContent)
	{
		getLog().asInfo("UnsupportedTestOnlyEmailProvider : Suspending work " +
			workItemContent.toString());

		return new InteractionReturnValue(
			0, "Success");
	}

	/**
	 * Simulates pending the work item; only logs it.
	 *
	 * @param workItemContent The content of the work item that is to be pended.
	 * @return IReturnValue with an error code of 0 for success.
	 */
	@Override
	public IReturnValue pend(IWorkItemContent workItemContent)
	{
		getLog().asInfo("UnsupportedTestOnlyEmailProvider : Pending work " +
			workItemContent.toString());

		return new InteractionReturnValue(
			0, "Success");
	}

	/**
	 * Simulates submitting the work item; only logs it.
	 *
	 * @param workItemContent The content of the work item that is to be
	 *         submitted.
	 * @return IReturnValue with an error code of 0 for success.
	 */
	@Override
	public IReturnValue submit(IWorkItemContent workItemContent)
	{
		getLog().asInfo("UnsupportedTestOnlyEmailProvider : Submit work " +
			workItemContent.toString());

		return new InteractionReturnValue(
			0, "Success");
	}

	/**
	 * Get a test address from user-provided string.
	 * @param address string containing email address
	 * @return list of email addresses
	 */
	private List<String> getTestAddress(String address)
	{
		// Returns a new single-element list on every call.
		List<String> fromAddress = new ArrayList<String>();
		fromAddress.add(address);
		return fromAddress;
	}
}
