/*
 * Exposes a security object to scripts, forwarding each script method call to the security store
 * held by the interpreter's kernel session. Calls arrive at doIndirectCall, which first requires a
 * store to exist, then picks a branch by the name's hash and exact string, and runs a private
 * helper. Each helper wraps the store's Java result as a script number, string, boolean, null or
 * list. The username and password copied from the kernel session at construction are per-instance
 * state: login, loginAs, changePassword and resetPassword read or replace them, so a successful
 * loginAs changes whose identity later calls use. Store failures come back to scripts as script
 * exceptions, and named response codes are exposed as read-only numeric properties.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.BuiltinFunctionObject;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTSecurity;
import com.norlabex.common.security.EntityAttribute;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.ISecurityStoreV2;
import com.norlabex.common.security.RuntimeGroup;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IEcmascriptInterpreter;
import com.norlabex.pk.ecmas.common.IGtEvaluatorClient;
import com.norlabex.pk.ecmas.common.IKernelSession;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.subtypes.GTSubtype;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * As a builtin function object, it receives script method calls through the overridden
 * doIndirectCall and property reads through getPropertyIfAvailable.
 */
public class GTSecurityConstructor
   extends BuiltinFunctionObject
   {
   private static final long serialVersionUID = -7294049121262455349L;
   /**
    * The evaluator cast to the interpreter interface; through it the class reaches the kernel
    * session, the client interface and the list factories.
    */
   private final IEcmascriptInterpreter interp;
   /**
    * Starts as the kernel session's user and is replaced only by a successful loginAs; login,
    * listGroupsForSelf, listGroupObjectsForSelf and one-argument changePassword all act on this
    * name.
    */
   private String username;
   /**
    * Kept in step with username and updated only after a store or session call returns 1; login()
    * sends it unchanged to the store.
    */
   private String password;
   /**
    * Local record of every name and value passed to setParameter, exposed through getParameters;
    * getParameter reads the store instead, not this map.
    */
   private final Map parameters = new HashMap();

   /**
    * The evaluator must implement IEcmascriptInterpreter, or the cast throws ClassCastException.
    * The session's credentials are copied once here, so later changes made directly on the session
    * are not seen.
    */
   protected GTSecurityConstructor(ESObject functionPrototype, Evaluator evaluator)
      {
      super(functionPrototype, evaluator, GTSecurity.getESClassname(), 0);
      interp = (IEcmascriptInterpreter) evaluator;
      username = interp.getKernelSession().getUsername();
      password = interp.getKernelSession().getPassword();
      }

   /**
    * Looked up on every call rather than cached, so a store replaced on the session is picked up;
    * it may be null, which doIndirectCall rejects.
    */
   private ISecurityStore getSecurityStore()
      {
      return interp.getKernelSession().getSecurityStore();
      }

   public static GTSecurityConstructor initializeConstructor(Evaluator evaluator, ObjectPrototype op)
      {
      GTSecurityConstructor constructor;
      constructor = new GTSecurityConstructor(op, evaluator);
      return constructor;
      }

   /**
    * Comparing the precomputed hash first rejects most names without a string comparison; equals
    * is still needed because different strings can share a hash.
    */
   public static boolean matchesTypename(String name, int nameHash)
      {
      return nameHash == GTSecurity.getESClassname().hashCode() && GTSecurity.getESClassname().equals(name);
      }

   /**
    * Uses the instance username, which may be a loginAs user rather than the session user.
    */
   private ESValue changePassword(String newPassword) throws Exception
      {
      return changePassword(username, newPassword);
      }

   /**
    * Returns the result code as a script number; retval stays 0 when the session user matches but
    * the session is not an IKernelSession, so no call is made. Example: with session user "a",
    * changePassword("a", "x") goes through the kernel session with the stored old password, and a
    * result of 1 stores "x"; changePassword("b", "x") goes straight to the store with no old
    * password.
    */
   private ESValue changePassword(String username, String newPassword) throws Exception
      {
      int retval = 0;
      IGtEvaluatorClient kernelSession = interp.getKernelSession();
      // Compares against the session's username, not this.username, so after loginAs as another
      // user even the one-argument form takes the store branch.
      if (kernelSession.getUsername() != null && kernelSession.getUsername().equals(username))
         {
         if (kernelSession instanceof IKernelSession)
            {
            retval = ((IKernelSession) kernelSession).changePassword(password, newPassword);
            }
         if (retval == 1)
            {
            password = newPassword;
            }
         }
      else
         {
         retval = getSecurityStore().changePassword(username, newPassword);
         }
      return ESNumber.valueOf(retval);
      }

   /**
    * The stored password is updated only when the reset returns 1 and targets the current instance
    * user, so a later login() uses the new value.
    */
   private ESValue resetPassword(String username, String newPassword) throws Exception
      {
      int retval = getSecurityStore().resetPassword(username, newPassword);
      if (retval == 1 && this.username != null && this.username.equals(username))
         {
         this.password = newPassword;
         }
      return ESNumber.valueOf(retval);
      }

   /**
    * Stores without the V2 interface cannot validate, so every password gets 1, the
    * SUCCESS_RESPONSE value.
    */
   private ESValue validatePassword(String password)
      {
      ISecurityStore securityStore = getSecurityStore();
      if (securityStore instanceof ISecurityStoreV2)
         {
         return ESNumber.valueOf(((ISecurityStoreV2) securityStore).validatePassword(password));
         }
      else
         {
         return ESNumber.valueOf(1);
         }
      }

   /**
    * A null list becomes script null and an empty list an empty string list. Each element must be
    * a String, or the cast throws ClassCastException, which doIndirectCall turns into a script
    * exception. The one-slot args array is reused for each addString call.
    */
   private ESValue getStringList(List list) throws EcmaScriptException
      {
      if (list != null)
         {
         ESObject esList = interp.newStringList();
         ESValue[] args = new ESValue[1];
         Iterator iter = list.iterator();
         while (iter.hasNext())
            {
            args[0] = new ESString((String) iter.next());
            try
               {
               esList.doIndirectCall(getEvaluator(), esList, "addString", args);
               }
            catch (NoSuchMethodException e)
               {
               // if no add String method, ignore this exception.
               }
            }
         return esList;
         }
      else
         {
         return ESNull.theNull;
         }
      }

   private ESValue listAgentsForGroup(String group) throws Exception
      {
      return getStringList(getSecurityStore().listAgentsForGroup(group));
      }

   private ESValue getFullName(String username) throws Exception
      {
      return new ESString(getSecurityStore().getFullName(username));
      }

   private ESValue listAllGroups() throws Exception
      {
      return getStringList(getSecurityStore().listGroups());
      }

   private ESValue listGroupsForAgent(String agent) throws Exception
      {
      return getStringList(getSecurityStore().listGroupsForAgent(agent));
      }

   /**
    * Uses the instance username, so after a successful loginAs it lists that user's groups.
    */
   private ESValue listGroupsForSelf() throws Exception
      {
      return getStringList(getSecurityStore().listGroupsForAgent(username));
      }

   /**
    * Each store entry must be a RuntimeGroup; each is turned into a new group prototype, and they
    * are returned in store order as a GT list.
    */
   private ESValue listGroupObjectsForSelf() throws Exception
      {
      List gtObjs = new ArrayList();
      List list = getSecurityStore().listGroupObjectsForAgent(username);
      for (Iterator iter = list.iterator(); iter.hasNext();)
         {
         RuntimeGroup rtGroup = (RuntimeGroup) iter.next();
         GTGroupPrototype res = convertFromRuntimeGroup(rtGroup);
         gtObjs.add(res);
         }
      return getGTList(gtObjs);
      }

   /**
    * Copies only the ID, description, name and master fields into a new prototype with a null
    * parent prototype; the interpreter must also be a GtEvaluator for the cast.
    */
   private GTGroupPrototype convertFromRuntimeGroup(RuntimeGroup rtGroup)
      {
      GTGroupPrototype ptype = new GTGroupPrototype(null, (GtEvaluator) interp);
      ptype.setGroupID(rtGroup.ID);
      ptype.setGroupDescription(rtGroup.description);
      ptype.setGroupName(rtGroup.groupname);
      ptype.setMaster(rtGroup.master);
      return ptype;

      }

   /**
    * Entries are added as they are and in iteration order; no conversion to script values happens
    * here.
    */
   private ESValue getGTList(List list) throws Exception
      {
      ListDefinitionPrototype ptype = (ListDefinitionPrototype) interp.newGTList();
      for (Iterator iter = list.iterator(); iter.hasNext();)
         {
         Object entry = iter.next();
         ptype.add(entry);
         }
      return ptype;
      }

   /**
    * Unlike loginAs, neither the instance credentials nor the session's authorisation username
    * change here, whatever code comes back.
    */
   private ESValue login() throws Exception
      {
      int retval = getSecurityStore().login(username, password);
      return ESNumber.valueOf(retval);
      }

   /**
    * The parameters shadow the fields, hence the this. prefix. Any result other than 1 leaves the
    * previous identity and the session's authorisation username untouched.
    */
   private ESValue loginAs(String username, String password) throws Exception
      {
      int retval = getSecurityStore().login(username, password);
      if (retval == 1)
         {
         this.username = username;
         this.password = password;
         interp.getKernelSession().setAuthorisationUsername(username);
         }
      return ESNumber.valueOf(retval);
      }

   /**
    * The authorisation username is cleared whatever the store returns; the instance credentials
    * are kept, so a later login() reuses them.
    */
   private ESValue logout() throws Exception
      {
      int retval = getSecurityStore().logout();
      interp.getKernelSession().setAuthorisationUsername(null);
      return ESNumber.valueOf(retval);
      }

   private ESValue encryptPassword(String password) throws Exception
      {
      return new ESString(getSecurityStore().encryptPassword(password));
      }

   private ESValue isAgent(String name) throws Exception
      {
      return ESBoolean.makeBoolean(getSecurityStore().isAgent(name));
      }

   private ESValue isGroup(String name) throws Exception
      {
      return ESBoolean.makeBoolean(getSecurityStore().isGroup(name));
      }

   private ESValue listSubGroupsForGroup(String groupname) throws Exception
      {
      return getStringList(getSecurityStore().listSubgroupsForGroup(groupname));
      }

   private ESValue getMaster(String groupName) throws Exception
      {
      return new ESString(getSecurityStore().getMaster(groupName));
      }

   private ESValue getGroupAttribute(String groupName, String attribute) throws Exception
      {
      EntityAttribute ea = getSecurityStore().getGroupAttribute(groupName, attribute);
      if (ea != null)
         {
         return new ESString(ea.getValue());
         }
      else
         {
         return ESNull.theNull;
         }
      }

   private ESValue getAgentAttribute(String agentName, String attribute) throws Exception
      {
      EntityAttribute ea = getSecurityStore().getAgentAttribute(agentName, attribute);
      if (ea != null)
         {
         return new ESString(ea.getValue());
         }
      else
         {
         return ESNull.theNull;
         }
      }

   private ESValue listAttributesForGroup(String groupName) throws Exception
      {
      return getStringList(getSecurityStore().listAttributesForGroup(groupName));
      }

   private ESValue listAttributesForAgent(String agentName) throws Exception
      {
      return getStringList(getSecurityStore().listAttributesForAgent(agentName));
      }

   // Returns all agent attributes for the agent specified as an ecmascript object.
   public ESValue getAttributesForAgent(String agentName) throws Exception
      {
      return GTAgentPrototype.getAttributesForAgent(agentName, getSecurityStore(), (GtEvaluator) getEvaluator());
      }

   private void setURLEventToken(String token)
      {
      // Hands the token to the client interface as a command; the dispatcher then returns
      // undefined to the script.
      interp.getClientInterface().sendCommand(new Command(742, token));
      }

   /**
    * Checks only the argument count, with equal bounds; callers convert values with toString, so
    * any script value type passes.
    */
   private void assertStringArgs(ESValue[] arguments, int length, String functionName) throws EcmaScriptException
      {
      assertStringArgs(arguments, length, length, functionName);
      }

   /**
    * Example: changePassword with three arguments has bounds 1 and 2, so it fails with "Too many
    * arguments to function changePassword".
    */
   private void assertStringArgs(ESValue[] arguments, int minLength, int maxLength, String functionName) throws EcmaScriptException
      {
      if (arguments.length < minLength)
         {
         throw new EcmaScriptException("Too few arguments to function " + functionName);
         }
      if (arguments.length > maxLength)
         {
         throw new EcmaScriptException("Too many arguments to function " + functionName);
         }
      }

   /**
    * Branches compare the precomputed hash before the string. Any name that matches no branch, and
    * any branch that leaves retval null, falls through to the superclass call at the end.
    */
   @Override
   public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments) throws
      EcmaScriptException, NoSuchMethodException
      {

      ESValue retval = null;
      int hash = functionName.hashCode();
      // Checked before any name is matched, so even unknown method names fail when the session has
      // no store.
      if (getSecurityStore() == null)
         {
         String reason = "GTSecurity cannot function without a valid Security Provider";
         // With the compatibility property set, scripts get a plain EcmaScriptException; otherwise
         // the exception service builds a named SecurityProviderException.
         if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
            {
            throw new EcmaScriptException(reason);
            }
         else
            {
            throw ExceptionService.createException("SecurityProviderException", reason, (GtEvaluator) evaluator, null);
            }
         }

      try
         {
         if (hash == GTSecurity.esCMchangePasswordHash && functionName.equals("changePassword"))
            {
            assertStringArgs(arguments, 1, 2, functionName);
            int argsLength = arguments.length;
            // assertStringArgs has already limited the count to 1 or 2, so one of these two
            // branches always runs.
            if (argsLength == 1)
               {
               retval = changePassword(arguments[0].toString());
               }
            else if (argsLength == 2)
               {
               retval = changePassword(arguments[0].toString(), arguments[1].toString());
               }
            }
         else if (hash == GTSecurity.esCMresetPasswordHash && functionName.equals("resetPassword"))
            {
            assertStringArgs(arguments, 2, functionName);
            retval = resetPassword(arguments[0].toString(), arguments[1].toString());
            }
         else if (hash == GTSecurity.esCMvalidatePasswordHash && functionName.equals("validatePassword"))
            {
            assertStringArgs(arguments, 1, functionName);
            retval = validatePassword(arguments[0].toString());
            }
         else if (hash == "setParameter".hashCode() && functionName.equals("setParameter"))
            {
            assertStringArgs(arguments, 2, functionName);
            setParameter(arguments[0].toString(), arguments[1].toString());
            retval = ESNull.theNull;
            }
         else if (hash == "getParameter".hashCode() && functionName.equals("getParameter"))
            {
            assertStringArgs(arguments, 1, functionName);
            retval = getParameter(arguments[0].toString());
            }
         else if (hash == "getAttribute".hashCode() && functionName.equals("getAttribute"))
            {
            assertStringArgs(arguments, 1, functionName);
            retval = getAttribute(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMlistAgentsForGroupHash && functionName.equals("listAgentsForGroup"))
            {
            assertStringArgs(arguments, 1, functionName);
            retval = listAgentsForGroup(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMgetFullNameHash && functionName.equals("getFullName"))
            {
            assertStringArgs(arguments, 1, functionName);
            retval = getFullName(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMlistAllGroupsHash && functionName.equals("listAllGroups"))
            {
            assertStringArgs(arguments, 0, functionName);
            retval = listAllGroups();
            }
         else if (hash == GTSecurity.esCMlistGroupsForAgentHash && functionName.equals("listGroupsForAgent"))
            {
            assertStringArgs(arguments, 1, functionName);
            retval = listGroupsForAgent(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMlistGroupsForSelfHash && functionName.equals("listGroupsForSelf"))
            {
            // No arity check here or for login, logout and listGroupObjectsForSelf; extra
            // arguments are ignored.
            retval = listGroupsForSelf();
            }

         else if (hash == GTSecurity.esCMloginAsHash && functionName.equals("loginAs"))
            {
            assertStringArgs(arguments, 2, functionName);
            retval = loginAs(arguments[0].toString(), arguments[1].toString());
            }
         else if (hash == GTSecurity.esCMloginHash && functionName.equals("login"))
            {
            retval = login();
            }
         else if (hash == GTSecurity.esCMlogoutHash && functionName.equals("logout"))
            {
            retval = logout();
            }
         else if (hash == GTSecurity.esCMencryptPasswordHash && functionName.equals("encryptPassword"))
            {
            assertStringArgs(arguments, 1, functionName);
            retval = encryptPassword(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMgetMasterHash && functionName.equals("getMaster"))
            {
            // These branches index arguments directly, without an arity check; too few raise
            // ArrayIndexOutOfBoundsException, which the catch below turns into a script exception,
            // and extra arguments are ignored.
            retval = getMaster(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMisAgentHash && functionName.equals("isAgent"))
            {
            retval = isAgent(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMisGroupHash && functionName.equals("isGroup"))
            {
            retval = isGroup(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMlistSubGroupsForGroupHash && functionName.equals("listSubGroupsForGroup"))
            {
            retval = listSubGroupsForGroup(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMlistAttributesForAgentHash && functionName.equals("listAttributesForAgent"))
            {
            retval = listAttributesForAgent(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMlistAttributesForGroupHash && functionName.equals("listAttributesForGroup"))
            {
            retval = listAttributesForGroup(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMgetAgentAttributeHash && functionName.equals("getAgentAttribute"))
            {
            retval = getAgentAttribute(arguments[0].toString(), arguments[1].toString());
            }
         else if (hash == GTSecurity.esCMgetGroupAttributeHash && functionName.equals("getGroupAttribute"))
            {
            retval = getGroupAttribute(arguments[0].toString(), arguments[1].toString());
            }
         else if (hash == GTSecurity.esCMlistGroupObjectsForSelfHash && functionName.equals("listGroupObjectsForSelf"))
            {
            retval = listGroupObjectsForSelf();
            }
         else if (hash == GTSecurity.esCMgetGraceHash && functionName.equals("getGrace"))
            {

            // getGrace does its own argument checks, and it does not use assertStringArgs.
            retval = getGrace(arguments);
            }
         else if (hash == GTSecurity.esCMgetAttibutesForAgentHash && functionName.equals("getAttibutesForAgent"))
            {
            retval = getAttributesForAgent(arguments[0].toString());
            }
         else if (hash == GTSecurity.esCMsetURLEventTokenHash && functionName.equals("setURLEventToken"))
            {
            assertStringArgs(arguments, 1, functionName);
            setURLEventToken(arguments[0].toString());
            retval = ESUndefined.theUndefined;
            }
         else if (hash == GTSecurity.esCMsetDefaultValidationSubtypeHash && functionName.equals("setDefaultValidationSubtype"))
            {
            // Any value that is not a GTSubtype, including null or undefined, clears the session's
            // default.
            setDefaultValidationSubType(arguments[0]);
            retval = ESNull.theNull;
            }
         else if (hash == GTSecurity.esCMgetDefaultValidationSubtypeHash && functionName.equals("getDefaultValidationSubtype"))
            {
            // If the session has no default, retval stays null and the call falls through to the
            // superclass like an unknown name.
            retval = interp.getKernelSession().getDefaultValidationSubtype();
            }
         }
      catch (Exception e)
         {
         // EcmaScriptException is an Exception, so the argument-count errors thrown above are also
         // caught here and rewrapped. In compatibility mode the original message appears only as
         // the cause.
         String reason = "Method " + functionName + "() in GTSecurity failed. " + e.getMessage();
         if (SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
            {
            throw new EcmaScriptException("Exception invoking GTSecurity", e);
            }
         else
            {
            throw ExceptionService.createException("SecurityProviderException", reason, (GtEvaluator) evaluator, e);
            }
         }
      // Treat unexpected nulls as missing methods. Otherwise we can end up with a NullPointerException in caller
      if (retval == null)
         {
         return super.doIndirectCall(evaluator, target, functionName, arguments);
         }
      else
         {
         return retval;
         }

      }

   /**
    * Both paths log the caller's procedure location at debug level before updating the kernel
    * session.
    */
   private void setDefaultValidationSubType(ESValue esValue)
      {
      GtEvaluator gtEvaluator = (GtEvaluator) getEvaluator();
      if (esValue instanceof GTSubtype)
         {
         GTSubtype subtype = (GTSubtype) esValue;
         ShipsLog.out.asDebug("Setting Default Validation Subtype " + subtype.getName() + " @ " + getLocation(
            gtEvaluator));
         gtEvaluator.getKernelSession().setDefaultValidationSubtype(subtype);
         }
      else
         {
         ShipsLog.out.asDebug("Clearing Default Validation Subtype @ " + getLocation(gtEvaluator));
         gtEvaluator.getKernelSession().setDefaultValidationSubtype(null);
         }
      }

   /**
    * Builds "URL.name" from the session's procedure, or "Unknown" when there is no evaluator or
    * session.
    */
   private String getLocation(GtEvaluator gtEvaluator)
      {
      if (gtEvaluator == null || gtEvaluator.getKernelSession() == null)
         {
         return "Unknown";
         }
      IGtEvaluatorClient kernelSession = gtEvaluator.getKernelSession();
      return kernelSession.getProcedureURL() + "." + kernelSession.getProcedureName();
      }

   /**
    * Needs exactly one string argument: getGrace(5) throws "Incorrect Argument Type", and
    * getGrace() or two arguments throw "Incorrect number of arguments".
    */
   private ESValue getGrace(ESValue[] arguments) throws EcmaScriptException
      {
      ESNumber retval = null;
      if (arguments.length == 1 && arguments[0].isStringValue())
         {
         String userName = arguments[0].toString();
         retval = ESNumber.valueOf(getSecurityStore().getGrace(userName));
         }
      else if (arguments.length == 1)
         {
         throw new EcmaScriptException("Incorrect Argument Type");
         }
      else
         {
         throw new EcmaScriptException("Incorrect number of arguments");
         }
      return retval;
      }

   /**
    * Returns the live map, so callers see later setParameter calls.
    */
   public Map getParameters()
      {
      return parameters;
      }

   /**
    * The local map is written before the store call, so if the store throws, the map still holds
    * the new value.
    */
   private void setParameter(String parameterName, String parameterValue) throws Exception
      {
      parameters.put(parameterName, parameterValue);
      getSecurityStore().setParameter(parameterName, parameterValue);
      }

   /**
    * Reads from the store, not from the local map; a null value becomes script null.
    */
   private ESValue getParameter(String parameterName) throws Exception
      {
      String parameterValue = getSecurityStore().getParameter(parameterName);
      ESValue retval = ESNull.theNull;
      if (parameterValue != null)
         {
         retval = new ESString(parameterValue);
         }
      return retval;
      }

   /**
    * A null list becomes script null, and each null element becomes a null entry, so positions are
    * kept: ["x", null] becomes a two-item list of "x" and null.
    */
   private ESValue getAttribute(String attributeName) throws Exception
      {
      List attributeValues = getSecurityStore().getAttribute(attributeName);
      ESValue retval = ESNull.theNull;
      if (attributeValues != null)
         {
         retval = ((GtEvaluator) interp).newGTList();
         for (int i = 0; i < attributeValues.size(); i++)
            {
            String singleAttributeValue = (String) attributeValues.get(i);
            ESValue theValue = ESNull.theNull;
            if (singleAttributeValue != null)
               {
               theValue = new ESString(singleAttributeValue);
               }
            ((ListDefinitionPrototype) retval).add(theValue);
            }

         }
      return retval;
      }

   /**
    * These names are checked before the superclass lookup, so they shadow any same-named property;
    * the hash is not used for them. SUCCESS_RESPONSE is 1, the code that changePassword,
    * resetPassword and loginAs treat as success.
    */
   @Override
   public ESValue getPropertyIfAvailable(String propertyName, int hash) throws EcmaScriptException
      {
      if ("FAIL_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(-1L);
         }
      else if ("ERROR_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(0L);
         }
      else if ("SUCCESS_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(1L);
         }
      else if ("INVALID_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(12L);
         }
      else if ("FAILED_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(13L);
         }
      else if ("DISABLED_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(14L);
         }
      else if ("EXPIRED_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(15L);
         }
      else if ("WARNING_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(16L);
         }
      else if ("GRACE_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(17L);
         }
      else if ("FAIL_LEN_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(18L);
         }
      else if ("FAIL_ALPHA_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(19L);
         }
      else if ("FAIL_DIFF_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(20L);
         }
      else if ("FAIL_HIST_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(21L);
         }
      else if ("FAIL_INV_CHAR_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(22L);
         }
      else if ("LICENSE_FAILURE_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(23L);
         }
      else if ("LOGIN_TOO_LONG_AFTER_PREVIOUS_LOGIN_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(24L);
         }
      else if ("FAIL_MIXED_ALPHANUMERIC_RESPONSE".equals(propertyName))
         {
         return ESNumber.valueOf(25L);
         }

      // Every other name falls back to ordinary property lookup.
      return super.getPropertyIfAvailable(propertyName, hash);
      }
   }
