package com.soltedex.aspects;

import static org.junit.Assert.assertEquals;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;
import FESI.Util.EvaluatorAccess;

import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.nav.SessionDataEvaluatorAccess;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/**
 * WrapperAspect runs its pre procedure before the wrapped call and its post procedure, given the
 * pre procedure's result and the call's arguments, after it: static procedures of a session type,
 * run in the session's evaluator.
 */
public class WrapperAspectTest
{
	private final List<String> calls = new ArrayList<String>();

	@After
	public void tearDown()
	{
		EvaluatorAccess.setAccessor(new SessionDataEvaluatorAccess());
	}

	/** The session's evaluator, whose session type records the static procedures called on it. */
	private GtEvaluator evaluator()
	{
		return new GtEvaluator()
		{
			private final ESObject type = new ObjectPrototype(getObjectPrototype(), this)
			{
				public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments)
				{
					calls.add(functionName + arguments.length + arguments[0]);
					return new ESString("pre result");
				}
			};

			public ESValue lookupSessionType(TypeDefinition objdef) throws EcmaScriptException
			{
				return type;
			}
		};
	}

	@Test
	public void staticCallWithoutInvokedObjectIsWrapped()
	{
		final GtEvaluator evaluator = evaluator();
		EvaluatorAccess.setAccessor(() -> evaluator);
		WrapperAspect aspect = new WrapperAspect();
		aspect.configure("Test.App.Audit.before, Test.App.Audit.after");
		ESValue[] arguments = {new ESString("x")};

		aspect.start(null, "Test.App.Calc.total", arguments);
		aspect.end(null, "Test.App.Calc.total", arguments, null, null);

		assertEquals("[before1x, after2pre result]", calls.toString());
	}
}
