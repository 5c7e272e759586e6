package com.norlabex.pk.ecmas.extensions.util;

import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTTimer;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IEcmascriptProcess;
import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

/**
 * ECMA timer object that posts a timer event once its timeout has elapsed
 */
public class GTTimerPrototype extends ObjectPrototype implements IEcmascriptType, IEventTranslator
{
    private static final long serialVersionUID = -1420572946095889155L;
    /** Runnable that waits for the timeout and then posts the timer event **/
    private TimerRunnable timerRunnable;
    /**
     * Captured at construction, so events from this timer go with the process that created it, not
     * the one that calls start.
     */
    private IEcmascriptProcess process; //Calling Ecmascript process

    private void init()
    {
        // Both constructors call this, so every timer has its own runnable and timeout.
        timerRunnable = new TimerRunnable(getEvaluator(), this);
        process = ((IEcmascriptInterpreter) getEvaluator()).getCallingEcmaProcess();
    }

    /**
     * Constructor for our ESObject to present on the root of the namespace
     * @param evaluator
     */
    public GTTimerPrototype(Evaluator evaluator)
    {
        super(evaluator.getObjectPrototype(), evaluator);
        init();
    }

    /**
     * Constructor for object extensions that aren't on the root namespace
     * @param prototype
     * @param evaluator
     */
    public GTTimerPrototype(ESObject prototype, Evaluator evaluator)
    {
        super(prototype, evaluator);
        init();
    }

    @Override
    public void putProperty(String pName, ESValue value, int pHash) throws EcmaScriptException
    {
        // The timeout lives only in the runnable, not as an ordinary property; the script value is
        // converted to an integer first.
        if(pHash == GTTimer.esIFtimeoutHash && pName.equals("timeout"))
        {
            this.timerRunnable.timeout = (long) value.toInteger();
        }
        else
        {
            super.putProperty(pName, value, pHash);
        }
    }

    @Override
    public ESValue getPropertyIfAvailable(String pName, int pHash) throws EcmaScriptException
    {
        if(pHash == GTTimer.esIFtimeoutHash && pName.equals("timeout"))
        {
            // Reads back the stored value, which is 0 until a timeout is set.
            return ESNumber.valueOf((double) this.timerRunnable.timeout);
        }
        else
        {
            return super.getPropertyIfAvailable(pName, pHash);
        }
    }

    @Override
    public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException,
            NoSuchMethodException
    {
        ESValue returnValue;
        int functionNameHash = functionName.hashCode();
        // start returns undefined; every other name goes to the normal method lookup.
        if(functionNameHash == GTTimer.esIMstartHash && functionName.equals("start"))
        {
            start();
            return ESUndefined.theUndefined;
        }
        returnValue = super.doIndirectCall(evaluator, target, functionName, arguments);
        return returnValue;
    }

    /**
     * One type definition shared by all timer instances.
     */
    private static final TypeDefinition theTimer = new GTTimer();

    @Override
    public TypeDefinition getTypeDefinition()
    {
        return theTimer;
    }

    /**
     * Set the timer running
     */
    private void start()
    {
        //Run the timer.
        Thread timerThread;
        // Each call starts a new thread on the same runnable, so calling start twice posts two
        // events, each using the timeout current when its thread begins to sleep.
        timerThread = new Thread(this.timerRunnable);
        timerThread.start();
    }

    /**
     * Threaded Timer Runnable to sleep until the timeout occurs and then post
     * an event to our Runnable, the GTTimerPrototype.
     *
     */
    static class TimerRunnable implements Runnable
    {
        long timeout;
        Evaluator m_evaluator;
        GTTimerPrototype timerInstance;

        TimerRunnable(Evaluator evaluator, GTTimerPrototype timerInstance)
        {
            m_evaluator = evaluator;
            this.timerInstance = timerInstance;
        }

        @Override
        public void run()
        {
            // A timeout of 0 posts the event at once; an interrupt ends the wait early and the
            // event is still posted.
            try
            {
                Thread.sleep(this.timeout);
            }
            catch(InterruptedException ie)
            {
            }

            //Create a timer event & post it.
            GraspEvent timerEvent;
            timerEvent = new GraspEvent();
            // Must match the type tested in translateEvent, or no script event is created for it.
            timerEvent.setEventType(5);
            IEcmascriptInterpreter gtEval;
            gtEval = (IEcmascriptInterpreter) this.m_evaluator;
            //The timer instance translates the event for Ecmascript
            timerEvent.setEventTranslator(this.timerInstance);
            //Broadcast a new GraspEvent to Ecmascript.
            gtEval.getKernelSession().handleEvent(timerEvent);
        }
    }

    /**
     * Creates the Ecmascript event for a posted timer event
     * @param postedEvent the posted event
     * @return the Ecmascript event, or null if this is not a timer event
     */
    @Override
    public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException
    {
        if(postedEvent instanceof IClientInterfaceEvent)
        {
            IClientInterfaceEvent gkEvent = (IClientInterfaceEvent) postedEvent;
            //Ensure that this is a timer event
            if(gkEvent.getEventType() != 5)
            {
                return null;
            }
            else
            {
                IEcmascriptInterpreter gtEval;
                gtEval = (IEcmascriptInterpreter) this.getEvaluator();
                //Wrap the client event in an Ecmascript event
                return gtEval.newClientEventInstance(gkEvent, this, this.process);
            }
        }
        else
        {
            return null;
        }
    }

    @Override
    public void freeze() throws TypeError
    {
        // Timer objects always refuse to be frozen.
        ExceptionService.throwCannotBeFrozen();
    }
}
