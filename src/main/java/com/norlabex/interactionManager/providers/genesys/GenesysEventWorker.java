/*
 * Runs one background thread that takes Genesys Dn, interaction and service-status callbacks,
 * wraps each in a processor object and handles them from a FIFO queue in arrival order. Callers
 * get the worker through getSingleton, which starts the thread and blocks until a startup marker
 * has passed through the queue. Place listeners are registered per place ID and receive the Dn and
 * interaction events whose place matches. Service listeners receive every status change, and a
 * newly added one is told at once the last status known for its channel type. stop lets the thread
 * finish any queued events before it ends.
 */
package com.norlabex.interactionManager.providers.genesys;

import com.genesyslab.ail.AilFactory;
import com.genesyslab.ail.Dn;
import com.genesyslab.ail.Interaction;
import com.genesyslab.ail.Place;
import com.genesyslab.ail.ServiceStatus;
import com.genesyslab.ail.event.DnEvent;
import com.genesyslab.ail.event.InteractionEvent;
import com.genesyslab.ail.event.ObjectEvent;
import com.genesyslab.ail.event.PlaceEvent;
import com.genesyslab.ail.event.PlaceListener;
import com.genesyslab.ail.event.ServiceListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public class GenesysEventWorker implements IGenesysEventWorker
{
    /**
     * Held as the interface type so resetSingleton(ew) can install a replacement worker.
     */
    private static IGenesysEventWorker genesysEventWorker = null;
    private Queue<GenesysEventProcessor> queue;
    /**
     * Maps a place ID to an ArrayList of PlaceListener without duplicates per list; guarded by
     * synchronising on the map itself.
     */
    private Map placeListenerMap;
    /**
     * Keyed and valued by the same listener object, so it works as a set of service listeners.
     */
    private Map serviceListenerMap;
    private AilFactory ailFactory;
    /**
     * Channel types for which this worker has already subscribed itself to the factory, so each
     * type is subscribed only once.
     */
    private Set<ServiceStatus.Type> registeredAsListener = new HashSet<ServiceStatus.Type>();

    /**
     * Static, so it refers to the thread of the most recently started worker; stop joins this
     * thread.
     */
    private static Thread workerThread;

    private Object statusLock = new Object();
    /**
     * Last service name and status reported per channel type, replayed to listeners that register
     * later; both maps are guarded by statusLock.
     */
    private Map<ServiceStatus.Type, String> currentServiceName = new HashMap<ServiceStatus.Type, String>();
    private Map<ServiceStatus.Type, ServiceStatus.Status > currentStatus = new HashMap<ServiceStatus.Type, ServiceStatus.Status>();

    /**
     * Set by the worker thread when run begins and cleared by stop; volatile so the loop sees the
     * change without a lock.
     */
    private volatile boolean running = false;

    private GenesysEventWorker()
    {
        this.initialiseState();
    }

    private void initialiseState()
    {
        // addServiceListener calls this factory, so AilFactoryLoader.getInstance with parameters
        // needs to have run before the worker is first created.
        this.ailFactory = AilFactoryLoader.getInstance();
        this.queue = new LinkedList<GenesysEventProcessor>();
        this.placeListenerMap = new HashMap();
        this.serviceListenerMap = new HashMap();
    }

    public static final synchronized IGenesysEventWorker getSingleton()
    {
        if( genesysEventWorker == null )
        {
            IGenesysEventWorker worker = new GenesysEventWorker();
            // The static field is set before startProcessing because the thread is built from that
            // field rather than from this.
            GenesysEventWorker.genesysEventWorker = worker;
            ((GenesysEventWorker)GenesysEventWorker.genesysEventWorker).startProcessing();
        }

        return( genesysEventWorker );
    }

    private void startProcessing()
    {
        GenesysEventWorker.workerThread = new Thread(GenesysEventWorker.genesysEventWorker, "GenesysEventProcessor");
        GenesysEventWorker.workerThread.start();

        // Returns only after the worker thread has processed the startup marker, or after the
        // marker's timeout.
        this.waitUntilStarted();
    }

    public void run()
    {
        this.running = true;

        // After stop the loop keeps running while events remain queued, so every pending event is
        // handled before the thread ends.
        while(this.running || queue.size() > 0)
        {
            GenesysEventProcessor eventProcessor = null;

            synchronized(queue)
            {
                // Waits only when the queue is empty; after a wake from stop, poll can return
                // null, which is skipped below.
                if(queue.size() == 0)
                {
                    try
                    {
                        queue.wait();
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is only printed; the loop then checks running and the queue
                        // again.
                        e.printStackTrace();
                    }
                }

                eventProcessor = queue.poll();
            }

            if(eventProcessor != null)
            {
                // Processing happens outside the queue lock, so producers can keep adding events
                // while a listener runs.
                eventProcessor.processEvent();
            }
        }
    }

    private void waitUntilStarted()
    {
        // The marker goes through the same queue as real events, so its processing shows the
        // thread is taking events.
        StartupNotificationProcessor notificationEvent = new StartupNotificationProcessor();
        this.queueEvent(notificationEvent);

        notificationEvent.waitUntilNotified();
    }

    /**
     * Stops the current worker and clears the field; the next getSingleton call creates and starts
     * a new one.
     */
    static void resetSingleton()
    {
        if( genesysEventWorker != null )
        {
            genesysEventWorker.stop();
            genesysEventWorker = null;
        }
    }

    static void resetSingleton(IGenesysEventWorker ew)
    {
        resetSingleton();
        // The replacement is stored as given and is not started here.
        genesysEventWorker = ew;
    }

    public void stop()
    {
        // Clearing running and waking the queue lets run exit once the queue is empty; the join
        // waits up to 10 seconds before interrupting the thread.
        this.running = false;
        synchronized(this.queue)
        {
            this.queue.notifyAll();
        }

        try
        {
            GenesysEventWorker.workerThread.join(10000);
            if(GenesysEventWorker.workerThread.isAlive())
            {
                GenesysEventWorker.workerThread.interrupt();
            }
        }
        catch (InterruptedException e)
        {
            // If the caller is interrupted while joining, the worker is interrupted too and the
            // caller's interrupt status is restored.
            GenesysEventWorker.workerThread.interrupt();
            Thread.currentThread().interrupt();
        }
    }

    public void addPlaceListener(PlaceListener placeListener, Place place)
    {
        synchronized (placeListenerMap)
        {
            if (placeListenerMap.containsKey (place.getId()) == true)
            {
                ArrayList listenerList = (ArrayList) placeListenerMap.get (place.getId());
                // Adding the same listener twice for a place keeps a single entry.
                if (listenerList.contains(placeListener) == false)
                {
                    listenerList.add(placeListener);
                }
            }
            else
            {
                ArrayList listenerList = new ArrayList();
                listenerList.add(placeListener);
                placeListenerMap.put(place.getId(), listenerList);
            }
        }
    }

    public void addServiceListener(ServiceListener serviceListener, ServiceStatus.Type channelType)
    {
        synchronized (serviceListenerMap)
        {
            serviceListenerMap.put(serviceListener, serviceListener);
            // The worker subscribes itself to the factory once per channel type and fans events
            // out to every registered listener.
            if (registeredAsListener.contains(channelType) == false)
            {
                ailFactory.addServiceListener(channelType, this);
                registeredAsListener.add(channelType);
            }
            synchronized(statusLock)
            {
                // The replay runs on the caller's thread while both locks are held, so the new
                // listener learns the current status without waiting for the next change.
                if (currentStatus.get(channelType) != null)
                {
                    // We need to let this listener know about the status...
                    serviceListener.serviceStatusChanged(channelType, currentServiceName.get(channelType), currentStatus.get(channelType));
                }
            }
        }
    }

    public void removePlaceListener(PlaceListener placeListener, Place place)
    {
        synchronized(placeListenerMap)
        {
            ArrayList listeners = (ArrayList) placeListenerMap.get(place.getId());

            if (listeners == null)
            {
                return;
            }

            // When this listener is the only entry, the whole place entry is removed so no empty
            // list stays in the map; a listener that was never added changes nothing.
            if (listeners.size() == 1 && listeners.contains(placeListener))
            {
                placeListenerMap.remove(place.getId());
            }
            else
            {
                // check to see if this has been registered:
                if (listeners.contains(placeListener))
                {
                    listeners.remove(placeListener);
                }
            }
        }
    }

    public void removeServiceListener(ServiceListener listener)
    {
        synchronized(serviceListenerMap)
        {
            serviceListenerMap.remove(listener);
        }
    }

    /**
     * Callbacks that are not forwarded to listeners do nothing.
     */
    public void dnAdded(String s) {}
    public void dnRemoved(String s) {}

    public void handlePlaceEvent(PlaceEvent placeEvent) {}
    public void deleted() {}
    public void idModified(String s) {}

    public void contactChanged(InteractionEvent e) {}

    /**
     * Dn and interaction events are queued so they are handled on the worker thread, not on the
     * thread that delivered them.
     */
    public void handleDnEvent(DnEvent dnEvent)
    {
        this.queueEvent( new DnEventProcessor(dnEvent) );
    }

    public void handleInteractionEvent(InteractionEvent interactionEvent)
    {
        this.queueEvent( new InteractionEventProcessor(interactionEvent) );
    }

    public void serviceStatusChanged(ServiceStatus.Type type,
                                     String name,
                                     ServiceStatus.Status status)
    {
        this.queueEvent( new ServiceStatusProcessor(type, name, status) );
    }

    private void queueEvent(GenesysEventProcessor eventProcessor)
    {
        synchronized(this.queue)
        {
            queue.offer(eventProcessor);
            // notifyAll wakes the worker if it is waiting on an empty queue.
            queue.notifyAll();
        }
    }

    private abstract class GenesysEventProcessor
    {
        public GenesysEventProcessor()
        {
        }

        public final void processEvent()
        {
            try
            {
                // Any exception from a processor is printed and swallowed, so one failing event
                // does not end the worker thread.
                this.concreteProcess();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        protected abstract void concreteProcess();
    }

    private abstract class PlaceEventProcessor extends GenesysEventProcessor
    {
        protected ObjectEvent event;

        public PlaceEventProcessor(ObjectEvent event)
        {
            super();

            this.event = event;
        }

        /**
         * Resolves the event's place, copies that place's listener list under the map lock and
         * delivers to the copy outside the lock, so listeners can register or remove themselves
         * during delivery.
         */
        protected void concreteProcess()
        {
            Place place = this.getPlace();

            if(place == null)
            {
                // Events whose place cannot be resolved are dropped.
                return;
            }

            ArrayList listeners = null;

            synchronized(GenesysEventWorker.this.placeListenerMap)
            {
                listeners = (ArrayList)GenesysEventWorker.this.placeListenerMap.get(place.getId());
                if(listeners != null)
                {
                    listeners = new ArrayList(listeners);
                }
            }

            if(listeners != null)
            {
                Iterator listenersIterator = listeners.iterator();
                while(listenersIterator.hasNext())
                {
                    this.delegateEvent((PlaceListener) listenersIterator.next());
                }
            }
        }

        protected abstract void delegateEvent(PlaceListener placeListener);

        protected abstract Place getPlace();
    }

    private class DnEventProcessor extends PlaceEventProcessor
    {
        public DnEventProcessor(ObjectEvent event)
        {
            super(event);
        }

        protected void delegateEvent(PlaceListener placeListener)
        {
            placeListener.handleDnEvent( (DnEvent)this.event );
        }

        /**
         * The place comes only from the event's Dn; a null Dn gives null, and the event is
         * dropped.
         */
        protected Place getPlace()
        {
            Place place = null;
            Dn dn = ((DnEvent)this.event).getDn();

            if(dn != null)
            {
                place = dn.getPlace();
            }

            return(place);
        }
    }

    private class InteractionEventProcessor extends PlaceEventProcessor
    {
        public InteractionEventProcessor(ObjectEvent event)
        {
            super(event);
        }

        protected void delegateEvent(PlaceListener placeListener)
        {
            placeListener.handleInteractionEvent( (InteractionEvent)this.event );
        }

        /**
         * Uses the Dn's place and falls back to the interaction's place when the event carries no
         * Dn.
         */
        protected Place getPlace()
        {
            Place place = null;
            InteractionEvent interactionEvent = (InteractionEvent)this.event;
            Dn dn = interactionEvent.getDn();

            if(dn != null)
            {
                place = dn.getPlace();
            }
            else
            {
                Interaction interaction = interactionEvent.getInteraction();
                if(interaction != null)
                {
                    place = interaction.getPlace();
                }
            }

            return(place);
        }
    }

    private class ServiceStatusProcessor extends GenesysEventProcessor
    {
        private final ServiceStatus.Type type;
        private final String serviceName;
        private final ServiceStatus.Status status;

        public ServiceStatusProcessor(ServiceStatus.Type type, String name, ServiceStatus.Status status)
        {
            super();
            this.type = type;
            this.serviceName = name;
            this.status = status;
        }

        public void concreteProcess()
        {
            // The status is recorded before listeners are called, so a listener added later gets
            // it replayed.
            synchronized (GenesysEventWorker.this.statusLock)
            {
                GenesysEventWorker.this.currentServiceName.put(type, serviceName);
                GenesysEventWorker.this.currentStatus.put(type, status);
            }
            synchronized (GenesysEventWorker.this.serviceListenerMap)
            {
                // Listeners are called while the map lock is held, in the HashMap's undefined
                // order.
                Iterator it = GenesysEventWorker.this.serviceListenerMap.values().iterator();
                while (it.hasNext())
                {
                    ServiceListener listener = (ServiceListener) it.next();
                    listener.serviceStatusChanged(this.type, this.serviceName, this.status);
                }
            }
        }
    }

    private class StartupNotificationProcessor extends GenesysEventProcessor
    {
        /**
         * Set when the worker thread processes this marker; it is read under the mutex, so a
         * marker handled before the caller waits is not missed.
         */
        private volatile boolean notified = false;

        private Object mutex = new Object();

        private StartupNotificationProcessor()
        {
            super();
        }

        protected void concreteProcess()
        {
            synchronized (mutex)
            {
                notified = true;
                mutex.notifyAll();
            }
        }

        public void waitUntilNotified()
        {
            synchronized (mutex)
            {
                if (notified == false)
                {
                    try
                    {
                        // Waits at most 60 seconds; after the timeout the caller goes on whether
                        // or not the marker was processed.
                        mutex.wait(60000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
