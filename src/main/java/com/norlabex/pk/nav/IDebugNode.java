package com.norlabex.pk.nav;

public interface IDebugNode {
	public void addExitListener(DebugNodeExitListener listener);
    public void removeExitListener(DebugNodeExitListener listener);
    /**
     * Notifies the registered exit listeners. ExecutableReference calls it when it leaves the
     * tree.
     */
    public void fireExitEvent(DebugNodeExitEvent event);
    public IDebugNode getStepOutDebugNode();
    public IDebugNode getStepOverDebugNode();
   
	/**
     * @return True if this node represents an acceptable location in the process for applying debug control.
     */
    public boolean debuggableLocation();
}
