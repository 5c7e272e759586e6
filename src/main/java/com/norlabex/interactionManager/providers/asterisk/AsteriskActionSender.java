package com.norlabex.interactionManager.providers.asterisk;

import java.util.LinkedList;

import net.sf.asterisk.manager.ManagerConnection;
import net.sf.asterisk.manager.action.ManagerAction;

/**
 * This class is an implementation of the Runnable interface used to implement
 * a Thread. Its task is only to extract actions from the message queue and then send them
 * to Asterisk. While the queue is empty the thread waits, giving up control of the CPU.
 * Once started, the thread keeps running until it is shut down.
 */
public class AsteriskActionSender implements Runnable, IAsteriskActionSender {

    /**
     * The queue to store messages in while they are waiting to be delivered by the sender thread
     */
    private final LinkedList messageQueue;
    /**
     * This value is used to uniquely identify each action message sent to Asterisk. It is encapsulated in the QueuedMessage class
     * object which stores the message while it is waiting to be sent and is used by the IAsteriskActionSender implementation.
     * The ticketCounter stores the value to use next.
     */
    private int ticketCounter;
    /**
     * This object is used as a lock to make sure two threads don't take a ticket number at the same time.
     */
    private final Object ticketMutex;
    /**
     * The connection to the Asterisk server. This must be non-null
     */
    private final ManagerConnection connection;
    /**
     * This variable is used to control the thread (whilst running)
     */
    private boolean shutdown;
    /**
     * A place to store a reference to the thread created in start().
     */
    private Thread myThread;
    /**
     * This is the class that handles unrecoverable connection errors.
     */
    private final ErrorListener errorListener;
    /**
     * The mutex used to aid with the waitForEmptyQueue functionality
     */
    private final Object waitForEmptyQueueMutex;


    /**
     * Creates a new instance of this class. It must connect to an Asterisk server with the provided ManagerConnection,
     * and use the given ErrorListener object when a non-recoverable error occurs.
     * @param connection
     * @param errorListener
     */
    public AsteriskActionSender(ManagerConnection connection, ErrorListener errorListener)
    {
        this.connection = connection;
        this.errorListener = errorListener;

        // LinkedList is not thread safe, so every access to messageQueue is made while holding its
        // lock.
        messageQueue = new LinkedList();
        shutdown = false;
        ticketMutex = new Object();
        waitForEmptyQueueMutex = new Object();
    }


    /**
     * To start acting on the given actions to asterisk, this method creates a thread (referenced by myThread),
     * sets it to a daemon thread and then runs it.
     */
    public void start()
    {
        // As a daemon, this thread does not keep the JVM alive once the other threads have ended.
        myThread = new Thread(this, "AsteriskActionSender");
        myThread.setDaemon(true);
        myThread.start();
    }

    /**
     * Tells the thread that it is to shut down
     * @param timeout The time in milliseconds to wait for the thread to finish before interrupting it
     * @throws InterruptedException Thrown if interrupted while waiting for the thread to finish
     */
    public void stop(int timeout) throws InterruptedException
    {
        // Set before the notify so that the woken thread sees it in getNextAction and returns
        // null.
        shutdown = true;
        //Notify the thread so it resumes from its long wait and then shuts down 
        synchronized (messageQueue)
        {
            // Object.notify must be called while holding the monitor, or it throws
            // IllegalMonitorStateException.
            messageQueue.notify();
        }
        //Wait for the thread to finish
        myThread.join(timeout);
        //Interrupt the thread if it is still alive
        if( myThread.isAlive() )
        {
            // Interrupting makes wait throw InterruptedException, which run passes to
            // errorListener before the thread exits.
            myThread.interrupt();
        }
    }

    /**
     * This method uses the thread safe ticketMutex to retrieve the value of the ticketCounter
     * and then increment it.
     * @return a reference to address the stored message
     */
    private int getNextTicketNum()
    {
        synchronized (ticketMutex)
        {
            // Returns the value before the increment, so the first ticket is 0. After
            // Integer.MAX_VALUE the counter wraps to negative numbers.
            return ticketCounter++;
        }
    }

    /**
     * This method stores a reference to the message in messageQueue.
     * It will first of all generate a ticket number (getNextTicketNum) and queue the
     * action, thread safe, by using the Java synchronized keyword on messageQueue.
     * @param action
     * @param sender
     * @return
     */
    public int sendMessage(ManagerAction action,
                           IDeliveryNotificationListener sender)
    {
        // Create a unique ticket number and a message object to store the message to send
        QueuedMessage message = new QueuedMessage ();
        message.ticketNum = getNextTicketNum();
        message.action = action;
        message.sender = sender;
        // This method locks the messageQueue to prevent another thread accessing the messageQueue while this 
        // method is working on it and then notifies the thread waiting to retrieve the stored message
        synchronized (messageQueue)
        {
            messageQueue.addLast(message);
            // The sender thread only waits while the queue is empty, so a notify is needed only
            // when the queue goes from empty to one message.
            if( messageQueue.size() == 1 )
            {
                messageQueue.notify();
            }
        }
        return message.ticketNum;
    }

    /**
     * This method checks, thread safe, whether the messageQueue is empty. If it is not, it waits on
     * waitForEmptyQueueMutex until notified that the queue became empty or the timeout elapses, and then
     * checks the messageQueue again.
     * @param timeout The maximum time in milliseconds to wait
     * @return true if the messageQueue is empty
     * @throws InterruptedException
     */
    public boolean waitForEmptyQueue(int timeout) throws InterruptedException
    {
        boolean queueEmpty = false;

        synchronized (waitForEmptyQueueMutex)
        {
            synchronized (messageQueue)
            {
                queueEmpty = messageQueue.isEmpty();
            }

            if (!queueEmpty)
            {
                // There is a single timed wait, not a loop. The result comes from the re-check
                // below, so a timeout or early wake returns false while messages remain. notify
                // wakes only one waiting caller, and a timeout of 0 waits until notified.
                waitForEmptyQueueMutex.wait( timeout );
            }
        }

        synchronized (messageQueue)
        {
            return messageQueue.isEmpty();
        }
    }

    /**
     * This method removes the first message from the thread safe stored messages and returns it. If the
     * queue is then empty, threads waiting in waitForEmptyQueue are notified.
     * @return the next message to send, or null if the sender is shutting down
     * @throws InterruptedException
     */
    private QueuedMessage getNextAction() throws InterruptedException
    {
        QueuedMessage nextMessage;
        boolean nowEmpty;
        synchronized (messageQueue)
        {
            while( messageQueue.size() == 0 && !shutdown )
            {
                //Wait for a message to be available.
                messageQueue.wait();
            }

            // Checked even when messages are queued, so any actions still queued at stop are never
            // sent and their listeners are never told.
            if (shutdown)
            {
                return null;
            }
            nextMessage = (QueuedMessage) messageQueue.removeFirst();
            nowEmpty = messageQueue.size() == 0;
        }
        if( nowEmpty )
        {
            // waitForEmptyQueue takes waitForEmptyQueueMutex, then messageQueue. The notify is
            // made after messageQueue is released, so the two cannot deadlock.
            synchronized (waitForEmptyQueueMutex)
            {
                waitForEmptyQueueMutex.notify();
            }
        }
        return nextMessage;
    }

    /**
     * This method will continuously try to send messages that are waiting, notifying the
     * senders when messages are delivered or delivery fails.
     */
    public void run()
    {
        while (true && !shutdown)
        {
            QueuedMessage message = null;

            try
            {
                message = getNextAction();
            }
            catch (InterruptedException e)
            {
                // An interrupt normally comes from stop after its join timed out.
                errorListener.errorOccurred( e );
                return;
            }

            try
            {
                if (message != null) // can only be null if shutdown = true
                {
                    connection.sendAction( message.action );
                    // This call is inside the try, so an exception thrown by the listener itself
                    // also leads to actionDeliveryFailed for the same ticket.
                    message.sender.actionDelivered( message.ticketNum );
                }
            }
            catch( Exception e )
            {
                message.sender.actionDeliveryFailed( message.ticketNum );
                // Only pass the error on if the connection died, otherwise keep going.
                if( !connection.isConnected() )
                {
                    errorListener.errorOccurred( e );
                    return;
                }
            }
        }
    }

    /**
     * A queued manager action together with its ticket number and the listener to tell about delivery or failure
     */
    static class QueuedMessage
    {
        public int ticketNum;
        public ManagerAction action;
        public IDeliveryNotificationListener sender;
    }

}
