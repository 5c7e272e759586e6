/*
 * Contract for the Genesys event dispatcher: it is itself a place and service listener and a
 * thread body. Clients register and remove their own listeners per place or per channel type, then
 * stop it.
 */
package com.norlabex.interactionManager.providers.genesys;

import com.genesyslab.ail.Place;
import com.genesyslab.ail.ServiceStatus;
import com.genesyslab.ail.event.PlaceListener;
import com.genesyslab.ail.event.ServiceListener;

public interface IGenesysEventWorker extends PlaceListener, ServiceListener, Runnable
{
    public void addPlaceListener(PlaceListener placeListener, Place place);

    public void addServiceListener(ServiceListener serviceListener, ServiceStatus.Type channelType);

    public void removePlaceListener(PlaceListener placeListener, Place place);

    public void removeServiceListener(ServiceListener listener);

    public void stop();
}
