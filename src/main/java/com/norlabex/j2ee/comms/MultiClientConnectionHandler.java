package com.norlabex.j2ee.comms;

import com.norlabex.SIP.ISIPService;
import com.norlabex.common.util.logging.ShipsLog;

public class MultiClientConnectionHandler{
  private final ISIPService sipService;

  public MultiClientConnectionHandler(
  		ISIPService sipService){
    this.sipService = sipService;
  }

  /**
   * Passes a connection notification on to the SIP service.
   *
   * @param from The user that has connected to the multi user network.
   * @param to The kernel to which <i>from</i> has connected.
   */
  public void onConnection(String from, String to){
    ShipsLog.out.asDebug("Connection notification received from [" + from +
                   "] to [" + to + "]");

    // A null sender is logged and dropped. A null target is still passed to the SIP service.
    if(from == null){
      ShipsLog.out.asDebug("Ignoring connection notification from [null]");
      return;
    }

  	sipService.onConnection(from, to);
  }
}
