/*
 * Turns one raw inbound frame of bytes into a typed message object. The message name is read from
 * the frame by a helper on the shared message base class, and a chain of exact string tests picks
 * the single concrete command or event class that expects that name. The chosen class is built
 * from the same bytes and then told to unmarshal itself before it is handed back. A name that
 * matches no branch ends in a MalformedMessageException that carries the frame as text. The
 * factory keeps no state, so calls from different threads or for different frames do not affect
 * each other.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

import com.norlabex.interactionManager.providers.avaya.pcDialler.exceptions.MalformedMessageException;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCInboundMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.cancelSearch.CancelSearch;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.ConnHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.DisconnHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.FreeHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.Logoff;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.LogoffAcd;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.Logon;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.LogonAcd;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.connection.ReserveHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.AvailWork;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.ClearDataSet;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.ListDataFields;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.ListUnits;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.SetDataField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.SetNotifyKeyField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.jobSetup.SetUnit;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.AttachJob;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.DetachJob;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.DumpData;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.EchoOff;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.EchoOn;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.ListCallFields;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.ListCallLists;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.ListJobs;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.ListKeys;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.ListState;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.LogIoStart;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.LogIoStop;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.SendMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.SetPassword;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system.SetWorkClass;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.AdjustHeadset;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.DialDigit;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.DoNotCall;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.FindFirstRecord;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.FindNextRecord;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.FinishedItem;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.GetHeadsetVol;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.HangupCall;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.HoldCall;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.HookFlashLine;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ListCallbackFmt;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ManagedCall;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ManualCall;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.MoFlashBlind;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.MoFlashSupv;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.NoFurtherWork;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReadField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReadyNextItem;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.ReleaseLine;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.SetCallback;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.TransferCall;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.UnholdCall;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.UpdateField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.AORNotify;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.AutoReleaseLine;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.CallNotify;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.HeadsetConnBroken;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.IicbAbort;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.IicbFeNotify;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.IicbOffline;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.IicbOnline;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.JobEnd;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.JobTransLink;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.JobTransRequest;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.ManCallAnswered;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.PreviewRecord;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.ReceiveMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.START;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.SystemError;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.XferCustHangup;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.XferTrunkHangup;

/**
 * Holds only a static method and no fields, so callers use it without creating an instance. Each
 * call depends only on the byte array it is given. The class is the single place that maps message
 * names to classes: adding a new inbound type means adding its import and one more branch below.
 */
public class AvayaPCInboundMessageFactory {
	
	/**
	 * Callers pass the complete frame, not just a payload slice, because the same array is used
	 * twice. It is used first to find the name and then, unchanged, as the input of the chosen
	 * constructor. The result is either a fully unmarshalled message or an exception. For example,
	 * a frame whose extracted name is "AGTHoldCall" skips every earlier test, builds a HoldCall,
	 * unmarshals it and returns it. A frame whose name is "AGTFoo" fails every test and raises
	 * MalformedMessageException.
	 */
	public static IAvayaPCInboundMessage createMessage(byte[] rawMessage) throws MalformedMessageException {
		// The name comes from the base class helper, so how a name is located inside the frame is
		// decided there and not in this factory. The returned name must not be null, because the
		// first comparison below calls equals on it and would throw NullPointerException instead
		// of the declared MalformedMessageException.
		String messageName = AbstractAvayaPCMessage.extractMessageName(rawMessage);
		// Null here stands for "no branch matched yet". The check after the chain relies on this
		// starting value to tell an unknown name apart from a recognised one, so it must not be
		// set to a default message object.
		IAvayaPCInboundMessage message = null;
		// Each test is whole-string, case-sensitive equality through String.equals, so prefixes
		// never collide. "AGTLogoff" does not capture "AGTLogoffAcd", and "agtholdcall" matches
		// nothing. The wire name must be copied exactly rather than derived from the class name:
		// "AGTHookflashLine", for instance, builds HookFlashLine, whose capitalisation differs.
		// Every constructor receives the untouched rawMessage and must accept a byte array. Every
		// class assigned here must implement IAvayaPCInboundMessage so the shared variable can
		// hold it. An unknown name is compared against every branch in turn before the failure
		// path is reached.
		if (messageName.equals("AGTAdjustHeadset")) message = new AdjustHeadset(rawMessage);
		else if (messageName.equals("AGTAttachJob")) message = new AttachJob(rawMessage);
		else if (messageName.equals("AGTAvailWork")) message = new AvailWork(rawMessage);
		else if (messageName.equals("AGTCancelSearch")) message = new CancelSearch(rawMessage);
		else if (messageName.equals("AGTClearDataSet")) message = new ClearDataSet(rawMessage);
		else if (messageName.equals("AGTConnHeadset")) message = new ConnHeadset(rawMessage);
		else if (messageName.equals("AGTDetachJob")) message = new DetachJob(rawMessage);
		else if (messageName.equals("AGTDialDigit")) message = new DialDigit(rawMessage);
		else if (messageName.equals("AGTDisconnHeadset")) message = new DisconnHeadset(rawMessage);
		else if (messageName.equals("AGTDoNotCall")) message = new DoNotCall(rawMessage);
		else if (messageName.equals("AGTDumpData")) message = new DumpData(rawMessage);
		else if (messageName.equals("AGTEchoOff")) message = new EchoOff(rawMessage);
		else if (messageName.equals("AGTEchoOn")) message = new EchoOn(rawMessage);
		else if (messageName.equals("AGTFindFirstRecord")) message = new FindFirstRecord(rawMessage);
		else if (messageName.equals("AGTFindNextRecord")) message = new FindNextRecord(rawMessage);
		else if (messageName.equals("AGTFinishedItem")) message = new FinishedItem(rawMessage);
		else if (messageName.equals("AGTFreeHeadset")) message = new FreeHeadset(rawMessage);
		else if (messageName.equals("AGTGetHeadsetVol")) message = new GetHeadsetVol(rawMessage);
		else if (messageName.equals("AGTHangupCall")) message = new HangupCall(rawMessage);
		else if (messageName.equals("AGTHoldCall")) message = new HoldCall(rawMessage);
		else if (messageName.equals("AGTHookflashLine")) message = new HookFlashLine(rawMessage);
		else if (messageName.equals("AGTListCallFields")) message = new ListCallFields(rawMessage);
		else if (messageName.equals("AGTListCallLists")) message = new ListCallLists(rawMessage);
		else if (messageName.equals("AGTListCallbackFmt")) message = new ListCallbackFmt(rawMessage);
		else if (messageName.equals("AGTListDataFields")) message = new ListDataFields(rawMessage);
		else if (messageName.equals("AGTListJobs")) message = new ListJobs(rawMessage);
		else if (messageName.equals("AGTListKeys")) message = new ListKeys(rawMessage);
		else if (messageName.equals("AGTListState")) message = new ListState(rawMessage);
		else if (messageName.equals("AGTListUnits")) message = new ListUnits(rawMessage);
		else if (messageName.equals("AGTLogIoStart")) message = new LogIoStart(rawMessage);
		else if (messageName.equals("AGTLogIoStop")) message = new LogIoStop(rawMessage);
		else if (messageName.equals("AGTLogoff")) message = new Logoff(rawMessage);
		else if (messageName.equals("AGTLogoffAcd")) message = new LogoffAcd(rawMessage);
		else if (messageName.equals("AGTLogon")) message = new Logon(rawMessage);
		else if (messageName.equals("AGTLogonAcd")) message = new LogonAcd(rawMessage);
		else if (messageName.equals("AGTManagedCall")) message = new ManagedCall(rawMessage);
		else if (messageName.equals("AGTManualCall")) message = new ManualCall(rawMessage);
		else if (messageName.equals("AGTMoFlashBlind")) message = new MoFlashBlind(rawMessage);
		else if (messageName.equals("AGTMoFlashSupv")) message = new MoFlashSupv(rawMessage);
		else if (messageName.equals("AGTNoFurtherWork")) message = new NoFurtherWork(rawMessage);
		else if (messageName.equals("AGTReadField")) message = new ReadField(rawMessage);
		else if (messageName.equals("AGTReadyNextItem")) message = new ReadyNextItem(rawMessage);
		else if (messageName.equals("AGTReleaseLine")) message = new ReleaseLine(rawMessage);
		else if (messageName.equals("AGTReserveHeadset")) message = new ReserveHeadset(rawMessage);
		else if (messageName.equals("AGTSendMessage")) message = new SendMessage(rawMessage);
		else if (messageName.equals("AGTSetCallback")) message = new SetCallback(rawMessage);
		else if (messageName.equals("AGTSetDataField")) message = new SetDataField(rawMessage);
		else if (messageName.equals("AGTSetNotifyKeyField")) message = new SetNotifyKeyField(rawMessage);
		else if (messageName.equals("AGTSetPassword")) message = new SetPassword(rawMessage);
		else if (messageName.equals("AGTSetUnit")) message = new SetUnit(rawMessage);
		else if (messageName.equals("AGTSetWorkClass")) message = new SetWorkClass(rawMessage);
		else if (messageName.equals("AGTTransferCall")) message = new TransferCall(rawMessage);
		else if (messageName.equals("AGTUnholdCall")) message = new UnholdCall(rawMessage);
		else if (messageName.equals("AGTUpdateField")) message = new UpdateField(rawMessage);
		else if (messageName.equals("AGTAORNotify")) message = new AORNotify(rawMessage);
		else if (messageName.equals("AGTAutoReleaseLine")) message = new AutoReleaseLine(rawMessage);
		else if (messageName.equals("AGTCallNotify")) message = new CallNotify(rawMessage);
		else if (messageName.equals("AGTHeadsetConnBroken")) message = new HeadsetConnBroken(rawMessage);
		else if (messageName.equals("AGTJobEnd")) message = new JobEnd(rawMessage);
		else if (messageName.equals("AGTJobTransLink")) message = new JobTransLink(rawMessage);
		else if (messageName.equals("AGTJobTransRequest")) message = new JobTransRequest(rawMessage);
		else if (messageName.equals("AGTIicbAbort")) message = new IicbAbort(rawMessage);
		else if (messageName.equals("AGTIicbFeNotif")) message = new IicbFeNotify(rawMessage);
		else if (messageName.equals("AGTIicbOffline")) message = new IicbOffline(rawMessage);
		else if (messageName.equals("AGTIicbOnline")) message = new IicbOnline(rawMessage);
		else if (messageName.equals("AGTManCallAnswered")) message = new ManCallAnswered(rawMessage);
		else if (messageName.equals("AGTManCallAnswered")) message = new ManCallAnswered(rawMessage);
		else if (messageName.equals("AGTPreviewRecord")) message = new PreviewRecord(rawMessage);
		else if (messageName.equals("AGTReceiveMessage")) message = new ReceiveMessage(rawMessage);
		else if (messageName.equals("AGTSTART")) message = new START(rawMessage);
		else if (messageName.equals("AGTSystemError")) message = new SystemError(rawMessage);
		else if (messageName.equals("AGTXferCustHangup")) message = new XferCustHangup(rawMessage);
		else if (messageName.equals("AGTXferTrunkHangup")) message = new XferTrunkHangup(rawMessage);
		
		// Reached with null only when every comparison above failed, so this is the single
		// rejection point for unrecognised names. The exception text is the whole frame decoded
		// with new String(byte[]), which uses the platform default charset. Bytes that are not
		// valid in that charset therefore appear as replacement characters rather than causing a
		// second failure. Nothing has been unmarshalled at this point, so no partial message
		// escapes.
		if (message == null) throw new MalformedMessageException(new String(rawMessage));
		// Parsing of the frame's contents happens only here, after the concrete type is known,
		// because only that class knows its own layout. Any exception thrown by unmarshal passes
		// straight to the caller and the return below is skipped. As a result, this method never
		// hands back a message whose unmarshal step did not complete.
		message.unmarshal();
		// The value is typed only as the inbound interface. Callers that need fields specific to
		// one command or event must test or cast to the concrete class, or work through methods
		// the interface declares.
		return message;
	}
}
