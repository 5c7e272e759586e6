package com.norlabex.workflow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlabex.workflow.common.factories.SessionFieldFactory;
import com.norlabex.workflow.common.impl.ComplexSessionField;
import com.norlabex.workflow.common.interfaces.ClientAPI;
import com.norlabex.workflow.common.interfaces.IComplexSessionField;
import com.norlabex.workflow.common.interfaces.ISimpleSessionField;
import com.norlabex.workflow.common.interfaces.IWorkflowMessage;
import com.norlabex.workflow.common.javax.ejb.WorkflowAPIException;
import com.norlabex.workflow.common.utils.EJBUtils;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.junit.Test;

import standin.workflow.WorkflowServer;

/**
 * A work item is offered, taken, pended and submitted through the workflow
 * client API, reached through the naming factory a workflow channel names;
 * a login with a wrong password is refused; a work item's fields keep their kinds written to XML
 * and read back.
 */
public class WorkflowClientTest
{
	static WorkflowServer server;

	static
	{
		// outside the Java EE host no ORB narrows remote references: a plain cast does
		System.setProperty("javax.rmi.CORBA.PortableRemoteObjectClass", CastingNarrow.class.getName());
	}

	/** Narrows a reference by casting it, as local references are */
	public static class CastingNarrow implements javax.rmi.CORBA.PortableRemoteObjectDelegate
	{
		public Object narrow(Object narrowFrom, Class narrowTo)
		{
			return narrowTo.cast(narrowFrom);
		}

		public void exportObject(java.rmi.Remote obj) { }
		public void unexportObject(java.rmi.Remote obj) { }
		public java.rmi.Remote toStub(java.rmi.Remote obj) { return obj; }
		public void connect(java.rmi.Remote target, java.rmi.Remote source) { }
	}

	/** The naming factory the channel names: binds the workflow stand-in's home */
	public static class StandInContextFactory implements InitialContextFactory
	{
		public Context getInitialContext(Hashtable<?, ?> environment)
		{
			return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Context.class},
				(proxy, method, args) -> {
					if (method.getName().equals("lookup") && "ClientAPIHome".equals(args[0]))
					{
						return server;
					}
					if (method.getName().equals("lookup"))
					{
						throw new NamingException("Nothing bound under " + args[0]);
					}
					return null;
				});
		}
	}

	/**
	 * Binds a workflow stand-in for the naming factory to find.
	 */
	public static void useServer(WorkflowServer workflowServer)
	{
		server = workflowServer;
	}

	@Test
	public void workItemIsOfferedTakenPendedAndSubmitted() throws Exception
	{
		server = new WorkflowServer();
		server.addUser("agent", "secret", "claims");
		Properties environment = new Properties();
		environment.setProperty(Context.INITIAL_CONTEXT_FACTORY, StandInContextFactory.class.getName());
		ClientAPI client = EJBUtils.getClientAPIHome(environment).create();

		try
		{
			client.login("agent", "wrong");
			fail("a wrong password was accepted");
		}
		catch (WorkflowAPIException e)
		{
			assertEquals("LOGIN_FAILED", e.getErrorCode());
		}
		String session = client.login("agent", "secret");

		IComplexSessionField work = (IComplexSessionField) SessionFieldFactory.createSessionField(
			"<work xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><claimNo xsi:type=\"xsd:long\">42</claimNo>"
			+ "<customer><name>Smith</name></customer></work>");
		IWorkflowMessage offered = client.createWorkflowMessage("Claims", "assess", "claims", work);
		assertEquals(1, client.countWork(session));

		IWorkflowMessage taken = client.getNextWorkflowMessage(0L, "assess", session);
		assertEquals(offered.getMessageId(), taken.getMessageId());
		assertEquals(Long.valueOf(42), ((ISimpleSessionField) taken.getWork().getPropertyIfAvailable("claimNo", 0)).getValue());
		assertNull(client.getNextWorkflowMessage(0L, "assess", session));

		assertTrue(client.restoreWork(taken, session));
		taken = client.getNextWorkflowMessage(0L, "assess", session);
		taken.getWork().addSessionField("approved", SessionFieldFactory.createSessionField("<v><x>yes</x></v>"));
		assertEquals(0, client.submitWorkflowMessage(taken, session));
		assertEquals(0, client.countWork(session));
		assertTrue(work.toXML("work", false, null).startsWith("<work><claimNo>42</claimNo><customer><name>Smith</name>"));
	}

	/** An empty group written to XML reads back as a group, an empty text as a text */
	@Test
	public void emptyGroupAndEmptyTextKeepTheirKindsWrittenAndReadBack()
	{
		IComplexSessionField work = (IComplexSessionField) SessionFieldFactory.createSessionField("<work><note/></work>");
		work.addSessionField("customer", new ComplexSessionField());
		IComplexSessionField read = (IComplexSessionField) SessionFieldFactory.createSessionField(work.toXML("work", true, null));
		assertTrue(read.getPropertyIfAvailable("customer", 0) instanceof IComplexSessionField);
		assertEquals("", ((ISimpleSessionField) read.getPropertyIfAvailable("note", 0)).getValue());
	}
}
