/*
 * Contract for debug support: start and exit notification, checks of pending debug requests at a
 * location, and kernel session access.
 */
package com.norlabex.pk.nav;

import com.norlabex.common.kdi.locations.Location;
import com.norlabex.common.kdi.requests.ProcessState;

public interface IDebugInterface
{
	void fireStartEvent ();
	void onStart ();
	void onExit ();
	void sendTreeStableEvent();
	void checkDebugRequests(Location location, ProcessState state);
	KernelSession getKernelSession();
}
