/*
 * Parses a JSON rule set through the designtime, registers it on the runtime under "orders" and
 * executes it over InternalDataStore facts. The default process-kernel invoker factory is swapped
 * for one that records procedure calls, and is restored in finally. Published events are read back
 * from a CapturedLog. The second test checks that generateRules refuses a rule set whose
 * conditions name an entity type missing from the given facts.
 */
package com.soltedex.ruleEngine.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norlabex.common.util.logging.CapturedLog;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvoker;
import com.norlabex.services.processKernelInvocation.IProcessKernelInvokerFactory;
import com.norlabex.services.processKernelInvocation.ProcessKernelInvokerFactory;
import com.soltedex.ruleEngine.designtime.IRuleEngineDesigntime;
import com.soltedex.ruleEngine.designtime.impl.DesignTimeFactAnalyserException;
import com.soltedex.ruleEngine.runtime.IActionList;
import com.soltedex.ruleEngine.runtime.IRuleEngineRuntime;
import com.soltedex.ruleEngine.runtime.IRuleFact;
import com.soltedex.ruleEngine.runtime.actions.datastore.impl.InternalDataStore;
import com.soltedex.ruleEngine.runtime.impl.RuleFact;
import com.soltedex.ruleEngine.runtime.impl.RuleFactField;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * A rule set registered through the bridge runs over facts; its actions
 * publish an event and call a process procedure.
 */
public class RuleEngineBridgeTest
{
	/**
	 * One rule, bigOrder, fires when Order.total > 100 and has three actions: publish a BIG_ORDER
	 * event, call procedure notify on Sales.Orders with the total, and queue an action-processor
	 * entry with JSON {"queue": "review"}.
	 */
	private static final String RULE_SET = "{\"rules\": [{\"name\": \"bigOrder\","
		+ " \"conditions\": [{\"entityType\": \"Order\", \"fieldName\": \"total\", \"operator\": \">\", \"value\": 100}],"
		+ " \"actions\": [{\"type\": \"PUBLISH_EVENT\", \"name\": \"report\", \"payload\": {\"event\": \"BIG_ORDER\"}},"
		+ "  {\"type\": \"EXTERNAL_PROCEDURE\", \"name\": \"notify\", \"object\": \"Sales.Orders\", \"procedure\": \"notify\","
		+ "   \"outputType\": \"String\", \"arguments\": [{\"name\": \"total\", \"entityType\": \"Order\", \"fieldName\": \"total\"}]},"
		+ "  {\"type\": \"ACTION_PROCESSOR\", \"name\": \"review\", \"json\": {\"queue\": \"review\"}}]}]}";

	/**
	 * Builds an Order input fact with one Double field named total.
	 */
	private static IRuleFact order(double total)
	{
		RuleFact fact = new RuleFact("Order", "INPUT", "Order");
		fact.addField(new RuleFactField("total", Double.valueOf(total), "Double", false));
		return fact;
	}

	@Test
	public void ruleSetRunsOverFactsAndItsActionsRun() throws Exception
	{
		// the events published are written to the platform's log
		CapturedLog log = new CapturedLog("Event on channel reportingEventServiceChannel");
		final List<Object[]> calls = new ArrayList<Object[]>();
		// setDefault returns the factory it replaced, which finally puts back.
		IProcessKernelInvokerFactory previous = ProcessKernelInvokerFactory.setDefault(new IProcessKernelInvokerFactory()
		{
			public IProcessKernelInvoker getInstance()
			{
				return new IProcessKernelInvoker()
				{
					public Map<String, Object> invokeProcess(String host, String initialProcess, Map<String, Object> parameters)
					{
						// The rule set has no process action, so this path is not expected to run.
						return null;
					}

					public Object invokeProcedure(String host, String port, String procedure, Object[] parameters)
					{
						// The parameters array is kept as given; the assertions read [0] as the
						// object, [1] as the procedure and [2] as the argument list.
						calls.add(parameters);
						return "done";
					}
				};
			}
		});
		try
		{
			IRuleEngineDesigntime designtime = RuleEnginServiceProviderWrapper.getInstance().getRuleEngineDesigntime();
			IRuleEngineRuntime runtime = RuleEnginServiceProviderWrapper.getInstance().getRuleEngineRuntime();
			// The facts are derived from the rule set itself, so the first one is the Order type
			// its condition names.
			List<IRuleFact> facts = designtime.getFactList(RULE_SET);
			assertEquals("Order", facts.get(0).getEntityType());
			runtime.registerRuleSet("orders", designtime.generateRules(RULE_SET, facts));

			InternalDataStore small = new InternalDataStore();
			small.getFactsList().add(order(50));
			List<String> errors = new ArrayList<String>();
			// 50 is not > 100, so no action runs: no action-processor entry and nothing logged.
			assertTrue(runtime.execute("orders", small, errors).getActionProcessorActionList().isEmpty());
			assertTrue(log.getEntries().isEmpty());

			InternalDataStore big = new InternalDataStore();
			big.getFactsList().add(order(50));
			// Only the 250 fact passes the condition, so each action runs once: one event, one
			// procedure call, one queue entry.
			big.getFactsList().add(order(250));
			IActionList actions = runtime.execute("orders", big, errors);
			assertEquals(errors.toString(), 0, errors.size());
			// The action's JSON comes back in compact form with no spaces.
			assertEquals("{\"queue\":\"review\"}", actions.getActionProcessorActionList().get(0).getParameters().getJSON());
			assertEquals(1, log.getEntries().size());
			String event = log.getEntries().get(0);
			assertTrue(event, event.contains("RE_COLLECTION_EVENT") && event.contains("BIG_ORDER"));
			assertEquals(1, calls.size());
			assertEquals("Sales.Orders", calls.get(0)[0]);
			assertEquals("notify", calls.get(0)[1]);
			// The argument list holds the total field's value of the matching fact, 250.
			assertEquals(Double.valueOf(250), ((List) calls.get(0)[2]).get(0));

			runtime.unRegisterRuleSet("orders");
			// After unregistering, execute does not throw but adds a message to errors; errors was
			// asserted empty before this, so the message is at index 0.
			runtime.execute("orders", big, errors);
			assertEquals("Rule set orders is not registered", errors.get(0));
		}
		finally
		{
			// Restoring the factory and closing the log stop this test's recorder from reaching
			// other tests.
			ProcessKernelInvokerFactory.setDefault(previous);
			log.close();
		}
	}

	@Test
	public void ruleNamingAnUnknownFactIsRefused() throws Exception
	{
		IRuleEngineDesigntime designtime = RuleEnginServiceProviderWrapper.getInstance().getRuleEngineDesigntime();
		List<IRuleFact> facts = new ArrayList<IRuleFact>();
		// The rule set's condition names Order, but the only fact given is Customer.
		facts.add(new RuleFact("Customer", "INPUT", "Customer"));
		try
		{
			designtime.generateRules(RULE_SET, facts);
			fail("a rule over an unknown fact was generated");
		}
		catch (DesignTimeFactAnalyserException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("no fact of type Order"));
		}
	}
}
