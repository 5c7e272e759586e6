/*
 * JNI-backed client link. The constructor creates a V6JNIMethods bridge for the given thread data.
 * Reads pull a length and then that many bytes from the bridge into a reusable output stream.
 * Session IDs join the loopback address, the thread data and a running session number.
 */
package com.norlabex.win.v6;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.util.ReusableByteArrayOutputStream;
import com.norlabex.j2ee.comms.Handler;

import java.io.IOException;

public class V6JNIClientLink extends V6ClientLink {
  /* The thread data held by V7. Passed in through the V6JNI methods
   * to indicate to V7 which client the calls relate to.
   */
  private int threadData;

  public V6JNIClientLink(int threadData, String userName, Handler handler,
		  int[] formIDsInUse, String ip_address) 
	throws ServerBusyException {
			super(userName, handler, formIDsInUse, ip_address, new V6JNIMethods(threadData));
			// Set only after super returns, so anything run from the superclass constructor sees 0
			// here.
			this.threadData = threadData;
  }

  protected void readBufferInto(ReusableByteArrayOutputStream outputStream) throws IOException  {
  	int messageLength = m_v7ToV6Methods.readInt();

    byte buffer[] = outputStream.externalWrite(messageLength);

    // A false result is treated as a closed link.
    if (!m_v7ToV6Methods.readBytes(buffer, messageLength)) {
        throw new IOException("GRASP link is closed");
    }
  }
  
  /**
   * Wraps an existing controller without creating a bridge, so threadData stays 0.
   */
  public V6JNIClientLink(IUniversalController controller, Handler hand) {
  	super(controller, hand);
  }

  @Override
  protected String getNextID() {
	String host = "127.0.0.1";
	return host + "_" + threadData + "_" + nextSessionID();
  }
}
