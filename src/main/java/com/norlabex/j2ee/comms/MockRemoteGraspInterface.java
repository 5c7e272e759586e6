/*
 * Records each published list whose first element is a send command descriptor and rejects any
 * other list.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.channel.ISendCommandDescriptor;

import java.util.ArrayList;
import java.util.List;

public class MockRemoteGraspInterface implements IRemoteGraspInterface {

  private List publishedList = new ArrayList();
  /**
   * @see com.norlabex.j2ee.comms.IRemoteGraspInterface#publish(java.util.List, String)
   */
  @Override
  public void publish(List transportables, String sessionID) throws InvalidGraspException {
    // Only element 0 is checked, and an empty list throws IndexOutOfBoundsException from get.
    if (!(transportables.get(0) instanceof ISendCommandDescriptor)) {
      throw new InvalidGraspException("The list supplied does not contain SendCommandDescriptors");
    }
    publishedList.add(transportables);
  }

  /**
   * Counts publish calls, not descriptors.
   */
  public int getListSize() {
    return publishedList.size();
  }

}
