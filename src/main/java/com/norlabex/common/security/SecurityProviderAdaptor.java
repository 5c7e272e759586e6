/*
 * Gives subclasses a complete ISecurityStoreV2 whose methods they override one by one;
 * DummySecurityStore, for example, overrides only login and getFailedLogin. Each unsupported
 * method throws with its own name as the message, so a caught exception names the operation that
 * was asked for. The exception is unchecked, so none of these methods declares it.
 */
package com.norlabex.common.security;

import java.util.List;

/**
 * Base for security providers that support only some of the store's operations: login answers
 * 0 (error), logout 1, every password is valid, and the other operations throw
 * UnsupportedOperationException, which callers such as the role check take as "not supported".
 */
public abstract class SecurityProviderAdaptor implements ISecurityStoreV2
{
  /**
   * The declared Exception lets an overriding login throw; this default throws nothing and returns
   * the error code 0, so a login through a subclass that keeps it never succeeds.
   */
  public int login(String username, String password) throws Exception
  {
    return 0;
  }

  /**
   * Returns the success code 1 without doing anything, so logout does not fail for a subclass that
   * keeps it.
   */
  public int logout()
  {
    return 1;
  }

  /**
   * Password operations throw instead of returning one of the int codes of ISecurityStore, so a
   * caller that only reads the result must also catch the exception.
   */
  public int changePassword(String username, String newPassword)
  {
    throw new UnsupportedOperationException("changePassword");
  }

  public int resetPassword(String username, String newPassword)
  {
    throw new UnsupportedOperationException("resetPassword");
  }

  public String encryptPassword(String password)
  {
    throw new UnsupportedOperationException("encryptPassword");
  }

  /**
   * DummySecurityStore overrides this to return 0, so its users show no failed logins; other
   * subclasses that keep it throw.
   */
  public int getFailedLogin(String username)
  {
    throw new UnsupportedOperationException("getFailedLogin");
  }

  public int getGrace(String username)
  {
    throw new UnsupportedOperationException("getGrace");
  }

  /**
   * A subclass that keeps this default has its role checks throw instead of answering false.
   */
  public boolean isCallerInRole(String username, String role)
  {
    throw new UnsupportedOperationException("isCallerInRole");
  }

  public boolean matchesIdentity(String username, String identity)
  {
    throw new UnsupportedOperationException("matchesIdentity");
  }

  public boolean isAgent(String name)
  {
    throw new UnsupportedOperationException("isAgent");
  }

  public boolean isGroup(String name)
  {
    throw new UnsupportedOperationException("isGroup");
  }

  /**
   * Lookups throw rather than return null, so a null result cannot be read as an unknown user
   * here.
   */
  public RuntimeUser getUser(String username)
  {
    throw new UnsupportedOperationException("getUser");
  }

  public String getFullName(String username)
  {
    throw new UnsupportedOperationException("getFullName");
  }

  /**
   * Agent writes (add, update, remove) all throw before touching the RuntimeUser they are given.
   */
  public void addAgent(RuntimeUser user)
  {
    throw new UnsupportedOperationException("addAgent");
  }

  public void updateAgent(RuntimeUser user)
  {
    throw new UnsupportedOperationException("updateAgent");
  }

  public void removeAgent(RuntimeUser user)
  {
    throw new UnsupportedOperationException("removeAgent");
  }

  /**
   * Listing and paging methods throw as well; page, pageSize, orderBy and the other arguments are
   * never read.
   */
  public List listAllAgentObjects()
  {
    throw new UnsupportedOperationException("listAllAgentObjects");
  }

  public List listAgentsByAttributePaged(int page, int pageSize, String orderBy, String likeName, String attributeName, String attributeValue)
  {
    throw new UnsupportedOperationException("listAgentsByAttributePaged");
  }

  public List listAgentsForGroup(String groupName)
  {
    throw new UnsupportedOperationException("listAgentsForGroup");
  }

  public List listAgentObjectsForGroup(String groupName)
  {
    throw new UnsupportedOperationException("listAgentObjectsForGroup");
  }

  public List getAgentsByAttribute(String groupName, String attributeName, String attributeValue)
  {
    throw new UnsupportedOperationException("getAgentsByAttribute");
  }

  /**
   * getGroup and getGroupByID both throw, whether the group is asked for by name or by the store's
   * numeric ID.
   */
  public RuntimeGroup getGroup(String groupName)
  {
    throw new UnsupportedOperationException("getGroup");
  }

  public RuntimeGroup getGroupByID(int groupID)
  {
    throw new UnsupportedOperationException("getGroupByID");
  }

  public String getMaster(String groupName)
  {
    throw new UnsupportedOperationException("getMaster");
  }

  /**
   * Group writes throw before touching the RuntimeGroup they are given.
   */
  public void addGroup(RuntimeGroup group)
  {
    throw new UnsupportedOperationException("addGroup");
  }

  public void updateGroup(RuntimeGroup group)
  {
    throw new UnsupportedOperationException("updateGroup");
  }

  public void removeGroup(RuntimeGroup group)
  {
    throw new UnsupportedOperationException("removeGroup");
  }

  public List listGroups()
  {
    throw new UnsupportedOperationException("listGroups");
  }

  public List listAllGroupObjects()
  {
    throw new UnsupportedOperationException("listAllGroupObjects");
  }

  public List listGroupsByAttributePaged(int page, int pageSize, String orderBy, String likeName, String attributeName, String attributeValue)
  {
    throw new UnsupportedOperationException("listGroupsByAttributePaged");
  }

  public List listBaseGroupsByAttribute(String attributeName, String attributeValue)
  {
    throw new UnsupportedOperationException("listBaseGroupsByAttribute");
  }

  public List getGroupsByAttribute(String agentName, String attributeName, String attributeValue)
  {
    throw new UnsupportedOperationException("getGroupsByAttribute");
  }

  public List listGroupsForAgent(String agentName)
  {
    throw new UnsupportedOperationException("listGroupsForAgent");
  }

  public List listGroupObjectsForAgent(String agentName)
  {
    throw new UnsupportedOperationException("listGroupObjectsForAgent");
  }

  /**
   * Walks up or down the group tree throw without reading the attribute filter.
   */
  public List listGroupsRecursiveUpForAgent(String agentName, String attributeName, String attributeValue)
  {
    throw new UnsupportedOperationException("listGroupsRecursiveUpForAgent");
  }

  public List listGroupsRecursiveDownForAgent(String agentName, String attributeName, String attributeValue)
  {
    throw new UnsupportedOperationException("listGroupsRecursiveDownForAgent");
  }

  public List listAgentGroupsWithAttribute(String agentName)
  {
    throw new UnsupportedOperationException("listAgentGroupsWithAttribute");
  }

  public List listSubgroupsForGroup(String groupName)
  {
    throw new UnsupportedOperationException("listSubgroupsForGroup");
  }

  public List listSubGroupObjectsForGroup(String groupName, String attributeName, String attributeValue)
  {
    throw new UnsupportedOperationException("listSubGroupObjectsForGroup");
  }

  public List listParentGroupObjectsForGroup(String groupName, String attributeName, String attributeValue)
  {
    throw new UnsupportedOperationException("listParentGroupObjectsForGroup");
  }

  /**
   * Membership changes between agents and groups, and between groups and subgroups, all throw.
   */
  public void addAgentToGroup(RuntimeUser user, RuntimeGroup group)
  {
    throw new UnsupportedOperationException("addAgentToGroup");
  }

  public void removeAgentFromGroup(RuntimeUser user, RuntimeGroup group)
  {
    throw new UnsupportedOperationException("removeAgentFromGroup");
  }

  public void addGroupAsSubGroup(RuntimeGroup group, RuntimeGroup parentGroup)
  {
    throw new UnsupportedOperationException("addGroupAsSubGroup");
  }

  public void removeGroupAsSubGroup(RuntimeGroup group, RuntimeGroup parentGroup)
  {
    throw new UnsupportedOperationException("removeGroupAsSubGroup");
  }

  /**
   * Attribute reads throw rather than returning null or an empty list.
   */
  public EntityAttribute getAgentAttribute(String agentName, String attributeName)
  {
    throw new UnsupportedOperationException("getAgentAttribute");
  }

  public List<EntityAttribute> getAgentAttributes(String agentName)
  {
    throw new UnsupportedOperationException("getAgentAttributes");
  }

  public List listAttributesForAgent(String agentName)
  {
    throw new UnsupportedOperationException("listAttributesForAgent");
  }

  /**
   * Attribute writes throw, so the timestamp given is never stored in an EntityAttribute.
   */
  public void addAgentAttribute(String agentName, String attributeName, String attributeValue, long timestamp)
  {
    throw new UnsupportedOperationException("addAgentAttribute");
  }

  public void removeAttributeFromAgent(String agentName, String attributeName)
  {
    throw new UnsupportedOperationException("removeAttributeFromAgent");
  }

  public EntityAttribute getGroupAttribute(String groupName, String attributeName)
  {
    throw new UnsupportedOperationException("getGroupAttribute");
  }

  public List listAttributesForGroup(String groupName)
  {
    throw new UnsupportedOperationException("listAttributesForGroup");
  }

  public void addGroupAttribute(String groupName, String attributeName, String attributeValue, long timestamp)
  {
    throw new UnsupportedOperationException("addGroupAttribute");
  }

  public void removeAttributeFromGroup(String groupName, String attributeName)
  {
    throw new UnsupportedOperationException("removeAttributeFromGroup");
  }

  public List getAttribute(String attributeName)
  {
    throw new UnsupportedOperationException("getAttribute");
  }

  /**
   * Store parameters can be neither set nor read here; setParameter and getParameter both throw.
   */
  public void setParameter(String parameterName, String parameterValue)
  {
    throw new UnsupportedOperationException("setParameter");
  }

  public String getParameter(String parameterName)
  {
    throw new UnsupportedOperationException("getParameter");
  }

  /**
   * Accepts every password, null and empty included, since the argument is never read; 1 is the
   * code the validatePassword contract gives for a password that keeps the rules.
   */
  public int validatePassword(String password)
  {
    return 1;
  }
}
