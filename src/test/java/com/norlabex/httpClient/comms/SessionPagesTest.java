/*
 * Runs two entry points against FakeWeb: the exception handler the factory picks for an
 * invalidated session, and the request factory for a request that has no session. The request
 * factory is run under both values of the security property.
 */
package com.norlabex.httpClient.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.httpClient.FakeWeb;
import com.norlabex.httpClient.comms.httpExceptionHandler.HttpExceptionHandlerFactory;
import com.norlabex.httpClient.comms.requests.DisplayLoginRequest;
import com.norlabex.httpClient.comms.requests.IRequest;
import com.norlabex.httpClient.comms.requests.RequestFactory;
import com.norlabex.systemProperties.SystemProperties;

import org.junit.After;
import org.junit.Test;

/**
 * What the web client answers a request whose session has expired or is unknown.
 */
public class SessionPagesTest
{
	@After
	public void tearDown()
	{
		// Resets the override after each test, because the second test leaves security on for
		// whatever runs next.
		SystemProperties.setOverrideValue("webClient.security.securityOn", "false");
	}

	@Test
	public void expiredSessionGetsTheExpiredPage()
	{
		FakeWeb web = new FakeWeb();
		// The handler ends the session and forwards exactly once. The expected path is computed
		// from the same request, so it matches whatever StandardPages builds from FakeWeb's fixed
		// paths.
		new HttpExceptionHandlerFactory().createExceptionHandler(new IllegalStateException("session invalidated"))
			.processHttpException(web.request, web.response);
		assertTrue(web.invalidated);
		assertEquals(1, web.forwards.size());
		assertEquals(StandardPages.getExpiredPageUrl(web.request), web.forwards.get(0));
	}

	@Test
	public void unknownSessionGoesToLoginOnlyWithSecurityOn()
	{
		FakeWeb web = new FakeWeb();
		// A request with no session but with a parameter naming an initial process gives a login
		// request only when security is on.
		web.hasSession = false;
		web.parameters.put("gtxInitialProcess", "Main.Forms.Customer");

		SystemProperties.setOverrideValue("webClient.security.securityOn", "false");
		IRequest plain = new RequestFactory().createRequest(null, web.request);
		assertFalse(plain instanceof DisplayLoginRequest);

		SystemProperties.setOverrideValue("webClient.security.securityOn", "true");
		IRequest secured = new RequestFactory().createRequest(null, web.request);
		assertTrue(secured instanceof DisplayLoginRequest);
	}
}
