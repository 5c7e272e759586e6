package com.norlabex.pk.ecmas.extensions;

import FESI.Data.DatePrototype;
import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.GTAgent;
import com.norlabex.common.bpd.base.GTAttribute;
import com.norlabex.common.bpd.base.Locator;
import com.norlabex.common.bpd.base.ObjectDefinitionReference;
import com.norlabex.common.bpd.implementation.ObjectDefinition;
import com.norlabex.common.security.EntityAttribute;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.RuntimeGroup;
import com.norlabex.common.security.RuntimeUser;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;
import com.norlabex.systemProperties.SystemProperties;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Script-facing wrapper for one security-provider agent. The fields hold local values only; add,
 * update, remove and removeFromGroup send them to the security store, and the property accessors
 * read and write only these fields.
 */
public class GTAgentPrototype extends GTBuiltInPrototype
{

  private static final long serialVersionUID = 6057528363046950752L;
  private String userName;
  private String password;
  private String fullName;
  private boolean disabled;
  private int grace;
  private int allowsConcurrentSessions;
  private boolean consistentIPOnly;
  private Date expires;
  private Date created;

  /**
   * A cached list of attributes associated with this agent. It is read from the security provider once,
   * on the first lookup of a single attribute, and kept in step by setAttribute and removeAttribute.
   */
  private List attributes = null;

  private ISecurityStore getSecurityStore()
  {
    return getGtEvaluator().getKernelSession().getSecurityStore();
  }
  
  /**
   * Constructor establishes the default settings.
   *
   * @param evaluator passes by reference the <code>GtEvaluator</code>
   */
  public GTAgentPrototype(Evaluator evaluator)
  {
    super(evaluator.getObjectPrototype(), evaluator);
    // Every new agent starts with grace set to -1 until a script assigns it.
    setGrace(-1);
  }

  /**
   * Used when the method represents an existing constructor to gain
   * entry to the requested method.
   *
   * @param evaluator    passes supervisory <code>Evaluator</code> by reference
   * @param target       passes by reference <code>ESObject</code>
   * @param functionName passes by value <code>String</code> name of function
   * @param arguments    passes by array <code>ESValue[]</code> listing of parameters to the function
   */
  public ESValue doIndirectCall(Evaluator evaluator, ESObject target
                                , String functionName, ESValue[] arguments) throws EcmaScriptException, NoSuchMethodException
  {
    ESValue retval = null;
    int hash = functionName.hashCode();
    // Checked before any dispatch, so even names that would fall through to the superclass fail
    // when no security store is configured.
    if(getSecurityStore()==null)
    {
      String reason = "GTAgent cannot function without a valid Security Provider setup.";
      ShipsLog.out.asError(reason);
      // When the backwards-compatibility flag is true, a plain EcmaScriptException is thrown
      // instead of a script-catchable SecurityProviderException.
      if(!SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
      {
        throw ExceptionService.createException("SecurityProviderException", reason, (GtEvaluator) evaluator , null);
      }else{
        throw new EcmaScriptException(reason);        
      }
    }
    
    
    // Each branch compares the precomputed hash first to rule names out cheaply, and equals() then
    // guards against hash collisions. Void operations return ESNull.theNull rather than null,
    // because a null retval means the name was not matched here.
    try
    {
      if(hash == GTAgent.esIMaddHash && functionName.equals("add"))
        retval = ESNumber.valueOf(addAgent());
      else if(hash == GTAgent.esIMgetAttributeValueHash && functionName.equals("getAttributeValue"))
      {
        assertStringArgs(arguments, 1, functionName);
        retval = getAttribute((String)arguments[0].toJavaObject());
      }
      else if(hash == GTAgent.esIMgetAttributesHash && functionName.equals("getAttributes"))
      {
        retval = getAttributes();
      }
      else if(hash == GTAgent.esIMlistSubGroupsHash && functionName.equals("listSubGroups"))
      {
        assertStringArgs(arguments, 2, functionName);
        retval = listGroupsRecursiveDown((String)arguments[0].toJavaObject(), (String)arguments[1].toJavaObject());
      }
      else if(hash == GTAgent.esIMlistParentGroupsHash && functionName.equals("listParentGroups"))
      {
        assertStringArgs(arguments, 2, functionName);
        retval = listGroupsRecursiveUp((String)arguments[0].toJavaObject(), (String)arguments[1].toJavaObject());
      }
      else if(hash == GTAgent.esIMlistImmediateGroupsHash
         && functionName.equals("listImmediateGroups"))
      {
        assertStringArgs(arguments, 2, functionName);
        retval = listImmediateGroups((String)arguments[0].toJavaObject(), (String)arguments[1].toJavaObject());
      }
      else if(hash == GTAgent.esIMlistImmediateGroupsWithAttributeHash
           && functionName.equals("listImmediateGroupsWithAttribute"))
      {
        retval = listImmediateGroupsWithAttribute();
      }
      else if(hash == GTAgent.esIMremoveFromGroupHash
           && functionName.equals("removeFromGroup"))
      {
        assertStringArgs(arguments, 1, functionName);
        removeUserFromGroup((String)arguments[0].toJavaObject());
        retval = ESNull.theNull;
      }
      else if(hash == GTAgent.esIMupdateHash
            && functionName.equals("update"))
      {
        retval = ESNumber.valueOf(updateAgent());
      }
      else if(hash == GTAgent.esIMsetAttributeHash
             && functionName.equals("setAttribute"))
      {
        assertStringArgs(arguments, 2, functionName);
        setAttribute((String)arguments[0].toJavaObject(), (String)arguments[1].toJavaObject());
        retval = ESNull.theNull;
      }
      else if(hash == GTAgent.esIMremoveAttributeHash
             && functionName.equals("removeAttribute"))
      {
        assertStringArgs(arguments, 1, functionName);
        removeAttribute((String)arguments[0].toJavaObject());
        retval = ESNull.theNull;
      }
      else if(hash == GTAgent.esIMremoveHash
             && functionName.equals("remove"))
      {
        remove();
        retval = ESNull.theNull;
      }
      else if(hash == GTAgent.esIMaddToGroupHash
             && functionName.equals("addToGroup"))
      {
        assertStringArgs(arguments, 1, functionName);
        addToGroup((String)arguments[0].toJavaObject());
        retval = ESNull.theNull;
      }
      else if(hash == GTAgent.esIMgetAttributesWithValuesHash
             && functionName.equals("getAttributesWithValues"))
      {
        retval = getAttributesWithValues();
      }
    }
    catch (UnsupportedOperationException e)
    {
      ShipsLog.out.asError("Method GTAgent "+functionName+"() is not supported by the current Security Provider");
      if(!SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
      {
        throw ExceptionService.createException("NoSuchMethodException", "Exception invoking "+functionName+" GTAgent", (GtEvaluator) evaluator , e);
      }else{
        throw new EcmaScriptException("Exception invoking GTAgent", e);
      }
    }
    catch(Exception e)
    {
      ShipsLog.out.asError("Method "+functionName+"() in GTAgent failed. "+e.getMessage());
      if(!SystemProperties.getInstance().getValueAsBoolean("kernel.backwardsCompatibility.exceptionHandling"))
      {
        throw ExceptionService.createException("SecurityProviderException", "Method "+functionName+"() in GTAgent failed. "+e.getMessage(), (GtEvaluator) evaluator , e);
      }else{
        throw new EcmaScriptException("Exception invoking GTAgent", e);
      }      
    }
    // Names not matched above go to the superclass. That call is outside the try block, so its
    // exceptions are not wrapped.
    return (retval == null) ? super.doIndirectCall(evaluator, target, functionName, arguments) : retval;
  }

  /**
   * Sets an attribute value for the GTAgent.  The attribute values for the agent are individual values.
   * If an identically named attribute already exists for agent, the attributeValue will be updated.
   *
   * <code>
   * EG.  PK.User.setAttribute("office","created")
   * </code>
   *
   * @param attName name for the attribute.
   * @param attValue is the string value for the attribute.
   * @throws Exception on failure.
   */
  public void setAttribute(String attName, String attValue) throws Exception
  {
    ISecurityStore securityStore = getSecurityStore();
    // Does nothing for a name the store does not know as an agent; no error is raised.
    if (securityStore.isAgent(userName))
    {
      // This lookup also fills the attribute cache if it is still empty, which the cache update
      // below relies on.
      EntityAttribute attribute = getEntityAttribute(attName);
      if (attribute != null)
       {
        // the user attribute exists.  Remove the attribute and readd it with the new value.
        securityStore.removeAttributeFromAgent(userName, attName);
       }
       // The same timestamp goes to the store and to the cached entry, so both stay identical.
       long timestamp = System.currentTimeMillis();
       securityStore.addAgentAttribute(userName, attName, attValue, timestamp);
       //update cache.
       if (attribute == null)
        {
         attribute = new EntityAttribute(userName, "Agent", attName, attValue, timestamp);
         attributes.add(attribute);
       }
       else
       {
       // just reset the value of the attribute.
       attribute.setValue(attValue);
       // and the timestamp
       attribute.setTimestamp(timestamp);
       }
    }
  }

  /**
   * Registers this GTAgent with a group on the Security Provider.
   *
   * <code>
   *
   * PK.User.addToGroup("Sales");</code>
   *
   * @param pGroupName is a String that must validate to an existing group
   * @throws Exception for security provider failure
   */
  @SuppressWarnings("deprecation")
  public void addToGroup(String pGroupName) throws Exception
  {
    // Both lookups come from the store, not from this object's fields. If either the group or the
    // user is missing, the call is silently skipped.
    RuntimeGroup groupToAdd = getSecurityStore().getGroup(pGroupName);
    RuntimeUser userToAdd = getSecurityStore().getUser(userName);
    if (userToAdd != null && groupToAdd != null)
    {
      getSecurityStore().addAgentToGroup(userToAdd, groupToAdd);
    }
  }

  /**
   * Removes an attribute from the stored attributes.
   *
   * <code>
   * &nbsp;PK.User.removeAttribute("location");
   * </code>
   *
   * @param attName name of the attribute to remove.
   * @throws Exception on failure
   */
  public void removeAttribute(String attName) throws Exception
  {
    if(attName==null)
    {
     return;
    }

    // The store entry is removed first. If the cache is still empty, the lookup below loads it
    // from the store after the removal, so no entry is found and nothing needs to be dropped.
    getSecurityStore().removeAttributeFromAgent(userName, attName);
    EntityAttribute attribute = getEntityAttribute(attName);
    if (attribute != null){
      attributes.remove(attribute);
    }
  }

  /**
   * Deletes the user from security provider.
   *
   * <code>
   * &nbsp;PK.User.remove();
   * </code>
   * @throws Exception on failure.
   */
  public void remove() throws Exception
  {
    if(!validateRequiredFields())
    {
      logTrace("GTAgent:remove() - agent instance must have username");
      return;
    }

    // Returns quietly for an agent the store does not hold; the store is called only for existing
    // agents.
    if(!getSecurityStore().isAgent(userName))
    {
      logTrace("GTAgent:remove - Agent "+userName+" does not exist in Security Provider");
      return;
    }

    // The user passed to the store is rebuilt from the local fields, with the same defaults that
    // convertToRuntimeUser fills in for created and expires.
    getSecurityStore().removeAgent(convertToRuntimeUser());
  }

  private boolean validateRequiredFields()
  {
  if(userName==null)
   return false;

  return true;
  }

  /**
   * A helper method to ensure that the number of arguments is correct.
   *
   * @param arguments this is the array of ECMAScript parameters
   * @param number this is the number of arguments expected
   * @param function this is the name of the function to reference in messages
   * @throws IllegalArgumentException when the number of arguments does not match.
   */
  private void assertStringArgs(ESValue[] arguments, int number, String function)
  {
    // Only the argument count is checked. The callers then cast each value's toJavaObject() to
    // String.
    if(arguments.length != number)
    {
      String rep = "";
      if(arguments.length < number)
      {
        rep = ("Too few arguments to function "+function);
      }
      else if(arguments.length > number)
      {
        rep = ("Too many arguments to function "+function);
      }
      ShipsLog.out.asError(rep);
      throw new IllegalArgumentException(rep);
    }
  }


  /**
   * Creates a GT List object to pass back to ECMA Script.
   * @throws Exception on failure
   */
  @SuppressWarnings("unchecked")
  private ESValue getGTList(List pObjects) throws Exception
  {
    ListDefinitionPrototype listDef = (ListDefinitionPrototype)getGtEvaluator().newGTList();
    // A null list yields an empty GT list, not null.
    if(pObjects != null)
    {
      Iterator iter = pObjects.iterator();
      while(iter.hasNext())
      {
        Object item = iter.next();
        listDef.add(item);
      }
    }
    return listDef;
  }

  /**
   * Retrieves a list of groups that this GTAgent is associated with and recursively lists its subgroups.
   * <code>
   * listGTGroup = PK.User.listSubGroups("size","large");<br>
   * </code>
   * @param attName is the a String attribute name to be used for qualifying the search<br>
   * @param attValue is the a String attribute value to be used for qualifying the search<br>
   * @throws Exception on failure
   */
  private ESValue listGroupsRecursiveDown(String attName, String attValue) throws Exception 
  {
    List groups = getSecurityStore().listGroupsRecursiveDownForAgent(userName, attName, attValue);
    List groupPTList = new ArrayList();
    Iterator iter = groups.iterator();
    while(iter.hasNext())
    {
      groupPTList.add(convertToGTGroupPrototype((RuntimeGroup)iter.next()));
    }
    return getGTList(groupPTList);
  }


  /**
   * This method converts a Security Provider Specific RuntimeGroup to a GTGroupPrototype
   *
   * @param rtGroup
   * @return GTGroupPrototype
   */
  private GTGroupPrototype convertToGTGroupPrototype(RuntimeGroup rtGroup){
    return GroupUtil.convertToGroupPrototype(getEvaluator(), rtGroup);
  }

  /**
   * This method will list the parent groups of the groups of this GTAgent.
   * <code>
   * listGTGroup = PK.User.listParentGroups("size","large");<br>
   * </code>
   * @param attName is the a String attribute name to be used for qualifying the search<br>
   * @param attValue is the a String attribute value to be used for qualifying the search<br>
   * @throws Exception on failure
   */
  private ESValue listGroupsRecursiveUp(String attName, String attValue) throws Exception
  {
    List groups = getSecurityStore().listGroupsRecursiveUpForAgent(userName, attName, attValue);
    List groupPTList = new ArrayList();
    Iterator iter = groups.iterator();
    while(iter.hasNext())
    {
      groupPTList.add(convertToGTGroupPrototype((RuntimeGroup)iter.next()));
    }
    return getGTList(groupPTList);
  }

  /**
   * This method will list the groups of this GTAgent that match the given attribute name and value.
   * <code>
   * listGTGroup = PK.User.listImmediateGroups("size","large");<br>
   * </code>
   */
  private ESValue listImmediateGroups(String attName, String attValue) throws Exception 
  {
    List groups = getSecurityStore().getGroupsByAttribute(userName, attName, attValue);
    List groupPTList = new ArrayList();
    Iterator iter = groups.iterator();
    while(iter.hasNext())
    {
      groupPTList.add(convertToGTGroupPrototype((RuntimeGroup)iter.next()));
    }
    return getGTList(groupPTList);
  }

  /**
   * This method will list the groups with attributes that this GTAgent is a member of.
   * @throws Exception
   */
  private ESValue listImmediateGroupsWithAttribute() throws Exception
  {
    List groups = getSecurityStore().listAgentGroupsWithAttribute(userName);
    List groupPTList = new ArrayList();
    Iterator iter = groups.iterator();
    while(iter.hasNext())
    {
      groupPTList.add(convertToGTGroupPrototype((RuntimeGroup)iter.next()));
    }
    return getGTList(groupPTList);
  }


  private RuntimeUser convertToRuntimeUser()
  {
    // The constructor arguments are overwritten by the field assignments below. Unset dates are
    // filled with defaults, so the local created and expires fields stay null.
    RuntimeUser syncUser = new RuntimeUser("","","");
    syncUser.allowsConcurrentSessions = this.allowsConcurrentSessions;
    syncUser.consistentIPOnly = this.consistentIPOnly;
    syncUser.fullname = this.fullName;
    syncUser.grace = this.grace;
    syncUser.password = this.password;
    syncUser.username = this.userName;
    syncUser.disabled = this.disabled;

    if(this.created==null)
    {
      Calendar thiscal = Calendar.getInstance();
      syncUser.created = thiscal.getTime();
    }
    else
    {
      syncUser.created = this.created;
    }

    if(this.expires!=null)
    {
      syncUser.expires = this.expires;
    }
    else
    {
      // default expiry is one month from now
      Calendar cal = Calendar.getInstance();
      // Calendar is lenient by default, so month overflow rolls into the next year: from December,
      // MONTH 12 becomes January of the following year. A day past the end of the next month
      // spills forward, so 31 January becomes 3 March, or 2 March in a leap year.
      cal.set(Calendar.MONTH, cal.get(Calendar.MONTH)+1);
      syncUser.expires = cal.getTime();
    }
    return syncUser;
  }

  /**
   * Adds the GT User object data into the Security Store.
   *
   * <code>PK.User.add();</code>
   * @throws Exception on failure
   *
   * @return 0, on success.
   * @return -1 on failure.
   */
  private int addAgent() throws Exception
  {
    if(!validateRequiredFields())
    {
      logTrace("GTAgent:add - agent instance must have username");
      return -1;
    }

    // Adding an existing agent is refused with -1 instead of overwriting it. Update is the path
    // for changing an existing agent.
    if(getSecurityStore().isAgent(userName))
    {
      logTrace("GTAgent:add - Agent "+userName+" already exists in Security Provider");
      return -1;
    }

    getSecurityStore().addAgent(convertToRuntimeUser());

    return 0;
  }

  public void logTrace(String trace)
  {
    ShipsLog.out.asTrace(trace);
  }

  /**
   * Updates the GT User object data into the Security Store.
   *
   * <code>PK.User.update();</code>
   * @throws Exception on failure
   *
   * @return 0, on success.
   * @return -1 on failure.
   */
  private int updateAgent() throws Exception
  {
    if(!validateRequiredFields())
    {
      logTrace("GTAgent:update - agent instance must have username");
      return -1;
    }

    // Mirrors addAgent: update only succeeds for an agent the store already holds; otherwise it
    // returns -1.
    if(getSecurityStore().isAgent(userName))
    {
      getSecurityStore().updateAgent(convertToRuntimeUser());
      return 0;
    }
    else
    {
      logTrace("GTAgent:update - Agent "+userName+" does not exist in Security Provider");
      return -1;
    }
  }

  /**
   * Removes a user from a group.
   *
   * <code>PK.User.removeFromGroup("agent"); //Removes user from group agent.</code>
   * @param groupName is a String value group, that must validate to an existing group.
   */
  @SuppressWarnings("deprecation")
  private void removeUserFromGroup(String groupName) throws Exception
  {
    RuntimeGroup groupToRemove = getSecurityStore().getGroup(groupName);
    if(groupToRemove!=null)
    {
      // The user is built from the local fields, not fetched from the store as addToGroup does. A
      // missing group makes this a silent no-op.
      RuntimeUser userToRemove = convertToRuntimeUser();
      getSecurityStore().removeAgentFromGroup(userToRemove, groupToRemove);
    }
  }

  /**
   * Retrieves the names of all of the attributes for the user.
   * @throws Exception on failure
   *
   * @return a string list of attribute names, or null.
   */
  private ESValue getAttributes() throws Exception
  {
    List attNames = getSecurityStore().listAttributesForAgent(userName);
    return getStringList(attNames);
  }

  @SuppressWarnings("unchecked")
  private ESValue getStringList(List list) throws EcmaScriptException
  {
    // A null list from the store becomes script null, while an empty list becomes an empty string
    // list.
    if(list!=null)
    {
      ESObject anESList = getGtEvaluator().newStringList();
      // One argument array is reused for every addString call; each pass replaces its single
      // element.
      ESValue[] args = new ESValue[1];
      Iterator iter = list.iterator();
      while(iter.hasNext())
      {
        String val = (String)iter.next();
        args[0] = new ESString(val);
        try{
          anESList.doIndirectCall(getEvaluator(), anESList, "addString", args);
        }
        catch(NoSuchMethodException ne){}
      }
      return anESList;
    }
    else
    {
      return ESNull.theNull;
    }
  }

  /**
   * Retrieves an attribute associated with a user.
   * <code>
   * userLoc = PK.User.getAttributeValue("location");<br>
   * </code>
   * @param attributeName is a String value that must match an existing attribute.
   * @throws Exception
   *
   * @return the attribute value, or null if it is not set.
   */
  private ESValue getAttribute(String attributeName) throws Exception
  {
    EntityAttribute attr = getEntityAttribute(attributeName);
    // Both a missing attribute and one whose stored value is null read as script null.
    if(attr!=null && attr.getValue()!=null)
    {
      return new ESString(attr.getValue());
    }
    else
    {
      return ESNull.theNull;
    }
  }

  /**
   * Retrieves a list of GTAttribute objects that contain a name and value combination for use.
   * <code>
   * attrList = userGT.getAttributesWithValues();<br>
   * </code>
   * @return a GT list of GTAttribute objects for this agent
   * @throws Exception on exception
   */
  private ESValue getAttributesWithValues() throws Exception
  {
    return getAttributesForAgent(userName, getSecurityStore(), getGtEvaluator());
  }


  /**
   * Static so that callers without an agent instance can build the same list. This reads the store
   * directly and neither uses nor updates any instance's attribute cache.
   */
  @SuppressWarnings("unchecked")
  public static ESValue getAttributesForAgent(String agentName, ISecurityStore securityStore, GtEvaluator gtEvaluator) throws Exception
  {
    List<EntityAttribute> entityAttributes = securityStore.getAgentAttributes(agentName);
    ListDefinitionPrototype attributesList = (ListDefinitionPrototype)gtEvaluator.newGTList();
    ObjectDefinitionReference gtAttributeRef = new ObjectDefinitionReference();
    gtAttributeRef.setName(GTAttribute.getESClassname());
    // The GTAttribute definition is resolved once, and each stored attribute gets a new instance
    // of it. The name and value are copied into the "attributeName" and "value" variables.
    ObjectDefinition def = (ObjectDefinition) Locator.getInstance().findReferenceable(null, gtAttributeRef);
    for (EntityAttribute entityAttribute : entityAttributes)
    {
      ObjectDefinitionPrototype attributePrototype = (ObjectDefinitionPrototype) gtEvaluator.newInstance(def, null);
      attributePrototype.setVariableValueByName("attributeName", new ESString(entityAttribute.getAttribute()));
      attributePrototype.setVariableValueByName("value", new ESString(entityAttribute.getValue()));
      attributesList.add(attributePrototype);
    }
    return attributesList;
  }

  /**
   * Retrieves the EntityAttribute with the name specified<br>
   * Attributes for this user will only be retrieved once, and all of the values will be kept in an in memory list.
   * @param nm is the name of the attribute to retrieve<br>
   * @throws Exception on security failure
   * @return the EntityAttribute fetched from the security provider, or null
   */
  private EntityAttribute getEntityAttribute(String nm) throws Exception
  {
    EntityAttribute ret = null;
    if(nm==null) return null;
    if(attributes==null)
    {
      // Loaded lazily, only on the first lookup with a non-null name. After that the list is the
      // only source for single-attribute reads, so setAttribute and removeAttribute must keep it
      // in step with the store.
      attributes = getSecurityStore().getAgentAttributes(userName);
    }
    int i;
    // Linear search that returns the first entry whose name matches exactly, case-sensitively.
    for(i= 0; i < attributes.size(); i++)
    {
      EntityAttribute next = (EntityAttribute) attributes.get(i);
      if(nm.equals(next.getAttribute()))
      {
        ret = next;
        break;
      }
    }
    return ret;
  }


  /**
   * Sets a property. The reserved properties are the same as for getPropertyIfAvailable.
   *
   * @param pName passes by value <code>String</code>
   * @param pValue passes by reference <code>ESValue</code>, this value may be of any legal type that may be assigned
   * @throws EcmaScriptException on error
   */
  public void putProperty(String pName, ESValue pValue, int pHash) throws EcmaScriptException
  {
    // Uses the same hash-then-equals matching as doIndirectCall. Names not listed here go to the
    // superclass.
    if(pHash == GTAgent.esIFallowsConcurrentSessionsHash && pName.equals("allowsConcurrentSessions"))
    {
      setAllowsConcurrentSessions(pValue.toInt32());
    }
    else if(pHash == GTAgent.esIFconsistentIPOnlyHash && pName.equals("consistentIPOnly"))
    {
      setConsistentIPOnly(pValue.booleanValue());
    }
    else if(pHash == GTAgent.esIFcreatedHash && pName.equals("created"))
    {
      // Any non-Date value, including null or a string, clears the creation date, which then
      // defaults to now when it is sent to the store.
      if(pValue instanceof DatePrototype)
      {
        DatePrototype pType = (DatePrototype)pValue;
        setCreated((Date)pType.toJavaObject());
      }
      else
      {
       setCreated(null);
      }
    }
    else if(pHash == GTAgent.esIFdisabledHash && pName.equals("disabled"))
    {
      setDisabled(pValue.booleanValue());
    }
    else if(pHash == GTAgent.esIFexpiresHash && pName.equals("expires"))
    {
      // As with created, a non-Date value clears the expiry. The one-month default then applies
      // when the agent is sent to the store.
      if(pValue instanceof DatePrototype)
      {
        DatePrototype pType = (DatePrototype)pValue;
        setExpires((Date)pType.toJavaObject());
      }
      else
      {
       expires = null;
      }
    }
    else if(pHash == GTAgent.esIFfullNameHash && pName.equals("fullName"))
    {
      setFullName((String)pValue.toJavaObject());
    }
    else if(pHash == GTAgent.esIFgraceHash && pName.equals("grace"))
    {
      setGrace(pValue.toInt32());
    }
    else if(pHash == GTAgent.esIFpasswordHash && pName.equals("password"))
    {
      setPassword((String)pValue.toJavaObject());
    }
    else if(pHash == GTAgent.esIFuserNameHash && pName.equals("userName"))
    {
      setUserName((String)pValue.toJavaObject());
    }
    else
    {
      super.putProperty(pName, pValue, pHash);
    }
  }


  /**
   * Retrieves a property.
   *
   * The following properties are reserved for the use of this object
   * <dd><code>allowsConcurrentSessions</code>: GTAgent may come from multiple sessions
   * <dd><code>consistentIPOnly</code>: GTAgent must have the same IP address for every call
   * <dd><code>created</code>: returns the date the GTAgent was created
   * <dd><code>disabled</code>: returns true if the GTAgent disabled
   * <dd><code>expires</code>: returns the expiration date
   * <dd><code>fullName</code>: returns the full name
   * <dd><code>grace</code>: returns the grace logins
   * <dd><code>password</code>: returns the password
   * <dd><code>userName</code>: returns the username
   *
   * @param pName passes by value <code>String</code>
   * @throws <code>EcmaScriptException</code> base class described here
   */
  public ESValue getPropertyIfAvailable(String pName, int pHash) throws EcmaScriptException
  {

    // Every null field is returned as ESNull.theNull rather than a Java null, which the evaluator
    // would take as "not available".
    if(pHash == GTAgent.esIFallowsConcurrentSessionsHash && pName.equals("allowsConcurrentSessions"))
    {
      return ESNumber.valueOf(allowsConcurrentSessions);
    }
    else if(pHash == GTAgent.esIFconsistentIPOnlyHash && pName.equals("consistentIPOnly"))
    {
      return ESBoolean.makeBoolean(consistentIPOnly);
    }
    else if(pHash == GTAgent.esIFcreatedHash && pName.equals("created"))
    {
      if(created!=null)
      {
        return newDate(created);
      }
      else
      {
        return ESNull.theNull;
      }
    }
    else if(pHash == GTAgent.esIFdisabledHash && pName.equals("disabled"))
    {
      return ESBoolean.makeBoolean(disabled);
    }
    else if(pHash == GTAgent.esIFexpiresHash && pName.equals("expires"))
    {
      if(expires!=null)
      {
        return newDate(expires);
      }
      else
      {
        return ESNull.theNull;
      }
    }
    else if(pHash == GTAgent.esIFfullNameHash && pName.equals("fullName"))
    {
     if(fullName!=null)
      {
        return new ESString(fullName);
      }
      else
      {
        return ESNull.theNull;
      }
    }
    else if(pHash == GTAgent.esIFgraceHash && pName.equals("grace"))
    {
      return ESNumber.valueOf(grace);
    }
    else if(pHash == GTAgent.esIFpasswordHash && pName.equals("password"))
    {
      if(password!=null)
      {
        return new ESString(password);
      }
      else
      {
        return ESNull.theNull;
      }
    }
    else if(pHash == GTAgent.esIFuserNameHash && pName.equals("userName"))
    {
      if(userName!=null)
      {
        return new ESString(userName);
      }
      else
      {
        return ESNull.theNull;
      }
    }

    return super.getPropertyIfAvailable(pName, pHash);
  }




   private ESValue newDate(Date aDate) {
    return getGtEvaluator().newDate(aDate);
  }

  /**
     * Retrieves a properly cast GtEvaluator reference
     *
     * @return <code>GtEvaluator</code> that is other than the base class <code>Evaluator</code>
     */
    private GtEvaluator getGtEvaluator()
    {
      return (GtEvaluator)getEvaluator();
    }

  /**
   * Gets the userName for the user.
   * @return the userName attribute for the user.
   */
  public String getUserName(){
    return userName;
  }

  /**
   * Gets the password for the user.
   * @return the password attribute for the user.
   */
  public String getPassword() {
    return password;
  }

  /**
   * Gets the fullName for the user.
   * @return the fullName attribute for the user.
   */
  public String getFullName() {
    return fullName;
  }

  /**
   * Gets the disabled for the user.
   * @return the disabled attribute for the user.
   */
  public boolean getDisabled() {
    return disabled;
  }

  /**
   * Gets the grace for the user.
   * @return the grace attribute for the user.
   */
  public int getGrace() {
    return grace;
  }

  /**
   * Gets the allowsConcurrentSessions for the user.
   * @return the allowsConcurrentSessions attribute for the user.
   */
  public int getAllowsConcurrentSessions() {
    return allowsConcurrentSessions;
  }

  /**
   * Gets the consistentIPOnly for the user.
   * @return the consistentIPOnly attribute for the user.
   */
  public boolean getConsistentIPOnly() {
    return consistentIPOnly;
  }

  /**
   * Gets the expires for the user.
   * @return the expires attribute for the user.
   */
  public Date getExpires(){
   return expires;
  }

  /**
   * Gets the created for the user.
   * @return the created attribute for the user.
   */
  public Date getCreated(){
    return created;
  }

  /**
   * Sets the userName for the user.
   */
  public void setUserName(String name)
  {
    userName = name;
  }

  /**
   * Sets the password for the user.
   */
  public void setPassword(String pw)
  {
    password = pw;
  }

  /**
   * Sets the fullName for the user.
   */
  public void setFullName(String name)
  {
  fullName = name;
  }

  /**
   * Sets the disabled for the user.
   */
  public void setDisabled(boolean dis)
  {
  disabled = dis;
  }

  /**
   * Sets the grace for the user.
   */
  public void setGrace(int inGrace)
  {
    grace = inGrace;
  }

  /**
   * Sets the allowsConcurrentSessions for the user.
   */
  public void setAllowsConcurrentSessions(int sessions)
  {
    allowsConcurrentSessions = sessions;
  }

  /**
   * Sets the consistentIPOnly for the user.
   */
  public void setConsistentIPOnly(boolean constistentIP){
  consistentIPOnly = constistentIP;
  }

  /**
   * Sets the expires for the user.
   */
  public void setExpires(Date exp){
  expires = exp;
  }

  /**
   * Sets the created for the user.
   * @param creat
   */
  public void setCreated(Date creat){
    created = creat;
  }

    @Override
    public void freeze() throws TypeError
    {
        // Agents can never be frozen; this always throws.
        ExceptionService.throwCannotBeFrozen();
    }

  GTAgentConstructor getConstructor()
  {
    // Looks up the global constructor under the GTAgent class name, using that name's String
    // hashCode as the lookup hash.
    return (GTAgentConstructor)getGtEvaluator().lookupGlobal(GTAgent.getESClassname(), GTAgent.getESClassname().hashCode());
  }

}
