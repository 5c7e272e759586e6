/*
 * A callback that is told, through a DebugNodeExitEvent, when a debug node is exited.
 */
package com.norlabex.pk.nav;

import java.util.EventListener;

public interface DebugNodeExitListener extends EventListener {

   public void nodeExited(DebugNodeExitEvent e);


} /*** End of Source: DebugNodeExitListener.java ***/
