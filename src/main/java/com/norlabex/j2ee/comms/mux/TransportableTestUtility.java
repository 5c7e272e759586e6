/*
 * Builds Transportable instances for tests: it creates a given number of instances of a class by
 * reflection, sets each one's form ID through a FormIDMapper, and can wrap them in a
 * SendCommandDescriptor keyed by the first instance's code. It can also build a one-element array
 * holding a COMMAND_Transportable with a given command ID.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.j2ee.comms.mux.mapper.FormIDMapper;

public class TransportableTestUtility {
  public static Transportable[] createTransportables(FormIDMapper mapper, Class transportableClass, int count, int formID){
    Transportable[] transportables = createTransportables(transportableClass, count);
    // setFormIDs changes the instances in place and returns the same array it was given.
    transportables = setFormIDs(mapper, transportables, formID);
    return transportables;    
  }
  public static SendCommandDescriptor createSendCommandDescriptor(FormIDMapper mapper, Class transportableClass, int count, int formID){
    Transportable[] transportables = createTransportables(mapper, transportableClass, count, formID);
    // The first element supplies the descriptor code, so count must be at least 1; with 0 the
    // array is empty and indexing it throws ArrayIndexOutOfBoundsException.
    return new SendCommandDescriptor(transportables[0].code(),transportables);
  }
  private static Transportable[] createTransportables(Class transportableClass, int count){
    Transportable[] transportables = new Transportable[count];
    try {
      for (int i = 0; i < count; i++) {
        // The class needs an accessible no-argument constructor and must implement Transportable;
        // reflection failures are rethrown unchecked with the class in the message.
        transportables[i] = (Transportable)transportableClass.newInstance();
      }
    } catch (InstantiationException e) {
      throw new RuntimeException("Cannot instantiate " + transportableClass, e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException("Cannot instantiate " + transportableClass, e);
    }
    return transportables;
  }
  private static Transportable[] setFormIDs(FormIDMapper mapper, Transportable[] transportables, int formID){
    for (int i = 0; i < transportables.length; i++) {
      Transportable t = transportables[i];
      mapper.setFormID(t, formID);
    }
    return transportables;
  }
  
  public static Transportable[] createCommandDescriptorGrasp(int commandType){
    COMMAND_Transportable cmd = new COMMAND_Transportable();
    cmd.setCommandID(commandType);
    // The runtime array type is COMMAND_Transportable[], so storing any other Transportable
    // subtype into the returned array throws ArrayStoreException.
    COMMAND_Transportable[] transportables = {cmd};
    return transportables;
  }
}
