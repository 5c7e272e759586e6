/*
 * Delivers an upload outcome to the controller and blocks until it answers. Each map entry becomes
 * an event parameter, all parameters go into a single event post for the source's form and object,
 * and the resulting input event is handed to the controller. The calling thread then waits on a
 * FileUploadStatus, which the attached listener is given, until its completed flag is set. Finally
 * it passes the returned push descriptors to the server push controller.
 */
package com.norlabex.services.secureUploader;

import FESI.Data.ESValue;

import com.norlabex.common.client.grasp.EVENT_PARAMETER_Transportable;
import com.norlabex.common.client.grasp.EVENT_POST_Transportable;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.win.FileUploadEventListener;
import com.norlabex.win.OnInputEvent;
import com.norlabex.win.OnInputEventProcessor;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FileUploadStatusPoster extends AbstractFileUploadStatusPoster
{
	private IUniversalController controller;
	
	public FileUploadStatusPoster(IUniversalController controller)
	{
		this.controller = controller;
	}
	
	protected void postEvent(String eventName, Map dataMap, UploadSource source)
	{
		// Marshall onto transportable objects
		Set keys = dataMap.keySet();
		// Every map value must be an ESValue and every key a String. Parameter order follows the
		// map's key iteration, which is unspecified for a HashMap.
		EVENT_PARAMETER_Transportable[] parameters = new EVENT_PARAMETER_Transportable[keys.size()];
		Iterator itr = keys.iterator();
		int i = 0;
		while( itr.hasNext() )
		{
			String key = (String)itr.next();
			ESValue object = (ESValue)dataMap.get( key );
			int typeOf = object.getTypeOf();				
			EVENT_PARAMETER_Transportable eventParameter = createEventParameter(key, object, typeOf);
			parameters[i] = eventParameter;
			i++;
		}				

		EVENT_POST_Transportable[] eventPostTransportables = new EVENT_POST_Transportable [1];
		
		eventPostTransportables[0] = createEventPost(eventName, source, parameters);
		
		OnInputEvent event = new OnInputEvent( 161, eventPostTransportables );
		event.setEventProcessor( new OnInputEventProcessor( controller.getClientController() ) );
		
		// wait for the response push descriptors, then hand them to the server push controller
		FileUploadStatus fus = new FileUploadStatus();
		event.setEventListener(new FileUploadEventListener( fus ));
		controller.handleClientEvent(event);
		synchronized (fus)
		{
			// The loop re-checks the flag after each wake-up. An interrupt is logged, the thread's
			// interrupt status is restored and the method returns without depositing descriptors.
			while (!fus.isCompleted())
			{
				try
				{
					fus.wait();
				}
				catch (InterruptedException e)
				{
					ShipsLog.out.asWarning(e);
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
		controller.getServerPushController().depositPushDescriptors(fus.getResponseDescriptors());				
		
	}

	private EVENT_POST_Transportable createEventPost(String eventName,
			UploadSource source, EVENT_PARAMETER_Transportable[] parameters)
	{
		EVENT_POST_Transportable eventPostTransportable = new EVENT_POST_Transportable();
		
		eventPostTransportable.EventName = eventName;
		eventPostTransportable.FormID = source.getFormId();
		eventPostTransportable.ObjectID = source.getObjectId();
		eventPostTransportable.Parameters = parameters;
		
		return eventPostTransportable;
	}

	private EVENT_PARAMETER_Transportable createEventParameter(String key,
			ESValue object, int typeOf)
	{
		EVENT_PARAMETER_Transportable eventParameter = new EVENT_PARAMETER_Transportable();						
		eventParameter.Name = key;
		eventParameter.Type = typeOf;
		// Values travel in their string form, with the script type code from getTypeOf stored in
		// Type.
		eventParameter.Value = object.toString();

		return eventParameter;
	}
	
}
