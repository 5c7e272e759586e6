// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail.event;

import com.genesyslab.ail.*;
import com.genesyslab.ail.exception.*;
import java.util.*;

public interface AgentListener extends PlaceListener
{
	public void handleDnEvent(DnEvent event);
	public void handleInteractionEvent(InteractionEvent event);
}
