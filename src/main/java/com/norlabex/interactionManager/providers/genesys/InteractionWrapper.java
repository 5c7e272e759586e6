/*
 * Pairs a Genesys voice interaction with flags recording whether it has been held, has ended, has
 * had markDone requested and has started a transfer. Every field is volatile, so a flag changed on
 * one thread is seen by others without locking. A separate lock object is exposed to callers that
 * need to coordinate several steps, while markDone locks on the interaction object itself.
 */
package com.norlabex.interactionManager.providers.genesys;

import com.genesyslab.ail.InteractionVoice;
import com.genesyslab.ail.exception.RequestFailedException;

/**
 * Wrapper to Genesys InteractionVoice object to store additional state such as whether the call
 * has been held, has ended, has been marked done or has begun a transfer.
 */
public class InteractionWrapper
{
	private volatile InteractionVoice genInteraction;
	private volatile boolean hasCallBeenHeld;
	private volatile boolean hasInteractionEnded;
	private volatile boolean markDoneRequested;
	private volatile boolean begunTransfer;
	private volatile Object  interactionWrapperLock;
	
	public InteractionWrapper(InteractionVoice genInteraction)
	{
		this.interactionWrapperLock = new Object();
		this.genInteraction = genInteraction;
	}
	
	public Object getInteractionWrapperLock()
	{
		return(this.interactionWrapperLock);
	}
	
	public InteractionVoice getGenInteraction()
	{
		return(this.genInteraction);
	}
	
	public void setHasBeenHeld(boolean hasCallBeenHeld)
	{
		this.hasCallBeenHeld = hasCallBeenHeld;
	}
	
	public boolean hasBeenHeld()
	{
		return(this.hasCallBeenHeld);
	}

	public boolean hasInteractionEnded() {
		return hasInteractionEnded;
	}

	public void setInteractionEnded(boolean hasInteractionEnded) {
		this.hasInteractionEnded = hasInteractionEnded;
	}

	public boolean markDoneRequested() {
		return markDoneRequested;
	}

	public void markDone() throws RequestFailedException {
		// The flag is set before the Genesys call, so it stays true even when markDone throws
		// RequestFailedException.
		this.markDoneRequested = true;
		synchronized(genInteraction)
		{
			this.genInteraction.markDone();
		}
	}
	
	/**
	 * Once set, the transfer flag cannot be cleared through this class.
	 */
	public void setBegunTransfer()
	{
		this.begunTransfer = true;
	}
	
	public boolean hasTransferBegun()
	{
		return(this.begunTransfer);
	}
}
