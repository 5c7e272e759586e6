/*
 * Exposes one kernel session to management tooling as an MBean: session facts, adjustable log and
 * debug settings, and operations that deactivate or end the session. Most getters read named
 * properties from the session data through getSessionDataProperty and return null when a property
 * is unset. Settings and operations delegate to the kernel session, the owning engine, or the
 * engine's client session.
 */
package com.norlabex.j2ee.components.ejb;

import com.norlabex.bpd.runtime.BusinessProcess;
import com.norlabex.bpd.runtime.BusinessProcessReference;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.IUniversalControllerDebugger;
import com.norlabex.common.comms.UniversalControllerRegistry;
import com.norlabex.common.session.SessionData;
import com.norlabex.common.util.logging.LogPattern;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.event.CleanUpEvent;
import com.norlabex.pk.ecmas.common.IKernelSession;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GTSessionManagement implements GTSessionManagementMBean {
    private IKernelSession kernelSession;
    /**
     * The kernel session is read from the engine once, in the constructor.
     */
    private GTProcessEngineEJB engineEJB;

    public GTSessionManagement(GTProcessEngineEJB engineEJB) {
        this.kernelSession =  engineEJB.kernelSession;
        this.engineEJB = engineEJB;
    }

    public void deActivate() {
        engineEJB.deActivate();
    }
    public void requestSessionExit() {
        // Sends a cleanup event through this session's controller and blocks until it has been
        // handled, whereas exit only posts an event and returns at once.
        IUniversalControllerDebugger iuc = UniversalControllerRegistry.get(kernelSession.getSessionID());
        CleanUpEvent cleanUpEvent = new CleanUpEvent((IUniversalController)iuc, null);
        ((IUniversalController)iuc).handleClientEvent(cleanUpEvent);
        cleanUpEvent.waitUntilProcessed();
    }


    public void exit() {
        this.kernelSession.postBuiltInEvent("Exit", null);
    }

    public String getDeviceIdentifier() {
        return getSessionDataProperty("DEVICE_IDENTIFIER");
    }

    public String getDevicePlatform() {
        return getSessionDataProperty("DEVICE_PLATFORM");
    }

    public String getInetAddress() {
        return getSessionDataProperty("INET_ADDRESS");
    }

    public String getInetHostname() {
        return getSessionDataProperty("INET_HOSTNAME");
    }

    public String getLocalAddress() {
        return getSessionDataProperty("LOCAL_ADDRESS");
    }

    public String getLocalHostname() {
        return getSessionDataProperty("LOCAL_HOSTNAME");
    }

    public String getLocalPort() {
        return getSessionDataProperty("LOCAL_PORT");
    }

    public String getRemotePort() {
        return getSessionDataProperty("REMOTE_PORT");
    }

    public Date getLoginTime() {
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe. The
        // stored value must be 14 digits of year, month, day, hour, minute and second; a missing
        // or unparseable value gives null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String timestamp = getSessionDataProperty("TIME_STAMP");
        if (timestamp != null) {
            try {
                return sdf.parse(timestamp);
            } catch (java.text.ParseException e) {
                //unparseable timestamp: no login time
            }
        }
        return null;
    }

    public String getSessionID() {
        String unencodedSessionID = getSessionDataProperty("##INTERNAL_PROPERTY##ID");
        // Only the encoded form of the internal ID is exposed.
        return LogPattern.encode(unencodedSessionID);
    }
    public String getShipsLogLevel() {
		return ShipsLog.kernel.getThreshold();
    }
    public void setShipsLogLevel(String newLevel) {
        ShipsLog.out.asDebug("Setting ShipsLog log level to " + newLevel);
        // If the level is rejected with IllegalArgumentException, the error is logged and not
        // thrown back to the management caller.
        try {
			ShipsLog.kernel.setThreshold(newLevel);
        } catch (IllegalArgumentException e) {
            ShipsLog.out.asError("Invalid log level: " + newLevel);
        }
    }

    public String getSessionLogLevel() {
        return this.kernelSession.getSessionLogLevel();
    }

    public void setSessionLogLevel(String newLevel) {
        ShipsLog.out.asDebug("Setting session log log level to " + newLevel);
        try {
            this.kernelSession.setSessionLogLevel(newLevel);
        } catch (IllegalArgumentException e) {
            ShipsLog.out.asError("Invalid log level: " + newLevel);
        }
    }

    public String getUsername() {
        return getSessionDataProperty("##INTERNAL_PROPERTY##USERNAME");
    }

    public boolean getAllowDebugging() {
        return this.kernelSession.allowsDebugging();
    }

    public String getInitialProcess() {
        return this.kernelSession.getInitialProcess().getTypeDefinition().getName();
    }
    public String getCurrentProcess() {
        return this.kernelSession.currentProcess();
    }

    public String getRelease() {
        return getSessionDataProperty("##INTERNAL_PROPERTY##RELEASE");
    }

    private String getSessionDataProperty(String propName) {
        SessionData sessionData = kernelSession.getSessionData();
        Object value = sessionData.getProperty(propName);
        // Any non-null value is turned into text with toString, so non-string properties are
        // exposed in string form.
        if (value != null)
            return value.toString();
        return null;
    }

    public boolean getDeferredLogging() {
        // Deferred logging lives on the engine's client session, not the kernel session, and the
        // setter calls setDeferredClientLogging there.
        return engineEJB.getClientSession().getDeferredLogging();
    }

    public void setDeferredLogging(boolean newState) {
        engineEJB.getClientSession().setDeferredClientLogging(newState);
    }

    public boolean getAspectsEnabled() {
        return this.kernelSession.getAspectsEnabled();
    }

    public void setAspectsEnabled(boolean newState) {
        this.kernelSession.setAspectsEnabled(newState);
    }
    public int getReleaseID() {
        SessionData sessionData = kernelSession.getSessionData();
        // Returns -1 when the session holds no business process reference or the reference holds
        // no process; otherwise returns that process's release ID.
        BusinessProcessReference bpr = (BusinessProcessReference)sessionData.getProperty("##INTERNAL_PROPERTY##BUSINESSPROCESS");
        if (bpr != null) {
            if (bpr.getBusinessProcess() != null) {
                BusinessProcess bp = bpr.getBusinessProcess();
                return bp.getReleaseId();
             }
        }
        return -1;
    }

    public void setSearchResultsDebug(boolean value) {
        this.kernelSession.setSearchResultsDebug(value);
    }

    public boolean isSearchResultsDebug() {
        return this.kernelSession.isSearchResultsDebugOn();
    }
}
