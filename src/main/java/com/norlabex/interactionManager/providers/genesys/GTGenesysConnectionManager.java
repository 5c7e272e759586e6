/*
 * Holds per-user Genesys login state: queue name, work mode string, login work mode and the
 * connected Place. It also works out which place to log into from the login parameters.
 * removeListeners synchronises on the lock object passed to the constructor, so callers sharing
 * that object serialise place changes with listener removal. readyMultimedia and
 * notReadyMultimedia forward a reason code to the place and do nothing until a place has been set.
 */
package com.norlabex.interactionManager.providers.genesys;

import com.genesyslab.ail.Dn;
import com.genesyslab.ail.Place;
import com.genesyslab.ail.event.PlaceListener;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.util.logging.NullLog;
import com.norlabex.interactionManager.init.ConfiguratorStore;
import com.norlabex.interactionManager.init.LoginParameters;

public class GTGenesysConnectionManager
{
    private String queueName;
    /**
     * Volatile so a value set on one thread is seen by other threads that read it without a lock.
     */
    private volatile Dn.Workmode loginWorkmode;
    // AIL place connector associated with this user channel provider instance
    private volatile Place place;
    private ILog log;

    private static final int WORK_MODE_NOT_SET = -1;

    /**
     * Kept as a string, with "-1" meaning no work mode; setWorkMode maps null or empty input back
     * to "-1".
     */
    private String workMode = "-1";

    private final Object placeLock;

    public GTGenesysConnectionManager(Object placeLock) {
        this.log = new NullLog();
        this.placeLock = placeLock;
    }

    public void setWorkMode(String workMode)
    {
        this.workMode = workMode;

        // The check runs after the assignment, so setWorkMode(null) and setWorkMode("") both leave
        // "-1".
        if(this.getWorkMode() == null || this.getWorkMode().length() == 0)
        {
            this.workMode = "-1";
        }
    }

    public String getWorkMode()
    {
        return(this.workMode);
    }

    public void setQueueName(String queueName)
    {
        this.queueName = queueName;
    }

    public String getQueueName()
    {
        return(this.queueName);
    }

    public String getPlaceToLogInto(LoginParameters params)
    {
        String placeName = params.getAdditionalParameter("TELEPHONY_PLACE");
        // GENESYS_PLACE replaces TELEPHONY_PLACE whenever it is present, even when empty; an empty
        // result then falls through to the hostname lookup below.
        String genesysPlaceName = params.getAdditionalParameter("GENESYS_PLACE");
        if (genesysPlaceName != null) {
            placeName = genesysPlaceName;
        }
        // No place supplied, so look it up from the desktop configuration by hostname
        if (placeName == null || placeName.length() == 0) {
            String hostname = params.getAdditionalParameter("hostname");

            if(hostname != null && hostname.length() > 0) {
                // The hostname is used as the property key in the desktop configuration, e.g.
                // hostname "pc1" returns whatever place is stored under "pc1".
                placeName = ConfiguratorStore.getDesktopConfigurator().getProperty(hostname);
                this.log.asInfo("Place name is [" + placeName + "] based on SUPPLIED hostname [" + hostname + "]");
            }
            else {
                // Without a hostname the null or empty place name is returned unchanged.
                this.log.asError("hostname parameter not specified - cannot derive place name");
            }
        }

        return(placeName);
    }

    public void setLoginWorkmode(Dn.Workmode loginWorkmode) {
        this.loginWorkmode = loginWorkmode;
    }

    public Dn.Workmode getLoginWorkmode() {
        return loginWorkmode;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }

    public void removeListeners(PlaceListener placeListener)
    {
        synchronized(this.placeLock)
        {
            // With no place set there is nothing to detach from, so nothing is done.
            if(this.getPlace() != null)
            {
                // Detaches the shared event worker from the place, then drops this listener from
                // the worker's per-place registry.
                this.getPlace().removePlaceListener(GenesysEventWorker.getSingleton());
                GenesysEventWorker.getSingleton().removePlaceListener(placeListener, this.getPlace());
            }
        }
    }

    public void readyMultimedia(String reasonCode)
    {
        if(this.getPlace() != null)
        {
            log.asInfo("Setting available with reason = " + reasonCode);
            this.getPlace().readyMultimedia(null, reasonCode, null );
        }
    }

    public void notReadyMultimedia(String reasonCode)
    {
        if(this.getPlace() != null)
        {
            log.asInfo("Setting unavailable with reason = " + reasonCode);
            this.getPlace().notReadyMultimedia(null, reasonCode, null );
        }
    }

}
