/*
 * At most one registered service session is held at a time, in a volatile field that both the
 * request methods and that session's daemon event thread read. newBrokerSession must come before
 * any request; before it and after releaseBrokerLink, requests fail with a
 * BrokerInterfaceException, which brokerMessage and pendRequest wrap in a RemoteException. A
 * request is pended by pendRequest and its answer read by getReply or getAsciiReply. Events that
 * dispatch cannot hand on wait in a queue for getNextAsyncEvent.
 */
package com.norlabex.common.broker;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.broker.GtBrokerMessage;
import com.norlabex.api.broker.GtBrokerSession;
import com.norlabex.api.listener.EventListenerRemoteData;
import com.norlabex.api.listener.EventListenerRemoteEvent;
import com.norlabex.api.snolist.GtMarshalAsciiIn;
import com.norlabex.api.snolist.GtMarshalAsciiOut;
import com.norlabex.api.snolist.GtMarshalInBuffer;
import com.norlabex.api.snolist.GtMarshalOutBuffer;
import com.norlabex.api.so.GtServiceSession;
import com.norlabex.broker.RequestQueueListener;
import com.norlabex.common.broker.listener.IBrokerEventListener;
import com.norlabex.common.comms.BrokerControllerException;
import com.norlabex.common.comms.BrokerInterfaceException;
import com.norlabex.common.comms.IBrokerController;
import com.norlabex.common.comms.IJNIBrokerInterface;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.broker.BrokerEvent;
import com.norlabex.common.comms.broker.Request;
import com.norlabex.common.comms.broker.TimeoutException;

import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The universal controller's link to the broker. It registers the kernel
 * session's broker session, sends its requests and reads their replies, and
 * runs a thread that takes the events the broker delivers to the session:
 * an event from the service object a registered broker event listener
 * handles goes to that listener; any other goes to the universal
 * controller's broker controller, or, with none, waits for
 * getNextAsyncEvent.
 */
public class JNIBrokerLink implements IJNIBrokerInterface
{
	/** How long the event thread waits for each message, in milliseconds */
	private static final int POLL_PERIOD = 500;

	/**
	 * Nulled by clear; dispatch reads it once into a local, so a concurrent clear cannot null it
	 * between the check and the call.
	 */
	private IUniversalController controller;
	/**
	 * Volatile, so the event thread sees a release or a replacement at its next loop check; the
	 * field is the loop condition of readEvents.
	 */
	private volatile GtServiceSession session;
	/**
	 * Copy-on-write, so dispatch can iterate on the event thread while registerBrokerEventListener
	 * adds listeners on another thread.
	 */
	private final List<IBrokerEventListener> listeners = new CopyOnWriteArrayList<IBrokerEventListener>();
	private final BlockingQueue<BrokerEvent> asyncEvents = new LinkedBlockingQueue<BrokerEvent>();
	private Thread eventThread;

	public JNIBrokerLink(IUniversalController controller)
	{
		this.controller = controller;
	}

	public synchronized void newBrokerSession(Object sessionID, BrokerConnectionDetails details)
		throws RemoteException, BrokerInterfaceException
	{
		// Releasing first unregisters any previous session, so that session's thread leaves its
		// loop after its current wait.
		releaseBrokerLink();
		// A session ID that is not a Number, null included, gives broker session ID 0.
		int id = (sessionID instanceof Number) ? ((Number) sessionID).intValue() : 0;
		GtServiceSession newSession = new GtServiceSession(new GtBrokerSession(id));
		try
		{
			// If registration fails, the exception propagates while the field session is still
			// null from the release above, so the link is left with no session.
			newSession.register(details.getBrokerHost(), details.getBrokerPort(), details.getClassName());
		}
		catch (GtBrokerException e)
		{
			throw new BrokerInterfaceException("Cannot register " + details + " with the broker", e);
		}
		session = newSession;
		RequestQueueListener.addBrokerSession(newSession.getOid(), newSession);
		eventThread = new Thread(new Runnable()
		{
			public void run()
			{
				readEvents(newSession);
			}
		}, "BrokerEvents-" + newSession.getOid());
		eventThread.setDaemon(true);
		eventThread.start();
	}

	private void readEvents(GtServiceSession eventSession)
	{
		GtBrokerSession brokerSession = eventSession.getBrokerSession();
		int oid = eventSession.getOid();
		// Runs only while this session is still the current one.
		while (session == eventSession)
		{
			GtBrokerMessage message = new GtBrokerMessage();
			// Waits up to POLL_PERIOD (500 ms). A negative result ends the thread, zero means the
			// wait passed with no message, and a positive result is a message to dispatch.
			int result = brokerSession.getNextMessage(message, POLL_PERIOD);
			if (result < 0)
			{
				// The session ends here without releaseBrokerLink, so it is dropped from the
				// request queue listener here; the field session stays set.
				RequestQueueListener.removeBrokerSession(oid);
				break;
			}
			if (result > 0)
			{
				dispatch(new BrokerEvent(message));
			}
		}
	}

	private void dispatch(BrokerEvent event)
	{
		// The first listener whose event type equals the event's object name takes the event
		// alone; later matching listeners and the controller never see it.
		for (IBrokerEventListener listener : listeners)
		{
			if (listener.getEventType().equals(event.getObjectName()))
			{
				listener.handleBrokerEvent(event);
				return;
			}
		}
		IUniversalController currentController = controller;
		IBrokerController brokerController = (currentController == null) ? null : currentController.getBrokerController();
		if (brokerController != null)
		{
			try
			{
				brokerController.onBrokerEvent(event);
				return;
			}
			catch (BrokerControllerException e)
			{
				// A failing broker controller leaves its message on the event, which is then
				// queued like an event with no controller, so getNextAsyncEvent can report it.
				event.setErrorMessage(e.getMessage());
			}
		}
		asyncEvents.add(event);
	}

	private GtServiceSession session() throws BrokerInterfaceException
	{
		// Read once, so a concurrent release cannot make the checked value null before it is used.
		GtServiceSession current = session;
		if (current == null)
		{
			throw new BrokerInterfaceException("No broker session is registered");
		}
		return current;
	}

	public String brokerMessage(int command, String message) throws RemoteException
	{
		try
		{
			return session().brokerMessage(command, message);
		}
		catch (GtBrokerException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
		catch (BrokerInterfaceException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public void registerBrokerEventListener(String listenerClassName, List<EventListenerRemoteData> remoteData,
		List<EventListenerRemoteEvent> remoteEvents) throws RemoteException
	{
		try
		{
			// The class needs an accessible no-argument constructor. The listener is initialised
			// before it is added, so dispatch never sees an uninitialised listener.
			IBrokerEventListener listener = (IBrokerEventListener) Class.forName(listenerClassName)
				.getDeclaredConstructor().newInstance();
			listener.initialise(controller, remoteData, remoteEvents);
			listeners.add(listener);
		}
		catch (ReflectiveOperationException e)
		{
			throw new RemoteException("Cannot build the broker event listener " + listenerClassName, e);
		}
		catch (ClassCastException e)
		{
			throw new RemoteException(listenerClassName + " is not a broker event listener", e);
		}
	}

	public void forwardMessage(int oid, GtMarshalOutBuffer buffer) throws RemoteException, BrokerInterfaceException
	{
		try
		{
			session().forwardMessage(oid, buffer);
		}
		catch (GtBrokerException e)
		{
			throw new BrokerInterfaceException(e.getMessage(), e);
		}
	}

	public void forwardMessage(String objectName, GtMarshalOutBuffer buffer) throws RemoteException, BrokerInterfaceException
	{
		try
		{
			session().forwardMessage(objectName, buffer);
		}
		catch (GtBrokerException e)
		{
			throw new BrokerInterfaceException(e.getMessage(), e);
		}
	}

	public void forwardMessage(int oid, GtMarshalAsciiOut buffer) throws RemoteException, BrokerInterfaceException
	{
		try
		{
			session().forwardMessage(oid, buffer);
		}
		catch (GtBrokerException e)
		{
			throw new BrokerInterfaceException(e.getMessage(), e);
		}
	}

	public void forwardMessage(String objectName, GtMarshalAsciiOut buffer) throws RemoteException, BrokerInterfaceException
	{
		try
		{
			session().forwardMessage(objectName, buffer);
		}
		catch (GtBrokerException e)
		{
			throw new BrokerInterfaceException(e.getMessage(), e);
		}
	}

	public void pendRequest(String className, String methodName, boolean ascii) throws RemoteException
	{
		try
		{
			session().pendRequest(className, methodName, ascii);
		}
		catch (BrokerInterfaceException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public void pendRequest(int methodID, String className, boolean ascii) throws RemoteException
	{
		try
		{
			session().pendRequest(methodID, className, ascii);
		}
		catch (BrokerInterfaceException e)
		{
			throw new RemoteException(e.getMessage(), e);
		}
	}

	public GtMarshalInBuffer getReply(long timeout) throws RemoteException, TimeoutException, BrokerInterfaceException
	{
		GtServiceSession current = session();
		// Taken before the wait, so a null reply (the wait ran out) becomes a TimeoutException
		// carrying the request that was pending.
		Request pended = current.getPendedRequest();
		try
		{
			GtMarshalInBuffer reply = current.getReply(timeout);
			if (reply == null)
			{
				throw new TimeoutException(pended);
			}
			return reply;
		}
		catch (GtBrokerException e)
		{
			throw new BrokerInterfaceException(e.getMessage(), e);
		}
	}

	public GtMarshalAsciiIn getAsciiReply(long timeout) throws RemoteException, TimeoutException, BrokerInterfaceException
	{
		GtServiceSession current = session();
		Request pended = current.getPendedRequest();
		try
		{
			GtMarshalAsciiIn reply = current.getAsciiReply(timeout);
			if (reply == null)
			{
				throw new TimeoutException(pended);
			}
			return reply;
		}
		catch (GtBrokerException e)
		{
			throw new BrokerInterfaceException(e.getMessage(), e);
		}
	}

	public int getOID() throws RemoteException
	{
		GtServiceSession current = session;
		return (current == null) ? -1 : current.getOid();
	}

	public BrokerEvent getNextAsyncEvent(long timeout) throws RemoteException
	{
		try
		{
			// A negative timeout is clamped to 0, which checks the queue without waiting; null
			// means no event arrived in time.
			return asyncEvents.poll(Math.max(timeout, 0L), TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public synchronized void releaseBrokerLink() throws RemoteException
	{
		GtServiceSession current = session;
		// Cleared before unregistering: new requests fail at once, the event thread stops after
		// its current wait, and a second call finds null and does nothing.
		session = null;
		if (current != null)
		{
			RequestQueueListener.removeBrokerSession(current.getOid());
			current.unregister();
		}
	}

	public void clear()
	{
		// Leaves the session registered; events read after this skip the cleared listeners and
		// controller and go to the queue.
		controller = null;
		listeners.clear();
		asyncEvents.clear();
	}
}
