/*
 * Acts as the SIP user agent of many users at once over a single stack and UDP listening point.
 * Outgoing requests are built by createRequest from the sending user's own address and sent
 * through client transactions. Incoming requests reach processRequest, and answers to sent ones
 * reach processResponse; both pick a listener by the user part of a SIP URI. The Call-ID is the
 * invite ID throughout. pendingInvites, dialogs and callUsers are keyed by it and carry a call's
 * state from INVITE through acceptance, REFER and BYE.
 */
package com.norlabex.SIP.jain;

import com.norlabex.SIP.ISIPListener;
import com.norlabex.SIP.ISIPService;
import com.norlabex.common.sip.ISIPEvent;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.systemProperties.SystemProperties;

import java.net.InetAddress;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipException;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.address.SipURI;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.ContactHeader;
import javax.sip.header.ContentTypeHeader;
import javax.sip.header.EventHeader;
import javax.sip.header.FromHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.MaxForwardsHeader;
import javax.sip.header.ReferToHeader;
import javax.sip.header.ToHeader;
import javax.sip.header.ViaHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * The SIP service of this server over JAIN SIP: one SIP stack listening on routing.sip.host and
 * routing.sip.port (UDP; by default the loopback address and port 5060) acts as the user agent of
 * every user registered with it. Each registered user is reached at sip:user@host:port; requests
 * for it are handed to its listener, and the outcome of its own requests is reported to it.
 */
public class JAINSIPServiceProvider implements ISIPService, SipListener
{
	/**
	 * Set by the first getInstance call that succeeds, and never replaced after that.
	 */
	private static JAINSIPServiceProvider s_instance;

	/**
	 * All set once by the constructor. host and port also appear in every address this class
	 * writes, through getSIPAddress and each Via.
	 */
	private final SipProvider sipProvider;
	private final AddressFactory addressFactory;
	private final HeaderFactory headerFactory;
	private final MessageFactory messageFactory;
	private final String host;
	private final int port;
	/**
	 * One counter feeds From tags, To tags and CSeq numbers alike, so each new request takes two
	 * values. Starting from 1, the first createRequest uses From tag 2 and CSeq 3.
	 */
	private final AtomicLong cseq = new AtomicLong(1);

	/** The listener of each registered user. */
	private final Map<String, ISIPListener> listeners = Collections.synchronizedMap(new HashMap<String, ISIPListener>());

	/** The INVITEs received and not yet accepted, and the dialogs of the calls, by Call-ID. */
	private final Map<String, ServerTransaction> pendingInvites = Collections.synchronizedMap(new HashMap<String, ServerTransaction>());
	/**
	 * Filled by accept on the called side and by a 2xx to an own INVITE on the calling side.
	 * Emptied by sendBye and by an incoming BYE.
	 */
	private final Map<String, Dialog> dialogs = Collections.synchronizedMap(new HashMap<String, Dialog>());

	/** The user each call belongs to, by Call-ID. */
	private final Map<String, String> callUsers = Collections.synchronizedMap(new HashMap<String, String>());

	/**
	 * Any failure from the SIP stack propagates to getInstance, which logs it.
	 */
	private JAINSIPServiceProvider() throws Exception
	{
		String configuredHost = SystemProperties.getValue("routing.sip.host");
		host = (configuredHost == null || configuredHost.trim().length() == 0) ? InetAddress.getLoopbackAddress().getHostAddress()
				: configuredHost.trim();
		int configuredPort = SystemProperties.getValueAsInt("routing.sip.port");
		port = configuredPort > 0 ? configuredPort : 5060;

		SipFactory sipFactory = SipFactory.getInstance();
		// Selects the NIST reference implementation of JAIN SIP, whose classes live under
		// gov.nist.
		sipFactory.setPathName("gov.nist");
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "cRE-" + host + "-" + port);
		SipStack sipStack = sipFactory.createSipStack(properties);
		addressFactory = sipFactory.createAddressFactory();
		headerFactory = sipFactory.createHeaderFactory();
		messageFactory = sipFactory.createMessageFactory();
		ListeningPoint listeningPoint = sipStack.createListeningPoint(host, port, ListeningPoint.UDP);
		sipProvider = sipStack.createSipProvider(listeningPoint);
		// Registered last, so no SIP event reaches this object before every final field is set.
		sipProvider.addSipListener(this);
	}

	/**
	 * @return the SIP service, started on first use; null when the SIP stack cannot start
	 */
	public static synchronized ISIPService getInstance()
	{
		// A failed start leaves s_instance null, so every later call tries again.
		if (s_instance == null)
		{
			try
			{
				s_instance = new JAINSIPServiceProvider();
			}
			catch (Exception e)
			{
				ShipsLog.out.asError("Cannot start the SIP stack");
				ShipsLog.out.asError(e);
			}
		}
		return s_instance;
	}

	@Override
	public String getSIPAddress(String userID)
	{
		return "sip:" + userID + "@" + host + ":" + port;
	}

	@Override
	public void register(ISIPListener listener, long leaseDuration)
	{
		// Registration is only local: no REGISTER is sent, and a later listener with the same user
		// name replaces the earlier one.
		listeners.put(listener.getUserName(), listener);
		listener.onSuccessfulRegister();
	}

	@Override
	public void unregister(String userID, long timeout)
	{
		// An unknown userID changes nothing and triggers no callback.
		ISIPListener listener = listeners.remove(userID);
		if (listener != null)
		{
			listener.onSuccessfulUnregister();
		}
	}

	@Override
	public void invite(String userID, String payload, String sipAddress) throws SipException
	{
		Request request = createRequest(Request.INVITE, userID, sipAddress, payload);
		// Recorded before sending, so the Call-ID that the listener later gets as invite ID
		// already maps to the calling user.
		callUsers.put(((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId(), userID);
		sipProvider.getNewClientTransaction(request).sendRequest();
	}

	@Override
	public void accept(String userID, String inviteID) throws SipException
	{
		// Removed before answering, so an invite can be accepted once. A second accept, or one
		// after a CANCEL, throws.
		ServerTransaction transaction = pendingInvites.remove(inviteID);
		if (transaction == null)
		{
			throw new SipException("No invite " + inviteID + " is waiting to be accepted");
		}
		try
		{
			Response ok = messageFactory.createResponse(Response.OK, transaction.getRequest());
			ok.addHeader(contact(userID));
			((ToHeader) ok.getHeader(ToHeader.NAME)).setTag(Long.toString(cseq.incrementAndGet()));
			transaction.sendResponse(ok);
			// Kept under the same Call-ID, so refer and sendBye can find the call.
			dialogs.put(inviteID, transaction.getDialog());
		}
		catch (ParseException | javax.sip.InvalidArgumentException e)
		{
			throw new SipException("Cannot accept invite " + inviteID, e);
		}
	}

	@Override
	public void refer(String userID, String dialogID, String referToSipAddress) throws SipException
	{
		// dialogID is the Call-ID of an INVITE that was accepted here or answered with 2xx.
		Dialog dialog = dialogs.get(dialogID);
		if (dialog == null)
		{
			throw new SipException("No dialog " + dialogID);
		}
		Request refer = dialog.createRequest(Request.REFER);
		try
		{
			ReferToHeader referTo = headerFactory.createReferToHeader(addressFactory.createAddress(referToSipAddress));
			refer.addHeader(referTo);
		}
		catch (ParseException e)
		{
			throw new SipException("Cannot refer to " + referToSipAddress, e);
		}
		// The broker of the answer is processResponse, which reports a 2xx to this REFER as
		// onReferAccept.
		dialog.sendRequest(sipProvider.getNewClientTransaction(refer));
	}

	@Override
	public void sendBye(String inviteID, String killingSipUserName)
	{
		// Removed before sending, so a repeated call for the same invite only logs. Send failures
		// are logged, not thrown.
		Dialog dialog = dialogs.remove(inviteID);
		if (dialog == null)
		{
			ShipsLog.out.asDebug("No dialog to end for invite [" + inviteID + "]");
			return;
		}
		try
		{
			dialog.sendRequest(sipProvider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
		}
		catch (SipException e)
		{
			ShipsLog.out.asError(e);
		}
	}

	@Override
	public void notify(String userID, String sipAddress, ISIPEvent event) throws SipException
	{
		// The event's value becomes the text/plain body. The Event header and a Subscription-State
		// of active are added after the request is built.
		Request request = createRequest(Request.NOTIFY, userID, sipAddress, event.getValue());
		try
		{
			request.addHeader(headerFactory.createEventHeader(event.getEventType()));
			request.addHeader(headerFactory.createSubscriptionStateHeader("active"));
		}
		catch (ParseException e)
		{
			throw new SipException("Cannot notify " + sipAddress, e);
		}
		sipProvider.getNewClientTransaction(request).sendRequest();
	}

	@Override
	public void sendMessage(String userID, String sipAddress, String message) throws SipException
	{
		sipProvider.getNewClientTransaction(createRequest(Request.MESSAGE, userID, sipAddress, message)).sendRequest();
	}

	@Override
	public void sendMessageToUser(String userID, String toUserID, String message) throws SipException
	{
		// The recipient is addressed on this same host and port.
		sendMessage(userID, getSIPAddress(toUserID), message);
	}

	/**
	 * A client connected from one address now acts for another: requests for the second user go
	 * to the first one's listener.
	 */
	@Override
	public void onConnection(String from, String to)
	{
		// Afterwards both names share one listener. A null to, or a from with no listener, changes
		// nothing.
		ISIPListener listener = listeners.get(from);
		if (listener != null && to != null)
		{
			listeners.put(to, listener);
		}
	}

	private Request createRequest(String method, String userID, String sipAddress, String body) throws SipException
	{
		try
		{
			// sipAddress must be a SIP URI; it is both the Request-URI and the To address. The To
			// carries no tag because the request is sent outside any dialog.
			SipURI requestURI = (SipURI) addressFactory.createURI(sipAddress);
			Address fromAddress = addressFactory.createAddress(getSIPAddress(userID));
			FromHeader from = headerFactory.createFromHeader(fromAddress, Long.toString(cseq.incrementAndGet()));
			ToHeader to = headerFactory.createToHeader(addressFactory.createAddress(requestURI), null);
			List<ViaHeader> vias = new ArrayList<ViaHeader>();
			// The Via names this stack's own host, port and UDP transport, so responses come back
			// to the listening point.
			vias.add(headerFactory.createViaHeader(host, port, ListeningPoint.UDP, null));
			CSeqHeader cSeq = headerFactory.createCSeqHeader(cseq.incrementAndGet(), method);
			MaxForwardsHeader maxForwards = headerFactory.createMaxForwardsHeader(70);
			CallIdHeader callId = sipProvider.getNewCallId();
			Request request = messageFactory.createRequest(requestURI, method, callId, cSeq, from, to, vias, maxForwards);
			request.addHeader(contact(userID));
			// A null body sends no content, while an empty string still sets a text/plain body of
			// length zero.
			if (body != null)
			{
				ContentTypeHeader contentType = headerFactory.createContentTypeHeader("text", "plain");
				request.setContent(body, contentType);
			}
			return request;
		}
		catch (ParseException | javax.sip.InvalidArgumentException e)
		{
			throw new SipException("Cannot address " + sipAddress, e);
		}
	}

	private ContactHeader contact(String userID) throws ParseException
	{
		return headerFactory.createContactHeader(addressFactory.createAddress(getSIPAddress(userID)));
	}

	private static String body(javax.sip.message.Message message)
	{
		// Decoded with the platform default charset. A message without content yields an empty
		// string.
		byte[] content = message.getRawContent();
		return content == null ? "" : new String(content);
	}

	private static String userOf(javax.sip.address.URI uri)
	{
		// Non-SIP URIs give null instead of throwing.
		return (uri instanceof SipURI) ? ((SipURI) uri).getUser() : null;
	}

	/**
	 * Hands a request to the listener of the user it is addressed to, and answers it.
	 */
	@Override
	public void processRequest(RequestEvent requestEvent)
	{
		Request request = requestEvent.getRequest();
		String method = request.getMethod();
		String callID = ((CallIdHeader) request.getHeader(CallIdHeader.NAME)).getCallId();
		SipURI fromURI = (SipURI) ((FromHeader) request.getHeader(FromHeader.NAME)).getAddress().getURI();
		// The listener is chosen by the user part of the Request-URI, that is, the user being
		// called.
		ISIPListener listener = listeners.get(userOf(request.getRequestURI()));
		try
		{
			// An ACK gets no response. When its Request-URI names no registered user, the user
			// recorded for its Call-ID at INVITE time is used instead.
			if (Request.ACK.equals(method))
			{
				String user = callUsers.get(callID);
				if (listener == null && user != null)
				{
					listener = listeners.get(user);
				}
				if (listener != null)
				{
					listener.onSuccessfulAccept(callID);
				}
				return;
			}
			ServerTransaction transaction = requestEvent.getServerTransaction();
			// A request the stack gave no transaction for gets one here, so it can be answered.
			if (transaction == null)
			{
				transaction = sipProvider.getNewServerTransaction(request);
			}
			// A request for an unknown user gets 404 Not Found and nothing more.
			if (listener == null)
			{
				transaction.sendResponse(messageFactory.createResponse(Response.NOT_FOUND, request));
				return;
			}
			if (Request.INVITE.equals(method))
			{
				// Only 180 Ringing goes out now. The transaction waits here until accept sends 200
				// OK or a CANCEL ends it.
				pendingInvites.put(callID, transaction);
				callUsers.put(callID, listener.getUserName());
				transaction.sendResponse(messageFactory.createResponse(Response.RINGING, request));
				// The listener gets the Call-ID as invite ID, the caller's user part and the body.
				listener.onInvite(callID, fromURI.getUser(), body(request));
				return;
			}
			if (Request.REFER.equals(method))
			{
				// Answered 202 Accepted before the listener hears of it. A REFER without Refer-To
				// passes null.
				transaction.sendResponse(messageFactory.createResponse(Response.ACCEPTED, request));
				ReferToHeader referTo = (ReferToHeader) request.getHeader(ReferToHeader.NAME);
				listener.onRefer(referTo == null ? null : referTo.getAddress().getURI().toString());
				return;
			}
			if (Request.CANCEL.equals(method))
			{
				// The CANCEL itself always gets 200. The INVITE it cancels gets 487 Request
				// Terminated, and the listener gets onBye, only while that invite is still
				// pending.
				transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
				ServerTransaction invite = pendingInvites.remove(callID);
				if (invite != null)
				{
					invite.sendResponse(messageFactory.createResponse(Response.REQUEST_TERMINATED, invite.getRequest()));
					listener.onBye(callID);
				}
				return;
			}
			// Every other method, including ones not handled below, is answered 200 OK before the
			// listener is called.
			transaction.sendResponse(messageFactory.createResponse(Response.OK, request));
			if (Request.MESSAGE.equals(method))
			{
				listener.onMessage(fromURI, body(request));
			}
			else if (Request.NOTIFY.equals(method))
			{
				EventHeader event = (EventHeader) request.getHeader(EventHeader.NAME);
				listener.onNotify(fromURI, event == null ? null : event.getEventType(), body(request));
			}
			else if (Request.SUBSCRIBE.equals(method))
			{
				EventHeader event = (EventHeader) request.getHeader(EventHeader.NAME);
				listener.onSubscribe(fromURI, event == null ? null : event.getEventType());
			}
			else if (Request.BYE.equals(method))
			{
				// Drops the call's dialog, so a later sendBye for it only logs.
				dialogs.remove(callID);
				listener.onBye(callID);
			}
		}
		catch (Exception e)
		{
			ShipsLog.out.asError("Cannot handle SIP " + method);
			ShipsLog.out.asError(e);
		}
	}

	/**
	 * Reports the outcome of a request to the listener of the user that sent it.
	 */
	@Override
	public void processResponse(ResponseEvent responseEvent)
	{
		Response response = responseEvent.getResponse();
		int status = response.getStatusCode();
		// Provisional responses such as 180 Ringing are skipped; only final ones, 200 and up, go
		// further.
		if (status < 200)
		{
			return;
		}
		String method = ((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getMethod();
		String callID = ((CallIdHeader) response.getHeader(CallIdHeader.NAME)).getCallId();
		SipURI fromURI = (SipURI) ((FromHeader) response.getHeader(FromHeader.NAME)).getAddress().getURI();
		SipURI toURI = (SipURI) ((ToHeader) response.getHeader(ToHeader.NAME)).getAddress().getURI();
		// The request came from one of this service's users, found by the From user part. A
		// response for an unknown user is dropped.
		ISIPListener listener = listeners.get(fromURI.getUser());
		if (listener == null)
		{
			return;
		}
		try
		{
			// A 404 is reported as onNotFound whatever the request method, before the INVITE
			// check.
			if (status == Response.NOT_FOUND)
			{
				listener.onNotFound();
			}
			else if (Request.INVITE.equals(method))
			{
				// Any other failure of an INVITE reaches the listener with its code; a 486, for
				// example, becomes onInviteError(486).
				if (status >= 300)
				{
					listener.onInviteError(status);
					return;
				}
				Dialog dialog = responseEvent.getDialog();
				// A 2xx to an own INVITE is stored as the call's dialog. It is acknowledged with
				// that response's CSeq number, and only then reported.
				dialogs.put(callID, dialog);
				dialog.sendAck(dialog.createAck(((CSeqHeader) response.getHeader(CSeqHeader.NAME)).getSeqNumber()));
				listener.onSuccessfulInvite(callID);
			}
			else if (status < 300)
			{
				if (Request.MESSAGE.equals(method))
				{
					listener.onSuccesfulMessage(toURI);
				}
				else if (Request.NOTIFY.equals(method))
				{
					listener.onSuccessfulNotify(toURI);
				}
				else if (Request.SUBSCRIBE.equals(method))
				{
					listener.onSuccessfulSubscribe(toURI);
				}
				else if (Request.REFER.equals(method))
				{
					listener.onReferAccept(responseEvent.getClientTransaction());
				}
			}
		}
		catch (Exception e)
		{
			ShipsLog.out.asError("Cannot handle the SIP response to " + method);
			ShipsLog.out.asError(e);
		}
	}

	@Override
	public void processTimeout(TimeoutEvent timeoutEvent)
	{
		// Only logged: no listener is told that its request got no answer.
		ShipsLog.out.asWarning("SIP request timed out");
	}

	@Override
	public void processIOException(IOExceptionEvent exceptionEvent)
	{
		ShipsLog.out.asWarning("SIP I/O failure with " + exceptionEvent.getHost() + ":" + exceptionEvent.getPort());
	}

	/**
	 * Nothing is kept per transaction, so nothing needs clearing here.
	 */
	@Override
	public void processTransactionTerminated(TransactionTerminatedEvent transactionTerminatedEvent)
	{
	}

	@Override
	public void processDialogTerminated(DialogTerminatedEvent dialogTerminatedEvent)
	{
		// Only callUsers is cleared here. Entries in dialogs and pendingInvites are removed by
		// accept, CANCEL, sendBye and BYE.
		callUsers.remove(dialogTerminatedEvent.getDialog().getCallId().getCallId());
	}
}
