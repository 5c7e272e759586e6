/*
 * Accepts SAP messages. The gtxInitialProcess parameter carries a process name and an action
 * joined at its last dot, so that "Mod.Pkg.Proc.ORDERS" means process "Mod.Pkg.Proc" and action
 * "ORDERS". getInitialProcess gives the base class the part before the dot, and
 * executeStatelessMethod takes the part after it. The whole request body, the x-tid header and the
 * action form a SapMessage, which is logged and run as a SOAP session on the bean. The result, or
 * the error string, is then written back with an SAP content type.
 */
package com.norlabex.httpClient.comms;

import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.client.soap.SapMessage;
import com.norlabex.common.j2ee.components.ejb.GTStatelessProcessEngine;
import com.norlabex.common.util.HttpLoggingUtility;
import com.norlabex.common.util.IOUtils;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class StatelessSapAcceptor extends StatelessAcceptor {
	private static final long serialVersionUID = -6944672177607857047L;

	public StatelessSapAcceptor() {
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		log("StatelessSapAcceptor Servlet initialised");
	}

	protected void executeStatelessMethod(GTStatelessProcessEngine ejb, String username, String password,
			String initialProcess, String initialParameters, HttpServletRequest request,
			HttpServletResponse response, String releaseName) throws Throwable {
		try {
			String tid = request.getHeader("x-tid");
			// getSession() with no argument creates a session when none exists, so both log lines
			// always have an id.
			ShipsLog.out.asInfo("**** SAP Request STARTED **** " + request.getSession().getId());

			String messageBody = extractMessageBody(request);
			// extractMessageBody returns null after any read or encoding failure. Rethrowing as
			// IOException sends that case to the catch below, which sets 500 unless the response
			// is committed.
			if (messageBody == null) {
				throw new IOException("Unable to read the SAP request body");
			}
			
			// the SAP action is the last segment of the initial process parameter
			String sapAction = request.getParameter("gtxInitialProcess");
			// Everything after the last dot, so "Mod.Pkg.Proc.ORDERS" gives "ORDERS".
			sapAction = sapAction.substring( sapAction.lastIndexOf(".") + 1, sapAction.length() );
			ISoapMessage msg = new SapMessage(tid, messageBody, sapAction);

			HttpLoggingUtility.logExternalRequest(msg.getEnvelopeString());
			
			// Credentials pass through as received, with no login check or decryption in this
			// class, together with an empty extra map.
			ISoapMessageResponse sapResponse = ejb.startSoapSession(initialProcess, msg, username, password,
					releaseName, new HashMap<>());
			ShipsLog.out.asInfo("**** SAP Request FINISHED **** " + request.getSession().getId());
			
			sendMessageResponse(response, sapResponse, request.getContentType());

		} catch (IOException e) {
			// Only I/O failures are handled here. Any other Throwable reaches
			// StatelessAcceptor.doGet, which logs it and sends 500 if it can.
			log("SAP request could not be processed", e);
			if (!response.isCommitted()) {
				response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		}
	}

	private String extractMessageBody(HttpServletRequest request) {
		try {
			// Reads the whole body into memory, then decodes it with the request's declared
			// charset, or UTF-8 when none is declared.
			byte[] responseBytes = IOUtils.readEntireStream(request.getInputStream());
			String encoding = request.getCharacterEncoding();
			if (encoding == null) {
				encoding = "utf-8";
			}
			return new String(responseBytes, encoding);

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void sendMessageResponse(HttpServletResponse response, ISoapMessageResponse soapResponse, String contentType) {
		try {
			String res;
			// Success sets 200 explicitly. A failure writes the error string but leaves the status
			// at whatever the response already holds.
			if (soapResponse.getSuccess()) {
				response.setStatus(200);
				res = soapResponse.getResult();
			} else {
				res = soapResponse.getErrorString();
			}
			response.setHeader("Content-Length", "" + res.length());
			// An IDoc request's content type is echoed back. Any other type, including a missing
			// one, is answered as application/x-sap.busdoc.
			if (!"application/x-sap.idoc".equals(contentType)) {
				response.setContentType("application/x-sap.busdoc");
			} else {
				response.setContentType(contentType);
			}
			PrintWriter writer = response.getWriter();
			writer.write(res.toCharArray());
			writer.flush();
			writer.close();

		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public String getServletInfo() {
		return "Stateless Sap Acceptor";
	}

	public void destroy() {
		log("Deactivating the Sap Acceptor");
	}

	public String getDescription() {
		return "Sap client acceptor";
	}

	/**
	 * Hands the base class the name before the last dot. A missing parameter stays null, and the
	 * base class then prints the info page.
	 */
	protected String getInitialProcess(HttpServletRequest request) {
		// the process name is everything before the trailing SAP action segment
		String initialProcess = request.getParameter("gtxInitialProcess");
		if (initialProcess != null)
			initialProcess = initialProcess.substring(0, initialProcess.lastIndexOf("."));

		return initialProcess;
	}
}
