/*
 * Builds, on first request, the list of asynchronous processes asked for by an event response. It
 * scans the response's command descriptors for ASYNC_PROC_Transportable payloads and turns each
 * one into a Process built from its process URL, child ref id and parameters map. Two response
 * kinds are read: ITransportablesEventResponse through getCommandDescriptors, and
 * IHttpClientEventResponse through getReturnedDescriptors. Any other response, or null, yields no
 * processes. The result is cached, and the controller is only held so it can be handed back.
 */
package com.norlabex.j2ee.comms.asyncManager.strategies;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.client.grasp.ASYNC_PROC_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.client.IHttpClientEventResponse;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.event.ITransportablesEventResponse;
import com.norlabex.j2ee.comms.UniversalController;
import com.norlabex.j2ee.comms.asyncManager.Process;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This creates a list of processes that were requested by an event response. 
 * 
 */
public class EventResponseProcessListCreator implements ProcessListCreator
{
	private final IUniversalController controller;
	private final IEventResponse eventResponse;
	/**
	 * Null until the first getProcessList call, then holds the cached result that every later call
	 * returns.
	 */
	private List<Process> processList;
	
	
	/**
	 * Takes the concrete UniversalController but keeps it only as the IUniversalController that
	 * getUniversalController returns.
	 */
	public EventResponseProcessListCreator(UniversalController controller, IEventResponse eventResponse)
	{
		this.controller = controller;
		this.eventResponse = eventResponse ;
	}

	public List<Process> getProcessList() 
	{
		//lazy loading 
		if(processList == null)
		{
		  processList = new ArrayList<Process>() ;
		  
		  // The transportables kind is tested first, so a response that implements both interfaces
		  // is read only through getCommandDescriptors.
		  if(eventResponse != null && eventResponse instanceof ITransportablesEventResponse)
		  {
			  //go through all the command descriptors and find process commands
			  ITransportablesEventResponse response = (ITransportablesEventResponse) eventResponse ;
			  List<ISendCommandDescriptor> sendCommands = response.getCommandDescriptors() ;
			  
			  for(ISendCommandDescriptor sendCommandDescriptor: sendCommands)
			  {
				  Transportable transportable = sendCommandDescriptor.getTransportable() ;
				  // Descriptors carrying any other transportable, or none, are skipped; for
				  // example, three descriptors of which one carries an async transportable give a
				  // one-element list.
				  if(transportable instanceof ASYNC_PROC_Transportable)
				  {
					  ASYNC_PROC_Transportable asyncTransportable = (ASYNC_PROC_Transportable)transportable ;
					  // Processes are appended in descriptor order.
					  processList.add(new Process(asyncTransportable.getProcessUrl(),
							  				      asyncTransportable.getChildRefId() ,
							  				      asyncTransportable.getParametersMap())) ;
				  }
			  }
		  }
		  else if(eventResponse != null && eventResponse instanceof IHttpClientEventResponse)
		  {
			  //go through all the command descriptors and find process commands
			  IHttpClientEventResponse response = (IHttpClientEventResponse) eventResponse ;
			  List<ISendCommandDescriptor> sendCommands = response.getReturnedDescriptors() ;
			  
			  for(ISendCommandDescriptor sendCommandDescriptor: sendCommands)
			  {
				  Transportable transportable = sendCommandDescriptor.getTransportable() ;
				  if(transportable instanceof ASYNC_PROC_Transportable)
				  {
					  ASYNC_PROC_Transportable asyncTransportable = (ASYNC_PROC_Transportable)transportable ;
					  processList.add(new Process(asyncTransportable.getProcessUrl(),
							  				      asyncTransportable.getChildRefId() ,
							  				      asyncTransportable.getParametersMap())) ;
				  }
			  }
		  }
		   
		  // To be extra nice only use immutable collections 
		  if(processList.size() == 0)
			  processList = Collections.emptyList() ;
		}
		 
		// When nothing matched, the cached value is the shared immutable empty list, so adding to
		// it fails; a non-empty result is the ArrayList built above.
		return processList ;
	}
	
	public IUniversalController getUniversalController() { return controller; }
}
