/*
 * Simulates a text chat channel for testing: agent operations post a success or failure event
 * straight to the controller, with no real chat system behind them. Messages the agent sends are
 * checked for command words, which set one-shot flags or trigger simulated replies, new chats or a
 * release. The fail flag is shared by every operation: whichever checks it next posts its failure
 * event and clears it. Sent and received messages go into a per-chat transcript keyed by chat id,
 * and user data is kept the same way. Becoming available starts a delayed thread that pops the
 * first chat unless a later setUnavailable cancels it.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.ChannelProviderConnectFailureException;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.IWorkflowChannelProviderInterface;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.NameValuePair;
import com.norlabex.interactionManager.common.agent.AgentStateFSM;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.ITextChatTranscriptRetriever;
import com.norlabex.interactionManager.textChatInteraction.TextChatData;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatTranscript;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnsupportedTestOnlyTextChatChannelProvider extends BaseTextChatChannelProvider {

  /**
   * Reason string passed with every simulated failure event.
   */
  private static final String FAIL_REASON = "fail";

  /**
   * Volatile so a write made by the delayed availability thread is seen by isAvailable() callers,
   * who read it without the lock.
   */
  private volatile boolean isAvailable;
  /**
   * Guards availabilityRequest, writes to isAvailable and increments of chatId, which both caller
   * threads and delayed threads touch.
   */
  private final Object availabilityLock = new Object();
  /**
   * Generation counter raised by each successful setUnavailable; a pending availability thread
   * compares it with the value it captured to learn whether it was cancelled.
   */
  private int availabilityRequest;
  /**
   * Commands recognised from the first word of an agent's outgoing message; the constructor
   * argument is the line HELP shows.
   */
  private enum Command {
    ECHO("Echo the next (non-command) message sent as an incoming message"),
    FAIL("Fail the next operation"),
    NEW("Pop a new chat"),
    BYE("Simulate the other party dropping the chat session"),
    USERDATA("Display the user data associated with the interaction"),
    HELP("Display help text"),
    TRANSCRIPT("Display the chat transcript");

    /**
     * Only the first space-separated word counts, in any case, so "echo hi" gives ECHO. An unknown
     * or empty word returns null instead of throwing, and sendMessage treats null as ordinary
     * text.
     */
    static Command matchCommand(String input) {
      String commandString = input.split(" ")[0].toUpperCase();
      Command result;
      try {
        result = Command.valueOf(commandString);
      } catch (IllegalArgumentException iae) {
        result = null;
      }
      return result;
    }

    static String getHelp() {
      StringBuilder sb = new StringBuilder();
      // One "NAME: text" line per constant, in declaration order.
      for (Command command : Command.values()) {
        sb.append(command.name()).append(": ").append(command.helpText).append("\n");
      }
      return sb.toString();
    }
    private String helpText;

    Command(String helpText) {
      this.helpText = helpText;
    }
  }

  /**
   * User data per chat id; entries are created lazily by getUserDataMap.
   */
  private Map<String, Map<String,String>> userDataMap = new HashMap<String, Map<String,String>>();
  /**
   * Transcript per chat id, created by addToTranscript on a chat's first message.
   */
  private Map<String, TextChatTranscript> transcripts = new HashMap<String, TextChatTranscript>();

  
  /**
   * Last chat number issued; simulateChat pre-increments it, so the first chat is TestTextChat1.
   */
  private int chatId = 0;
  /**
   * One-shot flag set by the FAIL command.
   */
  private boolean fail;

  public boolean isFail() {
    return fail;
  }

  public void setFail(boolean fail) {
    this.fail = fail;
  }

  /**
   * One-shot flag set by ECHO: the next non-command message sent is played back as incoming.
   */
  private boolean echo;

  public boolean isEcho() {
    return echo;
  }

  public void setEcho(boolean echo) {
    this.echo = echo;
  }

  @Override
  protected String getSystemPropertiesMapName() {
    // Not used by this provider
    return null;
  }

  /**
   * A non-command message with fail set and echo clear is not sent; a send-failure event is posted
   * instead. With echo set it is sent, then either echoed back or, if fail is also set, an
   * interaction failure is posted. Command messages are always sent and then handled, and never
   * use up the flags. Example: after FAIL and then ECHO, "hi" is sent, an interaction failure is
   * posted, and both flags are cleared.
   */
  public void sendMessage(TextChatInteraction textChatInteraction, ITextChatMessage message) {
    String messageText = message.getMessage();
    Command command = Command.matchCommand(messageText);
    if (command == null && fail && !echo) {
      controller.postInteractionMessageSentFailureEvent("TEXTCHAT", textChatInteraction, messageText, FAIL_REASON);
      fail = false;
    } else {
      send(textChatInteraction, messageText);
      if (command == null && echo) {
        if (fail) {
          controller.postInteractionFailureEvent("TEXTCHAT", FAIL_REASON, textChatInteraction);
          fail = false;
        } else {
          receive(textChatInteraction, messageText);
        }
        // Cleared in both branches so only one message is echoed.
        echo = false;
      }
    }
    // Handled after the command text is sent and recorded, so the transcript shows the command
    // before its reply.
    if (command != null) {
      handleCommand(command, textChatInteraction);
    }
  }

  /**
   * Replies go through receive so they appear as incoming messages in the transcript. BYE posts
   * its farewell before release, which itself posts a failure instead if fail is set.
   */
  private void handleCommand(Command command, TextChatInteraction textChatInteraction) {
    switch (command) {
      case FAIL:
        receive(textChatInteraction, "Next operation will fail");
        fail = true;
        break;
      case ECHO:
        receive(textChatInteraction, "Next message will echo");
        echo = true;
        break;
      case NEW:
        simulateChat();
        break;
      case BYE:
        receive(textChatInteraction, "I'm glad we had this chat :)");
        release(textChatInteraction);
        break;
      case HELP:
        receive(textChatInteraction, Command.getHelp());
        break;
      case USERDATA:
        // String concatenation turns the map, possibly empty, into its toString text.
        receive(textChatInteraction, "" + getUserDataMap(textChatInteraction));
        break;
      case TRANSCRIPT:
        receive(textChatInteraction, "" + getTranscriptById(textChatInteraction.getTextChatId()));
        break;
    }
  }

  /**
   * Outgoing messages post a sent event and are stored with sender "Agent".
   */
  private void send(TextChatInteraction textChatInteraction, String message) {
    controller.postInteractionMessageSentEvent("TEXTCHAT", textChatInteraction, message);
    addToTranscript(textChatInteraction, message, false);
  }

  /**
   * Incoming messages are stored with sender "Other Party".
   */
  private void receive(TextChatInteraction textChatInteraction, String message) {
    controller.postInteractionMessageReceivedEvent(getChannelID(), textChatInteraction, message);
    addToTranscript(textChatInteraction, message, true);
  }

  private void addToTranscript(TextChatInteraction textChatInteraction, String message, boolean incoming) {
    TextChatTranscript transcript = transcripts.get(textChatInteraction.getTextChatId());
    if (transcript == null) {
      transcript = new TextChatTranscript();
      transcripts.put(textChatInteraction.getTextChatId(), transcript);
    }
    // Timestamped with the current time in milliseconds.
    ITextChatMessage textChatMessage = new TextChatMessage.TextChatMessageBuilder(message, new Date().getTime()).sender(incoming? "Other Party" : "Agent").createMessage();
    transcript.addMessage(textChatMessage);
  }

  /**
   * Accept either fails once, if fail is set, or posts the accepted event.
   */
  public void accept(InteractionInterface interaction) {
    if (fail) {
      controller.postInteractionAcceptFailureEvent("TEXTCHAT", FAIL_REASON);
      fail=false;
    } else {
      controller.postInteractionAcceptedEvent("TEXTCHAT", interaction);
    }
  }

  /**
   * Both execute overloads forward only the parameter list, as an extended event with code 1.
   */
  public void execute(InteractionInterface interaction, String methodName, List methodParameters) {
    controller.postExtendedEvent("TEXTCHAT", 1, methodParameters);
  }

  public void execute(String methodName, List methodParameters) {
    controller.postExtendedEvent("TEXTCHAT", 1, methodParameters);
  }

  public Object getProperty(InteractionInterface interaction, List parameters) {
    // No properties supported
    return null;
  }

  public void initialise(List initialiseProperties) throws ChannelProviderConnectFailureException {
    
    // Fail this operation if a failure was requested
    if (fail) {
      controller.postConnectFailureEvent("TEXTCHAT", FAIL_REASON);
      fail = false;
      
    } else {
      controller.postConnectSuccessEvent("TEXTCHAT");
    }
  }

  public boolean isAvailable() {
    return isAvailable;
  }

  public boolean isChannelProviderValid(boolean displayError) {
    return true;
  }

  /**
   * After successful wrap-up a new chat pops at once while the provider is available, so the agent
   * keeps receiving work.
   */
  public void markWorkDone(InteractionInterface interaction) {
    if (fail) {
      controller.postMarkWorkDoneFailureEvent("TEXTCHAT", FAIL_REASON);
      fail = false;
    } else {
      controller.postMarkWorkDoneSuccessEvent("TEXTCHAT", interaction);
      if (isAvailable()) {
        simulateChat();
      }
    }
  }

  /**
   * Posts the success event before updating logged-in state through loggedIn() and setLoggedIn.
   */
  public void register(LoginParameters loginParams) {
    if(fail){
      controller.postLoginFailureEvent("TEXTCHAT", FAIL_REASON);
      fail = false;
    } else {
      controller.postLoginSuccessEvent("TEXTCHAT");
      loggedIn();
      setLoggedIn(true);
    }
  }

  public void release(InteractionInterface interaction) {
    if(fail){
      controller.postInteractionReleaseFailureEvent("TEXTCHAT", FAIL_REASON);
      fail = false;
    } else {
      controller.postInteractionFinishedEvent("TEXTCHAT", interaction, interaction);
    }
  }

  /**
   * ready() takes effect at once. Each call then starts its own thread, which waits 6 seconds
   * before marking the provider available and popping the first chat, unless a setUnavailable
   * has come in meanwhile.
   */
  public void setAvailable(int reasonCode, int workMode, int additionalState) {
    if (fail){
      postSetAvailableFailureEvent("TEXTCHAT", UnsupportedTestOnlyTextChatChannelProvider.FAIL_REASON);
      fail = false;
    } else {
      ready(additionalState, workMode);
      // Captures the current generation. Example: captured as 3, a setUnavailable before the sleep
      // ends makes it 4, and the thread sees 3 != 4 and returns without effect.
      final int request;
      synchronized (availabilityLock) {
        request = availabilityRequest;
      }

      Runnable doRun = new Runnable() {
        public void run() {
          try {
            Thread.sleep(6000);
          } catch (InterruptedException e) {
            // An interrupt only cuts the wait short; the thread still goes on to the generation
            // check.
            e.printStackTrace();
          }
          // Check and update share the lock so a concurrent setUnavailable cannot slip between
          // them; simulateChat takes the same lock again, which Java monitors allow.
          synchronized (availabilityLock) {
            if (request != availabilityRequest) {
              return;
            }
            isAvailable = true;
            simulateChat();
          }
        }
      };
      Thread thread = new Thread(doRun);
      thread.start();
    }
  }

  /**
   * The reason text is not used; this delegates to the three-argument form.
   */
  public void setAvailable(String reason, int reasonCode, int workMode, int additionalState) {
    setAvailable(reasonCode, workMode, additionalState);
  }

  /**
   * Builds an inbound chat with a fresh id and announces it as a new interaction.
   */
  private void simulateChat() {
    final int id;
    synchronized (availabilityLock) {
      // Incremented under the lock because simulateChat runs on caller threads and on delayed
      // availability threads.
      id = ++chatId;
    }
    TextChatData data = new TextChatData("INBOUND_TEXTCHAT");
    data.setTextChatId("TestTextChat" + id);
    data.setWorkgroupName("TestWorkgroupName");
    TextChatInteraction gtInteraction = new TextChatInteraction(getTextChatChannelProviderInterface(), null);
    gtInteraction.setConnectionData(data);
    controller.postNewInteractionEvent("TEXTCHAT", gtInteraction);
  }

  public void setUnavailable(int reasonCode, int workMode, int additionalState) {
    if (fail) {
      controller.postSetUnavailableFailureEvent("TEXTCHAT", UnsupportedTestOnlyTextChatChannelProvider.FAIL_REASON);
      fail = false;
    } else {
      // The generation is raised after notReady so any availability thread still sleeping will
      // find a mismatch and not pop a chat.
      notReady(additionalState, workMode, reasonCode);
      synchronized (availabilityLock) {
        availabilityRequest++;
        isAvailable = false;
      }
    }
  }

  public void setUnavailable(String reason, int workMode, int additionalState) {
  }

  public void shutdown() {
    if (fail) {
      controller.postDisconnectFailureEvent("TEXTCHAT", UnsupportedTestOnlyTextChatChannelProvider.FAIL_REASON);
      fail = false;
    } else {
      // Unlike most events here, this goes through the inherited post method with the channel id.
      postDisconnectSuccessEvent(getChannelID());
    }
  }

  public void unregister(int reasonCode) {
    if (fail) {
      controller.postLogoutFailureEvent("TEXTCHAT", UnsupportedTestOnlyTextChatChannelProvider.FAIL_REASON);
      fail = false;
    } else {
      controller.postLogoutSuccessEvent("TEXTCHAT");
      loggedOut();
      setLoggedIn(false);
    }
  }

  /**
   * The agent state machine is rebuilt with each controller so its events reach the current one.
   */
  @Override
  public void setController(IChannelProviderController controller) {
    super.setController(controller);
    setAgentStateFSM(new AgentStateFSM(controller, getLog(), "TEXTCHAT"));
  }

  public void setUnavailable(String reason, int reasonCode, int workMode, int additionalState) {
    setUnavailable(reasonCode, workMode, additionalState);
  }

  @Override
  protected ITextChatTranscriptRetriever initialiseTranscriptRetriever() {
    // Looks up the in-memory map; an id with no messages yet gives null.
    return new ITextChatTranscriptRetriever() {
      @Override
      public TextChatTranscript getTranscriptById(String transcriptID) {
        return transcripts.get(transcriptID);
      }
    };
  }

  @Override
  protected Map<String, String> getUserDataMap(InteractionInterface interaction) {
    // Assumes the interaction's connection data is a TextChatData.
    TextChatData textChatData = (TextChatData) interaction.getConnectionData();
    Map<String, String> userData = userDataMap.get(textChatData.getTextChatId());
    // An empty map is created and stored so callers can write into it and see the writes later.
    if (userData == null) {
      userData = new HashMap<String, String>();
      userDataMap.put(textChatData.getTextChatId(), userData);
    }
    return userData;
  }

  public void setUserData(InteractionInterface interaction, List nameValuePairList) throws RemoteException {
    if(fail) {
      controller.postInteractionSetDataFailureEvent("TEXTCHAT", FAIL_REASON);
      fail = false;
    } else {
      Map<String, String> userData = getUserDataMap(interaction);
      // Each element is cast to String and used as the name of a pair with an empty value; a
      // repeated name replaces the earlier entry.
      for (Object currVal : nameValuePairList) {
        NameValuePair nvp = new NameValuePair((String)(currVal), "");
        userData.put(nvp.getName(), nvp.getValue());
      }
      controller.postInteractionSetDataSuccessEvent(getChannelID(), interaction);
    }
  }

  /**
   * The consult chat's id is the customer id with "consult_" in front, it links back to the
   * customer chat, and the destination goes into its user data. It is then delivered and accepted,
   * and accept may post a failure instead.
   */
  @Override
  public void consultTransferStart(TextChatInteraction textChatInteraction, String destination) {
    TextChatData data = new TextChatData("OUTBOUND_TEXTCHAT");
    data.setConsultChat(true);
    data.setCustomerTextChatId(textChatInteraction.getTextChatId());
    data.setTextChatId("consult_" + textChatInteraction.getTextChatId());
    TextChatInteraction gtInteraction = new TextChatInteraction(getTextChatChannelProviderInterface(), null);
    gtInteraction.setConnectionData(data);
    Map userData = getUserDataMap(gtInteraction);
    userData.put("AGENT_CHAT_USERNAME", destination);
    textChatInteraction.setConsultInteraction(gtInteraction);
    controller.postInteractionDeliveredEvent("TEXTCHAT", gtInteraction);
    accept(gtInteraction);
  }

  @Override
  public void makeConnection(TextChatInteraction textChatInteraction, String url) {
    // Delivered is posted first, then accept runs, which can fail once through the fail flag.
    controller.postInteractionDeliveredEvent("TEXTCHAT", textChatInteraction);
    accept(textChatInteraction);
  }

  @Override
  public void consultTransferExecute(TextChatInteraction textChatInteraction) {
    // The consult chat stored by consultTransferStart becomes the transfer target in the event.
    TextChatInteraction consultInteraction = textChatInteraction.getConsultInteraction();
    if (fail) {
      controller.postInteractionTransferFailureEvent("TEXTCHAT", FAIL_REASON);
      fail = false;
    } else {
      controller.postInteractionTransferredEvent(getChannelID(), textChatInteraction, consultInteraction);
    }
  }

  @Override
  public void singleStepTransfer(TextChatInteraction textChatInteraction, String url) {
    if (fail) {
      controller.postInteractionTransferFailureEvent("TEXTCHAT", FAIL_REASON);
      fail = false;
    } else {
      // No target interaction is given for a single-step transfer.
      controller.postInteractionTransferredEvent("TEXTCHAT", textChatInteraction, null);
    }
  }

  private IWorkflowChannelProviderInterface workflowChannelProvider;

  @Override
  public void setWorkflowChannelProvider(IWorkflowChannelProviderInterface asynchronousProvider) {
    workflowChannelProvider = asynchronousProvider;
  }
}
