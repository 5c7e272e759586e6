/*
 * Declares the dialler-specific operations that scripting can invoke on top of those inherited
 * from InteractionInterface.
 */
package com.norlabex.interactionManager.diallerInteraction;

import com.norlabex.interactionManager.InteractionInterface;

import java.util.Date;
import java.util.List;

/**
 * Interface between the dialler interaction instance and the scripting
 * environment.
 */
public interface DiallerInteractionInterface extends InteractionInterface {
	
	void doNotCall();

	public void registerCallback(Date protocolBaseDateTime,String deltaTime, List phoneToPlace);

	public void singleStepTransferToJob(String transferToJob);

	/**
	 * Begins a consult transfer to a named job; consultTransferToJobExecute below pairs with it to
	 * complete that transfer.
	 */
	public void consultTransferTojobStart(String transferToJob);

	public void consultTransferToJobExecute();

}
