package com.norlabex.httpClient.comms.clientPullAcceptor.actions.factory;

import com.norlabex.httpClient.comms.clientPullAcceptor.actions.ClientPullRequestAction;
import com.norlabex.httpClient.comms.clientPullAcceptor.actions.CompoundAction;
import com.norlabex.httpClient.comms.clientPullAcceptor.actions.HandshakeAction;
import com.norlabex.httpClient.comms.clientPullAcceptor.actions.IPullPushRequestAction;
import com.norlabex.httpClient.comms.clientPullAcceptor.actions.KillingCallAction;
import com.norlabex.httpClient.comms.clientPullAcceptor.actions.RefreshAction;
import com.norlabex.httpClient.comms.clientPullAcceptor.actions.RequestRefreshAction;
import com.norlabex.httpClient.comms.clientPullAcceptor.actions.SendFieldFilledAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Implementation of IActionsFactory. This Factory will analyse the request
 * and return a proper IPullPushRequestAction based on what request is coming in.
 * In this case, the request command is found within the
 * <code>GET_REQUEST_TYPE</code> header.
 * 
 */
public class PullPushActionsFactory implements IActionsFactory
{

	/**
	 * Get the specific action based on the request string within the
	 * HttpServletRequest. The request string can be found at
	 * GET_REQUEST_TYPE
	 */
	public IPullPushRequestAction getAction(HttpServletRequest request)
	{
		IPullPushRequestAction returnedType = null;

		HttpSession session = request.getSession();

		String actionString = request.getHeader(IActionsFactory.GET_REQUEST_TYPE);

		if(IActionsFactory.CLIENT_PULL_REQUEST_STRING.equals(actionString))
		{
			returnedType = new ClientPullRequestAction();
		}
		else if(IActionsFactory.SEND_FIELD_FILLED_STRING.equals(actionString))
		{
			returnedType = new SendFieldFilledAction();
		}
		else if(IActionsFactory.REQUEST_REFRESH_STRING.equals(actionString))
		{
			returnedType = new RequestRefreshAction();
		}
		else if(IActionsFactory.HANDSHAKE_STRING.equals(actionString))
		{
			returnedType = new HandshakeAction();
		}
		else if(IActionsFactory.KILL_MESSAGE_STRING.equals(actionString))
		{
			returnedType = new KillingCallAction();
		}

		if(session.getAttribute(IActionsFactory.REQUEST_REFRESH_STRING) != null)
		{
			if(returnedType != null)
			{
				CompoundAction action = new CompoundAction();
				action.addAction(new RefreshAction());
				action.addAction(returnedType);
				returnedType = action;
			}
			else
			{
				returnedType = new RefreshAction();
			}
		}

		return returnedType;
	}

}
