package com.norlabex.pk.nav;

/**
 * This type of debug node represents a prenode that can be added to steps if
 * needed. It does nothing of its own; it just represents an extra step
 */

public class SimpleDebugNode extends AbstractDebugNode {


  @Override
  public IDebugNode getStepOutDebugNode() {
    // Stepping out stays on this node, since it does nothing of its own.
    return this;
  }

  @Override
  public boolean debuggableLocation() {
    return true;
  }

}
