package com.norlabex.interactionManager.providers.nortel;

import com.norlabex.interactionManager.common.serviceObject.ServiceObjectChannelProvider;

public class NortelCCTSOChannelProvider extends ServiceObjectChannelProvider {

  private static final long serialVersionUID = 6333297647062882659L;

  private static final String TerminalConnectionStateActive = "Active";
  private static final String TerminalConnectionStateDropped = "Dropped";
  private static final String TerminalConnectionStateIdle = "Idle";

  // Reasons when call is put on another call
  private static final String ReasonConferenceComplete = "ConferenceComplete";
  private static final String ReasonTransferComplete = "TransferComplete";

  private static final int DEFAULT_REASON_CODE = 0;

  /**
   * Pairs two events to follow a call across a conference or transfer. The Active-to-Dropped event
   * saves the consult call's id, and the later Idle-to-Active event maps that id to the new one.
   * oldState, newState and reason must not be null.
   */
  @Override
  public void handleTerminalConnectionChangedEvent(String callId,
                                                   String oldState,
                                                   String newState,
                                                   String reason,
                                                   String cli,
                                                   String dnis)
  {

    // Detect call put on another call
    if (newState.equals(TerminalConnectionStateActive) && oldState.equals(TerminalConnectionStateIdle) &&
        (reason.equals(ReasonConferenceComplete) || reason.equals(ReasonTransferComplete)))
    {
      if (droppedConsultativeCallId == null)
        addErrorLogMessage("handleTerminalConnectionChangedEvent: no saved call id: " + droppedConsultativeCallId);

      StringBuilder sb = new StringBuilder(128);
      sb.append((reason.equals(ReasonConferenceComplete) ? "Conference" : "Transfer")).append(" complete, call id ");
      sb.append(droppedConsultativeCallId).append(" is now ").append(callId).append(".");
      addDebugLogMessage(sb.toString());
      // Empty cli or dnis is passed on as null. If no drop event came first, the old id passed
      // here is null.
      callIdChanged(droppedConsultativeCallId, callId,
          (cli == null || cli.equals("") ? null : cli), (dnis == null || dnis.equals("") ? null : dnis));
      // Cleared so the next completion cannot reuse this id.
      droppedConsultativeCallId = null;
      return;
    }

    // Detect that a consult call has been dropped because of a conference or transfer
    if (newState.equals(TerminalConnectionStateDropped) && oldState.equals(TerminalConnectionStateActive) &&
        (reason.equals(ReasonConferenceComplete) || reason.equals(ReasonTransferComplete)))
    {
      if (droppedConsultativeCallId != null)
        addWarningLogMessage("handleTerminalConnectionChangedEvent: already had saved call id: " +
            droppedConsultativeCallId);
      // A second drop before the matching Active event replaces the earlier saved id.
      droppedConsultativeCallId = callId;
      addDebugLogMessage("handleTerminalConnectionChangedEvent: droppedConsultativeCallId=" + droppedConsultativeCallId);
      return;
    }

  }

  // Negative reason codes are mapped to the default reason code
  public void setUnavailable(int reasonCode, int workMode, int additionalState) {
    // For example, -1 is sent as 0, while zero and positive codes pass unchanged.
    int code = reasonCode;
    if (code < 0)
      code = DEFAULT_REASON_CODE;
    super.setUnavailable(code, workMode, additionalState);
  }

  // We never set unavailable using the reason text on this system, do nothing
  public void setUnavailable(String reason, int workMode, int additionalState)
  {
    return;
  }

  /**
   * Only the listed codes report true, and every other code returns false.
   */
  public boolean hasCapability(int param)
  {
    switch (param)
    {
      case 1001:
      case 1002:
      case 1004:
      case 1005:
      case 1006:
      case 1007:
         return true;
      default :
        return false;
    }
  }

  public void handleErrorEvent(String error)
  {
    // If the oldest pending request was not an agent logon, handle this error
    // as a logged-off event to notify the root provider of a logout of this agent
    if (error != null &&
        error.equalsIgnoreCase("Please log in before requesting any other operation.")) {
      // The error text is matched ignoring case. If the oldest pending request is an agent logon,
      // the error goes to normal handling. Otherwise the agent is treated as logged off, and
      // unavailable and logout events are posted.
      ServiceObjectChannelProvider.RequestType oldestRequest = getOldestRequest();
      if (oldestRequest != RequestType.AgentLogon) {
        handleLoggedOffEvent();
        super.handleErrorEvent(error);
        super.postSetUnavailableEvent(this.getChannelID(), 0, 0, 0);
        super.postLogoutSuccessEvent(this.getChannelID());
        return;
      }
    }

    super.handleErrorEvent(error);
  }

}
