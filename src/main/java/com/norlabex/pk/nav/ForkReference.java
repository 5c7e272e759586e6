/*
 * Stack reference for a fork node. It copies the fork's post transitions into its own list, which
 * removePostTransition can shrink and which numberExits and exitTransitions report. It takes no
 * children, keeps no history and does nothing on entry, exit or completion. Its current process
 * prototype comes from its parent.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Fork;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForkReference extends StackBaseReference{
	private static final long serialVersionUID = 4425610850353246673L;
	private Fork fork;
	/**
	 * A mutable copy of the fork's post transitions; removing from it leaves the fork untouched.
	 */
	private List exitTransitions;
	
	public ForkReference(Fork fork){
		super(fork);
		this.fork = fork;
		// Arrays.asList is fixed-size, so it is wrapped in an ArrayList to allow removal.
		exitTransitions = new ArrayList(Arrays.asList(fork.getPostTransitions()));
	}

    /**
     * Forks take no children; the new child is only logged as an error and dropped.
     */
    public void addChild(ProcessTreeNode newChild) {
        ShipsLog.out.asError("FR002", "Cannot add children to Fork References");
    }

	public boolean represents(Object obj){
		return obj == fork;
	}
	
	public boolean canPostEvent(IEcmascriptEvent event){
		return true;
	}
	
	public int numberExits(){
		return exitTransitions.size();
	}
	
	public void exitingTree(IESException exceptionCurrentlyBeingThrown){
	}

	public Transition[] exitTransitions(){
		Transition[] retval = new Transition[exitTransitions.size()];
		retval = (com.norlabex.common.bpd.base.Transition[]) exitTransitions.toArray(retval);
		return retval;
	}

	public void removePostTransition(Transition transition){
		// Removes the first equal transition; an absent one leaves the list unchanged.
		exitTransitions.remove(transition);
	}

	public boolean appearsInHistory(){
		return false;
	}
	
	public String getName(){
		return "Fork[" + fork.getName() + "]";
	}
	
	public boolean canAddToHistory(){
		return false;
	}

	public void enteringTree(boolean enterStartNode){
	}

	public boolean waitOnChildren(){
		return false;
	}
	
	public boolean waitOnParent(){
		return false;
	}
	
	/**
	 * Checks the fork's full post transition list, so a transition removed through
	 * removePostTransition still counts here.
	 */
	public boolean hasEventCapability(EventDefinition event){
		Transition[] postTransitions = fork.getPostTransitions();
		for(int i = 0; i < postTransitions.length; i++){
			if(postTransitions[i].getEventType() != null && Locator.eventMatches(postTransitions[i].getEventType().getEventDefinition(), event))
				return true;
		}
		return false;
	}
	
	public void completed(){
	}
	
	public String toString(){
		return getName();
	}
	public Fork getFork() {
		return fork;
	}
	
	public int getDialogueInfoID() { 
		return getForkDialogueInfoID(this.fork);
	}
	/**
	 * Will return the current context's IEcmascriptProcess instance
	 */
	public IEcmascriptProcess getCurrentProcessPrototype() {
		// Delegates to the parent node, so a parent must be set before this is called.
		return parent.getCurrentProcessPrototype();
	}

	public String getNodeName() {
		return getFork().getName();
	}
}
