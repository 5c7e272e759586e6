/*
 * Names each agent state as a 16-bit char code between 0x0000 and 0x0009. Interface fields are
 * implicitly static, so any class that implements this interface can use the names without
 * qualification.
 */
package com.norlabex.interactionManager.providers.cisco.express.constants;

public interface AgentStates
{
    public final char AGENT_STATE_LOGIN	= 0x0000;
    public final char AGENT_STATE_LOGOUT = 0x0001;
    public final char AGENT_STATE_NOT_READY	= 0x0002;
    public final char AGENT_STATE_READY	= 0x0003;
    public final char AGENT_STATE_TALKING = 0x0004;
    public final char AGENT_STATE_WORK = 0x0005;
    
    public final char BUSY_OTHER = 0x0007;  
    
    public final char AGENT_STATE_RESERVED	= 0x0008;
    public final char AGENT_STATE_UNKNOWN = 0x0009; 
}
