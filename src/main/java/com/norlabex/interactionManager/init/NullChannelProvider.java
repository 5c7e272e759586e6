package com.norlabex.interactionManager.init;

import com.norlabex.common.util.logging.NullLog;
import com.norlabex.interactionManager.InteractionInterface;

import java.util.List;
import java.util.Map;

/**
 * This allows for a driver to be instantiated without any form of channel provider.
 */
public class NullChannelProvider extends AbstractTelephonyChannelProvider
{
  private static final long serialVersionUID = 5684450556624537047L;
  private static final String failureReason = "Null channel provider used.";

  /**
   * Used both as the system properties map name and as the channel ID.
   */
  final static String SYS_PROP_NAME = "NULL";

  /**
   * @see com.norlabex.interactionManager.init.AbstractChannelProvider#accept(com.norlabex.interactionManager.InteractionInterface)
   */
  public void accept(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractChannelProvider#markWorkDone(com.norlabex.interactionManager.InteractionInterface)
   */
  public void markWorkDone(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractChannelProvider#hold(com.norlabex.interactionManager.InteractionInterface)
   */
  public void hold(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractChannelProvider#initialise(java.util.List)
   */
  public void initialise(List initialiseProperties)
  {
    // Initialising always posts a connect failure, so the driver learns that no provider is
    // present.
    controller.postConnectFailureEvent("TELEPHONY", failureReason);
  }

  /**
   * @see com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider#connect(com.norlabex.interactionManager.InteractionInterface)
   */
  public void connect(InteractionInterface interaction)
  {
    // Every call attempt fails at once. A failure event is followed by a finished event, neither
    // carrying an interaction, so the attempt is reported as over.
    controller.postInteractionFailureEvent("TELEPHONY", failureReason,null);
    controller.postInteractionFinishedEvent("TELEPHONY", null,null);
  }

  /**
   * @see com.norlabex.interactionManager.init.AbstractChannelProvider#register(com.norlabex.interactionManager.init.LoginParameters)
   */
  public void register(LoginParameters loginParams){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractChannelProvider#release(com.norlabex.interactionManager.InteractionInterface)
   */
  public void release(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractChannelProvider#retrieve(com.norlabex.interactionManager.InteractionInterface)
   */
  public void retrieve(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractChannelProvider#shutdown()
   */
  public void shutdown(){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractChannelProvider#unregister(int)
   */
  public void unregister(int reasonCode){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider#setAvailable(int, int, int)
   */
  public void setAvailable(int reasonCode, int workMode, int additionalState){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider#consultConferenceExecute(com.norlabex.interactionManager.InteractionInterface)
   */
  public void consultConferenceExecute(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider#consultConferenceStart(com.norlabex.interactionManager.InteractionInterface)
   */
  public void consultConferenceStart(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider#consultTransferExecute(com.norlabex.interactionManager.InteractionInterface)
   */
  public void consultTransferExecute(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider#consultTransferStart(com.norlabex.interactionManager.InteractionInterface)
   */
  public void consultTransferStart(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider#singleStepConference(com.norlabex.interactionManager.InteractionInterface)
   */
  public void singleStepConference(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider#singleStepTransfer(com.norlabex.interactionManager.InteractionInterface)
   */
  public void singleStepTransfer(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider#releaseConsult(com.norlabex.interactionManager.InteractionInterface)
   */
  public void releaseConsult(InteractionInterface interaction){}

  /**
   * @see com.norlabex.interactionManager.init.AbstractTelephonyChannelProvider#isAvailable()
   */
  public boolean isAvailable()
  {
    // Always unavailable.
    return false;
  }

  /**
   * @see AbstractTelephonyChannelProvider#getSystemPropertiesMapName()
   */
  protected String getSystemPropertiesMapName()
  {
    // Shares the "NULL" name with getChannelID().
    return SYS_PROP_NAME;
  }

  /**
   * @see AbstractTelephonyChannelProvider#initialiseConfigurators()
   */
  protected void initialiseConfigurators() {}

  /**
   * Commands are accepted and ignored.
   */
  public void execute(InteractionInterface interaction, String methodName, List methodParameters){}

  public void execute(String methodName, List methodParameters){}

  /**
   * Both unavailable requests are ignored and post no event.
   */
  public void setUnavailable(int reasonCode,int unavailablePrimaryReason,int unavailableSecondaryReason){}

  public void setUnavailable(String userData,int unavailablePrimaryReason,int unavailableSecondaryReason){}

  public void alternate(
  InteractionInterface interaction
  )
  {
  }

  /**
   * Queries the interaction for data contained within the user data which has the given name
   * @param interaction - Interaction, to which the method should relate
   * @param key - Name for which a value is required in the interaction user data
   * @return - A list of strings will be returned or null if no user data of the given name pertains to this interaction
   */
  public List getUserData(
  InteractionInterface interaction,
  String key
  )
  {
      // No user data is ever held, so every key yields null.
      return null;
  }

    @Override
    public void setUserData(
    InteractionInterface interaction,
    List nameValuePair
    )
    {
    }

    @Override
    public Object getProperty(
    InteractionInterface interaction,
    List parameters
    )
    {
        // No properties are held; always null.
        return null;
    }

  public String getChannelID()
  {
    // The ID is "NULL", while the events this class posts name "TELEPHONY".
    return SYS_PROP_NAME;
  }

  public void initialiseLogFile(String systemPropertiesKey, Map parameters, String identifierSuffix)
  {
    // Swaps in a NullLog. The key, parameters and suffix are not used.
    providerLog = new NullLog();
  }

}
