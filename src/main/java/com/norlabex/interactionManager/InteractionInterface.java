/*
 * Abstracts the operations on a single interaction: call control such as answer, hold, transfer
 * and conference, user data and properties, a scripting wrapper, and work-item lifecycle calls
 * that return IReturnValue. Unlike the provider interfaces, none of its methods declares
 * RemoteException.
 */
package com.norlabex.interactionManager;

import FESI.Interpreter.Evaluator;

import com.norlabex.interactionManager.init.IReturnValue;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;
import com.norlabex.pk.ecmas.extensions.interactions.ESInteraction;

import java.util.Date;
import java.util.List;

/**
 * InteractionInterface abstracts the functionality of a generic Interaction.
 */
public interface InteractionInterface {

    /**
     * As an interface field this is implicitly public, static and final.
     */
    String NAME_VALUE_PAIR_DELIMITER = "=";

    public void answer();

    public IConnectionData getConnectionData();

    public void setConnectionData(IConnectionData data);

    public void makeConnection(String address);

    public String getConnectionURL();

    public String getTransferURL();

    public String getConferenceURL();

    public void dropConnection() ;

    /**
     * Overload of dropConnection that also passes a reason String.
     */
    public void dropConnection(String reason);

    public void hold();

    public void retrieve();

    public void singleStepTransfer(String destination);

    public void consultTransferStart(String destination);

    public void consultTransferExecute();

    public void singleStepConference(String destination);

    public void consultConferenceStart(String destination);

    public void consultConferenceExecute();

    public void releaseConsult();

    public void markWorkDone();

    /**
     * Overload of markWorkDone that also passes a reason String.
     */
    public void markWorkDone(String reason);

    public void setUserData(List userData);

    public List getUserData(String key);

    public void execute(String methodName, List args);

    public Object getProperty(List args);

    /**
     * Builds a scripting wrapper for this interaction, bound to the given FESI Evaluator.
     */
    public ESInteraction createESInteraction(Evaluator parent);

    public boolean isConsultCall();

    /**
     * Takes no work item argument, unlike the provider's send; setWorkItemContent is the only
     * method here that supplies one.
     */
    IReturnValue send();

    IReturnValue reassign(String queueName, String interid);

    IReturnValue accept();

    IReturnValue restore();

    IReturnValue reschedule(Date date);

    IReturnValue remove();

    IReturnValue suspend();

    IReturnValue pend();

    IReturnValue submit();

    String getQueueName();

    void setQueueName(String queueName);

    String getWorkItemReference();

    void setWorkItemReference(String workItemReference);

    void setWorkItemContent(IWorkItemContent workItemContent);

}
