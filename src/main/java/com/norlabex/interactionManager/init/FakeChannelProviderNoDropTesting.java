/*
 * Simulates a telephony channel provider so that login, logout, dialling and incoming calls can be
 * exercised without a real switch. register posts login success or failure depending on the
 * username, and one special username starts a background thread that posts a new fake interaction
 * every three seconds until unregister clears the flag and joins that thread. connect simulates
 * dialling on its own thread: after two seconds it posts a rejected event for "999" or an accepted
 * event otherwise. release and the dial thread share the connected flag that isAvailable reports.
 * Many operations are left empty.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.ConnectionData;
import com.norlabex.interactionManager.IConnectionData;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TelephonyInteraction;

import java.util.List;

public class FakeChannelProviderNoDropTesting extends AbstractTelephonyChannelProvider 
{
  private static final long serialVersionUID = 139582838944241413L;

  /**
   * Username that makes register post a login failure instead of logging in.
   */
  public static final String FAILING_USERNAME = "FAIL";

  /**
   * Username that logs in normally but makes unregister post a logout failure and stay logged in.
   */
  public static final String FAILING_LOGOUT_USERNAME = "FAIL_LOGOUT";

  /**
   * Username that, once registered, starts the periodic new-interaction spawner.
   */
  public static final String NEW_INTERACTION_LOGIN = "NEW_INTERACTION_SPAWNER";

  /**
   * Last successfully registered username; unregister reads it to choose the failure path and to
   * decide whether a spawner must be stopped, and resets it to "" after logging out.
   */
  private String loggedInUserName;

  /**
   * Volatile so that the worker thread sees the false written by unregister and leaves its loop.
   */
  protected volatile boolean keepSpawning = false;

  /**
   * The spawner thread, started by register and joined by unregister so logout does not return
   * while it is still running.
   */
  private Thread newInteractionThread;

  /**
   * Sequence number for fake connection labels, incremented once per spawned interaction.
   */
  private int COUNT = 1;

  protected String dialledNumber;

  /**
   * Set true by the dial thread when a call is accepted and cleared by release; isAvailable
   * returns its inverse.
   */
  protected boolean isConnected = false;

  public void register(LoginParameters loginParams)
  {
    String userName = loginParams.getUsername();

    // The null test comes first so that equals is never called on null; null, empty and the
    // failing username all end logged out.
    if (userName == null || userName.equals(FAILING_USERNAME) || userName.equals(""))
    {
      postLoginFailureEvent("TELEPHONY","Could not register username \"" + userName + "\"");
      setLoggedIn(false);
    }
    else
    {
      setLoggedIn(true);
      loggedInUserName = userName;
      postLoginSuccessEvent("TELEPHONY");

      // Only this one username starts the spawner; any other accepted username logs in without
      // generating traffic.
      if ( userName.equals(NEW_INTERACTION_LOGIN) )
      {
        keepSpawning = true;
        startPeriodicallySpawningNewInteractions();
      }
    }
  }

  /**
   * Runs on the spawner thread and wraps each new interaction in connection data before posting it
   * to the channel.
   */
  void postInteractionEvent()
  {
    TelephonyInteraction interaction = new TelephonyInteraction(this);
    // Post-increment uses the current value before bumping it, so successive labels read "Fake
    // connection 1", "Fake connection 2" and so on.
    IConnectionData data = new ConnectionData("Fake connection " + COUNT++);
    interaction.setConnectionData(data);
    postNewInteractionEvent("TELEPHONY", interaction);
  }

  private void startPeriodicallySpawningNewInteractions()
  {
    Runnable worker = new Runnable()
    {
      public void run()
      {
        // The flag is checked once per pass, so after it is cleared the worker still finishes its
        // current sleep before exiting.
        while (keepSpawning)
        {
          try
          {
            Thread.sleep(3000); // sleep for three seconds
            postInteractionEvent();
          }
          catch (Exception err)
          {
            // Any exception, including interruption of the sleep, stops the spawner by clearing
            // the flag.
            keepSpawning = false;
          }
        }
      }
    };
    newInteractionThread = new Thread(worker);
    newInteractionThread.start();
  }

  public void unregister(int reasonCode)
  {
    // On this path the logged-in state and stored username stay unchanged, so a later unregister
    // takes the same failure path again.
    if (loggedInUserName != null && loggedInUserName.equals(FAILING_LOGOUT_USERNAME))
    {
      postLogoutFailureEvent("TELEPHONY","Could not unregister username \"" + FAILING_LOGOUT_USERNAME + "\"");
    }
    else
    {
      setLoggedIn(false);
      // Stops and joins only when the spawner was started; the join can wait up to about one
      // three-second sleep.
      if ( loggedInUserName != null && loggedInUserName.equals(NEW_INTERACTION_LOGIN) )
      {
        keepSpawning = false;
        try
        {
          newInteractionThread.join();
        }
        catch (java.lang.InterruptedException err)
        {
          // not interested
        }
      }
      // Reset to empty rather than null so later comparisons in unregister still work.
      loggedInUserName = "";
      postLogoutSuccessEvent("TELEPHONY");
    }
  }

  public void setAvailable(int reasonCode, int workMode, int additionalState)
  {
    // The requested reason, work mode and state are ignored; an event with -1 values is posted
    // only when the base-class check passes.
    if ( performSetAvailableStateCheck() )
      postSetAvailableEvent("TELEPHONY", -1, -1);
  }

    public void accept(InteractionInterface interaction)
    {
      System.out.println("Answered");
    }

  public void consultConferenceExecute(InteractionInterface interaction)
  {

  }

  public void consultConferenceStart(InteractionInterface interaction)
  {

  }

  public void consultTransferExecute(InteractionInterface interaction)
  {

  }

  public void consultTransferStart(InteractionInterface interaction)
  {

  }

  public void markWorkDone(InteractionInterface interaction)
  {

  }

  public void hold(InteractionInterface interaction)
  {
    // Posts a held event at once, with no simulated delay.
    postInteractionHeldEvent(getChannelID(), interaction);
  }

  public void initialise(List initialiseProperties)
  {

  }

  public void release(InteractionInterface interaction)
  {
    // the finished event carries the interaction being released
    postInteractionFinishedEvent(getChannelID(), interaction);
    // Makes isAvailable report true again after the call ends.
    isConnected = false;
  }

  public void releaseConsult(InteractionInterface interaction)
  {

  }

  public void retrieve(InteractionInterface interaction)
  {
    postInteractionRetrievedEvent(getChannelID(), interaction);
  }

  public void shutdown()
  {

  }

  public void singleStepConference(InteractionInterface interaction)
  {

  }

  public void singleStepTransfer(InteractionInterface interaction)
  {

  }

  public void connect(final InteractionInterface interaction)
  {
    // The URL is read on the caller's thread and a final copy is captured, because the anonymous
    // thread can only use effectively final locals.
    dialledNumber = interaction.getConnectionURL();
    final String number = dialledNumber;
    Thread eventThread = new Thread()
    {
      public void run()
      {
        // sleep for a while to simulate the number being dialled
        try
        {
          // Interruption just ends the simulated dialling delay early; the outcome event is still
          // posted.
          sleep(2000);
        }
        catch (InterruptedException e)
        {
        }

        // "999" is the scripted rejection case; every other number is accepted and marks the
        // provider connected.
        if (number.equals("999"))
        {
          controller.postInteractionRejectedEvent("TELEPHONY", "FakeChannelProvider makeCall 999 dialed");
        }
        else
        {
          controller.postInteractionAcceptedEvent("TELEPHONY", interaction);
          isConnected = true;
        }
      }
    };
    eventThread.start();
  }

  public boolean isAvailable()
  {
    return !isConnected;
  }

  protected String getSystemPropertiesMapName()
  {
    return null;
  }

  protected void initialiseConfigurators()
  {
  }

  public void execute(InteractionInterface interaction, String methodName, List methodParameters)
  {
  }

  public void execute(String methodName, List methodParameters)
  {
    // Only the exact method name with one parameter equal to "param" posts an extended event with
    // code 1; any other call does nothing.
    if ( methodName.equals("testMethod") &&
          methodParameters.size() == 1   &&
          methodParameters.get(0).equals("param") )
    {
      postExtendedEvent(
          "TELEPHONY",
          1,
          null);
    }
  }

  public String getChannelID()
  {
    return "TELEPHONY";
  }

  public void setUnavailable(int reasonCode, int workMode, int additionalState)
  {
    // As with setAvailable, the arguments are ignored and -1 values are posted only when the state
    // check passes.
    if ( performSetAvailableStateCheck() )
      postSetUnavailableEvent("TELEPHONY", -1, -1, -1);
  }

  public void setUnavailable(String reason, int workMode, int additionalState)
  {
  }

  public void alternate(
  InteractionInterface interaction
  )
  {
  }

    @Override
    public java.util.List getUserData(
    InteractionInterface interaction,
    String key
    )
    {
        return null;
    }

    /**
     * Sets or adds a name value pair to the user data set associated with the interaction with the URL identifier given.
     * @param nameValuePair - A list of strings in the format name=value which should be added or set for the interaction
     * @param interaction - Interaction, to which the method should relate
     */
    @Override
    public void setUserData(
    InteractionInterface interaction,
    java.util.List nameValuePair
    )
    {
    }
    @Override
    public Object getProperty(
    InteractionInterface interaction,
    List parameters
    )
    {
        return null;
    }
}
