package com.norlabex.common.security;

import java.util.List;

/**
 * A store of users (agents), groups, their attributes and passwords, which checks logins.
 * <p>
 * The int results are the codes that GTSecurity gives scripts: 1 success, 0 error, -1 wrong
 * password, 12 unknown user, 13 too many failed logins, 14 disabled, 15 password expired, 16 login
 * with an expiry warning, 17 login in the grace period, 18 to 22 and 25 password rules broken,
 * 23 licence failure, 24 login too long after the previous one.
 */
public interface ISecurityStore
{
  int login(String username, String password) throws Exception;

  int logout();

  int changePassword(String username, String newPassword);

  int resetPassword(String username, String newPassword);

  String encryptPassword(String password);

  /** @return the number of failed logins since the last successful one. */
  int getFailedLogin(String username);

  /** @return the number of logins left to a user whose password has expired. */
  int getGrace(String username);

  boolean isCallerInRole(String username, String role);

  boolean matchesIdentity(String username, String identity);

  boolean isAgent(String name);

  boolean isGroup(String name);

  RuntimeUser getUser(String username);

  String getFullName(String username);

  void addAgent(RuntimeUser user);

  void updateAgent(RuntimeUser user);

  void removeAgent(RuntimeUser user);

  List listAllAgentObjects();

  List listAgentsByAttributePaged(int page, int pageSize, String orderBy, String likeName, String attributeName, String attributeValue);

  List listAgentsForGroup(String groupName);

  List listAgentObjectsForGroup(String groupName);

  List getAgentsByAttribute(String groupName, String attributeName, String attributeValue);

  RuntimeGroup getGroup(String groupName);

  RuntimeGroup getGroupByID(int groupID);

  String getMaster(String groupName);

  void addGroup(RuntimeGroup group);

  void updateGroup(RuntimeGroup group);

  void removeGroup(RuntimeGroup group);

  List listGroups();

  List listAllGroupObjects();

  List listGroupsByAttributePaged(int page, int pageSize, String orderBy, String likeName, String attributeName, String attributeValue);

  List listBaseGroupsByAttribute(String attributeName, String attributeValue);

  List getGroupsByAttribute(String agentName, String attributeName, String attributeValue);

  List listGroupsForAgent(String agentName);

  List listGroupObjectsForAgent(String agentName);

  List listGroupsRecursiveUpForAgent(String agentName, String attributeName, String attributeValue);

  List listGroupsRecursiveDownForAgent(String agentName, String attributeName, String attributeValue);

  List listAgentGroupsWithAttribute(String agentName);

  List listSubgroupsForGroup(String groupName);

  List listSubGroupObjectsForGroup(String groupName, String attributeName, String attributeValue);

  List listParentGroupObjectsForGroup(String groupName, String attributeName, String attributeValue);

  void addAgentToGroup(RuntimeUser user, RuntimeGroup group);

  void removeAgentFromGroup(RuntimeUser user, RuntimeGroup group);

  void addGroupAsSubGroup(RuntimeGroup group, RuntimeGroup parentGroup);

  void removeGroupAsSubGroup(RuntimeGroup group, RuntimeGroup parentGroup);

  EntityAttribute getAgentAttribute(String agentName, String attributeName);

  List<EntityAttribute> getAgentAttributes(String agentName);

  List listAttributesForAgent(String agentName);

  void addAgentAttribute(String agentName, String attributeName, String attributeValue, long timestamp);

  void removeAttributeFromAgent(String agentName, String attributeName);

  EntityAttribute getGroupAttribute(String groupName, String attributeName);

  List listAttributesForGroup(String groupName);

  void addGroupAttribute(String groupName, String attributeName, String attributeValue, long timestamp);

  void removeAttributeFromGroup(String groupName, String attributeName);

  /** @return the values every agent and group holds for the attribute. */
  List getAttribute(String attributeName);

  void setParameter(String parameterName, String parameterValue);

  String getParameter(String parameterName);
}
