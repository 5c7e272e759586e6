/*
 * Chooses the next session pop state from the current one. A null current state, or any ID other
 * than the create ID, gives a new create state built from the data and handler. A create state is
 * followed by an init state that reuses the controller the create state made.
 */
package com.norlabex.httpClient.comms.sessionPopper.client.popState;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.j2ee.comms.Handler;

import java.util.Map;

public class SessionPopStateFactory implements ISessionPopStateFactory 
{
	private static final int UNDEFINED_STATE = -1;
	
	public SessionPopStateFactory()
	{
		
	}
	
	public ISessionPopState getSessionPopState(ISessionPopState currentState, Map data, Handler handler) 
	{
		ISessionPopState state = null;
		// A null current state keeps this value, which matches no case and so falls to the create
		// state.
		int stateID = UNDEFINED_STATE;
		IUniversalController controller = null;
		
		if(currentState != null)
		{
			stateID = currentState.getStateID();
			controller = currentState.getController();
		}
		
		state = getNextSessionState(stateID, controller, data, handler);
		return state;
	}
	
	private ISessionPopState getNextSessionState(int stateID, IUniversalController controller, Map data, Handler handler)
	{
		ISessionPopState state = null;
		switch(stateID)
		{
		case ISessionPopState.POP_STATE_CREATE:	
			// The user is always empty; only the locale is read from the data, and it defaults to
			// empty when the key is absent.
			String user = "";
			String requestedLocale = "";
			if (data.containsKey("locale"))
			{
				requestedLocale = (String)data.get("locale");
			}
			
			state = new SessionInitState(controller, user, requestedLocale);
			break;
		default:
			state = new SessionCreateState(data, handler);
		}
		
		return state;
	}
}
