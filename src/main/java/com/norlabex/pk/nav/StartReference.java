package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.StartNode;
import com.norlabex.common.bpd.base.Transition;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.IESException;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;

/**
 * Reference for a StartNode, kept in the same group as other StackBaseReferences.
 */

public class StartReference extends StackBaseReference {


  private static final long serialVersionUID = -6239050763602038290L;


  /**
   * Create a StartReference for the given start node
   */
  public StartReference(StartNode startNode) {
    super(startNode);
    // Set only after super returns, so overrides called during super construction see startNode as
    // null.
    this.startNode = startNode;
  }


  /**
   * Children cannot be added to this node; an error is logged instead
   */
  @Override
  public void addChild(ProcessTreeNode node) {
    // The node is not added; a start reference always stays a leaf.
    ShipsLog.out.asError("SR002", "Cannot add children to Start References");
  }


  @Override
  public boolean represents(Object obj) {
    // Uses identity, so only this exact StartNode instance matches, not an equal copy.
    return obj == startNode;
  }


  @Override
  public boolean canPostEvent(IEcmascriptEvent event) {
    return true;
  }


  @Override
  public int numberExits() {
    return startNode.getNumberTransitions();
  }


  @Override
  public void exitingTree(IESException exceptionCurrentlyBeingThrown) {
    // Fires the debug exit event whether or not an exception is in progress.
    this.fireExitEvent(new DebugNodeExitEvent(this));
  }


  @Override
  public Transition[] exitTransitions() {
    return startNode.getTransitions();
  }


  /**
   * A StartReference appears in history only if its owner does.
   */
  @Override
  public boolean appearsInHistory() {
    // Null-safe, unlike getName, which dereferences the owner directly and throws if it is
    // missing.
    return startNode != null && startNode.getOwner() != null && startNode.getOwner().getAppearsInHistory();
  }


  @Override
  public boolean canAddToHistory() {
    return true;
  }


  @Override
  public boolean waitOnParent() {
    return false;
  }


  @Override
  public String getName() {
    return "StartNode[" + startNode.getOwner().getName() + "]";
  }


  @Override
  public void enteringTree(boolean enterStartNode) {
    // do nothing on entry
  }


  @Override
  public boolean waitOnChildren() {
    return false;
  }


  @Override
  public boolean hasEventCapability(EventDefinition event) {
    // True if any transition's event matches the given event
    Transition[] transition = startNode.getTransitions();

    for(int i = 0; i < transition.length; i++)
      if(transition[i].getEventType() != null && Locator.eventMatches(transition[i].getEventType().getEventDefinition(), event))
        return true;

    return false;
  }


  @Override
  public void completed() {
    // Nothing
  }


  @Override
  public String toString() {
    return getName();
  }


  @Override
  public boolean debuggableLocation() {
    return true;
  }


  /**
   * Return the enclosing Process as given by the parent of this reference.
   */
  @Override
  public IEcmascriptProcess getCurrentProcessPrototype() {
    // Requires parent to be set before this is called.
    return this.parent.getCurrentProcessPrototype();
  }


  @Override
  public String getNodeName() {
    return getName();
  }


  private StartNode startNode;
}
