/*
 * Activates an agent by chaining commands under one invoke id. It sends AttachJob for the
 * CAMPAIGN_ASSIGNMENT job, then SetWorkClass with a one-letter code mapped from AGENT_WORK_MODE,
 * then either LogonAcd or ConnHeadset depending on SHOULD_LOGON_ACD; a complete ConnHeadset reply
 * finishes the operation. The first error reply reports activation failure and switches to
 * rollback. Rollback sends DisconnHeadset, then LogoffAcd when ACD logon is configured, then
 * DetachJob, and unregisters once DetachJob replies. The rollback flag changes message routing so
 * that rollback replies reach the handlers whether they succeed or fail.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderConnection;
import com.norlabex.interactionManager.init.Parameters;
import com.norlabex.interactionManager.providers.avaya.pcDialler.AvayaPCOutboundMessageFactory;
import com.norlabex.interactionManager.providers.avaya.pcDialler.IAvayaPCChannelProvider;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCOutboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.ConnHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.DisconnHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.LogoffAcd;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.LogonAcd;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.AttachJob;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.DetachJob;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.SetWorkClass;

import java.util.HashMap;
import java.util.Map;

public class ActivateOperation extends BaseAvayaPCOperation {

    private final Parameters activateParameters;
    private boolean rollBackInProgress = false;
    /**
     * Shared by every instance and keyed by lowercase mode names, so any lookup must lowercase the
     * requested mode first.
     */
    private static final Map<String, String> workClassMap = new HashMap<String, String>();

    private static final String MODE_INBOUND = "INBOUND";
    private static final String MODE_BLEND = "BLEND";
    private static final String MODE_MANAGED = "MANAGED";
    private static final String MODE_OUTBOUND = "OUTBOUND";
    private static final String MODE_P2P = "P2P";
    private static final String DEFAULT_WORK_CODE = "O";

    public ActivateOperation(IAvayaPCChannelProvider channelProvider,
                             IChannelProviderConnection connection,
                             Parameters activateParameters) {
        super(channelProvider, connection);
        this.activateParameters = activateParameters;
        setupWorkClassMap();
    }

    private static void setupWorkClassMap() {
        workClassMap.put(MODE_INBOUND.toLowerCase(), "I");
        workClassMap.put(MODE_BLEND.toLowerCase(), "B");
        workClassMap.put(MODE_MANAGED.toLowerCase(), "M");
        workClassMap.put(MODE_OUTBOUND.toLowerCase(), "O");
        workClassMap.put(MODE_P2P.toLowerCase(), "P");
    }

    @Override
    public boolean handle(AttachJob message) {
        if (message.isCompleteMessage()) {
            String classId = getAgentWorkModeCode();
            IAvayaPCOutboundMessage setWorkModeMsg = AvayaPCOutboundMessageFactory.createSetWorkClass(classId);
            sendMessage(setWorkModeMsg);
            // The provider is told the job is attached right after SetWorkClass is sent, before
            // its reply arrives. That notification therefore stands even if a later step fails.
            getChannelProvider().handleAttachJobSuccess(getJobName());
        }
        else if (message.isErrorMessage())
            cleanupOperation();
        return true;
    }

    @Override
    public boolean handle(SetWorkClass message) {
        if (message.isCompleteMessage()) {
            handleSetWorkClassSuccess();
        }
        return true;
    }

    private void handleSetWorkClassSuccess() {
        // SHOULD_LOGON_ACD selects the branch. A "Y" sends LogonAcd with the ACD extension and PBX
        // id; any other value goes straight to connecting the headset.
        if (getShouldLogonAcd()) {
            IAvayaPCOutboundMessage logonAcdMsg = AvayaPCOutboundMessageFactory.createLogonAcd(
                    getAcdExtension(), getAcdPbxId());
            sendMessage(logonAcdMsg);
        } else {
            // connect the headset
            IAvayaPCOutboundMessage connectHeadsetMsg = AvayaPCOutboundMessageFactory.createConnHeadset();
            sendMessage(connectHeadsetMsg);
        }
    }

    @Override
    public boolean handle(LogonAcd message) {
        // not handled here
        return true;
    }

    @Override
    public boolean handle(ConnHeadset message) {
        if (message.isCompleteMessage()) {
            // Only a complete ConnHeadset reply ends a successful activation, and cleanup
            // unregisters the listener before the provider is told.
            operationComplete();
        }
        return true;
    }

    private void operationComplete() {
        cleanupOperation();
        getChannelProvider().handleActivateSuccess();
    }

    @Override
    public boolean handle(DetachJob message) {
        // last step of the rollback; finish either way
        if (message.isCompleteMessage() || message.isErrorMessage())
            cleanupOperation();
        return true;
    }

    @Override
    public boolean onMessageReceived(IAvayaPCMessage message) {
        // override message processing
        // during rollback, error results go straight to the handlers as well
        if (isRollbackInProgress()) {
            // Visit the message directly and skip the base error check. An error reply during
            // rollback then runs the matching handler, which moves to the next rollback step,
            // instead of calling handleOperationFailure again.
            return message.accept(this);
        }
        // Before rollback, the base class turns an error reply into handleOperationFailure and
        // hands other replies to the parent visitor.
        return super.onMessageReceived(message);

    }

    @Override
    protected void handleOperationFailure(String failureReason) {
        // The guard makes the failure callback and the start of rollback happen once only, even if
        // further failures are reported.
        if (!isRollbackInProgress()) {
            // Set before anything is sent, so the first rollback reply is already routed past the
            // base error check.
            setRollbackInProgress(true);
            getChannelProvider().handleActivateFailure(failureReason);
            // rollback, disconnect the headset
            IAvayaPCOutboundMessage disconnHeadsetMsg = AvayaPCOutboundMessageFactory.createDisconnHeadset();
            // Rollback starts from the headset. Each rollback handler advances on either a
            // complete or an error reply, so one failed undo step does not stop the rest.
            sendMessage(disconnHeadsetMsg);
        }
    }

    @Override
    public boolean handle(LogoffAcd message) {
        // Either outcome moves on, so a failed ACD logoff still leads to DetachJob.
        if (message.isCompleteMessage() || message.isErrorMessage()) {
            IAvayaPCOutboundMessage detachJobMsg = AvayaPCOutboundMessageFactory.createDetachJob();
            sendMessage(detachJobMsg);
        }
        return true;
    }

    @Override
    public boolean handle(DisconnHeadset message) {
        if (message.isCompleteMessage() || message.isErrorMessage()) {
            // Uses the same SHOULD_LOGON_ACD test as the forward path, so ACD logoff is attempted
            // only when logon was configured.
            if (getShouldLogonAcd()) {
                IAvayaPCOutboundMessage logoffAcdMsg = AvayaPCOutboundMessageFactory.createLogoffAcd();
                sendMessage(logoffAcdMsg);
            } else {
                IAvayaPCOutboundMessage detachJobMsg = AvayaPCOutboundMessageFactory.createDetachJob();
                sendMessage(detachJobMsg);
            }
        }
        return true;
    }

    private void setRollbackInProgress(boolean rollbackInProgress) {
        this.rollBackInProgress = rollbackInProgress;
    }

    private boolean isRollbackInProgress() {
        return rollBackInProgress;
    }

    private String getJobName() {
        return activateParameters.get("CAMPAIGN_ASSIGNMENT");
    }

    private boolean getShouldLogonAcd() {
        String shouldLogonAcdString = activateParameters.get("SHOULD_LOGON_ACD");

        // Case-insensitive match on a single letter: "Y" or "y" gives true, while null, "yes" or
        // an empty value gives false.
        return (shouldLogonAcdString != null && shouldLogonAcdString.toLowerCase().equals("y"));
    }

    private String getAcdExtension() {
        return activateParameters.get("ACD_EXTENSION");
    }

    private String getAcdPbxId() {
        return activateParameters.get("ACD_PBX_ID");
    }

    private String getAgentWorkModeCode() {
        String workMode = getAgentWorkMode();

        // Example: AGENT_WORK_MODE "Blend" lowercases to "blend" and maps to "B". A value of
        // "preview", or no value at all, falls through to the default "O".
        if (workMode != null && workClassMap.keySet().contains(workMode.toLowerCase())) {
            return workClassMap.get(workMode.toLowerCase());
        }

        return DEFAULT_WORK_CODE;
    }

    private String getAgentWorkMode() {
        return activateParameters.get("AGENT_WORK_MODE");
    }


    /* (non-Javadoc)
     * @see com.norlabex.interactionManager.providers.avaya.pcDialler.operations.BaseAvayaPCOperation#instantiateMessage()
     */
    @Override
    protected IAvayaPCOutboundMessage instantiateMessage() {
        boolean test = false;
        if (test) {
            return AvayaPCOutboundMessageFactory.createConnHeadset();
        } else {
            return AvayaPCOutboundMessageFactory.createAttachJob(getJobName());
        }
    }

}
