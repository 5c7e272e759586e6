package com.norlabex.pk.nav;

import com.norlabex.common.bpd.base.Referenceable;
import com.norlabex.common.channel.dialogue.AppDialogueInfo;
import com.norlabex.common.channel.dialogue.NavigableDialogueInfo;
import com.norlabex.common.channel.dialogue.ProcessDialogueInfo;
import com.norlabex.common.channel.dialogue.ThreadGroupDialogueInfo;
import com.norlabex.common.channel.dialogue.ThreadIdentifier;

import java.util.Iterator;
import java.util.List;

/**
 * Describes a reference to a node that has an execution frame.
 */

public abstract class StackBaseReference extends BaseReference implements IMetricReference {


  private static final long serialVersionUID = 2924989528440004654L;

  LookAheadBaseReference lookAheadNode;


  /**
   * Create an empty StackBaseReference
   */
  public StackBaseReference() {
  }


  /**
   * Create a StackBaseReference for navNode.
   */
  public StackBaseReference(Referenceable navNode) {
    super(navNode);
  }


  /**
   * Remember the look-ahead node and take over its future siblings
   * and future start.
   */
  public void setLookAheadNode(LookAheadBaseReference laNode) {
    // A null node is still stored, but the current future siblings and future start are left as
    // they are.
    lookAheadNode = laNode;

    if(lookAheadNode == null)
      return;
    // Cleared first so the look-ahead siblings replace the existing list rather than being
    // appended to it.
    getFutureSiblings().clear();
    getFutureSiblings().addAll(lookAheadNode.getFutureSiblings());

    LookAheadStartReference futureStart = lookAheadNode.getFutureStart();
    setFutureStart(futureStart);
  }


  /**
   * Accounting method to add info for the children of this node to the dialogue.
   */
  @Override
  protected void addChildDialogueInfo(AppDialogueInfo info,
                                      NavigableDialogueInfo nodeInfo) {
    int numberOfChildren = numberOfChildren();

    if(numberOfChildren == 0)
      return;

    // nodeInfo must be a ProcessDialogueInfo, or this cast throws ClassCastException.
    ProcessDialogueInfo processNodeInfo = (ProcessDialogueInfo) nodeInfo;
    // We have exactly one child that can be added

    if(numberOfChildren == 1) {
      ProcessTreeNode childNode = getChild(0);

      NavigableDialogueInfo childInfo = childNode.getDialogueInfo(info,
        processNodeInfo);

      // With one child, its info is linked directly rather than through a thread group.
      processNodeInfo.setChildDialogueInfo(childInfo);
    }
    // Several children: add each, then link their thread group
    else {
      List children = getChildren();
      Iterator it = children.iterator();
      ProcessTreeNode childNode;

      while(it.hasNext()) {
        childNode = (ProcessTreeNode) it.next();

        // Called only so each child registers its own info; the return value is not needed here.
        childNode.getDialogueInfo(info,
          processNodeInfo);
      }

      // The group is found from the first child's thread identifier, so all children are taken to
      // share that group.
      childNode = (ProcessTreeNode) getChildren().get(0);

      ThreadIdentifier groupID = childNode.getThreadIdentifier();

      ThreadGroupDialogueInfo groupInfo = info.findThreadGroup(groupID);

      processNodeInfo.setChildDialogueInfo(groupInfo);
    }
  }


  @Override
  public boolean isLookAhead() {
    return false;
  }


  @Override
  public int getStackInstanceID() {
    return 0;
  }

}
