/*
 * Represents a process end node as a leaf of the process tree. It refuses children, reports no
 * exits or exit transitions, accepts no events and stays out of history. Its only active behaviour
 * is firing a debug exit event when it leaves the tree and asking its parent for the current
 * process prototype, so it must have a parent before that call. Its name is built from the end
 * node owner's name and is also returned by toString and getNodeName.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.EndNode;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

public class EndReference extends StackBaseReference
{

   /**
	 * serial version id
	 */
	private static final long serialVersionUID = 5509557460010106147L;
	/**
	 * Held so represents can match by identity and getName can reach the node's owner.
	 */
	private EndNode endNode;

   public EndReference(EndNode endNode)
   {
      super(endNode);
      this.endNode = endNode;
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#addChild(com.norlabex.pk.nav.ProcessTreeNode)
    */
   public void addChild(ProcessTreeNode node)
   {
      // The error is logged rather than thrown, so a caller adding a child carries on and the node
      // stays childless.
      ShipsLog.out.asError("ER002", "Cannot add children to End References");
   }

   /* (non-Javadoc)
    * @see com.norlabex.pk.nav.ProcessTreeNode#represents(java.lang.Object)
    */
   public boolean represents(Object obj)
   {
   	// This is an identity comparison, not equals, so only the exact EndNode instance given to the
   	// constructor matches.
   	return obj == endNode;
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#canPostEvent(com.norlabex.pk.ecmas.common.IEcmascriptEvent)
    */
   public boolean canPostEvent(IEcmascriptEvent event)
   {
      return false;
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#numberExits()
    */
   public int numberExits()
   {
      return 0;
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#exitingTree()
    */
   public void exitingTree(IESException exceptionCurrentlyBeingThrown)
   {
      // The pending exception is ignored, and the exit event fires whether or not one is being
      // thrown.
      fireExitEvent(new DebugNodeExitEvent(this));
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#exitTransitions()
    */
   public Transition[] exitTransitions()
   {
      // Returns null rather than an empty array, so callers must check before iterating.
      return null;
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#appearsInHistory()
    */
   public boolean appearsInHistory()
   {
      return false;
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#canAddToHistory()
    */
   public boolean canAddToHistory()
   {
      return false;
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#waitOnChildren()
    */
   public boolean waitOnChildren()
   {
      return false;
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#waitOnParent()
    */
   public boolean waitOnParent()
   {
      return false;
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#getName()
    */
   public String getName()
   {
      // An owner named Billing gives EndNode[Billing]; a null owner would throw a
      // NullPointerException here.
      return "EndNode["+endNode.getOwner().getName()+"]";
   }

   /*
    * @see com.norlabex.pk.nav.ProcessTreeNode#enteringTree()
    */
   public void enteringTree(boolean enterStartNode)
   {
   }

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.ProcessTreeNode#hasEventCapability(com.norlabex.common.bpd.base.EventDefinition)
	 */
	public boolean hasEventCapability(EventDefinition event)
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.ProcessTreeNode#completed()
	 */
	public void completed()
	{
	}

	/* (non-Javadoc)
	 * @see com.norlabex.pk.nav.ProcessTreeNode#toString()
	 */
	public String toString()
	{
		return getName();
	}

   /* (non-Javadoc)
    * @see com.norlabex.pk.nav.ProcessTreeNode#debuggableLocation()
    */
   public boolean debuggableLocation()
   {
      // Returns true, so the end of a process counts as a location where debugging can stop.
      return true;
   }
   
   public IEcmascriptProcess getCurrentProcessPrototype()
   {
   		// The call is delegated up the tree; an end reference whose parent is not set would throw
   		// a NullPointerException here.
   		return parent.getCurrentProcessPrototype();

   }

	/* (non-Javadoc)
	 * @see com.norlabex.pk.ecmas.common.IExecEnv#getNodeName()
	 */
	public String getNodeName()
	{
		return getName();
	}
}
