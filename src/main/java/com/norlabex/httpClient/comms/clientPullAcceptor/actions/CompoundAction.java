/*
 * Runs several actions as one, in the order they were added, each with the same request and
 * response, after the inherited doAction cancels any client pull in progress.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.actions;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementation of ICompoundAction that will perform all the actions added when
 * doAction is called.
 * 
 * 
 */
public class CompoundAction extends AbstractPullPushRequestAction implements ICompoundAction
{
	private List actions = new Vector();

	@Override
	public void performAction(HttpServletRequest request, HttpServletResponse response)
	{
		Iterator itr = actions.iterator();

		while(itr.hasNext())
		{
			IPullPushRequestAction action = (IPullPushRequestAction)itr.next();

			action.doAction(request, response);
		}

	}

	public void addAction(IPullPushRequestAction action)
	{
		actions.add(action);
	}

	/**
	 * Returns the internal list itself, so edits made through it change what performAction runs.
	 */
	public List getActions()
	{
		return actions;
	}
}
