/*
 * Declares how a debugger sees a running kernel process. It holds a stack of IStackFrame values
 * with push, pop, and peeks at the top frame and the one below it. It also reports the current
 * procedure, its URL and the process location, and checks pending debug requests against a
 * location and process state.
 */
package com.norlabex.debug;

import com.norlabex.common.kdi.IDataGraphState;
import com.norlabex.common.kdi.IKdiSession;
import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.locations.TypeLocation;
import com.norlabex.common.kdi.requests.ProcessState;
import com.norlabex.pk.kdi.stack.IStackFrame;

public interface IKernelDebug {
	
	 int getStackSize();
	 
	 void popStackFrame();
	 
	 void pushStackFrame(IStackFrame sf);
	 
	 IStackFrame peekStackFrame();
	 
	 IStackFrame peekParentStackFrame();
	 
	 String getProcedureName();
	 
	 String getProcedureURL();
	 
	 TypeLocation getProcessLocation();
	 
	 void setPosition(Object obj);
	 
	 boolean debugEnabled();
	 
	 IKdiSession getDebuggerSession();
	 
	 Object getCurrentState();
	 
	 void checkDebugRequests(Location location, ProcessState state);
	 
	 IDataGraphState getGraphState();
}
