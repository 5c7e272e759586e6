/*
 * Answers a request that failed the authorisation check with HTTP 401 and the standard
 * unauthorised page, served through Acceptor.replyWithStaticPage.
 */
package com.norlabex.httpClient.comms.requests;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.httpClient.comms.Acceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SessionUnauthorisedRequest implements IRequest {

	@Override
	public void processRequest(HttpServletRequest request, HttpServletResponse response) {
		// The status is set first so it is already in place before the page body is written and
		// the response is committed.
		response.setStatus(401);
		Acceptor.replyWithStaticPage(request, response, StandardPages.getUnauthorisedPageUrl());
	}

}
