/*
 * Keeps agents, groups and password rules in memory, read once from an XML document and written
 * back whole after changes. The constructor resolves a location and fetches or creates the shared
 * Store for it from a static map, so every instance made for the same location string works on the
 * same maps and locks the same Store object. Most public methods lock that Store, read or change
 * its Agent and Group records, and call save, which rewrites the file only after a full read and
 * only when it is a writable local file. Nesting is kept as sub-group names on the parent, so
 * upward lookups scan all groups for parents.
 */
package com.norlabex.common.security;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * A security store kept in an XML file: agents with their passwords, expiry dates, grace logins
 * and attributes, groups with their members, sub-groups and attributes, and the store's
 * parameters (the password rules). Roles are groups: a user is in a role when he belongs to the
 * group of that name, directly or through a sub-group.
 * <p>
 * The file is read from the URL in the provider argument "file", else from the system property
 * <code>kernel.securityprovider.file</code>, else from the resource
 * <code>security/SecurityStore.xml</code>. Changes are written back when the file is a local file.
 * All stores made for one file share its contents.
 */
public class XMLSecurityStore implements ISecurityStoreV2
{
  /**
   * Used when neither the "file" argument nor the system property names a location; the
   * constructor turns it into the resource's URL when the class loader finds it.
   */
  public static final String DEFAULT_RESOURCE = "security/SecurityStore.xml";

  /**
   * One Store per location string, shared by all instances and guarded by synchronizing on this
   * map. Two different strings for the same file, such as a relative path and its file URL, get
   * separate Stores.
   */
  private static final Map<String, Store> STORES = new HashMap<String, Store>();

  /**
   * Dates are kept to the day, so an expiry with a time of day comes back as the start of that day
   * once saved and read again.
   */
  private static final String DATE_FORMAT = "yyyy-MM-dd";

  /**
   * Milliseconds in a day, as a long so an int count of days times DAY is computed in long
   * arithmetic: 90 * DAY = 7,776,000,000, beyond the int range.
   */
  private static final long DAY = 24L * 60 * 60 * 1000;

  /**
   * The shared contents for this instance's location, and the lock every store operation
   * synchronizes on.
   */
  private final Store store;

  public XMLSecurityStore()
  {
    // An empty map makes the lookup fall through to the system property and then the resource.
    this(new HashMap<String, String>());
  }

  /**
   * @param arguments the provider arguments; "file" names the store's URL
   */
  public XMLSecurityStore(Map<String, String> arguments)
  {
    // Resolution order is the "file" argument, then the system property, then the default
    // resource; an empty string counts as absent at each step.
    String location = arguments.get("file");
    if (location == null || location.length() == 0)
    {
      location = SystemProperties.getValue("kernel.securityprovider.file");
    }
    if (location == null || location.length() == 0)
    {
      URL resource = XMLSecurityStore.class.getClassLoader().getResource(DEFAULT_RESOURCE);
      // When the resource is found its URL string is used, so open reads it as a URL; otherwise
      // the bare name stays, and open tries it as a file and then on the class path before
      // failing.
      location = resource != null ? resource.toString() : DEFAULT_RESOURCE;
    }
    // Lookup and creation share one lock, so instances built at once for the same location never
    // read the file twice or end with different Stores; the Store constructor reads the file while
    // this lock is held.
    synchronized (STORES)
    {
      Store s = STORES.get(location);
      if (s == null)
      {
        s = new Store(location);
        STORES.put(location, s);
      }
      store = s;
    }
  }

  // ---------------------------------------------------------------- logins and passwords

  public int login(String username, String password)
  {
    // Checks run in a fixed order: unknown name, disabled, locked out, wrong password, then
    // expiry; the first that applies decides the result, so a disabled or locked agent gets its
    // code even with the right password.
    synchronized (store)
    {
      Agent agent = store.agents.get(username);
      if (agent == null)
      {
        return 12;
      }
      if (agent.user.disabled)
      {
        return 14;
      }
      // With the default 0 there is no lockout. With a limit of 3 and three stored failures this
      // returns 13 without checking the password, until resetPassword sets the count back to 0.
      int maxFailed = store.intParameter("maximumFailedLogins", 0);
      if (maxFailed > 0 && agent.failedLogins >= maxFailed)
      {
        return 13;
      }
      // A wrong or null password adds one failure and saves at once, so the count survives a
      // restart.
      if (password == null || !password.equals(agent.user.password))
      {
        agent.failedLogins++;
        store.save();
        return -1;
      }
      // A correct password clears the failure count; result 1 stands unless the expiry checks
      // below change it.
      agent.failedLogins = 0;
      int result = 1;
      Date expires = agent.user.expires;
      long now = System.currentTimeMillis();
      // An expired password still logs in while grace logins remain, using one each time: with
      // grace 2 the next two logins return 17 and the third returns 15.
      if (expires != null && expires.getTime() <= now)
      {
        if (agent.user.grace <= 0)
        {
          return 15;
        }
        agent.user.grace--;
        result = 17;
      }
      else if (expires != null && expires.getTime() - now <= store.intParameter("passwordExpiryWarningDays", 0) * DAY)
      {
        // Reached when expiry lies within the warning window: with passwordExpiryWarningDays 7 and
        // expiry three days ahead, 3 days <= 7 days gives 16. With the default 0 this needs expiry
        // at or before now, which the branch above already took, so no warning is given.
        result = 16;
      }
      // Saves on success too, since the failure count and grace logins may have changed.
      store.save();
      return result;
    }
  }

  public int logout()
  {
    // Holds no session state, so it only reports 1.
    return 1;
  }

  public int validatePassword(String password)
  {
    synchronized (store)
    {
      // A null password fails here before any later check reads it; the default minimum of 1 means
      // only the empty string fails by length when no parameter is set.
      if (password == null || password.length() < store.intParameter("minimumPasswordLength", 1))
      {
        return 18;
      }
      // Any character of this parameter found in the password rejects it; an absent parameter
      // skips the loop.
      String invalid = store.parameters.get("invalidPasswordCharacters");
      for (int i = 0; invalid != null && i < invalid.length(); i++)
      {
        if (password.indexOf(invalid.charAt(i)) >= 0)
        {
          return 22;
        }
      }
      // One pass records whether any letter and any digit occur, using Unicode character classes,
      // so accented letters and non-Latin digits count.
      boolean letter = false;
      boolean digit = false;
      for (int i = 0; i < password.length(); i++)
      {
        letter |= Character.isLetter(password.charAt(i));
        digit |= Character.isDigit(password.charAt(i));
      }
      // Each flag applies only for the exact string "true". With both set, "abcdef" passes the
      // alphabetic rule but returns 25 from the mixed rule, while "abc123" passes both.
      if ("true".equals(store.parameters.get("alphabeticPasswords")) && !letter)
      {
        return 19;
      }
      if ("true".equals(store.parameters.get("mixedAlphanumericPasswords")) && !(letter && digit))
      {
        return 25;
      }
      return 1;
    }
  }

  /**
   * Sets a new password that keeps the rules, differs from the current one and from the last
   * ones kept in the history; it then lasts the store's password lifetime.
   */
  public int changePassword(String username, String newPassword)
  {
    // validatePassword locks the same Store again; Java monitors are reentrant, so the nested lock
    // does not block. Rule failures come first, then 20 for the current password, then 21 for one
    // kept in the history.
    synchronized (store)
    {
      Agent agent = store.agents.get(username);
      if (agent == null)
      {
        return 12;
      }
      int valid = validatePassword(newPassword);
      if (valid != 1)
      {
        return valid;
      }
      if (newPassword.equals(agent.user.password))
      {
        return 20;
      }
      if (agent.history.contains(newPassword))
      {
        return 21;
      }
      setPassword(agent, newPassword);
      store.save();
      return 1;
    }
  }

  public int resetPassword(String username, String newPassword)
  {
    synchronized (store)
    {
      Agent agent = store.agents.get(username);
      if (agent == null)
      {
        return 12;
      }
      // Skips validation and history checks, so any value, null included, is set; clearing the
      // failure count also ends a lockout from login.
      setPassword(agent, newPassword);
      agent.failedLogins = 0;
      store.save();
      return 1;
    }
  }

  /**
   * The caller must hold the Store lock and save afterwards. The current password goes to the
   * front of the history and the list is cut to passwordHistorySize: with size 2, history [b, c]
   * and current a, it becomes [a, b, c] then [a, b]. With the default size 0 the history is
   * emptied.
   */
  private void setPassword(Agent agent, String newPassword)
  {
    if (agent.user.password != null)
    {
      agent.history.add(0, agent.user.password);
    }
    int historySize = store.intParameter("passwordHistorySize", 0);
    while (agent.history.size() > historySize)
    {
      agent.history.remove(agent.history.size() - 1);
    }
    agent.user.password = newPassword;
    // A lifetime of 90 sets expiry to now plus 90 days; 0 or less clears the expiry so the
    // password does not expire. Grace logins are refilled from graceLogins for each new password.
    int lifetime = store.intParameter("passwordLifetimeDays", 0);
    agent.user.expires = lifetime > 0 ? new Date(System.currentTimeMillis() + lifetime * DAY) : null;
    agent.user.grace = store.intParameter("graceLogins", 0);
  }

  public String encryptPassword(String password)
  {
    try
    {
      // The SHA-256 digest of the UTF-8 bytes is returned as 64 lowercase hex characters, two per
      // byte; b & 0xff turns a negative byte such as -1 into 255, printed as ff. A null password
      // throws inside the try, so it is logged and null returned.
      byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8"));
      StringBuilder sb = new StringBuilder();
      for (byte b : digest)
      {
        sb.append(String.format("%02x", b & 0xff));
      }
      return sb.toString();
    }
    catch (Exception e)
    {
      ShipsLog.out.asError(e);
      return null;
    }
  }

  public int getFailedLogin(String username)
  {
    synchronized (store)
    {
      Agent agent = store.agents.get(username);
      // An unknown agent reports 0 rather than an error, the same as an agent with no failures.
      return agent != null ? agent.failedLogins : 0;
    }
  }

  public int getGrace(String username)
  {
    synchronized (store)
    {
      Agent agent = store.agents.get(username);
      return agent != null ? agent.user.grace : 0;
    }
  }

  public boolean isCallerInRole(String username, String role)
  {
    synchronized (store)
    {
      // Membership counts upward: an agent in group A, where A is a sub-group of B, is in both
      // roles A and B. Names compare exactly and case-sensitively.
      for (Group group : groupsUpFrom(username))
      {
        if (group.group.groupname.equals(role))
        {
          return true;
        }
      }
      return false;
    }
  }

  public boolean matchesIdentity(String username, String identity)
  {
    // A null username never matches, even a null identity.
    return username != null && username.equals(identity);
  }

  // ---------------------------------------------------------------- agents

  public boolean isAgent(String name)
  {
    synchronized (store)
    {
      return store.agents.containsKey(name);
    }
  }

  public RuntimeUser getUser(String username)
  {
    synchronized (store)
    {
      Agent agent = store.agents.get(username);
      // Returns the stored object itself, so changes a caller makes to it are live in this store
      // and reach the file at the next save.
      return agent != null ? agent.user : null;
    }
  }

  public String getFullName(String username)
  {
    RuntimeUser user = getUser(username);
    return user != null ? user.fullname : null;
  }

  public void addAgent(RuntimeUser user)
  {
    synchronized (store)
    {
      // An existing agent of that name is replaced by a fresh record, dropping its failure count,
      // history and attributes; group memberships, held by name on the groups, stay.
      store.agents.put(user.username, new Agent(user));
      store.save();
    }
  }

  public void updateAgent(RuntimeUser user)
  {
    synchronized (store)
    {
      // Only the user object is swapped; failure count, history and attributes stay. An unknown
      // username changes nothing and does not save.
      Agent agent = store.agents.get(user.username);
      if (agent != null)
      {
        agent.user = user;
        store.save();
      }
    }
  }

  public void removeAgent(RuntimeUser user)
  {
    synchronized (store)
    {
      store.agents.remove(user.username);
      // Memberships live on the groups by name, so each group drops the name too and member lists
      // keep no agents that no longer exist.
      for (Group group : store.groups.values())
      {
        group.members.remove(user.username);
      }
      store.save();
    }
  }

  public List listAllAgentObjects()
  {
    synchronized (store)
    {
      List<RuntimeUser> list = new ArrayList<RuntimeUser>();
      for (Agent agent : store.agents.values())
      {
        list.add(agent.user);
      }
      return list;
    }
  }

  public List listAgentsByAttributePaged(int page, int pageSize, String orderBy, String likeName,
                                         String attributeName, String attributeValue)
  {
    synchronized (store)
    {
      List<RuntimeUser> list = new ArrayList<RuntimeUser>();
      for (Agent agent : store.agents.values())
      {
        // Both the name pattern and the attribute filter must match; results follow the store's
        // insertion order before being cut to the page.
        if (like(agent.user.username, likeName) && has(agent.attributes, attributeName, attributeValue))
        {
          list.add(agent.user);
        }
      }
      return page(list, page, pageSize);
    }
  }

  public List listAgentsForGroup(String groupName)
  {
    synchronized (store)
    {
      Group group = store.groups.get(groupName);
      // Names of direct members only; a missing group gives an empty list, not null.
      return group != null ? new ArrayList<String>(group.members) : new ArrayList<String>();
    }
  }

  public List listAgentObjectsForGroup(String groupName)
  {
    return getAgentsByAttribute(groupName, null, null);
  }

  public List getAgentsByAttribute(String groupName, String attributeName, String attributeValue)
  {
    synchronized (store)
    {
      List<RuntimeUser> list = new ArrayList<RuntimeUser>();
      // A null group name means all agents; a name with no group gives an empty list, since group
      // stays null and no agent passes the first test.
      Group group = groupName != null ? store.groups.get(groupName) : null;
      for (Agent agent : store.agents.values())
      {
        if ((groupName == null || (group != null && group.members.contains(agent.user.username)))
            && has(agent.attributes, attributeName, attributeValue))
        {
          list.add(agent.user);
        }
      }
      return list;
    }
  }

  // ---------------------------------------------------------------- groups

  public boolean isGroup(String name)
  {
    synchronized (store)
    {
      return store.groups.containsKey(name);
    }
  }

  public RuntimeGroup getGroup(String groupName)
  {
    synchronized (store)
    {
      Group group = store.groups.get(groupName);
      return group != null ? group.group : null;
    }
  }

  public RuntimeGroup getGroupByID(int groupID)
  {
    synchronized (store)
    {
      // Linear scan; if two groups share an ID, the first in insertion order wins.
      for (Group group : store.groups.values())
      {
        if (group.group.ID == groupID)
        {
          return group.group;
        }
      }
      return null;
    }
  }

  public String getMaster(String groupName)
  {
    RuntimeGroup group = getGroup(groupName);
    return group != null ? group.master : null;
  }

  public void addGroup(RuntimeGroup group)
  {
    synchronized (store)
    {
      // A negative ID asks for a new one, one above the highest in use. Putting by name replaces
      // any group of that name with a fresh record, dropping its members, sub-groups and
      // attributes.
      if (group.ID < 0)
      {
        group.ID = store.nextGroupID();
      }
      store.groups.put(group.groupname, new Group(group));
      store.save();
    }
  }

  public void updateGroup(RuntimeGroup group)
  {
    synchronized (store)
    {
      for (Group existing : store.groups.values())
      {
        // The first group matching by ID or by name is re-keyed under the new name, keeping its
        // members, sub-groups and attributes; remove and put move it to the end of the map's
        // order. The return right after keeps the changed map from being iterated further; with no
        // match nothing is saved.
        if (existing.group.ID == group.ID || existing.group.groupname.equals(group.groupname))
        {
          String oldName = existing.group.groupname;
          store.groups.remove(oldName);
          existing.group = group;
          store.groups.put(group.groupname, existing);
          // On a rename, each parent that listed the old name lists the new one instead, so
          // nesting survives; the new name goes to the end of each parent's set.
          if (!oldName.equals(group.groupname))
          {
            for (Group other : store.groups.values())
            {
              if (other.subGroups.remove(oldName))
              {
                other.subGroups.add(group.groupname);
              }
            }
          }
          store.save();
          return;
        }
      }
    }
  }

  public void removeGroup(RuntimeGroup group)
  {
    synchronized (store)
    {
      // The group's members go with it, and its name is dropped from every parent's sub-group set;
      // its own sub-groups remain as groups without this parent.
      store.groups.remove(group.groupname);
      for (Group other : store.groups.values())
      {
        other.subGroups.remove(group.groupname);
      }
      store.save();
    }
  }

  public List listGroups()
  {
    synchronized (store)
    {
      return new ArrayList<String>(store.groups.keySet());
    }
  }

  public List listAllGroupObjects()
  {
    // Page size 0 turns paging off and null filters match everything, so every group comes back.
    return listGroupsByAttributePaged(0, 0, null, null, null, null);
  }

  public List listGroupsByAttributePaged(int page, int pageSize, String orderBy, String likeName,
                                         String attributeName, String attributeValue)
  {
    synchronized (store)
    {
      List<RuntimeGroup> list = new ArrayList<RuntimeGroup>();
      for (Group group : store.groups.values())
      {
        if (like(group.group.groupname, likeName) && has(group.attributes, attributeName, attributeValue))
        {
          list.add(group.group);
        }
      }
      return page(list, page, pageSize);
    }
  }

  public List listBaseGroupsByAttribute(String attributeName, String attributeValue)
  {
    synchronized (store)
    {
      List<RuntimeGroup> list = new ArrayList<RuntimeGroup>();
      for (Group group : store.groups.values())
      {
        // Base groups are those no other group lists as a sub-group; parentsOf scans all groups
        // per candidate, so cost grows with the square of the group count.
        if (parentsOf(group.group.groupname).isEmpty() && has(group.attributes, attributeName, attributeValue))
        {
          list.add(group.group);
        }
      }
      return list;
    }
  }

  public List getGroupsByAttribute(String agentName, String attributeName, String attributeValue)
  {
    synchronized (store)
    {
      List<RuntimeGroup> list = new ArrayList<RuntimeGroup>();
      for (Group group : store.groups.values())
      {
        // A null agent name means every group; otherwise only groups listing the agent directly,
        // without nesting.
        if ((agentName == null || group.members.contains(agentName)) && has(group.attributes, attributeName, attributeValue))
        {
          list.add(group.group);
        }
      }
      return list;
    }
  }

  public List listGroupsForAgent(String agentName)
  {
    synchronized (store)
    {
      List<String> list = new ArrayList<String>();
      for (Group group : store.groups.values())
      {
        if (group.members.contains(agentName))
        {
          list.add(group.group.groupname);
        }
      }
      return list;
    }
  }

  public List listGroupObjectsForAgent(String agentName)
  {
    return getGroupsByAttribute(agentName, null, null);
  }

  /** The groups of the agent and, recursively, the groups above them. */
  public List listGroupsRecursiveUpForAgent(String agentName, String attributeName, String attributeValue)
  {
    synchronized (store)
    {
      List<RuntimeGroup> list = new ArrayList<RuntimeGroup>();
      // Each direct group and every ancestor appear once, in order of discovery, before the
      // attribute filter applies.
      for (Group group : groupsUpFrom(agentName))
      {
        if (has(group.attributes, attributeName, attributeValue))
        {
          list.add(group.group);
        }
      }
      return list;
    }
  }

  /** The groups of the agent and, recursively, their sub-groups. */
  public List listGroupsRecursiveDownForAgent(String agentName, String attributeName, String attributeValue)
  {
    synchronized (store)
    {
      // The insertion-ordered set keeps first-found order and lets collectDown stop at names
      // already seen, so a sub-group reachable twice, or through a cycle, is listed once.
      Set<String> names = new LinkedHashSet<String>();
      for (Group group : store.groups.values())
      {
        if (group.members.contains(agentName))
        {
          collectDown(group.group.groupname, names);
        }
      }
      return filter(names, attributeName, attributeValue);
    }
  }

  public List listAgentGroupsWithAttribute(String agentName)
  {
    synchronized (store)
    {
      List<RuntimeGroup> list = new ArrayList<RuntimeGroup>();
      for (Group group : store.groups.values())
      {
        // Direct groups with at least one attribute, whatever its name.
        if (group.members.contains(agentName) && !group.attributes.isEmpty())
        {
          list.add(group.group);
        }
      }
      return list;
    }
  }

  public List listSubgroupsForGroup(String groupName)
  {
    synchronized (store)
    {
      Group group = store.groups.get(groupName);
      // Sub-group names as stored, including names that have no group behind them.
      return group != null ? new ArrayList<String>(group.subGroups) : new ArrayList<String>();
    }
  }

  public List listSubGroupObjectsForGroup(String groupName, String attributeName, String attributeValue)
  {
    synchronized (store)
    {
      Group group = store.groups.get(groupName);
      // Unlike the name list, filter drops sub-group names with no group in the store.
      return group != null ? filter(group.subGroups, attributeName, attributeValue) : new ArrayList();
    }
  }

  public List listParentGroupObjectsForGroup(String groupName, String attributeName, String attributeValue)
  {
    synchronized (store)
    {
      // Only direct parents, the groups listing this name as a sub-group.
      return filter(parentsOf(groupName), attributeName, attributeValue);
    }
  }

  public void addAgentToGroup(RuntimeUser user, RuntimeGroup group)
  {
    synchronized (store)
    {
      Group g = store.groups.get(group.groupname);
      // Set.add is false when the name is already a member, so a repeat call saves nothing; an
      // unknown group is ignored.
      if (g != null && g.members.add(user.username))
      {
        store.save();
      }
    }
  }

  public void removeAgentFromGroup(RuntimeUser user, RuntimeGroup group)
  {
    synchronized (store)
    {
      Group g = store.groups.get(group.groupname);
      if (g != null && g.members.remove(user.username))
      {
        store.save();
      }
    }
  }

  public void addGroupAsSubGroup(RuntimeGroup group, RuntimeGroup parentGroup)
  {
    synchronized (store)
    {
      Group parent = store.groups.get(parentGroup.groupname);
      // A group may be added under one of its own descendants; the recursive walks stop on
      // repeated names, so such a cycle does not loop forever. Only a real change saves.
      if (parent != null && parent.subGroups.add(group.groupname))
      {
        store.save();
      }
    }
  }

  public void removeGroupAsSubGroup(RuntimeGroup group, RuntimeGroup parentGroup)
  {
    synchronized (store)
    {
      Group parent = store.groups.get(parentGroup.groupname);
      if (parent != null && parent.subGroups.remove(group.groupname))
      {
        store.save();
      }
    }
  }

  // ---------------------------------------------------------------- attributes and parameters

  public EntityAttribute getAgentAttribute(String agentName, String attributeName)
  {
    synchronized (store)
    {
      Agent agent = store.agents.get(agentName);
      return agent != null ? agent.attributes.get(attributeName) : null;
    }
  }

  public List<EntityAttribute> getAgentAttributes(String agentName)
  {
    synchronized (store)
    {
      Agent agent = store.agents.get(agentName);
      return agent != null ? new ArrayList<EntityAttribute>(agent.attributes.values()) : new ArrayList<EntityAttribute>();
    }
  }

  public List listAttributesForAgent(String agentName)
  {
    synchronized (store)
    {
      Agent agent = store.agents.get(agentName);
      return agent != null ? new ArrayList<String>(agent.attributes.keySet()) : new ArrayList<String>();
    }
  }

  public void addAgentAttribute(String agentName, String attributeName, String attributeValue, long timestamp)
  {
    synchronized (store)
    {
      Agent agent = store.agents.get(agentName);
      if (agent != null)
      {
        // An attribute of the same name is replaced; the record holds the owner, the type "Agent"
        // and the given timestamp, which save writes out.
        agent.attributes.put(attributeName, new EntityAttribute(agentName, "Agent", attributeName, attributeValue, timestamp));
        store.save();
      }
    }
  }

  public void removeAttributeFromAgent(String agentName, String attributeName)
  {
    synchronized (store)
    {
      Agent agent = store.agents.get(agentName);
      // Saves only when an attribute was actually removed.
      if (agent != null && agent.attributes.remove(attributeName) != null)
      {
        store.save();
      }
    }
  }

  public EntityAttribute getGroupAttribute(String groupName, String attributeName)
  {
    synchronized (store)
    {
      Group group = store.groups.get(groupName);
      return group != null ? group.attributes.get(attributeName) : null;
    }
  }

  public List listAttributesForGroup(String groupName)
  {
    synchronized (store)
    {
      Group group = store.groups.get(groupName);
      return group != null ? new ArrayList<String>(group.attributes.keySet()) : new ArrayList<String>();
    }
  }

  public void addGroupAttribute(String groupName, String attributeName, String attributeValue, long timestamp)
  {
    synchronized (store)
    {
      Group group = store.groups.get(groupName);
      if (group != null)
      {
        group.attributes.put(attributeName, new EntityAttribute(groupName, "Group", attributeName, attributeValue, timestamp));
        store.save();
      }
    }
  }

  public void removeAttributeFromGroup(String groupName, String attributeName)
  {
    synchronized (store)
    {
      Group group = store.groups.get(groupName);
      if (group != null && group.attributes.remove(attributeName) != null)
      {
        store.save();
      }
    }
  }

  public List getAttribute(String attributeName)
  {
    synchronized (store)
    {
      // Values of every agent having the attribute, in store order, then of every group;
      // duplicates are kept.
      List<String> values = new ArrayList<String>();
      for (Agent agent : store.agents.values())
      {
        EntityAttribute ea = agent.attributes.get(attributeName);
        if (ea != null)
        {
          values.add(ea.getValue());
        }
      }
      for (Group group : store.groups.values())
      {
        EntityAttribute ea = group.attributes.get(attributeName);
        if (ea != null)
        {
          values.add(ea.getValue());
        }
      }
      return values;
    }
  }

  public void setParameter(String parameterName, String parameterValue)
  {
    synchronized (store)
    {
      // The password rules read these through intParameter and the flag checks, so a change
      // applies on the next call without reloading.
      store.parameters.put(parameterName, parameterValue);
      store.save();
    }
  }

  public String getParameter(String parameterName)
  {
    synchronized (store)
    {
      return store.parameters.get(parameterName);
    }
  }

  // ---------------------------------------------------------------- helpers

  private List<Group> groupsUpFrom(String agentName)
  {
    // The caller must hold the Store lock. From each group listing the agent directly, collectUp
    // adds that group and its ancestors; the set keeps each name once.
    Set<String> names = new LinkedHashSet<String>();
    for (Group group : store.groups.values())
    {
      if (group.members.contains(agentName))
      {
        collectUp(group.group.groupname, names);
      }
    }
    List<Group> list = new ArrayList<Group>();
    for (String name : names)
    {
      // collectUp adds only names of existing groups, so this lookup never yields null.
      list.add(store.groups.get(name));
    }
    return list;
  }

  private void collectUp(String groupName, Set<String> names)
  {
    // names.add is false for a name already visited, which ends recursion on shared ancestors and
    // cycles; a parent name with no group is skipped.
    if (store.groups.containsKey(groupName) && names.add(groupName))
    {
      for (String parent : parentsOf(groupName))
      {
        collectUp(parent, names);
      }
    }
  }

  private void collectDown(String groupName, Set<String> names)
  {
    Group group = store.groups.get(groupName);
    // Same guard as collectUp, walking sub-group names downward; names with no group are skipped.
    if (group != null && names.add(groupName))
    {
      for (String sub : group.subGroups)
      {
        collectDown(sub, names);
      }
    }
  }

  private Set<String> parentsOf(String groupName)
  {
    Set<String> parents = new LinkedHashSet<String>();
    for (Group group : store.groups.values())
    {
      // Groups do not record their parents, so parents are found by scanning every group's
      // sub-group set.
      if (group.subGroups.contains(groupName))
      {
        parents.add(group.group.groupname);
      }
    }
    return parents;
  }

  private List filter(Set<String> groupNames, String attributeName, String attributeValue)
  {
    List<RuntimeGroup> list = new ArrayList<RuntimeGroup>();
    for (String name : groupNames)
    {
      Group group = store.groups.get(name);
      // Names without a group are skipped; has applies the attribute filter.
      if (group != null && has(group.attributes, attributeName, attributeValue))
      {
        list.add(group.group);
      }
    }
    return list;
  }

  private static boolean has(Map<String, EntityAttribute> attributes, String name, String value)
  {
    // A null attribute name matches everything; a null value only needs the attribute to exist;
    // otherwise the values must be equal.
    if (name == null)
    {
      return true;
    }
    EntityAttribute ea = attributes.get(name);
    return ea != null && (value == null || value.equals(ea.getValue()));
  }

  /** A like pattern with % as wildcard; null matches everything. */
  private static boolean like(String name, String pattern)
  {
    if (pattern == null || pattern.length() == 0)
    {
      return true;
    }
    // The pattern is quoted with \Q...\E so regex characters match literally, and each % closes
    // the quote, inserts .* and reopens it: "ad%" becomes \Qad\E.*\Q\E, which matches "admin". The
    // whole name must match, so "ad%" does not match "xadmin".
    String regex = ("\\Q" + pattern + "\\E").replace("%", "\\E.*\\Q");
    return name != null && name.matches(regex);
  }

  /** Page numbers count from 0; a page size of 0 or less returns everything. */
  private static List page(List list, int page, int pageSize)
  {
    if (pageSize <= 0)
    {
      return list;
    }
    // from is capped at the list size, so a page past the end is empty: with 25 items and size 10,
    // page 2 covers items 20 to 24 and page 3 is empty. The sub-list is copied rather than
    // returned as a view.
    int from = Math.min(page * pageSize, list.size());
    return new ArrayList(list.subList(from, Math.min(from + pageSize, list.size())));
  }

  /**
   * Per-agent state kept beside the RuntimeUser: failure count, previous passwords and attributes
   * by name.
   */
  private static class Agent
  {
    RuntimeUser user;

    int failedLogins;

    /**
     * Previous passwords, newest first, cut to passwordHistorySize at each change.
     */
    final List<String> history = new ArrayList<String>();

    final Map<String, EntityAttribute> attributes = new LinkedHashMap<String, EntityAttribute>();

    Agent(RuntimeUser user)
    {
      this.user = user;
    }
  }

  /**
   * Members and sub-groups are held by name; insertion-ordered sets keep file order and ignore
   * duplicates.
   */
  private static class Group
  {
    RuntimeGroup group;

    final Set<String> members = new LinkedHashSet<String>();

    final Set<String> subGroups = new LinkedHashSet<String>();

    final Map<String, EntityAttribute> attributes = new LinkedHashMap<String, EntityAttribute>();

    Group(RuntimeGroup group)
    {
      this.group = group;
    }
  }

  /**
   * The contents of one store file.
   */
  private static class Store
  {
    final String location;

    final Map<String, String> parameters = new LinkedHashMap<String, String>();

    final Map<String, Agent> agents = new LinkedHashMap<String, Agent>();

    final Map<String, Group> groups = new LinkedHashMap<String, Group>();

    /**
     * Set only after the whole file was read; save does nothing while false, so a failed or
     * partial read never overwrites the file with incomplete contents.
     */
    boolean loaded;

    Store(String location)
    {
      this.location = location;
      // Reading happens here, so the contents are in place before the Store is shared; on a read
      // error the maps keep what was read before it.
      load();
    }

    int intParameter(String name, int defaultValue)
    {
      String value = parameters.get(name);
      try
      {
        // Trims before parsing, so " 5 " gives 5; a missing or unparseable value such as "five"
        // gives the default.
        return value != null ? Integer.parseInt(value.trim()) : defaultValue;
      }
      catch (NumberFormatException e)
      {
        return defaultValue;
      }
    }

    int nextGroupID()
    {
      // One above the highest ID in use, starting from 0: IDs 3 and 7 give 8, an empty map gives
      // 1, and IDs at or below 0 do not lower the result.
      int max = 0;
      for (Group group : groups.values())
      {
        max = Math.max(max, group.group.ID);
      }
      return max + 1;
    }

    private void load()
    {
      try
      {
        // The stream is closed in finally even when parsing fails. Parameters, agents and groups
        // are read as direct children of the root, in that order.
        InputStream in = open();
        Document doc;
        try
        {
          doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        finally
        {
          in.close();
        }
        SimpleDateFormat dates = new SimpleDateFormat(DATE_FORMAT);
        Element root = doc.getDocumentElement();
        for (Element e : children(root, "Parameter"))
        {
          parameters.put(e.getAttribute("name"), e.getAttribute("value"));
        }
        for (Element e : children(root, "Agent"))
        {
          RuntimeUser user = new RuntimeUser(e.getAttribute("name"), e.getAttribute("password"), e.getAttribute("fullname"));
          // Only the exact string "true" sets a flag; a missing attribute reads as the empty
          // string, giving false, 0 or null.
          user.disabled = "true".equals(e.getAttribute("disabled"));
          user.grace = intAttribute(e, "grace");
          user.allowsConcurrentSessions = intAttribute(e, "allowsConcurrentSessions");
          user.consistentIPOnly = "true".equals(e.getAttribute("consistentIPOnly"));
          // An empty date means none; a date not in yyyy-MM-dd form throws ParseException, which
          // ends the read in the catch below with loaded still false.
          user.created = e.getAttribute("created").length() > 0 ? dates.parse(e.getAttribute("created")) : null;
          user.expires = e.getAttribute("expires").length() > 0 ? dates.parse(e.getAttribute("expires")) : null;
          Agent agent = new Agent(user);
          agent.failedLogins = intAttribute(e, "failedLogins");
          for (Element h : children(e, "PreviousPassword"))
          {
            agent.history.add(h.getAttribute("value"));
          }
          for (Element a : children(e, "Attribute"))
          {
            agent.attributes.put(a.getAttribute("name"), new EntityAttribute(user.username, "Agent",
              a.getAttribute("name"), a.getAttribute("value"), longAttribute(a, "timestamp")));
          }
          agents.put(user.username, agent);
        }
        for (Element e : children(root, "Group"))
        {
          RuntimeGroup rg = new RuntimeGroup(e.getAttribute("name"), e.getAttribute("description"));
          // A group without an id gets one above the highest among groups read so far, so
          // numbering depends on file order; such ids reach the file only at the next save.
          rg.ID = e.getAttribute("id").length() > 0 ? intAttribute(e, "id") : nextGroupID();
          rg.master = e.getAttribute("master");
          Group group = new Group(rg);
          for (Element m : children(e, "Member"))
          {
            group.members.add(m.getAttribute("name"));
          }
          for (Element s : children(e, "SubGroup"))
          {
            group.subGroups.add(s.getAttribute("name"));
          }
          for (Element a : children(e, "Attribute"))
          {
            group.attributes.put(a.getAttribute("name"), new EntityAttribute(rg.groupname, "Group",
              a.getAttribute("name"), a.getAttribute("value"), longAttribute(a, "timestamp")));
          }
          groups.put(rg.groupname, group);
        }
        loaded = true;
      }
      catch (Exception e)
      {
        // Errors are logged and not rethrown; the instance is still made, holding what was read
        // before the failure.
        ShipsLog.out.asError("Cannot read the security store " + location);
        ShipsLog.out.asError(e);
      }
    }

    private InputStream open() throws Exception
    {
      // A colon past the second character marks a URL such as file:/... or jar:...; a Windows path
      // like C:\store.xml has its colon at index 1 and is treated as a file.
      if (location.indexOf(':') > 1)
      {
        return new URL(location).openStream();
      }
      File file = new File(location);
      if (file.exists())
      {
        return file.toURI().toURL().openStream();
      }
      // A name that is no existing file is tried on the class path last; finding nothing throws
      // FileNotFoundException, which load logs.
      InputStream in = XMLSecurityStore.class.getClassLoader().getResourceAsStream(location);
      if (in == null)
      {
        throw new java.io.FileNotFoundException(location);
      }
      return in;
    }

    /**
     * Writes the store back to its file, when it is a writable local file.
     */
    void save()
    {
      File file;
      try
      {
        // file: URLs become a File; any other text is taken as a path, so URLs of other schemes,
        // such as jar:, fail the isFile test below and are not written.
        file = location.startsWith("file:") ? new File(new URL(location).toURI()) : new File(location);
      }
      catch (Exception e)
      {
        return;
      }
      // Returns quietly when the read failed or the target is not an existing, writable regular
      // file.
      if (!loaded || !file.isFile() || !file.canWrite())
      {
        return;
      }
      try
      {
        SimpleDateFormat dates = new SimpleDateFormat(DATE_FORMAT);
        // A new document is built from the maps each time, so the whole file is rewritten and its
        // order follows the maps' insertion order.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("SecurityStore");
        doc.appendChild(root);
        for (Map.Entry<String, String> p : parameters.entrySet())
        {
          Element e = add(root, "Parameter", "name", p.getKey());
          e.setAttribute("value", p.getValue());
        }
        for (Agent agent : agents.values())
        {
          RuntimeUser u = agent.user;
          Element e = add(root, "Agent", "name", u.username);
          // Null strings are written as empty attributes; read back, an empty date becomes null
          // while an empty password or full name stays an empty string.
          e.setAttribute("password", u.password == null ? "" : u.password);
          e.setAttribute("fullname", u.fullname == null ? "" : u.fullname);
          e.setAttribute("disabled", String.valueOf(u.disabled));
          e.setAttribute("grace", String.valueOf(u.grace));
          e.setAttribute("allowsConcurrentSessions", String.valueOf(u.allowsConcurrentSessions));
          e.setAttribute("consistentIPOnly", String.valueOf(u.consistentIPOnly));
          e.setAttribute("created", u.created == null ? "" : dates.format(u.created));
          e.setAttribute("expires", u.expires == null ? "" : dates.format(u.expires));
          e.setAttribute("failedLogins", String.valueOf(agent.failedLogins));
          for (String previous : agent.history)
          {
            add(e, "PreviousPassword", "value", previous);
          }
          addAttributes(e, agent.attributes);
        }
        for (Group group : groups.values())
        {
          Element e = add(root, "Group", "name", group.group.groupname);
          e.setAttribute("id", String.valueOf(group.group.ID));
          e.setAttribute("description", group.group.description == null ? "" : group.group.description);
          e.setAttribute("master", group.group.master == null ? "" : group.group.master);
          for (String member : group.members)
          {
            add(e, "Member", "name", member);
          }
          for (String sub : group.subGroups)
          {
            add(e, "SubGroup", "name", sub);
          }
          addAttributes(e, group.attributes);
        }
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(doc), new StreamResult(file));
      }
      catch (Exception e)
      {
        ShipsLog.out.asError("Cannot write the security store " + location);
        ShipsLog.out.asError(e);
      }
    }

    private static void addAttributes(Element parent, Map<String, EntityAttribute> attributes)
    {
      for (EntityAttribute ea : attributes.values())
      {
        Element a = add(parent, "Attribute", "name", ea.getAttribute());
        a.setAttribute("value", ea.getValue() == null ? "" : ea.getValue());
        a.setAttribute("timestamp", String.valueOf(ea.getTimestamp()));
      }
    }

    private static Element add(Element parent, String tag, String attribute, String value)
    {
      Element e = parent.getOwnerDocument().createElement(tag);
      // The element is created in the parent's document, given one attribute with null written as
      // the empty string, and appended.
      e.setAttribute(attribute, value == null ? "" : value);
      parent.appendChild(e);
      return e;
    }

    private static List<Element> children(Element parent, String tag)
    {
      List<Element> list = new ArrayList<Element>();
      // Only direct children with the tag count, unlike getElementsByTagName, which would also
      // find the Attribute elements nested under agents and groups.
      NodeList nodes = parent.getChildNodes();
      for (int i = 0; i < nodes.getLength(); i++)
      {
        Node n = nodes.item(i);
        if (n instanceof Element && tag.equals(((Element) n).getTagName()))
        {
          list.add((Element) n);
        }
      }
      return list;
    }

    private static int intAttribute(Element e, String name)
    {
      String value = e.getAttribute(name);
      // A missing attribute reads as empty and gives 0; a non-numeric value throws
      // NumberFormatException, which ends load in its catch.
      return value.length() > 0 ? Integer.parseInt(value.trim()) : 0;
    }

    private static long longAttribute(Element e, String name)
    {
      String value = e.getAttribute(name);
      // Same rule as intAttribute for long values such as attribute timestamps.
      return value.length() > 0 ? Long.parseLong(value.trim()) : 0L;
    }
  }
}
