package com.norlabex.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Records the calls of a hand-written mock and hands back the results and exceptions a test
 * scripted for them. Each call opens a parameter set under its name and records its arguments by
 * position.
 */
public class BaseMockObject {

	private final Map<String, List<Object[]>> invocations = new HashMap<String, List<Object[]>>();

	private final Map<String, Object> results = new HashMap<String, Object>();

	private final Map<String, Exception> exceptions = new HashMap<String, Exception>();

	private final Vector<String> callHistory = new Vector<String>();

	public void mockBeginParameterSet(String callName) {
		List<Object[]> calls = invocations.get(callName);
		if (calls == null) {
			calls = new ArrayList<Object[]>();
			invocations.put(callName, calls);
		}
		calls.add(new Object[0]);
		callHistory.add(callName);
	}

	/** Records an argument of the latest call of that name. */
	public void mockRecordMethodParameter(String callName, int index, Object value) {
		List<Object[]> calls = invocations.get(callName);
		if (calls == null || calls.isEmpty()) {
			mockBeginParameterSet(callName);
			calls = invocations.get(callName);
		}
		Object[] parameters = calls.get(calls.size() - 1);
		if (parameters.length <= index) {
			parameters = Arrays.copyOf(parameters, index + 1);
			calls.set(calls.size() - 1, parameters);
		}
		parameters[index] = value;
	}

	public void mockSetResult(String callName, Object result) {
		results.put(callName, result);
	}

	public Object mockGetResult(String callName) {
		return results.get(callName);
	}

	public void mockSetExceptionResult(String callName, Exception exception) {
		exceptions.put(callName, exception);
	}

	public Exception mockGetException(String callName) {
		return exceptions.get(callName);
	}

	/**
	 * @return the arguments of the invocation (counting from 0) of the call, or null with the
	 *         reason appended to the message
	 */
	public Object[] mockGetMethodParameters(String callName, int invocation, StringBuffer message) {
		List<Object[]> calls = invocations.get(callName);
		if (calls == null || invocation < 0 || invocation >= calls.size()) {
			if (message != null) {
				message.append(callName).append(" was called ").append(calls == null ? 0 : calls.size())
						.append(" times; invocation ").append(invocation).append(" does not exist");
			}
			return null;
		}
		return calls.get(invocation);
	}

	/**
	 * @return null when the invocation had the expected arguments, else what differs
	 */
	public String mockCheckMethodParameters(String callName, int invocation, Object[] expected) {
		StringBuffer message = new StringBuffer();
		Object[] actual = mockGetMethodParameters(callName, invocation, message);
		if (actual == null) {
			return message.toString();
		}
		if (actual.length != expected.length) {
			return callName + " invocation " + invocation + " had " + actual.length + " arguments, expected " + expected.length;
		}
		for (int i = 0; i < expected.length; i++) {
			boolean same = expected[i] == null ? actual[i] == null
					: (expected[i] instanceof Object[] && actual[i] instanceof Object[])
							? Arrays.equals((Object[]) expected[i], (Object[]) actual[i]) : expected[i].equals(actual[i]);
			if (!same) {
				return callName + " invocation " + invocation + " argument " + i + " was " + actual[i] + ", expected " + expected[i];
			}
		}
		return null;
	}

	public Vector mockGetCallHistory() {
		return callHistory;
	}

	public void mockReset() {
		invocations.clear();
		results.clear();
		exceptions.clear();
		callHistory.clear();
	}
}
