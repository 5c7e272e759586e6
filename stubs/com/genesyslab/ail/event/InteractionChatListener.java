// Stand-in for the Genesys Agent Interaction Layer (AIL), which no registry serves: only the members this project calls.
package com.genesyslab.ail.event;

public interface InteractionChatListener
{
	public void handleInteractionChatEvent(InteractionChatEvent event);
}
