package com.norlabex.pk.nav;

import java.util.List;
import java.util.Vector;

public abstract class AbstractDebugNode implements IDebugNode {
  private List exitListeners;


  public AbstractDebugNode() {
    exitListeners = new Vector();
  }

  /**
   * Add an exit listener to be fired when this node has been exited
   *
   */
  @Override
  public void addExitListener(DebugNodeExitListener listener){
    // Each listener is kept only once, so adding the same listener again still gives a single
    // notification per exit.
    if(!exitListeners.contains(listener)){
      exitListeners.add(listener);
    }
  }

  /**
   * Remove an exit listener
   */
  @Override
  public void removeExitListener(DebugNodeExitListener listener){
    exitListeners.remove(listener);
  }

  @Override
  public void fireExitEvent(DebugNodeExitEvent event){
    // Listeners are notified in the order they were added; an exception from one listener stops
    // the rest from being notified.
    for(int i=0; i<exitListeners.size(); i++){
      DebugNodeExitListener listener = (DebugNodeExitListener)exitListeners.get(i);
      listener.nodeExited(event);
    }
  }

  /**
   * Default implementation handles all nodes that don't
   * contain any embedded data structures (sub-processes)
   */
  @Override
  public IDebugNode getStepOverDebugNode() {
    return this;
  }
  
  
  @Override
  public boolean equals(Object obj) {
	  if(obj == this) {
		  return true;
		  
	  } else if(obj != null) {
		  // Any two nodes of the same concrete class compare equal, whatever their state.
		  return getClass().equals(obj.getClass());  
	  } else {
	    return false;
	  }
  }



}
