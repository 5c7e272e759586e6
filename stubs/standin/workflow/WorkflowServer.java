/*
 * Serves the workflow client API from memory: users with a password and roles, logged-in client
 * sessions named CS1, CS2 and on, a queue of work items kept in offer order, which session or
 * recipient holds each item, and each workflow session's status. A work item is offered by
 * createWorkflowMessage or the control port. It is found by list through entitled and held by take
 * or getWorkflowMessage. It is then either submitted, which drops it from the queue and marks its
 * session complete, or restored or reassigned, which frees it. Calls that go through user need a
 * session ID from login first.
 */
package standin.workflow;

import com.norlabex.workflow.common.impl.ComplexSessionField;
import com.norlabex.workflow.common.impl.WorkflowMessage;
import com.norlabex.workflow.common.interfaces.ClientAPI;
import com.norlabex.workflow.common.interfaces.ClientAPIHome;
import com.norlabex.workflow.common.interfaces.IComplexSessionField;
import com.norlabex.workflow.common.interfaces.IWorkflowMessage;
import com.norlabex.workflow.common.javax.ejb.InvalidWorkflowStateException;
import com.norlabex.workflow.common.javax.ejb.WorkflowAPIException;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

import standin.ControlPort;

/**
 * Stand-in for the workflow server, which can't be had: it answers the
 * workflow client API from its own queue of work items. Users are added with
 * their password and roles; a work item offered with createWorkflowMessage
 * waits in the queue for a session holding its role (and work type), which
 * takes it; the user who took it submits it (it leaves the queue) or
 * restores it (it goes back to the queue). Each work item starts a workflow session whose
 * status can be set and read. {@link #main} serves it to other programs over Java RMI (JNDI: the
 * JDK's naming factory com.sun.jndi.rmi.registry.RegistryContextFactory, provider URL
 * rmi://localhost:PORT), its home bound as ClientAPIHome and ClientAPI, and opens a control port
 * (see ControlPort) where a user adds users ("user NAME PASSWORD ROLE...") and offers work items
 * ("work WORKFLOW ACTIVITY PARTICIPANT", the activity being the work type).
 */
public class WorkflowServer implements ClientAPIHome
{
	private static final int STATUS_ACTIVE = 1;
	private static final int STATUS_COMPLETE = 2;

	private final Map<String, String[]> users = new HashMap<String, String[]>();
	private final Map<String, String> clientSessions = new HashMap<String, String>();
	private final Map<Integer, WorkflowMessage> queue = new LinkedHashMap<Integer, WorkflowMessage>();
	private final Map<Integer, String> takenBy = new HashMap<Integer, String>();
	private final Map<String, Integer> sessionStatus = new HashMap<String, Integer>();
	private int nextMessageId = 1;
	private int nextSessionId = 1;
	private boolean exported;

	/**
	 * Adds a user: its password, then its roles.
	 */
	public synchronized void addUser(String user, String password, String... roles)
	{
		String[] entry = new String[roles.length + 1];
		entry[0] = password;
		System.arraycopy(roles, 0, entry, 1, roles.length);
		users.put(user, entry);
	}

	public ClientAPI create() throws RemoteException
	{
		Client client = new Client();
		if (exported)
		{
			UnicastRemoteObject.exportObject(client, 0);
		}
		return client;
	}

	/** Binds the home under ClientAPIHome and ClientAPI in an RMI registry it creates on the port. */
	public void serve(int port) throws RemoteException
	{
		exported = true;
		Remote home = UnicastRemoteObject.exportObject(this, 0);
		Registry registry = LocateRegistry.createRegistry(port);
		registry.rebind("ClientAPIHome", home);
		registry.rebind("ClientAPI", home);
	}

	/** Opens the control port (see the class comment). */
	public ControlPort openControlPort(int port) throws IOException
	{
		return new ControlPort(port, words -> {
			switch (words[0])
			{
				case "user":
					addUser(words[1], words[2], Arrays.copyOfRange(words, 3, words.length));
					return "ok";
				case "work":
					return "work " + new Client().createWorkflowMessage(words[1], words[2], words[3], null).getMessageId();
				default:
					return "error unknown command " + words[0] + "; commands: user NAME PASSWORD ROLE..., work WORKFLOW ACTIVITY PARTICIPANT";
			}
		});
	}

	/** RMI_PORT CONTROL_PORT: serves the workflow server on the RMI port, with its control port. */
	public static void main(String[] args) throws Exception
	{
		WorkflowServer server = new WorkflowServer();
		server.serve(Integer.parseInt(args[0]));
		System.out.println("Workflow stand-in: RMI registry on port " + args[0] + ", control port "
			+ server.openControlPort(Integer.parseInt(args[1])).getPort());
		Thread.currentThread().join();
	}

	private synchronized String user(String clientSessionId) throws RemoteException
	{
		String user = clientSessions.get(clientSessionId);
		if (user == null)
		{
			throw new WorkflowAPIException("NOT_LOGGED_IN", "Client session " + clientSessionId + " is not logged in");
		}
		return user;
	}

	private boolean entitled(String user, WorkflowMessage m, String[] roles, boolean allRoles)
	{
		List<String> held = Arrays.asList(users.get(user)).subList(1, users.get(user).length);
		if (m.getAllExcludes().contains(user))
		{
			return false;
		}
		Collection targets = m.getAllTargets();
		if (roles != null)
		{
			boolean any = false;
			boolean all = true;
			for (String role : roles)
			{
				boolean has = held.contains(role) && (targets.contains(role) || role.equals(m.getRole()));
				any |= has;
				all &= has;
			}
			return allRoles ? all : any;
		}
		if (targets.contains(user))
		{
			return true;
		}
		for (String role : held)
		{
			if (targets.contains(role) || role.equals(m.getRole()))
			{
				return true;
			}
		}
		return false;
	}

	private synchronized List<IWorkflowMessage> list(String clientSessionId, String[] roles, boolean allRoles,
		String[] sessionIds, String workType, int maxReturn) throws RemoteException
	{
		String user = user(clientSessionId);
		List<IWorkflowMessage> result = new ArrayList<IWorkflowMessage>();
		for (WorkflowMessage m : queue.values())
		{
			if (takenBy.containsKey(m.getMessageId()) || !entitled(user, m, roles, allRoles))
			{
				continue;
			}
			if (sessionIds != null && !Arrays.asList(sessionIds).contains(m.getSessionId()))
			{
				continue;
			}
			if (workType != null && !workType.equals(m.getWorkType()))
			{
				continue;
			}
			if (maxReturn >= 0 && result.size() >= maxReturn)
			{
				break;
			}
			result.add(m);
		}
		return result;
	}

	private synchronized IWorkflowMessage take(String clientSessionId, String[] roles, String workType) throws RemoteException
	{
		List<IWorkflowMessage> available = list(clientSessionId, roles, false, null, workType, 1);
		if (available.isEmpty())
		{
			return null;
		}
		IWorkflowMessage m = available.get(0);
		takenBy.put(m.getMessageId(), clientSessionId);
		return m;
	}

	private synchronized WorkflowMessage taken(IWorkflowMessage message, String clientSessionId) throws RemoteException
	{
		String user = user(clientSessionId);
		WorkflowMessage m = queue.get(message.getMessageId());
		String holder = takenBy.get(message.getMessageId());
		if (m == null || holder == null || !user.equals(clientSessions.getOrDefault(holder, holder)))
		{
			throw new WorkflowAPIException("INVALID_STATE", "Work item " + message.getMessageId() + " is not held by "
				+ user, new InvalidWorkflowStateException("Work item " + message.getMessageId() + " is not held"));
		}
		return m;
	}

	/** The client API bean */
	private class Client implements ClientAPI
	{
		public String login(String user, String password) throws RemoteException
		{
			synchronized (WorkflowServer.this)
			{
				String[] entry = users.get(user);
				if (entry == null || !entry[0].equals(password))
				{
					throw new WorkflowAPIException("LOGIN_FAILED", "Login refused for " + user);
				}
				String id = "CS" + (nextSessionId++);
				clientSessions.put(id, user);
				return id;
			}
		}

		public String login(String user, String password, Map parameters) throws RemoteException
		{
			return login(user, password);
		}

		public boolean logOut(String clientSessionId)
		{
			synchronized (WorkflowServer.this)
			{
				takenBy.values().removeAll(Collections.singleton(clientSessionId));
				return clientSessions.remove(clientSessionId) != null;
			}
		}

		public boolean testConnection()
		{
			return true;
		}

		public IWorkflowMessage getNextWorkflowMessage(long timeout, String workType, String clientSessionId) throws RemoteException
		{
			return take(clientSessionId, null, workType);
		}

		public IWorkflowMessage getWorkForRoles(String[] roles, long timeout, String clientSessionId) throws RemoteException
		{
			return take(clientSessionId, roles, null);
		}

		public IWorkflowMessage getWorkForRolesAndWorkType(String[] roles, long timeout, String clientSessionId, String workType)
			throws RemoteException
		{
			return take(clientSessionId, roles, workType);
		}

		public IWorkflowMessage getWorkflowMessage(int messageId, String clientSessionId) throws RemoteException
		{
			synchronized (WorkflowServer.this)
			{
				IWorkflowMessage m = previewWorkflowMessage(messageId, clientSessionId);
				if (m == null || takenBy.containsKey(messageId))
				{
					return null;
				}
				takenBy.put(messageId, clientSessionId);
				return m;
			}
		}

		public IWorkflowMessage previewWorkflowMessage(int messageId, String clientSessionId) throws RemoteException
		{
			synchronized (WorkflowServer.this)
			{
				user(clientSessionId);
				return queue.get(messageId);
			}
		}

		public IWorkflowMessage retrieveAllocatedMessage(int messageId, String recipient, String clientSessionId) throws RemoteException
		{
			synchronized (WorkflowServer.this)
			{
				user(clientSessionId);
				return recipient.equals(takenBy.get(messageId)) ? queue.get(messageId) : null;
			}
		}

		public IWorkflowMessage allocateWorkByIdIfUnallocated(int messageId, String recipient, String clientSessionId)
			throws RemoteException
		{
			synchronized (WorkflowServer.this)
			{
				user(clientSessionId);
				if (!queue.containsKey(messageId) || takenBy.containsKey(messageId))
				{
					return null;
				}
				takenBy.put(messageId, recipient);
				return queue.get(messageId);
			}
		}

		public IWorkflowMessage takeWorkForScheduledActivity(long activityId, String clientSessionId) throws RemoteException
		{
			synchronized (WorkflowServer.this)
			{
				for (WorkflowMessage m : queue.values())
				{
					if (m.getActivityId() == activityId && !takenBy.containsKey(m.getMessageId()))
					{
						return getWorkflowMessage(m.getMessageId(), clientSessionId);
					}
				}
				return null;
			}
		}

		/**
		 * Offers a work item of the activity to the participant (a user or a
		 * role), in a new workflow session.
		 */
		public IWorkflowMessage createWorkflowMessage(String workflowName, String activityName, String participant,
			IComplexSessionField work)
		{
			synchronized (WorkflowServer.this)
			{
				WorkflowMessage m = new WorkflowMessage();
				m.setMessageId(nextMessageId++);
				m.setSessionId("WS" + m.getMessageId());
				m.setWorkflowName(workflowName);
				m.setActivityName(activityName);
				m.setActivityId(m.getMessageId());
				m.setWorkType(activityName);
				m.setRole(participant);
				m.getAllTargets().add(participant);
				m.setWork(work != null ? work : new ComplexSessionField());
				queue.put(m.getMessageId(), m);
				sessionStatus.put(m.getSessionId(), STATUS_ACTIVE);
				return m;
			}
		}

		public int submitWorkflowMessage(IWorkflowMessage message, String clientSessionId) throws RemoteException
		{
			synchronized (WorkflowServer.this)
			{
				WorkflowMessage m = taken(message, clientSessionId);
				m.setWork(message.getWork());
				queue.remove(m.getMessageId());
				takenBy.remove(m.getMessageId());
				sessionStatus.put(m.getSessionId(), STATUS_COMPLETE);
				return 0;
			}
		}

		public boolean restoreWork(IWorkflowMessage message, String clientSessionId) throws RemoteException
		{
			synchronized (WorkflowServer.this)
			{
				WorkflowMessage m = taken(message, clientSessionId);
				m.setWork(message.getWork());
				takenBy.remove(m.getMessageId());
				return true;
			}
		}

		public boolean reassignWork(IWorkflowMessage message, String target, String clientSessionId) throws RemoteException
		{
			return reassignWork(message, new String[] {target}, new String[0], clientSessionId);
		}

		public boolean reassignWork(IWorkflowMessage message, String[] targets, String[] excludes, String clientSessionId)
			throws RemoteException
		{
			synchronized (WorkflowServer.this)
			{
				WorkflowMessage m = taken(message, clientSessionId);
				m.getAllTargets().clear();
				m.getAllTargets().addAll(Arrays.asList(targets));
				m.getAllExcludes().clear();
				if (excludes != null)
				{
					m.getAllExcludes().addAll(Arrays.asList(excludes));
				}
				takenBy.remove(m.getMessageId());
				return true;
			}
		}

		public String instantiateWorkflow(IWorkflowMessage message, String clientSessionId) throws RemoteException
		{
			user(clientSessionId);
			return createWorkflowMessage(message.getWorkflowName(), message.getActivityName(), message.getRole(),
				message.getWork()).getSessionId();
		}

		public int postEvent(String sessionId, String soapEvent, String clientSessionId) throws RemoteException
		{
			user(clientSessionId);
			return sessionStatus.containsKey(sessionId) ? 0 : -1;
		}

		public Collection listEventsWaitingOn(String sessionId, String clientSessionId) throws RemoteException
		{
			user(clientSessionId);
			return new ArrayList<String>();
		}

		public int setSessionStatus(String sessionId, int status, String clientSessionId) throws RemoteException
		{
			synchronized (WorkflowServer.this)
			{
				user(clientSessionId);
				if (!sessionStatus.containsKey(sessionId))
				{
					return -1;
				}
				sessionStatus.put(sessionId, status);
				return 0;
			}
		}

		public int getSessionStatus(String sessionId)
		{
			synchronized (WorkflowServer.this)
			{
				Integer status = sessionStatus.get(sessionId);
				return (status == null) ? -1 : status.intValue();
			}
		}

		public int scheduledActivityNow(long activityId, String clientSessionId) throws RemoteException
		{
			user(clientSessionId);
			return 0;
		}

		public int countWork(String clientSessionId) throws RemoteException
		{
			return list(clientSessionId, null, false, null, null, -1).size();
		}

		public int countWorkForRoles(String[] roles, String clientSessionId) throws RemoteException
		{
			return list(clientSessionId, roles, false, null, null, -1).size();
		}

		public Collection listWork(String clientSessionId, int maxReturn, String orderByClause) throws RemoteException
		{
			return list(clientSessionId, null, false, null, null, maxReturn);
		}

		public Collection listWorkForRoles(String[] roles, String clientSessionId, int maxReturn, String orderByClause)
			throws RemoteException
		{
			return list(clientSessionId, roles, false, null, null, maxReturn);
		}

		public Collection listWorkWithAllRoles(String[] roles, String clientSessionId, int maxReturn, String orderByClause)
			throws RemoteException
		{
			return list(clientSessionId, roles, true, null, null, maxReturn);
		}

		public Collection listWorkForSIDs(String[] sessionIds, String clientSessionId, int maxReturn, String orderByClause)
			throws RemoteException
		{
			return list(clientSessionId, null, false, sessionIds, null, maxReturn);
		}

		public Collection listWorkForRolesAndSIDs(String[] roles, String[] sessionIds, String clientSessionId)
			throws RemoteException
		{
			return list(clientSessionId, roles, false, sessionIds, null, -1);
		}

		public Collection listWorkForRolesAndSIDs(String[] roles, String[] sessionIds, String clientSessionId, int maxReturn,
			String orderByClause) throws RemoteException
		{
			return list(clientSessionId, roles, false, sessionIds, null, maxReturn);
		}

		public Collection listWorkWithAllRolesAndSIDs(String[] roles, String[] sessionIds, String clientSessionId, int maxReturn,
			String orderByClause) throws RemoteException
		{
			return list(clientSessionId, roles, true, sessionIds, null, maxReturn);
		}

		public Collection listWorkForWorkType(String workType, String clientSessionId, int maxReturn, String orderByClause)
			throws RemoteException
		{
			return list(clientSessionId, null, false, null, workType, maxReturn);
		}

		public Collection searchForSIDsByCQ(com.norlabex.common.workflow.commonQuery.CommonQueryHolder query,
			String clientSessionId) throws RemoteException
		{
			user(clientSessionId);
			throw new WorkflowAPIException("UNSUPPORTED", "The workflow stand-in does not run common queries");
		}

		public Collection listScheduledWork(String clientSessionId, int maxReturn, String orderByClause) throws RemoteException
		{
			user(clientSessionId);
			return new ArrayList<IWorkflowMessage>();
		}

		public Collection listScheduledWorkForRoles(String[] roles, String clientSessionId, int maxReturn, String orderByClause)
			throws RemoteException
		{
			return listScheduledWork(clientSessionId, maxReturn, orderByClause);
		}

		public Collection listScheduledWorkWithAllRoles(String[] roles, String clientSessionId, int maxReturn,
			String orderByClause) throws RemoteException
		{
			return listScheduledWork(clientSessionId, maxReturn, orderByClause);
		}

		public EJBHome getEJBHome()
		{
			return WorkflowServer.this;
		}

		public Object getPrimaryKey()
		{
			throw new UnsupportedOperationException("A session bean has no primary key");
		}

		/**
		 * Does nothing here, whereas EJBObject.remove ends the session object; the client goes on
		 * answering as before.
		 */
		public void remove()
		{
		}

		/**
		 * Throws here, where an EJB object returns a Handle to itself.
		 */
		public Handle getHandle()
		{
			throw new UnsupportedOperationException("No handles in the workflow stand-in");
		}

		public boolean isIdentical(EJBObject other)
		{
			return other == this;
		}
	}

	/**
	 * Both removals do nothing here, whereas EJBHome.remove(Handle) removes the object the handle
	 * names.
	 */
	public void remove(Handle handle) throws RemoveException
	{
	}

	public void remove(Object primaryKey) throws RemoveException
	{
	}

	/**
	 * Throws here, where an EJB home returns its EJBMetaData.
	 */
	public EJBMetaData getEJBMetaData()
	{
		throw new UnsupportedOperationException("No metadata in the workflow stand-in");
	}

	/**
	 * Throws here, where an EJB home returns a HomeHandle.
	 */
	public HomeHandle getHomeHandle()
	{
		throw new UnsupportedOperationException("No handles in the workflow stand-in");
	}
}
