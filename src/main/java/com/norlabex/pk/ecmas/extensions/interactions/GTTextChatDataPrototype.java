/*
 * Exposes a TextChatData instance to FESI scripts as an object whose method calls are routed by
 * name to getters and setters on that chat data. doIndirectCall tests the name's hashCode against
 * the precomputed constants in GTTextChatData first, and only confirms with equals when an integer
 * matches, so most names that match nothing are rejected by integer compares. Getters wrap the
 * Java result as an ESString or ESBoolean. Setters check the argument count and type, forward the
 * value, and then fall through to the shared ESNull return. The same chat data object is also
 * handed to GTConnectionDataPrototype through the superclass constructor.
 */
package com.norlabex.pk.ecmas.extensions.interactions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTTextChatData;
import com.norlabex.interactionManager.textChatInteraction.TextChatData;

public class GTTextChatDataPrototype extends GTConnectionDataPrototype
{

  private static final long serialVersionUID = -9035261198501951740L;

  static final String   SET_MAXIMUM_NUMBER_OF_INTERACTIONS_REACHED_ERROR = "setMaximumNumberOfInteractionsReached() requires parameters (Boolean maximumNumberOfInteractionsReached)";

  /**
   * Typed as TextChatData so the chat-specific methods below can call it without casting; it is
   * the same object passed to the superclass constructor.
   */
  private final TextChatData textChatData;

  public GTTextChatDataPrototype(Evaluator ev, TextChatData textChatData)
  {
    super(ev, textChatData);

    this.textChatData = textChatData;
  }

  /**
   * Returns ESNull.theNull both after any setter and for a name that matches no branch, such as
   * "getFoo". A hash alone can collide, which is why every branch also compares the full name with
   * equals.
   */
  public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException
  {
    int hash = functionName.hashCode();

    if (hash == GTTextChatData.esIMgetWorkgroupNameHash && functionName.equals("getWorkgroupName"))
      return getWorkgroupName(arguments);
    else if (hash == GTTextChatData.esIMgetTextChatIdHash && functionName.equals("getTextChatId"))
      return getTextChatId(arguments);
    else if (hash == GTTextChatData.esIMsetMaximumNumberOfInteractionsReachedHash && functionName.equals("setMaximumNumberOfInteractionsReached"))
      setMaximumNumberOfInteractionsReached(arguments);
    else if (hash == GTTextChatData.esIMisConsultChatHash && functionName.equals("isConsultChat"))
      return isConsultChat(arguments);
    else if (hash == GTTextChatData.esIMgetCustomerTextChatIdHash && functionName.equals("getCustomerTextChatId"))
      return getCustomerTextChatId(arguments);
    else if (hash == GTTextChatData.esIMisAgentToAgentChatHash && functionName.equals("isAgentToAgentChat"))
      return isAgentToAgentChat(arguments);
    else if (hash == GTTextChatData.esIMcreateTextChatIdHash && functionName.equals("createTextChatId"))
      return createTextChatId(arguments);
    else if (hash == GTTextChatData.esIMsetAgentToAgentChatHash && functionName.equals("setAgentToAgentChat"))
      setAgentToAgentChat(arguments);
    else if (hash == GTTextChatData.esIMisDroppedByOtherPartyHash && functionName.equals("isDroppedByOtherParty"))
      return isDroppedByOtherParty(arguments);
    else if (hash == GTTextChatData.esIMsetNameClashSuffixHash && functionName.equals("setNameClashSuffix"))
      setNameClashSuffix(arguments);
    else if (hash == GTTextChatData.esIMisTransferredChatHash && functionName.equals("isTransferredChat"))
      return isTransferredChat(arguments);

    return ESNull.theNull;
  }

  private void setAgentToAgentChat(ESValue[] arguments) throws EcmaScriptException
  {
    // Needs exactly one ESBoolean, so a number or the string "true" is rejected with an exception.
    // Unlike the getters, this reads arguments.length without a null check, so callers must pass
    // an array.
    if (arguments.length == 1 && arguments[0] instanceof ESBoolean)
    {
      // The script boolean is unwrapped to a Java boolean before it is stored on the chat data.
      textChatData.setAgentToAgentChat(arguments[0].booleanValue());
    }
    else
      throw new EcmaScriptException("setAgentToAgentChat requires one boolean parameter.");
  }

  private ESValue createTextChatId(ESValue[] arguments) throws EcmaScriptException
  {
    // The no-argument methods accept either a null array or an empty one. Any argument at all
    // raises an exception instead of being ignored.
    if (arguments != null && arguments.length >= 1)
      throw new EcmaScriptException("createTextChatId() requires no parameters");
    // The id produced by the chat data is handed back to the script as a string value.
    return ESString.valueOf(textChatData.createTextChatId());
  }

  private ESString getWorkgroupName(ESValue[] arguments) throws EcmaScriptException
  {
    if (arguments != null && arguments.length >= 1)
      throw new EcmaScriptException("getWorkgroupName() requires no parameters");
    return ESString.valueOf(textChatData.getWorkgroupName());
  }

  private ESString getTextChatId(ESValue[] arguments) throws EcmaScriptException
  {
    if (arguments != null && arguments.length >= 1)
      throw new EcmaScriptException("getTextChatId() requires no parameters");
    return ESString.valueOf(textChatData.getTextChatId());
  }

  private ESString getCustomerTextChatId(ESValue[] arguments) throws EcmaScriptException
  {
    if (arguments != null && arguments.length >= 1)
      throw new EcmaScriptException("getCustomerTextChatId() requires no parameters");
    return ESString.valueOf(textChatData.getCustomerTextChatId());
  }

  private void setMaximumNumberOfInteractionsReached(ESValue[] arguments) throws EcmaScriptException
  {
    // Follows the same single-ESBoolean rule as setAgentToAgentChat, with its error text kept in
    // the class constant.
    if (arguments.length == 1 && arguments[0] instanceof ESBoolean)
    {
      textChatData.setMaximumNumberOfInteractionsReached(arguments[0].booleanValue());
    }
    else
      throw new EcmaScriptException(SET_MAXIMUM_NUMBER_OF_INTERACTIONS_REACHED_ERROR);
  }

  private ESBoolean isConsultChat(ESValue[] arguments) throws EcmaScriptException
  {
    if (arguments != null && arguments.length >= 1)
      throw new EcmaScriptException("isConsultChat() requires no parameters");
    return ESBoolean.makeBoolean(textChatData.isConsultChat());
  }

  private ESValue isAgentToAgentChat(ESValue[] arguments) throws EcmaScriptException
  {
    if (arguments != null && arguments.length >= 1)
      throw new EcmaScriptException("isAgentToAgentChat() requires no parameters");
    return ESBoolean.makeBoolean(textChatData.isAgentToAgentChat());
  }
  
  private ESBoolean isTransferredChat(ESValue[] arguments) throws EcmaScriptException
  {
    if (arguments != null && arguments.length >= 1)
      throw new EcmaScriptException("isTransferredChat() requires no parameters");
    return ESBoolean.makeBoolean(textChatData.isTransferredChat());
  }

  private ESValue isDroppedByOtherParty(ESValue[] arguments) throws EcmaScriptException
  {
    if (arguments != null && arguments.length >= 1)
      throw new EcmaScriptException("isDroppedByOtherParty() requires no parameters");
    return ESBoolean.makeBoolean(textChatData.isDroppedByOtherParty());
  }

  private void setNameClashSuffix(ESValue[] arguments) throws EcmaScriptException
  {
    // Needs exactly one ESString, so other script values are rejected even when they have a string
    // form, such as numbers.
    if (arguments.length == 1 && arguments[0] instanceof ESString)
    {
      ESString suffix = (ESString) arguments[0];
      // The suffix's string content is what reaches the chat data, not the script wrapper.
      textChatData.setNameClashSuffix(suffix.toString());
    }
    else
      throw new EcmaScriptException("setNameClashSuffix() requires parameters (String suffix)");
  }

}
