package com.norlabex.common.util.testing;

import org.jmock.core.Constraint;
import org.jmock.core.Invocation;
import org.jmock.core.Stub;

/**
 * A jMock constraint that accepts any argument and a stub that returns the argument it accepted.
 */
public class ReturnableParameterCatcher implements Constraint, Stub {

	private Object caught;

	public boolean eval(Object argument) {
		caught = argument;
		return true;
	}

	public Object invoke(Invocation invocation) throws Throwable {
		return caught;
	}

	public StringBuffer describeTo(StringBuffer buffer) {
		return buffer.append("returns its argument");
	}
}
