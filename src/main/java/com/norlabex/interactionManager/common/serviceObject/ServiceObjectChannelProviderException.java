package com.norlabex.interactionManager.common.serviceObject;

/**
 * This exception can be thrown by the event handler or request handler. It is
 * used to tell the channel provider that the ServiceObject is down.
 * 
 *  
 */
public class ServiceObjectChannelProviderException extends Exception
{
	/**
	 * This fixed serial version ID keeps serialized instances readable while the class stays
	 * compatible. Change it only for an incompatible change to the class.
	 */
	private static final long serialVersionUID = -2870634360331489279L;

    /**
     *Constructs an instance with the given message
     * @param message the detail message
     */
    public ServiceObjectChannelProviderException(String message)
    {
        super(message);
    }
}
