package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.ProcessDefinition;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.Serializable;
import java.util.BitSet;

/**
 * This class provides a circular storage mechanism of
 * BaseReference object. It's circular design is based on the fact
 * that when the maximum number of storage is exceeded the 
 * process completed() method is called.
 * BaseReferences can be pushed, pulled and read.
 * methods of importance:
 * stepForward - step one step forward in the reference storage
 * stepBackward - step one step backward in the reference storage
 * getThePresent - gets a copy of the reference in the present
 * addToHistory - adds a reference in the present slot
 */
class HistoryTimeLine implements Serializable {
    private static final long serialVersionUID = -4910436807519604367L;
	/**
     * The current cursor position, or -1 if there is none.
     */
    private int thePresent;
    
    /**
     * The historyList is the actual store for
     * the references.
     */
    private BaseReference[] historyList;
    
    /**
     * One bit per slot, set when that slot's reference was added as a history event.
     */
    private BitSet historyEventSet;
    
    private boolean historyOn;
    
    /**
     * the maxSize indicates the maximum number of BaseReference
     * that the timeline can store.
     */
    private int maxSize;

	private boolean keepFuture;
    
	/**
	 * @param size the maximum number of references the timeline can store
	 * @param keepFuture whether stepping backward keeps the later references
	 */
	HistoryTimeLine(int size, boolean keepFuture) {
        // A size of zero leaves history switched off once reset runs.
        this.maxSize = size;
        this.keepFuture = keepFuture;
        reset();
    }
    
    /**
     * Checks whether this object is on the timeline at any position other than the specified one.
     * It starts by looking at the items after the specified position, then
     * at the items before it.
     * @param ref The object to look for.
     * @param pos The where the specified object is on the timeline.
     * @return true if the ref object is anywhere but the specified position, or false otherwise.
     */
    private boolean onListElsewhere(BaseReference ref,int pos) {
    	for (int i = pos+1 ; i < historyList.length ; i++) { //Check everything after this position
    		if (historyList[i] == ref) {
    			return true;
    		}
    	}
    	for (int i = 0 ; i < pos ; i++) { //Now check everything before this position.
    		if (historyList[i] == ref) {
    			return true;
    		}
    	}
    	return false;
    }
    
	/**
	 * This method will set the data held in a given position, calling completed() on the exiting object if required.
	 * @param pos The position to set the data in.
	 * @param newReference The new data to set in this position in the list.
	 */
	private final void setReference(int pos,BaseReference newReference) {
		BaseReference currentReference = historyList[pos];
		if (currentReference != null) { //There's an object in this list.
			if (!currentReference.isRunning()) { //This process has finished
				if (!onListElsewhere(currentReference,pos)) { //Its not stored in here twice.
					currentReference.completed(); //Dispose of it completely.
				}
			}
		}
		historyList[pos] = newReference;
	}
    
    /**
     * With history off, nothing is stored. A non-history-event node is completed at once only when
     * the size is zero. Nodes that do not appear in history are completed unless this is a history
     * event.
     */
    public void addToHistory(ProcessTreeNode node,boolean historyEventType) {
		if (!isHistoryOn()) {
			if (!historyEventType) { //The current state is historyless, but this state will be removed straight after. Please remove it now to free the node.
				if (maxSize == 0) { //This must be historyless if the max size is zero..
					node.completed();
				}
			}
			return; //Don't allow objects to be added - we're historyless.
		}
        if (!(node instanceof BaseReference))
            return;
        BaseReference baseRef = (BaseReference) node;
        if (node.appearsInHistory()) {
            if (node instanceof ChildReference) {
                ChildReference child = (ChildReference) node;
                ProcessDefinition pd = child.getProcessDefinition();
                if (pd != null) {
                    if (!historyEventType && pd.getPointOfNoReturn()) {
                    	ShipsLog.out.asInfo("Reach point of no return [" + child.toString() + "]");
						//Discard everything up to and including the present.
 						if (thePresent != -1) {
							// Clears slots from just after the separator up to the present. The
							// separator ends on the present, so everything up to it becomes
							// "before the start". Example with size 5, separator 4 and present 1:
							// clears 0 and 1, and the separator becomes 1.
							while (separator != thePresent) {
								separator = getNextInLine(separator);
                            	setReference(separator,null);
								historyEventSet.clear(separator);
							}
							// With no present, the next increment places the present just after
							// the separator.
							thePresent = -1;
						}
						node.completed();
						return;
					} else if (historyEventType && child.isCyclic()) {
						retractPast(child);
					}
                }
            }
            // Adding a reference always discards anything after the present first.
            deleteFuture();
            thePresentIncrement();
            setReference(thePresent,baseRef);
            if (historyEventType)
            	historyEventSet.set(thePresent);
            else
            	historyEventSet.clear(thePresent);
        } else if (!historyEventType) {
            node.completed();
        }
    }
    
    /**
     * Searches back from the present to the separator for a history-event slot equal to child. If
     * found, the present moves to just before it and the later slots are deleted, so the child is
     * stored again in that slot. If no match is found, nothing changes.
     */
    private void retractPast(BaseReference child) {
    	int searchPos = thePresent;
    	if (searchPos == -1)
    		return;
    	while(searchPos != separator) {
    		BaseReference candChild = historyList[searchPos];
    		if (candChild != null && historyEventSet.get(searchPos)) {
    			if (candChild.equals(child)) {
    				if (getPreviousInLine(searchPos) == separator) { 
    					thePresent = -1;
    				} else {
    					thePresent = getPreviousInLine(searchPos);
    				}
					deleteFuture();
					return;
    			}
    		}
    		searchPos = getPreviousInLine(searchPos);
    	}
    }
    
    /**
     * Delete the future. The completed() method of each removed
     * reference is called where required.
     */
    public void deleteFuture() {
    	// With no present the whole timeline is empty of reachable entries, so it is reset.
    	if (thePresent==-1)
    		reset();
    	else {
	        // Clears from the newest slot back towards the present. The present itself is kept.
	        while(thePresent != topMarker) {
	            setReference(topMarker,null);
				historyEventSet.clear(topMarker);
	            topMarkerDecrement();
	        }
    	}
    }
    
	/**
	 * Next position in the circular list.
	 */
	private final int getNextInLine(int whereIAmNow) {
		// Wraps at the end, e.g. with size 5, 4 goes to 0.
		return (whereIAmNow == maxSize-1) ? 0 : whereIAmNow+1;
	}
	
	/**
	 * Previous position in the circular list.
	 */
	private final int getPreviousInLine(int whereIAmNow) {
		return (whereIAmNow == 0) ? maxSize-1 : whereIAmNow-1;
	}
	
	/**
	 * Moves the present one step forward, pushing the separator and
	 * topMarker along when they are at the present.
	 */
	private void thePresentIncrement() {
        if (thePresent == separator) {
        	separator = getNextInLine(separator);
        }
        if (thePresent == topMarker) {
        	topMarker = getNextInLine(topMarker);
        }
		if (thePresent == -1) {
			thePresent = getNextInLine(separator);
		} else {
			thePresent = getNextInLine(thePresent);
	    }
	}

	/**
	 * Returns false at the oldest entry and leaves no present.
	 */
	private boolean thePresentDecrement() {
		if (thePresent == -1 || getPreviousInLine(thePresent) == separator) {
			thePresent = -1;
			return false;
		} else {
			thePresent = getPreviousInLine(thePresent);
			return true;
		}
	}
    
    /**
     * This method will shift the topMarker backwards,
     * all methods must use this method to shift the topMarker back.
     */
	private final void topMarkerDecrement() {
        topMarker = getPreviousInLine(topMarker);
	}

    /**
     * This method steps forward in the timeline, look finish of
     * the queue. If the thePresent at the end of the queue, null is returned,
     * otherwise the next object on the timeline is returned.
     * @return the next object on the timeline. null if nothing is there.
     */
    public BaseReference stepForward() {
        // Already at the newest entry, so there is nothing to step to.
        if (thePresent == topMarker)
            return null;
        thePresentIncrement();
        return getThePresent();
    }
         
	public final boolean isKeepFuture() {
		return keepFuture;
	}
	public final void setKeepFuture(boolean keepFuture) {
		this.keepFuture = keepFuture;
	}
    
    /**
     * This method steps backward on the timeline, looking out
     * for the the beginning of the timeline. If the beginning
     * of the timeline is reach null is returned, otherwise the
     * object at the new position is returned. If keepFuture is not set, the later object will be deleted.
     * @return if there is something at the previous posistion in the timeline, 
     * or null if the beginning has been reached.
     */
    public BaseReference stepBackward() {
        if (!thePresentDecrement())
        	return null;
        BaseReference retval = getThePresent();
        // Without keepFuture, the slot just left is cleared and the newest marker pulled back one.
        if (!keepFuture) {
	        setReference(getNextInLine(thePresent),null);
			historyEventSet.clear(getNextInLine(thePresent));
			historyEventSet.clear(thePresent+1);
			topMarkerDecrement();
        }
       return retval;
    }
    
    /* 
     * @return A copy of the reference stored in the present 
     * Position in the timeline.
     */
    public final BaseReference getThePresent() {
        if (thePresent==-1)
            return null;
        else
        	return historyList[thePresent];
    }
    
    /**
     * thePresent must not be -1. BitSet.get throws IndexOutOfBoundsException for a negative index.
     */
    public final boolean getPresentStatus() {
    	return historyEventSet.get(thePresent);
    }
    
    /**
     * The reset method allows the timeline to be reset within 
     * the same instance of the class.
     */
    public void reset() {
    	// Existing references go through setReference so they are completed before the arrays are
    	// replaced.
    	if (historyList!=null)
    		for (int i=0; i<historyList.length; i++)
    			setReference(i,null);
		historyList = new BaseReference[maxSize];
		historyEventSet = new BitSet(maxSize);
        thePresent = -1;
		topMarker = thePresent;
		// The separator starts on the last slot so the first entry lands in slot 0.
		separator = maxSize-1;
        historyOn = (maxSize>0);
    }

    private int topMarker;
	private int separator; //This separator is always one position BEFORE the first list item.
	
	/**
	 * @return Returns the historyOn.
	 */
	public final boolean isHistoryOn() {
		return historyOn;
	}
	/**
	 * @param historyOn The historyOn to set.
	 */
	public final void setHistoryOn(boolean historyOn) {
		// History cannot be switched on for a timeline of size zero.
		this.historyOn = (maxSize>0) && historyOn;
	}
}
