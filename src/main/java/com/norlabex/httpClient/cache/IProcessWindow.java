/*
 * Declares read access to what a process window works with: its kernel controller and session
 * state, its expiry service, its last page builder, its logical-session listener and the process
 * it is tied to.
 */
package com.norlabex.httpClient.cache;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.comms.ILogicalSessionMapperListener;
import com.norlabex.common.comms.IUniversalController;

public interface IProcessWindow
{
	IPageUnloadExpiryService getExpiryService();

	IUniversalController getKernelProxy();

	IPageBuilder getLastPageBuilder();

	ILogicalSessionMapperListener getLogicalSessionMapperListener();

	ISessionState getSessionState();

	String getTiedProcess();
}
