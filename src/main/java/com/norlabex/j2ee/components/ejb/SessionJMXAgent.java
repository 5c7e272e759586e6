package com.norlabex.j2ee.components.ejb;

import com.norlabex.common.jmx.JMXAgent;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible for managing the JMX registration/unregistration of the
 * GTX7 sessions, names per user account and the session statistics bean.
 */
	public class SessionJMXAgent
	{
		private static String SESSION_STATS  = "type=SessionStatistics";
		private static String SESSIONS_BY_ID = "type=Sessions,group=ByID,sessionID=";
		private static String SESSIONS_BY_USER = "type=Sessions,group=ByUser,username=";

		private static String GTX7_JMX_DOMAIN = "GT-X7_Kernel";
		private static String GTX7_JMX_STATS_DOMAIN = "GT-X7_Statistics";

		/**
		 * This map maps session ID to the per-session username used in the per-user MBean name.
		 * It is used to unregister the per-user MBean of the session.
		 */
		private static Map usernameMap = new HashMap();

		/**
		 * This map is private to the #allocateName() and #releaseName() methods.
		 * It maps the username to the UsedName object holding the usage counters of that name.
		 */
		private static Map usedNamesMap = new HashMap();
		
		private SessionJMXAgent()
		{
		}
		
		/**
		 * registers the object holding the GTX7 session statistics with JMX
		 *
		 * @param sessionStatistics
		 */
		public static void registerSessionStatistics(GTSessionStatisticsHolderMBean sessionStatistics)
		{
			ShipsLog.out.asDebug("Registering session statistics object with JMX" );
			// The statistics object is registered under two names: one in the statistics domain
			// and one by type.
			JMXAgent.registerMBean(GTX7_JMX_STATS_DOMAIN, "name=stats", sessionStatistics);
			JMXAgent.registerMBean(SESSION_STATS, sessionStatistics);
		}

		/**
		 * Register a session as an MBean with the platform and perform session specific
		 * initialisation
		 *
		 * @param  sessionMBean the session to register
		 */
		public static void registerSession(GTSessionManagementMBean sessionMBean)
		{
			String sessionID = sessionMBean.getSessionID();

			ShipsLog.out.asDebug("About to register with static JMX Agent ["+sessionID+"]");
			JMXAgent.registerMBean(GTX7_JMX_DOMAIN, "name="+sessionID, sessionMBean);
			JMXAgent.registerMBean(SESSIONS_BY_ID+sessionID, sessionMBean);

			// Sort out the per-user registration/unregistration of the session
			String username = sessionMBean.getUsername();
			// A null or empty username gets no per-user MBean and no entry in usernameMap.
			if (null != username && ! username.equals(""))
			{
				String sessionUsername = allocateName(username);
				synchronized (usernameMap) { usernameMap.put(sessionID, sessionUsername); }
				JMXAgent.registerMBean(SESSIONS_BY_USER + sessionUsername, sessionMBean);
			}
		}

		/**
		 * Unregister a session as an MBean with the platform
		 *
		 * @param  sessionMBean the session to unregister
		 */
		public static void unregisterSession(GTSessionManagementMBean sessionMBean)
		{
			ShipsLog.out.asDebug("Unregistering session object with JMX");

			String sessionID = sessionMBean.getSessionID();
			JMXAgent.unregisterMBean(GTX7_JMX_DOMAIN, "name="+sessionID);
			JMXAgent.unregisterMBean(SESSIONS_BY_ID+sessionID);

			String username = sessionMBean.getUsername();
			if (null != username && ! username.equals(""))
			{
				/* NOTE: usernameMap contains the "personalised" username */
				releaseName(username);
				// Name counting is keyed by the plain username, while the MBean was registered
				// under the personalised name stored for this session.
				String sessionUsername;
				synchronized (usernameMap) { sessionUsername = (String)usernameMap.remove(sessionID); }
				JMXAgent.unregisterMBean(SESSIONS_BY_USER+sessionUsername);
			}
		}

		/**
		 * Internal method to handle naming of session for objects that are per-user.
		 * The first session of a user gets the plain username, later ones get the
		 * username followed by a running number.
		 */
		private static String allocateName(String username)
		{
			// The counters are read and updated under the lock; the name string is built outside
			// it.
			int id = 0;
			synchronized (usedNamesMap)
			{
				UsedName nameUsage = null;

				// Try to find  existing object to store usage information for the account name
				// If one isn't found, create one
				nameUsage = (UsedName)usedNamesMap.get(username);
				if (null == nameUsage)
				{
					nameUsage = new UsedName();
					usedNamesMap.put(username, nameUsage);
				}

				nameUsage.activeSessions++;
				// nextID only grows while the entry exists: the first session of "bob" gets "bob",
				// the second gets "bob 2", and a third gets "bob 3" even after the second has
				// ended.
				id = ++nameUsage.nextID;
			}

			String name;
			// Only the first name handed out for an entry gets the plain username.
			if (id > 1)
				name = username + " " + id;
			else
				name = username; 				// Reuse username that was passed in to avoid unnecessary object creation

			return name;
		}

		private static void releaseName(String username)
		{
			synchronized (usedNamesMap)
			{
				UsedName nameUsage = (UsedName)usedNamesMap.get(username);
				// A username with no entry is ignored.
				if (null != nameUsage)
				{
					nameUsage.activeSessions--;
					// Once the last session of a user ends, the entry is dropped, so the next
					// session gets the plain username again.
					if (nameUsage.activeSessions == 0)
					{
						usedNamesMap.remove(username);
					}
				}
			}
		}

		/**
		 * Reset internal state of this class.
		 */
		static void resetUserMaps()
		{
			usedNamesMap.clear();
			usernameMap.clear();
		}

		/**
		 * Usage counters for one username; only accessed while the lock on usedNamesMap is held.
		 */
		static class UsedName
		{
			int activeSessions = 0;
			int nextID = 0;
		}
	}
