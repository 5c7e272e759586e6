/*
 * Simulates a telephony channel for tests, with outcomes chosen by input: the login name decides
 * whether register fails, whether unregister fails and whether a background thread keeps posting
 * new interactions, and the dialled number decides whether connect is rejected. Login state lives
 * in loggedInUserName, which unregister reads and resets. keepSpawning and newInteractionThread
 * link register's spawner to unregister, which stops and joins it. connect answers from its own
 * thread after delays, so its events arrive about two seconds later. Most other actions do
 * nothing.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.ConnectionData;
import com.norlabex.interactionManager.IConnectionData;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TelephonyInteraction;

import java.util.List;

public class FakeChannelProviderForTesting extends AbstractTelephonyChannelProvider
{
    private static final long serialVersionUID = 3557234447101087244L;

    public static final String FAILING_USERNAME = "FAIL";

    public static final String FAILING_LOGOUT_USERNAME = "FAIL_LOGOUT";

    public static final String NEW_INTERACTION_LOGIN = "NEW_INTERACTION_SPAWNER";

    /**
     * Stays null until the first successful register; unregister sets it to "" rather than null.
     */
    private String loggedInUserName;

    /**
     * volatile so that the loop on the spawner thread sees the false written by unregister.
     */
    protected volatile boolean keepSpawning = false;

    private Thread newInteractionThread;

    /**
     * Numbers the fake connections from 1. It is never reset, so a second spawning login continues
     * the numbering from the first.
     */
    private int COUNT = 1;

    protected String dialledNumber;

    public void register(LoginParameters loginParams)
    {
        String userName = loginParams.getUsername();

        // The null test comes first, so equals is never called on null; null, "" and "FAIL" all
        // post a login failure.
        if (userName == null || userName.equals(FAILING_USERNAME) || userName.equals(""))
        {
            postLoginFailureEvent("TELEPHONY","Could not register username \"" + userName + "\"");
            this.setLoggedIn(false);
        }
        else
        {
            this.setLoggedIn(true);
            loggedInUserName = userName;
            postLoginSuccessEvent("TELEPHONY");

            // The login success event is posted before the spawner starts.
            if (userName.equals(NEW_INTERACTION_LOGIN))
            {
                keepSpawning = true;
                startPeriodicallySpawningNewInteractions();
            }
        }
    }

    void postInteractionEvent()
    {
        TelephonyInteraction interaction = new TelephonyInteraction(this);
        // The first call names its connection "Fake connection 1", the next "Fake connection 2".
        IConnectionData data = new ConnectionData("Fake connection " + COUNT++);
        interaction.setConnectionData(data);
        postNewInteractionEvent("TELEPHONY",interaction);
    }

    private void startPeriodicallySpawningNewInteractions()
    {
        Runnable worker = new Runnable()
        {
            public void run()
            {
                while (keepSpawning)
                {
                    try
                    {
                        // Sleeps before each post, so the first interaction arrives about three
                        // seconds after login. Any exception, including an interrupt during the
                        // sleep, ends the loop.
                        Thread.sleep(3000);
                        postInteractionEvent();
                    }
                    catch (Exception err)
                    {
                        keepSpawning = false; // stop spawning
                    }
                }
            }
        };

        newInteractionThread = new Thread(worker);
        newInteractionThread.start();
    }

    public void unregister(int reasonCode)
    {
        // A failing logout leaves the user logged in and any spawner still running.
        if (loggedInUserName != null && loggedInUserName.equals(FAILING_LOGOUT_USERNAME))
        {
            postLogoutFailureEvent("TELEPHONY","Could not unregister username \"" + FAILING_LOGOUT_USERNAME + "\"");
        }
        else
        {
            this.setLoggedIn(false);

            if (loggedInUserName != null && loggedInUserName.equals(NEW_INTERACTION_LOGIN))
            {
                keepSpawning = false;
                try
                {
                    // The thread is not null here, since register starts it whenever this name
                    // logs in. The join waits for the current sleep to end, so unregister can
                    // block for up to about three seconds.
                    newInteractionThread.join();
                }
                catch (InterruptedException ie)
                {
                }
            }

            loggedInUserName = "";
            postLogoutSuccessEvent("TELEPHONY");
        }
    }

    public void setAvailable(int reasonCode, int workMode, int additionalState)
    {
        // The event is posted only when performSetAvailableStateCheck passes; the three codes
        // given are ignored.
        if (this.performSetAvailableStateCheck())
        {
            this.postSetAvailableEvent("TELEPHONY",-1,-1);
        }
    }

    public void accept(InteractionInterface interaction)
    {
        System.out.println("Answered");
    }

    public void alternate(InteractionInterface interaction)
    {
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
    }

    public void initialise(List initialiseProperties)
    {
    }

    public void release(InteractionInterface interaction)
    {
    }

    public void releaseConsult(InteractionInterface interaction)
    {
    }

    public void retrieve(InteractionInterface interaction)
    {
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
        // Kept in a field, and copied to a local variable that the event thread reads after its delay.
        dialledNumber = interaction.getConnectionURL();
        final String number = dialledNumber;

        Thread eventThread = new Thread()
        {
            public void run()
            {
                try
                {
                    Thread.sleep(2000);
                }
                catch (InterruptedException ie)
                {
                }

                // Dialling "999" posts a rejection; any other number posts an acceptance and then
                // a finish.
                if (number.equals("999"))
                {
                    controller.postInteractionRejectedEvent("TELEPHONY","FakeChannelProvider makeCall 999 dialed");
                    System.out.println("MakeCallFailed");
                }
                else
                {
                    controller.postInteractionAcceptedEvent("TELEPHONY",interaction);
                    System.out.println("MadeCall");

                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException ie)
                    {
                    }

                    // The finish comes about two seconds after the acceptance and carries a null
                    // interaction.
                    postInteractionFinishedEvent("TELEPHONY",null);
                }
            }
        };

        eventThread.start();
    }

    public boolean isAvailable()
    {
        return true;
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
        // Only the exact call testMethod with the single parameter "param" posts extended event 1;
        // any other call does nothing.
        if (methodName.equals("testMethod") && methodParameters.size() == 1 && methodParameters.get(0).equals("param"))
        {
            postExtendedEvent("TELEPHONY", 1, null);
        }
    }

    public String getChannelID()
    {
        return "TELEPHONY";
    }

    public void setUnavailable(int reasonCode, int workMode, int additionalState)
    {
        // Passes the same state check as setAvailable and ignores the codes given, posting -1 for
        // all three.
        if (this.performSetAvailableStateCheck())
        {
            this.postSetUnavailableEvent("TELEPHONY",-1,-1,-1);
        }
    }

    public void setUnavailable(String reason, int workMode, int additionalState)
    {
    }

    public List getUserData(InteractionInterface interaction, String key)
    {
        return null;
    }

    public void setUserData(InteractionInterface interaction, List nameValuePair)
    {
    }

    public Object getProperty(InteractionInterface interaction, List parameters)
    {
        return null;
    }
}
