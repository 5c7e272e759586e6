/*
 * An event whose source is the IDebugNode that has just been exited.
 */
package com.norlabex.pk.nav;

import java.util.EventObject;

public class DebugNodeExitEvent extends EventObject {
	private static final long serialVersionUID = -2740086710659912451L;

	public DebugNodeExitEvent(IDebugNode source) {
      super(source);
   }


} /*** End of Source: DebugNodeExitEvent.java ***/
