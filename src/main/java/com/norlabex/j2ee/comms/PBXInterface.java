package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.IPBXController;
import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pbx.AuthenticationException;
import com.norlabex.pbx.ConnectException;
import com.norlabex.pbx.IPBX;
import com.norlabex.pbx.IRemotePBXInterface;
import com.norlabex.pbx.PBXCommandException;
import com.norlabex.systemProperties.SystemProperties;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

/**
 * <strong>Internal ShipsPOINT class</strong>
 * <p>
 * Remote interface delegating all PBX commands to the configured IPBX instance.
 */

public class PBXInterface
    extends PortableRemoteObject
    implements IRemotePBXInterface, Serializable
{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 6244142464720322015L;
    private IPBXController pbxController;
    private IPBX pbx;

    /**
     *
     * @param controller IPBXController
     * @throws RemoteException
     * @throws PBXException if the configured IPBX class could not be instantiated
     */
    public PBXInterface(IPBXController controller) throws RemoteException, PBXException {
    	
        // The PortableRemoteObject constructor exports this object for remote calls, which is why
        // the constructor declares RemoteException.
        super();
        
        ShipsLog.out.asDebug("constructing PBXInterface");
        
        // Must be assigned before instantiatePBX runs, because that method passes pbxController to
        // the new IPBX; swapping the order would hand it null.
        pbxController = controller;

        // figure out the appropriate IPBX instance to create via the properties file
        
        pbx = instantiatePBX( SystemProperties.getValue("routing.pbx.class"));
    }

    /**
     * Instantiate the provided class as an IPBX instance.
     *
     * @param pbxClassName the name of the IPBX class to be instantiated.
     * @returns an instance of IPBX指定的。
     * @throws PBXException if there was a problem instantiating the IPBX instance.
     */
    IPBX instantiatePBX(String pbxClassName) throws PBXException {
        ShipsLog.out.asInfo("Instantiating PBX instance: " + pbxClassName);

        IPBX createdPBX = null;

        // The class must be public, have a public no-argument constructor and implement IPBX. A
        // class that does not implement IPBX fails with ClassCastException, not PBXException. A
        // null name fails with NullPointerException from Class.forName.
        try {
            // instantiate an instance of the PBX using the parameters to the constructor

            createdPBX = (IPBX) Class.forName(pbxClassName).newInstance();
            // The controller is attached before the instance is returned and stored, so the IPBX
            // already has it when the first command is delegated.
            createdPBX.setPBXController(pbxController);
        } catch (InstantiationException e) {
            throw new PBXException("Could not instantiate implementing IPBX class [" + pbxClassName + "]", e);
        } catch (IllegalAccessException e) {
            throw new PBXException("Could not instantiate implementing IPBX class [" + pbxClassName + "]", e);
        } catch (ClassNotFoundException e) {
            throw new PBXException("Could not instantiate implementing IPBX class [" + pbxClassName + "]", e);
        }

        // Never null here: newInstance either returns an object or throws.
        return createdPBX;
    }

    /**
     *
     * @return String
     */
    public String getPBXType() {
        // Every command below is a plain pass-through to pbx; exceptions from the IPBX reach the
        // caller unchanged.
        return pbx.getPBXType();
    }

    /**
     * Does nothing.
     */
    public void initialise() {

    }

    /**
     * 关闭此接口，去除控制器和PBX实例。
     */
    public void clear() {
        // Afterwards every delegating method dereferences pbx, so setPBX must be called before any
        // further command.
        pbxController = null;
        pbx = null;
    }

    /**
     *
     * @param phoneCall GTPhoneCall
     * @param phone GTPhone
     * @throws PBXCommandException
     */
    public void answerCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException {
        pbx.answerCall(phoneCall, phone);
    }

    /**
     *
     * @param phoneCall GTPhoneCall
     * @param phone GTPhone
     * @throws PBXCommandException
     */
    public void clearCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException {
        pbx.clearCall(phoneCall, phone);
    }

    /**
     *
     * @param phoneCall GTPhoneCall
     * @param phone GTPhone
     * @throws PBXCommandException
     */
    public void clearConnection(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException {
        pbx.clearConnection(phoneCall, phone);
    }

    /**
     *
     * @param phoneCall GTPhoneCall
     * @param phone GTPhone
     * @throws PBXCommandException
     */
    public void holdCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException {
        pbx.holdCall(phoneCall, phone);
    }

    /**
     *
     * @param originatingPhone GTPhone
     * @param destinationPhone GTPhone
     * @param callData GTCallData[]
     * @throws PBXCommandException
     */
    public void makeCall(GTPhone originatingPhone, GTPhone destinationPhone, GTCallData[] callData) throws PBXCommandException {
        pbx.makeCall(originatingPhone, destinationPhone, callData);
    }

    /**
     *
     * @param username
     * @param password
     * @param extensionNumber
     * @param queue
     * @throws ConnectException
     * @throws AuthenticationException
     */
    public void register(String username, String password, String extensionNumber, String queue) throws ConnectException, AuthenticationException {
        // Credentials and extension are passed through without any check here; any validation
        // belongs to the IPBX.
        pbx.register(username, password, extensionNumber, queue);
    }

    /**
     *
     * @param phoneCall GTPhoneCall
     * @param phone GTPhone
     * @throws PBXCommandException
     */
    public void retrieveCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException {
        pbx.retrieveCall(phoneCall, phone);
    }

    /**
     * 从此PBX注销。
     */
    public void unregister() {
        pbx.unregister();
    }

    /**
     * 拒绝调用并将其重定向到提供的号码。
     *
     * @param callID
     * @param phoneID
     * @throws PBXCommandException
     */
    public void redirectCall(String callID , String phoneID) throws PBXCommandException {
        pbx.redirectCall(callID, phoneID);
    }

    /**
     * 拒绝调用并将其重定向到提供的Location号码。
     *
     * @param callID
     * @param phoneID
     * @param domain
     * @throws PBXCommandException
     */
    public void redirectCall(String callID, String phoneID, String domain) throws PBXCommandException {
        pbx.redirectCall(callID, phoneID, domain);
    }

    /**
	 * 与提供的号码开始转移。
	 * 
	 * @throws RemoteException
	 * 
	 * @throws PBXCommandException
	 */
	public void transferStart(GTPhone transferPhone) throws PBXCommandException, RemoteException {
		pbx.transferStart(transferPhone);
	}

    /**
     * 执行现有的转接操作
     * @throws RemoteException 
     * 
     * @throws PBXCommandException
     */
    public void executeTransfer() throws PBXCommandException, RemoteException {
    	pbx.executeTransfer();
    }
    
    /**
     * Sets the IPBX instance to use for this interface.
     *      注意此方法不会公开为RMI Interface的一部分!
     * 
     * @param pbx the IPBX instance to set.
     */
	protected void setPBX( IPBX pbx) {
		// Unlike instantiatePBX, this does not call setPBXController, so the given instance keeps
		// whatever controller it already has.
		this.pbx = pbx;
	}
}
