package com.norlabex.pk.comms.common;

import com.norlabex.pk.bpd.grasp.LocalisedView;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

/**
 * <p>Carries the view descriptor data of a localised view so that it can be transmitted to clients.
 * 
 * <p>ViewDescriptors describe views that the client displays in the web front end.
 */
public class ViewDescriptorVO implements Serializable
{
  private static final long serialVersionUID = -8603246168608060538L;
  private List data;
  
  public ViewDescriptorVO(LocalisedView lv)
  {
    // The view's list is stored without copying; its elements must be serializable for this object
    // to be sent.
    data = lv.getData();
  }

  public List getData()
  {
    return data;
  }
  
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
  {
    in.defaultReadObject();
  }
  
}
