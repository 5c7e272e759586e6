/*
 * Builds the operation objects for the start and execute steps of a consult transfer and a consult
 * conference. It picks one of two variants based on the transfer type given at construction. Each
 * getter creates a new operation from the same stored provider and connection plus the interaction
 * passed in, so one factory can serve many interactions.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.BaseAvayaPCOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultConferenceExecuteOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultConferenceHookFlashLineExecuteOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultConferenceHookFlashLineStartOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultConferenceStartOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultTransferExecuteOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultTransferHookFlashLineExecuteOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultTransferHookFlashLineStartOperation;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.ConsultTransferStartOperation;

public class ConsultTransferOperationFactory {
	public static final String STANDARD_TRANSFER = "STANDARD_TRANSFER"; 
	public static final String HOOK_FLASH_LINE = "HOOK_FLASH_LINE_TRANSFER"; 
	
	private final IAvayaPCChannelProvider channelProvider;
	private final IChannelProviderConnection connection;
	/**
	 * Every getter compares this with equals against STANDARD_TRANSFER and HOOK_FLASH_LINE, so a
	 * null value makes each getter throw a NullPointerException. The two constants hold different
	 * text: HOOK_FLASH_LINE is the string HOOK_FLASH_LINE_TRANSFER.
	 */
	private final String transferType;
	
	public ConsultTransferOperationFactory(IAvayaPCChannelProvider channelProvider, IChannelProviderConnection connection, String transferType)
	{
		this.channelProvider = channelProvider;
		this.connection = connection;
		this.transferType = transferType;
	}
	
	public BaseAvayaPCOperation getConsultTransferStartOperation(InteractionInterface interaction)
	{
		BaseAvayaPCOperation operation = null;
		
		// Unlike the other three getters, this one has a fallback. Any type other than
		// HOOK_FLASH_LINE, including an unrecognised string, gets the standard start operation.
		if(transferType.equals(HOOK_FLASH_LINE))
		{
			operation = new ConsultTransferHookFlashLineStartOperation(channelProvider, connection, interaction);
		}
		else
		{
			operation = new ConsultTransferStartOperation(channelProvider, connection, interaction);
		}
		
		return operation;
	}
	
	public BaseAvayaPCOperation getConsultTransferExecuteOperatioin(InteractionInterface interaction)
	{
		BaseAvayaPCOperation operation = null;
		
		// Only the two known types match here. Any other string leaves operation null, and that
		// null is returned, as in both conference getters below.
		if(transferType.equals(STANDARD_TRANSFER))
		{
			operation = new ConsultTransferExecuteOperation(channelProvider, connection, interaction);
		}
		else if(transferType.equals(HOOK_FLASH_LINE))
		{
			operation = new ConsultTransferHookFlashLineExecuteOperation(channelProvider, connection, interaction);
		}
		
		return operation;
	}
	
	public BaseAvayaPCOperation getConsultConferenceStartOperation(InteractionInterface interaction)
	{
		BaseAvayaPCOperation operation = null;
		
		// Conference start uses the same two-way choice and returns null for any other type.
		if(transferType.equals(STANDARD_TRANSFER))
		{
			operation = new ConsultConferenceStartOperation(channelProvider, connection, interaction);
		}
		else if(transferType.equals(HOOK_FLASH_LINE))
		{
			operation = new ConsultConferenceHookFlashLineStartOperation(channelProvider, connection, interaction);
		}
		
		return operation;
	}
	
	public BaseAvayaPCOperation getConsultConferenceExecuteOperation(InteractionInterface interaction)
	{
		BaseAvayaPCOperation operation = null;
		
		if(transferType.equals(STANDARD_TRANSFER))
		{
			operation = new ConsultConferenceExecuteOperation(channelProvider, connection, interaction);
		}
		else if(transferType.equals(HOOK_FLASH_LINE))
		{
			operation = new ConsultConferenceHookFlashLineExecuteOperation(channelProvider, connection, interaction);
		}
		
		return operation;
	}
}
