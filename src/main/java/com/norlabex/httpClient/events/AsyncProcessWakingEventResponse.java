/*
 * Wraps a list of command descriptors as an event response. The same list is returned both as the
 * transportable command descriptors and as the generic return value, so a replacement set through
 * setReturnValue is seen by both getters.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.event.ITransportablesEventResponse;

import java.util.Collections;
import java.util.List;

public class AsyncProcessWakingEventResponse implements ITransportablesEventResponse, IEventResponse {

  private List<ISendCommandDescriptor> commandDescriptorsList;

  /**
   * Creates a response carrying the given command descriptors.
   *
   * @param commandDescriptorsList the command descriptors to be returned
   */
  public AsyncProcessWakingEventResponse(List<ISendCommandDescriptor> commandDescriptorsList) {
    this.commandDescriptorsList = commandDescriptorsList;
  }

  @Override
	public List<ISendCommandDescriptor> getCommandDescriptors() {
    return commandDescriptorsList;
  }

	@Override
  public Object getReturnValue() {
    return commandDescriptorsList;
  }

  @SuppressWarnings ("unchecked")
	public void setReturnValue(Object o) {
    // The value is taken only if it is a non-empty List whose first element is a command
    // descriptor; later elements are not checked. Null, an empty list or any other object resets
    // the descriptors to the empty list.
    if (o instanceof List
        && ((List) o).size() > 0
        && ((List) o).get(0) instanceof ISendCommandDescriptor) {

      this.commandDescriptorsList = (List<ISendCommandDescriptor>) o;
    }
    else {
      commandDescriptorsList = Collections.EMPTY_LIST;
    }
  }
}
