/*
 * Passes v6 server requests and command-descriptor lookups to the process engine obtained through
 * the inherited getProcessEngine, and turns remote and EJB failures into
 * V6ServerControllerException. It declares no state of its own beyond the serialisation id.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.comms.v6server.IV6ServerController;
import com.norlabex.common.comms.v6server.V6ServerControllerException;
import com.norlabex.common.comms.v6server.V6ServerRequest;
import com.norlabex.common.comms.v6server.V6ServerResponse;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.rmi.RemoteException;
import java.util.List;

import javax.ejb.EJBException;

/**
 * This class is responsible for forwarding v6 server requests to the process engine.
 * 
 */
public class V6ServerController extends Controller implements IV6ServerController
{
    private static final long serialVersionUID = -6188223260648522778L;

    /**
     * @param processEngineEJB the process engine, ejb
     */
    public V6ServerController(GTProcessEngine processEngineEJB)
    {
        super(processEngineEJB);
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.comms.v6server.IV6ServerController#onV6ServerRequest(com.norlabex.common.comms.v6server.V6ServerRequest)
     */
    public V6ServerResponse onV6ServerRequest(V6ServerRequest v6serverRequest) throws V6ServerControllerException
    {
    	V6ServerResponse response = null;
		try 
		{
		    // Only the request's processor object is sent to the engine, not the request itself.
		    response = getProcessEngine().onV6ServerRequest(v6serverRequest.getV6ServerRequestProcessor());
		} 
		catch (RemoteException re) 
		{
		    throw new V6ServerControllerException(re);
		} 
		catch (EJBException ejbe) 
		{
		    // EJBException is unchecked, so without this catch it would escape unchanged; wrapping
		    // it means callers handle one checked exception type for both kinds of failure.
		    throw new V6ServerControllerException(ejbe);
		}
		return response;
    }
    
    /* (non-Javadoc)
     * @see com.norlabex.common.comms.v6server.IV6ServerController#getCommandDescriptors()
     */
	public List<ISendCommandDescriptor> getCommandDescriptors() throws V6ServerControllerException 
	{
    	// The null starting value reaches the caller only if the engine itself returns null, since
    	// either the call succeeds and overwrites it or an exception is thrown.
    	List<ISendCommandDescriptor> commandDescriptors = null;
		try 
		{
		    commandDescriptors = getProcessEngine().getCommandDescriptors();
		} 
		catch (RemoteException re) 
		{
		    throw new V6ServerControllerException(re);
		} 
		catch (EJBException ejbe) 
		{
		    throw new V6ServerControllerException(ejbe);
		}		
		return commandDescriptors;
	}  
}
