package com.norlabex.httpClient.comms.httpExceptionHandler;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jmock.Mock;
import org.jmock.cglib.MockObjectTestCase;

/**
 * Utility class for handling error exceptions
 * means that each test doesn't have to do it.
 * Creates the jMock objects needed for unit 
 * testing, and interfaces with the Error Handler
 * hierarchy to test they do what they should.
 */
public abstract class ErrorHandlerTestCase extends MockObjectTestCase {

	/**
	 * The Error Handler class under test
	 */
	protected AbstractHttpExceptionHandler handler;
	
	/**
	 * The mock HttpServletRequest object...
	 */
	protected Mock httpRequest;
	/**
	 * Mock session that every getSession call on the request returns.
	 */
	protected Mock httpSession;
	
	/**
	 * The mock HttpServletResponse object...
	 */
	protected Mock httpResponse;
	
	/**
	 * The mock RequestDispatcher object...
	 */
	protected Mock requestDispatcher;
	
	
	/**
	 * Creates the mock objects.
	 */
	public void setUp() {
		
		this.httpRequest = mock(HttpServletRequest.class);
		this.httpResponse = mock(HttpServletResponse.class);
		this.httpSession = mock(HttpSession.class);
		this.requestDispatcher = mock(RequestDispatcher.class);
		

		// Permissive stubs let any call without an expectation pass.
		this.httpRequest.stubs();
		
		// Each test must forward exactly once and invalidate the session exactly once, or
		// verification fails.
		this.requestDispatcher.expects(once()).method("forward");
		this.httpSession.expects(once()).method("invalidate");
		this.httpResponse.stubs();
		
		// getSession with any argument returns the mock session, so handlers always take the
		// session-present path.
		this.httpRequest.stubs()
						.method("getSession")
						.will(returnValue(httpSession.proxy()));
	}
}
