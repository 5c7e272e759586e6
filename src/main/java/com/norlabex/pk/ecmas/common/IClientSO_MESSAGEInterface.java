package com.norlabex.pk.ecmas.common;

/**
 * This class is a low-level GRASP event. A GraspEventHandler responds to this event in a 
 * kernel object and turns it in to something higher level.
 *
 */
public interface IClientSO_MESSAGEInterface extends IEvent
{
    /**
     * The payload bytes are returned together with the target form id and object name.
     */
    public int getEventClassCode();
	
    public int getFormID();
	public String getObjectName();

	public byte[] getData();
}
