/*
 * Turns ASCII broker messages into PBX call events. initialise must run first: it stores the PBX
 * controller and two lists, one giving the fixed-width fields of a message and one giving the
 * known event IDs. For each message, handleBrokerEvent checks the event ID against the known list
 * and reads every listed field into a name-to-value map. It then posts an established or
 * service-initiated event for the two IDs it handles and logs any other ID. Non-ASCII or
 * unparsable messages are logged and dropped.
 */
package com.norlabex.pbx.genesys;

import com.norlabex.api.listener.EventListenerRemoteData;
import com.norlabex.api.listener.EventListenerRemoteEvent;
import com.norlabex.api.snolist.GtMarshalAsciiIn;
import com.norlabex.api.snolist.GtMarshalException;
import com.norlabex.common.broker.listener.IBrokerEventListener;
import com.norlabex.common.comms.IPBXController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenesysBrokerEventListener
implements IBrokerEventListener
{
	private static final String EVENT_TYPE = "GENESYS";
	
	/**
	 * Field layout, with a name and a width for each entry. Fields are read in list order, so this
	 * order must match the order of fields in a message.
	 */
	private List<EventListenerRemoteData> elrdVector;
	/**
	 * Known event IDs. A message whose ID is not in this list is rejected before any field is
	 * read.
	 */
	private List<EventListenerRemoteEvent> elreVector;
	private IPBXController pbxController;

	/**
	 * Initialise to be called after the event listener instance has been 
	 * instantiated to pass in the data required to handle broker events 
	 */
	public void initialise(IUniversalController controller,
						   List<EventListenerRemoteData> elrdVector,
						   List<EventListenerRemoteEvent> elreVector)
	{
		// Only the PBX controller is kept from the universal controller. handleBrokerEvent needs
		// these fields, so it must not run before this method.
		this.pbxController = controller.getPBXController();
		this.elrdVector = elrdVector;
		this.elreVector = elreVector;
	}
	
	/**
	 * Get the event type that this listener is for
	 */
	public String getEventType() { return EVENT_TYPE; }

	/**
	 * Handle a single broker message.
	 */
	public void handleBrokerEvent(BrokerEvent event)
	{
		System.out.println("GenesysBrokerEventListener.handleBrokerMessage called");
	
		if(!event.getIsAscii())
		{
			ShipsLog.out.asError("GenesysBrokerEventListener received broker event that was not ASCII - cannot handle");
			return;
		}
		
		int eventID;
		Map fieldValues;
		
		try
		{
			// The ID lookup comes first, so a message with an unknown ID never has its buffer
			// read.
			eventID = getEventID(event);
			fieldValues = getFieldValues(event);
		}
		catch( ParseBrokerEventException e)
		{
			ShipsLog.out.asError("Failed to handle brokerEvent - message [" + e.getLocalizedMessage() + "]");
			e.printStackTrace();
			return;
		}
		
		sendPBXEvent(eventID, fieldValues);
	}

	private void sendPBXEvent(int eventID, Map fieldValues)
	{
		switch(eventID)
		{
		// Only IDs -8 and -7 post events. Any other ID that passed the lookup reaches the default
		// branch and is only logged.
		case -8:
			sendEstablishedEvent(fieldValues);
			break;
		case -7: 
			sendServiceIntiated(fieldValues);
			break;
			
		default:
			ShipsLog.out.asWarning("GenesysBrokerEventListener - ignoring event ID [" + eventID + "]");
			break;
		}
	}
	
	
	private void sendEstablishedEvent(Map fieldValues)
	{
		// CALL_ID, OTHER_DN and PHONE_EXTENSION must be field names in the layout list. A missing
		// name yields null, which is passed on as it is.
		String callID = (String) fieldValues.get("CALL_ID");
		GTPhoneCall call = new GTPhoneCall(callID);
		
		String callerNumber = (String) fieldValues.get("OTHER_DN");
		GTPhone originatingPhone = new GTPhone(GTPhone.getTypeName(),callerNumber);
		
		String calledNumber = (String) fieldValues.get("PHONE_EXTENSION");
		GTPhone destinationPhone = new GTPhone(GTPhone.getTypeName(),calledNumber);
		
		pbxController.postEstablishedEvent(call, originatingPhone, destinationPhone);
	}

	/**
	 * Reads the same three fields as sendEstablishedEvent and differs only in the controller
	 * method it calls.
	 */
	private void sendServiceIntiated(Map fieldValues)
	{
		String callID = (String) fieldValues.get("CALL_ID");
		GTPhoneCall call = new GTPhoneCall(callID);
		
		String callerNumber = (String) fieldValues.get("OTHER_DN");
		GTPhone originatingPhone = new GTPhone(GTPhone.getTypeName(),callerNumber);
		
		String calledNumber = (String) fieldValues.get("PHONE_EXTENSION");
		GTPhone destinationPhone = new GTPhone(GTPhone.getTypeName(),calledNumber);
		
		pbxController.postServiceInitiatedEvent(call, originatingPhone, destinationPhone);
	}

	private Map getFieldValues(BrokerEvent event)
	throws ParseBrokerEventException
	{
		Map fieldValues = new HashMap();
		GtMarshalAsciiIn buffer = event.getAsciiInBuffer();
		
		// One buffer is read once per listed field. A failed read aborts the whole message, and
		// the partly filled map is discarded.
		for(int i=0;i< elrdVector.size();i++)
		{
			EventListenerRemoteData fieldInfo = elrdVector.get(i); 
			String name = fieldInfo.fieldName;
			try
			{
				String value = buffer.readString(fieldInfo.length);
				// Trimming removes surrounding spaces, so a width-10 field holding "4711" padded
				// with six spaces is stored as "4711". A null read stays null.
				value = (value != null ? value.trim(): null);
				// If two layout entries share a name, the later read overwrites the earlier value.
				fieldValues.put(name, value);
			}
			catch(GtMarshalException e)
			{
				throw new ParseBrokerEventException("GenesysBrokerListener - Failed to read field [" + name + "]");
			}
		}		
		return fieldValues;
	}
	
	private int getEventID(BrokerEvent event) 
	throws ParseBrokerEventException
	{
		
		int eventID = event.getEventID();
		EventListenerRemoteEvent eventInfo=null;
		
		// Linear search where the first entry with a matching ID wins. Its name is used only for
		// the debug log.
		for(int i=0;i<elreVector.size();i++)
		{
			EventListenerRemoteEvent localEventInfo = elreVector.get(i);
			if(eventID == localEventInfo.id)
			{
				eventInfo = localEventInfo;
				break;
			}
		}
		
		if(eventInfo != null)
		{
			ShipsLog.out.asDebug("GenesysBrokerListener handling event id [" + eventID + "] name [" + eventInfo.eventName + "]");
			return eventID;
		}
		else
		{
			throw new ParseBrokerEventException("GenesysBrokerListener  - Could not find corresponding Genesys event for id [" + eventID + "]");  
		}
	}
	
	/**
	 * Checked exception that aborts handling of one message. handleBrokerEvent catches it, logs it
	 * and returns without posting anything.
	 */
	static class ParseBrokerEventException extends Exception
	{
		public ParseBrokerEventException(String message)
		{
			super(message);
		}
		private static final long serialVersionUID = 7645153852676427817L;
	}

}
