package com.norlabex.pk.ecmas.common;

/**
 * This class is a low-level GRASP event. A GraspEventHandler responds to this event in a 
 * kernel object and turns it in to something higher level.
 *
 */
public interface IClientInterfaceEvent extends IEvent
{
    public int getEventClassCode();
    public int getEventType();
    public int getObjectID();
    public int getSubObjectID();
    public String getParam1();
    public String getParam2();
    boolean isSelection();
	boolean isTreeExpand();

	/**
	 * The response is both readable and writable, so one event can carry the reply back.
	 */
	IClientEventResponse getResponse();
    void setResponse(IClientEventResponse response);
    
    /**
     * Lets a handler flag that handling changed data.
     */
    void setDataModified(boolean isModified);
}
