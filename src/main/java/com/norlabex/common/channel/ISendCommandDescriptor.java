/*
 * A send command: its transport code and its transportable, as one, an array or a list.
 */
package com.norlabex.common.channel;

import com.norlabex.common.client.grasp.Transportable;
import java.util.List;

public interface ISendCommandDescriptor
{
	Integer getTransportCode();

	Transportable getTransportable();

	Transportable[] getTransportables();

	List getTransportablesList();

	String toString();
}
