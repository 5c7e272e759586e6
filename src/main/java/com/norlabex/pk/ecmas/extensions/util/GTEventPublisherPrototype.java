/*
 * Gives scripts a publish builtin that sends a message string with headers to named channels
 * through an event publisher from EventPublisherFactory. callFunction reads a string and two
 * string lists, turns the header list into a map and the channel list into an ArrayList, logs both
 * at debug level and calls publish. Failures surface as PublishEventException, which callFunction
 * catches and returns as its message text, so the script gets either "success" or an error string
 * instead of a thrown error.
 */
package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.ArgumentsValidator;
import com.norlabex.pk.ecmas.extensions.DataGraphCallableObjectPrototype;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.soltedex.eventPublisher.EventPublisherException;
import com.soltedex.eventPublisher.EventPublisherFactory;
import com.soltedex.eventPublisher.IEventPublisher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GTEventPublisherPrototype extends DataGraphCallableObjectPrototype {

    private static final long serialVersionUID = -6754992586978839009L;

    /**
     * Registers the publish builtin on this instance once the superclass has set the prototype and
     * evaluator.
     */
    public GTEventPublisherPrototype(final ESObject prototype, final Evaluator evaluator) throws EcmaScriptException {
        super(prototype, evaluator);
        registerFunctions(prototype, evaluator);
    }

    public static String getESClassname()
    {
        return "GTEventPublisher"; //$NON-NLS-1$
    }

    public static ESValue constructInstance(GtEvaluator evaluator, ESObject prototype) throws EcmaScriptException
    {
        return new GTEventPublisherPrototype(prototype, evaluator);
    }

    @Override
    public String getIdentifiableName()
    {
        return getESClassname();
    }

    /**
     * Yields the script undefined value when fewer than arg+1 arguments were passed, so an index
     * past the end never throws.
     */
    private ESValue getArg(ESValue[] arguments, int arg)
    {
        return arguments.length <= arg ? ESUndefined.theUndefined : arguments[arg];
    }

    private void registerFunctions(final ESObject prototype, final Evaluator evaluator) throws EcmaScriptException
    {
        putFunction(new PublishFunction(prototype, evaluator, "publish", 1)); //$NON-NLS-1$
    }

    /**
     * Non-static so the call can reach the enclosing instance's getArg, conversion helpers and
     * publish through GTEventPublisherPrototype.this.
     */
    class PublishFunction extends BuiltinFunctionObject {

        private static final long serialVersionUID = 4740090017978415433L;

        /**
         * @param prototype   the prototype
         * @param evaluator   the evaluator
         * @param name        name of the method
         * @param length      number of arguments of the method
         */
        public PublishFunction(ESObject prototype, Evaluator evaluator, String name, int length)
        {
            super(prototype, evaluator, name, length);
        }

        @Override
        public ESValue callFunction(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException
        {
            ShipsLog.out.asDebug("calling GTEventPublisher.publish()");
            ArgumentsValidator.checkArguments("publish", arguments, ESString.class, ListDefinitionPrototype.class, ListDefinitionPrototype.class);
           
            // Argument 0: the message payload
            ESString message = (ESString) GTEventPublisherPrototype.this.getArg(arguments, 0);
            String messageToPublish = message.toString();
			ShipsLog.out.asDebug("EventPublisher.publish() request payload: ");
			ShipsLog.out.asDebug(messageToPublish);
            
            // Argument 1: ListDefinition<String> with form of key-value (comma separated) representing headers
            ArgumentsValidator.checkListOfStrings("publish", arguments, 1);
            HashMap<String, String> headers;
            try {
            	// A header entry with no comma ends the call here: nothing is published and the
            	// script receives the exception message as a string.
            	headers = GTEventPublisherPrototype.this.headersFromGTListToHashMap(GTEventPublisherPrototype.this.getArg(arguments, 1));
            } catch (PublishEventException e) {
				e.printStackTrace();
				return new ESString(e.getMessage());
			}
            Iterator<Map.Entry<String, String>> iHeadersMap = headers.entrySet().iterator();
            ShipsLog.out.asDebug("EventPublisher.publish() request headers: ");
            while (iHeadersMap.hasNext()) {
            	Map.Entry<String, String> entry = iHeadersMap.next();
            	ShipsLog.out.asDebug("key / value: " + entry.getKey() + " / " + entry.getValue());
            }
            
            // Argument 2: ListDefinition<String> representing channels
            ArgumentsValidator.checkListOfStrings("publish", arguments, 2);
            ArrayList<String> channels = GTEventPublisherPrototype.this.channelsFromGTListToArrayList(GTEventPublisherPrototype.this.getArg(arguments, 2));
            ShipsLog.out.asDebug("EventPublisher.publish() request channel names to publish towards: ");
            for (int i = 0; i < channels.size(); i++) {
            	ShipsLog.out.asDebug(channels.get(i).toString());
            }

            // An empty channel list, a factory failure and a publish failure all arrive here as
            // PublishEventException and are returned as their message text.
            try {
                GTEventPublisherPrototype.this.publish(messageToPublish, headers, channels);
            } catch (PublishEventException e) {
				e.printStackTrace();
				return new ESString(e.getMessage());
			}
            // Scripts tell success apart by comparing the result with this literal, since errors
            // also come back as strings.
            return new ESString("success");
        }
    }
    
    /**
     * Splits each entry at its first comma only: "Content-Type,text/plain" gives key
     * "Content-Type" and value "text/plain", "a,b,c" gives key "a" and value "b,c", and ",x" gives
     * an empty key. A later entry with the same key replaces the earlier value, an empty list
     * yields an empty map, and the first entry with no comma throws PublishEventException naming
     * that entry.
     */
    private HashMap<String, String> headersFromGTListToHashMap(ESValue headersArgument) throws PublishEventException
    {
        ListDefinitionPrototype headers = (ListDefinitionPrototype) headersArgument;
        HashMap<String, String> headersMap = new HashMap<String, String>();
        Iterator iHeadersList = headers.iterator();
        while (iHeadersList.hasNext()) { 
        	String tempListItem = ((ESString)iHeadersList.next()).toString();
        	int commaIndex = tempListItem.indexOf(","); 
        	if (commaIndex == -1) {
            	throw new PublishEventException("One or more header fields are not in the proper comma separated key,value format. (" + tempListItem.toString() + ")");
        	} else {
            	headersMap.put(tempListItem.substring(0, commaIndex), tempListItem.substring(commaIndex+1));
        	}
        }
        return headersMap;
    }
    
    /**
     * Keeps iteration order and duplicates; an empty list yields an empty ArrayList, which publish
     * later rejects.
     */
    private ArrayList<String> channelsFromGTListToArrayList(ESValue channelsArgument)
    {
        ListDefinitionPrototype channels = (ListDefinitionPrototype) channelsArgument;
        ArrayList<String> channelList = new ArrayList<String>();
        Iterator iChannelsList = channels.iterator();
        while (iChannelsList.hasNext()) { 
        	channelList.add(((ESString)iChannelsList.next()).toString());
        }
        return channelList;
    }
    
    /**
     * Rejects an empty channel list before contacting any publisher, then obtains a publisher from
     * the factory on every call and hands it the message, header map and channels in one call.
     */
    public void publish(String message, Map<String, String> map, ArrayList<String> channels) throws PublishEventException {
    	
    	if (channels.isEmpty()) {
    		throw new PublishEventException("Error: No channels where given.");
    	}
    	IEventPublisher eventPublisher;
    	String errorMessage = "Problem getting an EP to publish to " + channels.size() + " channels: ["+ channels.toString() + "]";
    	
 		try {
			eventPublisher = EventPublisherFactory.getEventPublisher();
		} catch (EventPublisherException e1) {
			// Logs only the first channel but throws the prepared message naming all channels; the
			// factory exception is not attached as a cause.
			ShipsLog.out.asError("Problem getting an EventPublisher for message channel: " + channels.get(0));
			throw new PublishEventException(errorMessage);
		}

    	errorMessage = "Problem publishing to " + channels.size() + " channels: [" + channels.toString() + "]";
 		try {
 			eventPublisher.publish(message, map, channels);
 		} catch (EventPublisherException e) {
 			ShipsLog.out.asError(errorMessage);
 			// The caller receives the channel count and list, e.g. two channels a and b give
 			// "Problem publishing to 2 channels: [a, b]".
 			throw new PublishEventException(errorMessage);
 		}
	}
    
    
    public static class PublishEventException extends Exception
    {
		public PublishEventException()
        {
            super("Error: Failed to publish message towards the specified channel(s).");
        }
        public PublishEventException(String customMessage)
        {
            super(customMessage);
        }

		private static final long serialVersionUID = -2671745443482175456L;
		
    }

}
