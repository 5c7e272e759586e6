/*
 * Holds one binary resource for scripts: a fixed integer id, an expiry value stored as a long, the
 * BinaryResourceDescriptor that carries its URL and default expiry interval, and the
 * GTBlobPrototype linked to it. The URL and interval accessors read and write through whichever
 * descriptor is current, so replacing it with setBinaryResourceDescriptor changes what those
 * accessors see.
 */
package com.norlabex.pk.ecmas.extensions.io;

import com.norlabex.common.bpd.base.BinaryResourceDescriptor;
import com.norlabex.common.bpd.base.BinaryURL;

import java.io.Serializable;

public class BinaryResourceHolder implements Serializable 
{
  private static final long serialVersionUID = 1849116210773302323L;

  private final int id;

  /**
   * Zero until setExpires is called.
   */
  private long expires;

  private BinaryResourceDescriptor binaryResourceDescriptor = new BinaryResourceDescriptor();

  private GTBlobPrototype blobPrototype;

  public BinaryResourceHolder(final int id)
  {
    this.id = id;
  }

  public void setBinaryResourceDescriptor(final BinaryResourceDescriptor binaryResourceDescriptor)
  {
    this.binaryResourceDescriptor = binaryResourceDescriptor;
  }

  public BinaryResourceDescriptor getBinaryResourceDescriptor()
  {
    return binaryResourceDescriptor;
  }

  public void setBlobPrototype(
      GTBlobPrototype blobPrototype)
  {
    this.blobPrototype = blobPrototype;
  }
  
  public GTBlobPrototype getBlobPrototype()
  {
    return blobPrototype;
  }

  public void setBinaryURL(final String binaryURL)
  {
    // Each call wraps the plain string in a new BinaryURL, which replaces the URL object on the
    // current descriptor.
    BinaryURL burl = new BinaryURL();
    burl.setValue(binaryURL);
    binaryResourceDescriptor.setBinaryURL(burl);
  }

  public void setDefaultExpiryInterval(final int defaultExpiryInterval)
  {
    binaryResourceDescriptor.setDefaultExpiryInterval(defaultExpiryInterval);
  }

  public String getBinaryURL()
  {
    // Reads through the descriptor's BinaryURL object, so the result reflects the last
    // setBinaryURL or descriptor replacement.
    return binaryResourceDescriptor.getBinaryURL().getValue();
  }

  public int getDefaultExpiryInterval()
  {
    return binaryResourceDescriptor.getDefaultExpiryInterval();
  }

  public int getID()
  {
    return id;
  }

  public long getExpires()
  {
    return expires;
  }

  public void setExpires(final long expires)
  {
    this.expires = expires;
  }
}
