package com.norlabex.pk.comms;

import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.api.so.GtRequest;
import com.norlabex.api.so.GtRequestException;
import com.norlabex.common.comms.v6server.IV6ServerInterface;
import com.norlabex.common.util.logging.BaseLog;

import java.io.IOException;
import java.rmi.RemoteException;

/**
 * A subclass of GtRequest for running local V6 processes. 
 */

public class GtV6Request extends GtRequest { 

  /**
   * A constructor for instances of <CODE>GtV6Request</CODE>.
   * @param objectName a <CODE>String</CODE> specifying the object to be
   * invoked.
   * @param operationName a <CODE>String</CODE> specifying the operation
   * to be invoked. 
   */
  public GtV6Request(String objectName,
                      String operationName) {
    _objectName = objectName;
    _operationName = operationName;
    _out = new GtMarshalOutBuffer();
    addHeader();
  }

  /**
   * Attempts to invoke a request on a local V6 process. 
   * @param v6session an instance implementing <CODE>IV6ServerInterface</CODE>
   * containing the server to use.
   * @throws GtRequestException if there is no session, if a RemoteException or
   * IOException occurs, or if an error is reported in the reply.
   */
  public void issue(IV6ServerInterface v6session) throws GtRequestException {
    // Fails before any call if there is no session, naming the object and operation.
    if (v6session == null) {
      throw new GtRequestException("No V6 Session running - Could not call " + _objectName 
          + "." + _operationName);
    }
    
    try {
      // A null result is treated as a failed call: the error message is set here and thrown below.
      byte[] result = v6session.runProcedure(_objectName, _operationName,  _out.buffer());
      if (result == null) {
        _errorMessage = "Call to " + _objectName + "." + _operationName 
            + " failed.";
      } else {
        // The header is parsed only when there is a result, so error() is consulted only for real
        // replies.
        _in = new GtMarshalInBuffer(result);
        extractHeader();
      }
      if (result == null || error()) {
        throw new GtRequestException(_errorMessage);
      }
    } catch (RemoteException re) {
        // RemoteException is a subclass of IOException, so this clause must come first or it would
        // be unreachable.
        throw new GtRequestException("RemoteException while executing " + _objectName 
            + "." + _operationName + ":\n" + BaseLog.usefulExceptionMessage(re));          
    } catch (IOException e) {
      throw new GtRequestException(e.getMessage());
    }
  }

  /**
   * Fixed so that serialized instances stay compatible when fields change.
   */
  private static final long serialVersionUID = -899209197519727094L;
}
