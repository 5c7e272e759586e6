/*
 * Runs processes on a Spring thread pool and reports each result back to a controller as an event.
 * getInstance builds one shared instance, holding a stateless process-engine EJB and the pool from
 * ThreadPool, and starts a background thread that runs this object's run loop. Callers queue
 * ProcessListCreator batches with addEventToQueue; the loop takes batches one at a time and
 * submits each Process through processAsAsynchronous, which wraps it in a ProcessProcessor task.
 * When the pool rejects a task, the loop sleeps and retries that same process, so submission order
 * holds while the pool is full.
 */
package com.norlabex.j2ee.comms.asyncManager;

import FESI.Data.ESValue;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngine;
import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngineEJBHome;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.events.AsyncProcessWakingEventFactory;
import com.norlabex.j2ee.comms.asyncManager.strategies.ProcessListCreator;
import com.norlabex.j2ee.utils.IEJBUtil;
import com.norlabex.j2ee.utils.ProcessEngineEJBUtil;

import java.rmi.RemoteException;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;

import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

public class AsynchronousManagerImpl implements AsynchronousManager, Runnable {
    
    private ThreadPoolTaskExecutor taskExecutor;
    /**
     * The same engine reference is handed to every ProcessProcessor task.
     */
    private GTStatelessProcessEngine gtStatelessProcessEngine;
    /**
     * Effectively unbounded, so addEventToQueue does not block; run() is the only consumer.
     */
    private LinkedBlockingQueue<ProcessListCreator> eventQueue = new LinkedBlockingQueue<>();
    
    /**
     * Set once, by getInstance or the test overload, both synchronized on the class.
     */
    private static AsynchronousManager instance = null;
    
    private AsynchronousManagerImpl(final GTStatelessProcessEngine gtStatelessProcessEngine,
                                    final ThreadPoolTaskExecutor taskExecutor) {
        this.gtStatelessProcessEngine = gtStatelessProcessEngine;
        this.taskExecutor = taskExecutor;
    }
    
    /**
     * Returns null if the EJB lookup or create fails. processAsAsynchronous then tries again for
     * each process until it succeeds.
     */
    private static GTStatelessProcessEngine createGTStatelessProcessEngine() {
        try {
            final IEJBUtil util = ProcessEngineEJBUtil.instance();
            final GTStatelessProcessEngineEJBHome home = util.getStatelessProcessEngineHome();
            return home.create();
        } catch (Exception e) {
            ShipsLog.out.asError(AsynchronousManagerImpl.class.getName(), e,
                    "Thread Failed to initialise GTStatelessProcessEngine.");
        }
        return null;
    }
    
    private static ThreadPoolTaskExecutor createTaskExecutor() {
        // Builds a new Spring context from ThreadPool; getInstance calls this only while creating
        // the instance.
        final ApplicationContext context = new AnnotationConfigApplicationContext(ThreadPool.class);
        return (ThreadPoolTaskExecutor) context.getBean("taskExecutor");
    }
    
    protected static void startAsynchronousManager(final AsynchronousManager asyncManager) {
        // Starts a new thread running the endless take loop in run(); getInstance calls this once,
        // when the instance is first made.
        final Thread asyncManagerThread = new Thread((AsynchronousManagerImpl) asyncManager);
        if (!asyncManagerThread.isAlive()) {
            asyncManagerThread.start();
        }
    }
    
    public static synchronized AsynchronousManager getInstance() {
        // Engine and pool are created and the loop thread started inside this synchronized block,
        // so a later caller always gets a running manager.
        if (instance == null) {
            final GTStatelessProcessEngine gtStatelessProcessEngine = createGTStatelessProcessEngine();
            final ThreadPoolTaskExecutor taskExecutor = createTaskExecutor();
            instance = new AsynchronousManagerImpl(gtStatelessProcessEngine, taskExecutor);
            startAsynchronousManager(instance);
        }
        return instance;
    }
    
    protected static synchronized AsynchronousManager getInstance(boolean test) {
        if (instance == null && test) {
            // The test overload makes an instance with no engine, no pool and no loop thread; if
            // getInstance ran first, its instance is returned instead, and with test false this
            // only returns the current instance, which may be null.
            instance = new AsynchronousManagerImpl(null, null);
        }
        return instance;
    }
    
    @Override
    public void processAsAsynchronous(final String processId,
                                      final String processToRun,
                                      final Map<String, ESValue> fields,
                                      final IUniversalController controller) throws RejectedExecutionException {
        // A process is not run while the engine cannot be created; the failure is logged.
        if (gtStatelessProcessEngine == null) {
            gtStatelessProcessEngine = createGTStatelessProcessEngine();
            if (gtStatelessProcessEngine == null) {
                // run() treats this return as a successful submission and moves on to the next
                // process.
                return;
            }
        }
        final ProcessProcessor process = new ProcessProcessor(processId, processToRun, fields, gtStatelessProcessEngine, controller);
        // execute throws RejectedExecutionException when all maximum threads are busy and the pool
        // queue is full; it propagates to run(), which retries.
        taskExecutor.execute(process);
    }
    
    @Override
    public void addEventToQueue(ProcessListCreator obj) {
        // Null batches are ignored rather than queued.
        if (obj != null) {
            eventQueue.add(obj);
        }
    }
    
    @Component
    @Scope("prototype") // Every dependency injection will get new instance
    private class ProcessProcessor implements Runnable {
        private String processToRun;
        private Map<String, ESValue> fields;
        private GTStatelessProcessEngine processEngine;
        private IUniversalController universalController;
        private String childProcessRef;
        
        public ProcessProcessor(final String childProcessRef,
                                final String processToRun,
                                final Map<String, ESValue> fields,
                                final GTStatelessProcessEngine processEngineEJB,
                                final IUniversalController universalController) {
            this.processToRun = processToRun;
            this.fields = fields;
            this.processEngine = processEngineEJB;
            this.universalController = universalController;
            this.childProcessRef = childProcessRef;
        }
        
        @Override
        public void run() {
            try {
                // Runs on a pool thread; the returned map becomes the payload of an event for
                // childProcessRef, delivered through the controller that came with the batch.
                Map<String, ESValue> valueMap = processEngine.startAsynchronousProcess(processToRun, fields);
                IEvent event = AsyncProcessWakingEventFactory.createEvent(childProcessRef, valueMap, universalController);
                universalController.handleAsyncEvent(event);
            } catch (RemoteException e) {
                ShipsLog.out.asError(ProcessProcessor.class.getName(), e,
                        "Failed to process executeAsynchronousProcess.");
            }
        }
    }
    
    @Override
    public void run() {
        // blockage and blockedCounter persist across batches, so the full-pool warning is logged
        // once per blocked stretch and the recovery message reports how many processes met a
        // rejection.
        boolean blockage = false;
        boolean tryToExecuted;
        boolean firstAttempt;
        int blockedCounter = 0;
        while (true) {
            try {
                // take blocks until a batch arrives; an interrupt is logged and the loop waits
                // again, so the thread never exits.
                ProcessListCreator processCreator = eventQueue.take();
                for (Process process : processCreator.getProcessList()) {
                    // Both flags reset per process: firstAttempt makes each process count once
                    // toward blockedCounter, and tryToExecuted ends the retry loop.
                    firstAttempt = true;
                    tryToExecuted = true;
                    do {
                        try {
                            processAsAsynchronous(process.getChildRefId(),
                                    process.getProcessUrl(),
                                    process.getParamsMap(),
                                    processCreator.getUniversalController());
                            tryToExecuted = true;
                            // Recovery is reported only for a process accepted on its first try:
                            // if A is rejected twice and then accepted, and B is accepted at once,
                            // blockedCounter is 1 and the message is logged at B.
                            if (firstAttempt && blockage) {
                                blockage = false;
                                ShipsLog.out
                                        .asWarning(getClass().getName(),
                                                "Thread Queue passing again. Number of events affected by blockage: " + blockedCounter);
                                blockedCounter = 0;
                            }
                        } catch (RejectedExecutionException e) {
                            if (firstAttempt) {
                                firstAttempt = false;
                                blockedCounter++;
                            }
                            tryToExecuted = false;
                            if (!blockage) {
                                ShipsLog.out
                                        .asWarning(getClass().getName(),
                                                e,
                                                "Thread Queue is Full. This message will be suppressed until queue is clearer. First Process awaiting: " +
                                            process.getProcessUrl());
                                blockage = true;
                            }
                            
                            // Waits one second before resubmitting the same process; an interrupt
                            // here leaves the whole batch, skipping its remaining processes.
                            Thread.sleep(1000);    
                        }
                    } while (!tryToExecuted);
                }
            } catch (InterruptedException e) {
                ShipsLog.out.asError(getClass().getName(), e,
                        "Failed to access process queue.");
            }
        }
    }
}
