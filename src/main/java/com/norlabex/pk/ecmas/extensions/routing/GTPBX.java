/*
 * Exposes PBX call control to the scripting evaluator. makeFESIGTPBX wraps a new instance for
 * scripts, and the constructor takes the PBX interface from the evaluator's kernel session. When
 * the routing.pbx.isbrokered property is set and the session has no interface, the constructor
 * creates, initialises and stores a brokered one. Each command method passes its arguments to that
 * interface and turns the checked exceptions it catches into a script-level CommandException
 * through handleException, which logs and then always throws. getInternalEventTypeConstructor
 * resolves a named event type scoped under the GTPBX internal object definition and builds a
 * script constructor for it.
 */
package com.norlabex.pk.ecmas.extensions.routing;

import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.common.bpd.base.EventDefinition;
import com.norlabex.common.bpd.base.KernelPackage;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.PackageEntry;
import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.BrokeredPBXInterface;
import com.norlabex.j2ee.comms.PBXException;
import com.norlabex.pbx.AuthenticationException;
import com.norlabex.pbx.ConnectException;
import com.norlabex.pbx.IPBXInterface;
import com.norlabex.pbx.PBXCommandException;
import com.norlabex.pk.ecmas.common.GTXException;
import com.norlabex.pk.ecmas.extensions.EventDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.EventProducerFESIWrapper;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.TypeDefinitionConstructor;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.systemProperties.SystemProperties;

import java.rmi.RemoteException;

/*
 * PBX interface wrapper.
 *
 */
public class GTPBX {

    /**
     * Name of the script exception that every caught command failure is turned into, whatever the
     * underlying cause.
     */
    private static final String COMMAND_FAILED  = "CommandException";
    /**
     * Returned by getPBXType both when no interface is held and when the remote query fails, so
     * callers see the same text in either case.
     */
    private static final String DEFAULT_PBX_TYPE = "PBX Interface Not Set";

    private GtEvaluator evaluator;
    /**
     * Holds the session's existing interface or the brokered one this constructor set up. It is
     * null when brokering is off and the session has none, or when brokered setup failed.
     */
    private IPBXInterface pbxInterface;

    /**
     * Script class name of the GTPBX definition, used as the key to find its entry in the internal
     * objects package; the fully qualified name is needed because that class shares this class's
     * simple name.
     */
    private static final String TYPE_NAME = com.norlabex.common.bpd.base.GTPBX.getESClassname();

    public static ESValue makeFESIGTPBX(final GtEvaluator evaluator) {
        return new EventProducerFESIWrapper(new GTPBX(evaluator),
                evaluator);
    }

    /**
     * Private, so instances are made only through makeFESIGTPBX.
     */
    private GTPBX(final GtEvaluator evaluator) {
        this.evaluator = evaluator;
        pbxInterface = evaluator.getKernelSession().getPBXInterface();
        // A brokered interface is built only when the property is true and the session holds none,
        // so once one is stored on the session, later instances reuse it instead of creating
        // another.
        if (SystemProperties.getValueAsBoolean("routing.pbx.isbrokered") && pbxInterface == null){
            try {
                pbxInterface = new BrokeredPBXInterface(evaluator);
                pbxInterface.initialise();
                // Stored on the session only after initialise succeeds, so a failed setup leaves
                // the session without an interface and the next construction tries again.
                evaluator.getKernelSession().setPBXInterface(pbxInterface);
            } catch (PBXException e) {
                // Drops the half-built interface so the field is null rather than pointing at one
                // that failed to start; the failure is only logged, not rethrown to the caller.
                pbxInterface = null;
                ShipsLog.out.asError("GTPBX.<init> - Failed to create brokered PBX interface", e.getLocalizedMessage());
            } catch (RemoteException e) {
                pbxInterface = null;
                ShipsLog.out.asError("GTPBX.<init> - Failed to initialise brokered PBX interface", e.getLocalizedMessage());
            }
        }
    }

    /*
     * Return the type of PBX used
     *
     */
    public String getPBXType() {
        try {
            // With no interface this yields "PBX Interface Not Set" without making any remote
            // call.
            return pbxInterface == null ? DEFAULT_PBX_TYPE : pbxInterface.getPBXType();
        } catch (RemoteException e) {
            return DEFAULT_PBX_TYPE;
        }
    }

    private EventDefinition loadInternalEventDefinition(final String eventTypeName) {

        // Finds the event type in three steps: the internal objects package, its entry for
        // TYPE_NAME, and that entry's type definition, which must be an ObjectDefinition for the
        // cast to succeed.
        KernelPackage internalObjectsPackage = BusinessProcess.getBusinessProcess().getInternalObjects();
        PackageEntry gtpbxPkgEntry = internalObjectsPackage.findPackageEntry(TYPE_NAME);
        ObjectDefinition gtpbxObjDef= (ObjectDefinition)gtpbxPkgEntry.getTypeDefinition();

        // The event name is resolved within the scope of the GTPBX object definition, and the
        // result is cast to EventDefinition.
        return (EventDefinition)Locator.getInstance().findScopedType(gtpbxObjDef, eventTypeName);

    }

    public ESValue getInternalEventTypeConstructor(final String eventTypeName) throws EcmaScriptException {
        EventDefinition eventDef = loadInternalEventDefinition(eventTypeName);
        TypeDefinitionConstructor evConstructor = null;
        // A null lookup result becomes an EcmaScriptException naming the requested event, so
        // callers never get a null constructor back.
        if (eventDef != null) {
            evConstructor = EventDefinitionConstructor.initializeConstructor(eventDef, evaluator);
        } else {
            throw new EcmaScriptException ("Failed to find GTPBX built in event called [" + eventTypeName + "]");
        }
        return evConstructor;
    }

    public static String getTypeName() {
        return TYPE_NAME;
    }

    /********************************************
     * GTPBX commands
     ********************************************/

    public void register(final String username, final String password, final String extensionNumber, final String queue) {
        try {
            // Every command follows this pattern: pass the call on unchanged and map each caught
            // exception to CommandException carrying the original message. Because handleException
            // always throws, a command returns normally only when the interface call succeeded.
            pbxInterface.register(username, password, extensionNumber, queue);
        } catch (ConnectException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (AuthenticationException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void redirectCall(final String callID, final String phoneID) {
        try {
            pbxInterface.redirectCall(callID, phoneID);
        } catch (PBXCommandException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void redirectCall(final String callID, final String phoneID, final String domain) {
        try {
            pbxInterface.redirectCall(callID, phoneID, domain);
        } catch (PBXCommandException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void makeCall(final GTPhone originator, final GTPhone destination, final GTCallData[] dataArray) {
        try {
            pbxInterface.makeCall(originator, destination, dataArray);
        } catch (PBXCommandException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void answerCall(final GTPhoneCall phoneCall, final GTPhone phone) {
        try {
            pbxInterface.answerCall(phoneCall, phone);
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (PBXCommandException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void holdCall(final GTPhoneCall phoneCall, final GTPhone phone) {
        try {
            pbxInterface.holdCall(phoneCall, phone);
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (PBXCommandException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void retrieveCall(final GTPhoneCall phoneCall, final GTPhone phone) {
        try {
            pbxInterface.retrieveCall(phoneCall, phone);
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (PBXCommandException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void clearCall(final GTPhoneCall phoneCall, final GTPhone phone) {
        try {
            pbxInterface.clearCall(phoneCall, phone);
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (PBXCommandException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void clearConnection(final GTPhoneCall phoneCall, final GTPhone phone) {
        try {
            pbxInterface.clearConnection(phoneCall, phone);
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (PBXCommandException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void unregister() {
        try {
            // Only RemoteException is caught here, as this interface call declares no PBX command
            // exception.
            pbxInterface.unregister();
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void transferStart(final GTPhone phone) {
        try {
            pbxInterface.transferStart(phone);
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (PBXCommandException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    public void executeTransfer() {
        try {
            pbxInterface.executeTransfer();
        } catch (RemoteException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        } catch (PBXCommandException e) {
            handleException(e, e.getMessage(), COMMAND_FAILED);
        }
    }

    /*******************************************
     * Private and helper methods
     *******************************************/

    private void handleException(final Exception e, final String reason, final String gtExceptionToThrow) {

        // The stack trace is logged at trace level before conversion, so the original exception
        // stays visible in the log even though scripts only see the converted one.
        ShipsLog.out.asTrace(e);

        // Builds the named script exception with the reason, the evaluator and the cause attached.
        // The method declares no checked exception, so GTXException must be unchecked, which is
        // why the command methods need no throws clause.
        GTXException exception = ExceptionService.createException(gtExceptionToThrow, reason, evaluator, e);
        throw exception;
    }

}
