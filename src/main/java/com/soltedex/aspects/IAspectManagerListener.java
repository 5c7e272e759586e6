package com.soltedex.aspects;

/**
 * Callback interface for receiving notifications when aspect manager state changes.
 * This interface should be implemented if one wants to have the relevant cache cleared
 * as soon as the aspects for a method have been added/removed from the aspect manager.
 * 
 */
public interface IAspectManagerListener {

    /**
     * Callback method invoked as soon an aspect has been added
     * to the system.
     * 
     * @param aspectInfo aspect info object added to the system
     */
    void onAspectAdded(AspectInfo aspectInfo);
    
    /**
     * Callback method invoked as soon an aspect has been removed
     * from the system.
     * 
     * @param aspectInfo aspect info object removed from the system
     */
    void onAspectRemoved(AspectInfo aspectInfo);

    /**
     * Method invoked when aspects are enabled.
     */
    void onAspectsEnabled();
    
    /**
     * Method invoked when aspects are disabled.
     */
    void onAspectsDisabled();
    
}
