/*
 * Asks the dialler for its jobs by sending ListJobs with code A, and passes each data reply's job
 * field names to the channel provider until the completion reply ends the operation. A failure
 * cleans up and reports the reason through handleListAvailableJobsFailure.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.ListJobs;

public class ListAvailableJobsOperation extends BaseAvayaPCOperation {
	private static final String LIST_ALL_JOBS_CODE = "A";

	public ListAvailableJobsOperation(IAvayaPCChannelProvider channelProvider,
			IChannelProviderConnection connection) {

		super(channelProvider, connection);
	}

	@Override
	public boolean handle(ListJobs message) {
		// Data is tested before completion, so a reply that is both is treated as data only and
		// does not end the operation.
		if (message.isDataMessage())
			getChannelProvider().handleListAvailableJobsSuccess(
					message.getJobFieldNames(true));
		else if (message.isCompleteMessage())
			cleanupOperation();

		return true;
	}

	@Override
	protected void handleOperationFailure(String failureReason) {
		cleanupOperation();
		getChannelProvider().handleListAvailableJobsFailure(failureReason);
	}

	@Override
	protected IAvayaPCOutboundMessage instantiateMessage() {
		return AvayaPCOutboundMessageFactory.createListJobs(LIST_ALL_JOBS_CODE);
	}
}
