package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.security.SecurityViolationException;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

/**
 * A NavPoint base reference that does not appear on the navigation stack, but
 * reserves a place on the Navigation stack based on the set of available
 * transitions for this node.
 */
abstract class LookAheadBaseReference extends BaseReference
{
	private static final long serialVersionUID = 6771815291595270712L;

	/**
	 * @param navNode
	 */
	public LookAheadBaseReference(Referenceable navNode)
	{
		super(navNode);
	}
	
	/**
	 * @see com.norlabex.pk.nav.BaseReference#enteringTree(boolean)
	 */
	public final void enteringTree(boolean enterStartNode) throws SecurityViolationException
	{
	}
	
	/**
	 * 
	 * @see com.norlabex.pk.nav.BaseReference#exitingTree(com.norlabex.pk.ecmas.common.IESException)
	 */
	public final void exitingTree(IESException exceptionCurrentlyBeingThrown)
	{
	}
	
	/**
	 * @see com.norlabex.pk.nav.Reference#getName()
	 */
	public abstract String getName();
	
	/**
 	* @return false
 	* @see com.norlabex.pk.nav.BaseReference#appearsInHistory()
 	*/
	public final boolean appearsInHistory()
	{
		return false;
	}
	
	/**
 	* @return false
 	* @see com.norlabex.pk.nav.BaseReference#canAddToHistory()
 	*/
	public final boolean canAddToHistory()
	{
		return false;
	}
	
	/**
 	* @return false
 	* @see com.norlabex.pk.nav.BaseReference#waitOnChildren()
 	*/
	public final boolean waitOnChildren()
	{
		return false;
	}
	
	/**
 	* @return false
 	* @see com.norlabex.pk.nav.BaseReference#waitOnParent()
 	*/
	public final boolean waitOnParent()
	{
		return false;
	}
	
	/**
 	* @return 0
 	* @see com.norlabex.pk.nav.BaseReference#numberExits()
 	*/
	public final int numberExits()
	{
		return 0;
	}
	
	/**
 	* @return FALSE
 	* @see com.norlabex.pk.nav.BaseReference#represents(java.lang.Object)
 	*/
	public final boolean represents(Object obj)
	{
		return false;
	}
	
	/**
	 * @see com.norlabex.pk.nav.BaseReference#exitTransitions()
	 */
	public abstract Transition[] exitTransitions();
	
	/**
 	* @return false
 	* @see com.norlabex.pk.nav.Reference#canPostEvent(com.norlabex.pk.ecmas.common.IEcmascriptEvent)
 	*/
	public final boolean canPostEvent(IEcmascriptEvent event)
	{
		return false;
	}
	
	/**
 	* @return false
  	* @see com.norlabex.pk.nav.BaseReference#hasEventCapability(com.norlabex.common.bpd.base.EventDefinition)
  	*/
	public final boolean hasEventCapability(EventDefinition event)
	{
		return false;
	}
	
	/**
 	* @return true
 	* @see com.norlabex.pk.nav.BaseReference#isLookAhead()
 	*/
	public boolean isLookAhead()
	{
		return true;
	}
	
 	/**
 	* @return -1 Look ahead references are removed from the stacks. Their number is
 	* not relevant and set to -1.
 	* @see com.norlabex.pk.ecmas.common.IReference#getStackInstanceID()
 	*/
	public int getStackInstanceID()
	{
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IReference#getCurrentProcessPrototype()
	 */
	public IEcmascriptProcess getCurrentProcessPrototype()
    {
        return null;
    }
}
