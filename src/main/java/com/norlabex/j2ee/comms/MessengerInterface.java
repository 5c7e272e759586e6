package com.norlabex.j2ee.comms;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.KernelDirectory;
import com.norlabex.common.bpd.base.KernelDirectoryEntry;
import com.norlabex.common.comms.IMessengerController;
import com.norlabex.common.comms.IMessengerInterface;
import com.norlabex.common.comms.IRemoteUniversalController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.MessengerControllerException;
import com.norlabex.common.comms.MessengerInterfaceException;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * The J2EE implementation of the IMessengerInterface interface. Currently 
 * this relies on javax.naming classes to retrieve a handle to the remote
 * IUniversalController objects
 * <p>
 * Note that, if any exceptions are to be thrown back, they should be created
 * based upon Exceptions, NOT RuntimeExceptions, as the remote calling client
 * will not be able to call getMessage on a RuntimeException.
 */
public class MessengerInterface extends PortableRemoteObject implements IMessengerInterface, Serializable {

  /**
   * Version Id for Serialisation.
   */
  private static final long serialVersionUID = 527681419961525885L;

  /** Reference to the UniversalController */
  private IUniversalController universalController;
  
  /**
   * Constructor for the class.
   * @param universalController A reference to the IUniversalController
   * @throws RemoteException
   */
  public MessengerInterface(IUniversalController universalController) throws RemoteException {
    this.universalController = universalController;
  }

  /**
   * Sends a message from one user at a remote kernel to one user at a
   * remote kernel. Uses the UniversalController.
   * <p>
   * Implements the method in the IMessengerInterface interface.
   *
   * @param senderKernelID the GUID of the originating kernel
   * @param receiverKernelID the GUID of the receiving kernel
   * @param receiverSessionID the session id of the user receiving the message
   * @param message the message
   */
  @Override
  public void sendMessage( String senderKernelID,
                           String receiverKernelID,
                           String receiverSessionID,
                           String message) throws MessengerInterfaceException {

    String rmiHost = "";
    String rmiPort = "";

    // Finds the receiving kernel's host and RMI port by its kernel ID. The first matching entry
    // wins.
    KernelDirectory directory = BusinessProcess.getBusinessProcess().getKernelDirectory();

    if (directory != null) {
      KernelDirectoryEntry[] entries = directory.getDirectoryEntries();
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].getKernelID().equals(receiverKernelID)) {
          rmiHost = entries[i].getHostname();
          rmiPort = Integer.toString(entries[i].getRmiPort());
          break;
        }
      }
    }

    // If there is no directory or no entry matches, host and port are still empty and are passed
    // on as they are.
    sendMessageToController(senderKernelID, receiverSessionID, message, rmiHost, rmiPort);
  }


  private void sendMessageToController(String senderKernelID, String receiverSessionID, String message, String rmiHost,
      String rmiPort) throws MessengerInterfaceException {
    Context initialContext = null;
    try {
      // The factory may return null. That case is logged and turned into a checked exception
      // below.
      initialContext = getTargetContext(rmiHost, rmiPort);
  
      if (initialContext == null) {
        ShipsLog.out.asError("SendMessage recipient context does not exist");
        throw new MessengerInterfaceException("SendMessage recipient context does not exist");
      }
  
      // The receiver's session ID is the name looked up in the remote context.
      IRemoteUniversalController remoteUniversalController = (IRemoteUniversalController)
                    initialContext.lookup(receiverSessionID);
  
      IMessengerController messengerController = remoteUniversalController.getMessengerController();
  
      // The sender is identified by this kernel's ID and the local controller's session ID, not by
      // the receiver's.
      messengerController.sendMessage(senderKernelID, universalController.getSessionID(), message);
  
      ShipsLog.out.asDebug("Sending message to session " + receiverSessionID + " on remote host " + rmiHost + ":" + rmiPort);
  
    } catch (NamingException ne) {
      // Each failure is wrapped in the checked MessengerInterfaceException so remote callers get a
      // usable message.
      throw new MessengerInterfaceException(ne);
    } catch (RemoteException re) {
      throw new MessengerInterfaceException(
          re);
    } catch (MessengerControllerException mce) {
      throw new MessengerInterfaceException(mce);
    } finally {
      // Always runs, including after the null-context throw. closeInitialContext ignores a null
      // context.
      closeInitialContext(initialContext);
    }
  }


  private void closeInitialContext(Context initialContext) throws MessengerInterfaceException {
    if (initialContext != null) {
        try {
          initialContext.close();
        } catch (NamingException ne) {
        	throw new MessengerInterfaceException(ne);
        }
      }
  }


  /**
   * Sends a message from one user at a remote kernel to one user at a
   * remote kernel. Uses the UniversalController.
   * <p>
   * Implements the method in the IMessengerInterface interface.
   *
   * @param senderKernelID the GUID of the originating kernel
   * @param receiverID the receiver in the form <rmiHost>:<rmiPort>:<receiverSessionID>
   * @param message the message
   */
  @Override
  public void sendMessage(String senderKernelID, String receiverID, String message) throws MessengerInterfaceException {
    // StringTokenizer merges consecutive colons, so an empty field such as "host::sess" yields
    // only two tokens and is rejected. Any extra colon gives more than three tokens and is also
    // rejected.
    StringTokenizer st = new StringTokenizer(receiverID, ":");
    if (st.countTokens() != 3) {
      String msg="Invalid receiverID '" + receiverID + "', format must be " +
      		               "'<rmiHost>:<rmiPort>:<receiverSessionID>'";
      throw new MessengerInterfaceException(msg);
    }
    String rmiHost = st.nextToken();
    // Only the host part is unescaped. The port and session ID are used as given.
    rmiHost = unescapeHost(rmiHost);
    String rmiPort = st.nextToken();
    String receiverSessionID = st.nextToken();

    sendMessageToController(senderKernelID, receiverSessionID, message, rmiHost, rmiPort);
  }

  /**
   * Utility method to get an initial context for a naming lookup.
   *
   * @param host the host name.
   * @param port the port to retrieve from.
   * @return the context, or null if not found.
   */
  private static Context getTargetContext(String host, String port) throws NamingException {
    IInitialContextFactory contextFactory = InitialContextFactory.getInstance();
    return contextFactory.createInitialContext(host, port);
  }

  /**
   * Strip escape characters from a String which we want to use as a hostname.
   * A single underscore stands for a period and a double underscore for an
   * underscore.
   * @return the unescaped <code>String</code>.
   */
  protected static String unescapeHost(String host) {
    StringTokenizer tok = new StringTokenizer(host, "_", true);
    StringBuilder unescapedHost = new StringBuilder();
    while (tok.hasMoreTokens()) {
      String token = tok.nextToken();
      if (token.equals("_")) {
        String nextToken = tok.hasMoreTokens() ? tok.nextToken() : "";
        if (!nextToken.equals("_")) {
          token = "." + nextToken;
        }
      }
      unescapedHost.append(token);
    }
    return unescapedHost.toString();
  }

  /**
   * asserts that there are no more valid reference to this class
   * performs all clean up actions
   */
  @Override
  public void clear() {
    universalController = null;
  }
}
