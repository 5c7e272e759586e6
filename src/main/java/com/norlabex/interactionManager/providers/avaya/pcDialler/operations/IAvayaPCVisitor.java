/*
 * Declares one boolean handle overload for each dialler message class, plus a catch-all that takes
 * IAvayaPCMessage. The classes come from the commands packages (system, jobSetup, working,
 * connection, cancelSearch) and from the events package. An implementation listens for dialler
 * messages and reacts to each type in its own method. The operation classes in this package
 * override only the overloads for the replies they wait for. Every override shown returns true
 * once it has looked at the message, whether or not it acted on it.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

import com.norlabex.interactionManager.init.IChannelProviderEventListener;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.IAvayaPCMessage;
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
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.DialerMode;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.DoNotCall;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.FindFirstRecord;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.FindNextRecord;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.FinishedItem;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.GetHeadsetVol;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working.GetScreen;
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
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.UnitEnd;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.XferCustHangup;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events.XferTrunkHangup;

/**
 * Extends the generic provider listener, fixed to IAvayaPCMessage. InitialiseOperation passes
 * itself to a connection's registerEventListener and then receives the dialler's START through its
 * handle override, so messages from a connection reach these overloads. The boolean is what an
 * override reports back to its caller. The shown overrides return true even when they ignore a
 * message, such as a ListJobs reply that is neither data nor complete.
 */
public interface IAvayaPCVisitor extends
		IChannelProviderEventListener<IAvayaPCMessage> {
	/**
	 * The overloads from LogIoStop through ListJobs take classes from the commands.system package.
	 * A command class handled here is the dialler's reply to that command. As the list operations
	 * show, a reply can come as data messages followed by a completion message, told apart by
	 * isDataMessage and isCompleteMessage.
	 */
	boolean handle(LogIoStop message);

	boolean handle(LogIoStart message);

	boolean handle(SetPassword message);

	boolean handle(SetWorkClass message);

	boolean handle(DetachJob message);

	boolean handle(ListCallLists message);

	boolean handle(ListKeys message);

	boolean handle(EchoOff message);

	boolean handle(ListState message);

	boolean handle(EchoOn message);

	boolean handle(DumpData message);

	boolean handle(SendMessage message);

	boolean handle(ListCallFields message);

	boolean handle(AttachJob message);

	/**
	 * ListAvailableJobsOperation overrides this overload: it sends ListJobs with code A and
	 * forwards the job field names from each data reply to the channel provider.
	 */
	boolean handle(ListJobs message);

	/**
	 * CancelSearch comes from its own commands.cancelSearch package; the overloads from AvailWork
	 * through ListUnits take the commands.jobSetup classes.
	 */
	boolean handle(CancelSearch message);

	boolean handle(AvailWork message);

	boolean handle(SetNotifyKeyField message);

	boolean handle(ClearDataSet message);

	/**
	 * ListDataFieldsOperation overrides this overload and passes each data reply whole to the
	 * channel provider, for the inbound or outbound list chosen when the operation was built.
	 */
	boolean handle(ListDataFields message);

	boolean handle(SetUnit message);

	boolean handle(SetDataField message);

	boolean handle(ListUnits message);

	/**
	 * From SetCallback through ReadyNextItem the overloads take the commands.working classes.
	 */
	boolean handle(SetCallback message);

	boolean handle(MoFlashBlind message);

	/**
	 * ListCallbackFmtOperation overrides this overload; from the data reply it sets the channel
	 * provider's date format and the highest phone number index, parsed with Integer.parseInt.
	 */
	boolean handle(ListCallbackFmt message);

	boolean handle(ManualCall message);

	boolean handle(HoldCall message);

	boolean handle(FindFirstRecord message);

	boolean handle(DialerMode message);

	boolean handle(ReadField message);

	boolean handle(NoFurtherWork message);

	boolean handle(HookFlashLine message);

	boolean handle(FinishedItem message);

	boolean handle(ManagedCall message);

	boolean handle(DialDigit message);

	boolean handle(UnholdCall message);

	boolean handle(MoFlashSupv message);

	boolean handle(GetHeadsetVol message);

	boolean handle(UpdateField message);

	boolean handle(TransferCall message);

	boolean handle(HangupCall message);

	boolean handle(DoNotCall message);

	boolean handle(FindNextRecord message);

	boolean handle(ReleaseLine message);

	boolean handle(AdjustHeadset message);

	boolean handle(GetScreen message);

	boolean handle(ReadyNextItem message);

	/**
	 * Logon through ConnHeadset take the commands.connection classes.
	 */
	boolean handle(Logon message);

	boolean handle(ReserveHeadset message);

	boolean handle(Logoff message);

	boolean handle(LogonAcd message);

	boolean handle(LogoffAcd message);

	boolean handle(DisconnHeadset message);

	boolean handle(FreeHeadset message);

	boolean handle(ConnHeadset message);

	/**
	 * From AORNotify through ReceiveMessage the overloads take classes from the events package
	 * rather than the commands packages.
	 */
	boolean handle(AORNotify message);

	boolean handle(CallNotify message);

	boolean handle(IicbOnline message);

	boolean handle(IicbAbort message);

	boolean handle(UnitEnd message);

	/**
	 * InitialiseOperation overrides this overload: START on a newly opened connection ends
	 * initialisation. The operation's cleanupOperation runs first, then an AvayaPCEventHandler is
	 * registered on that connection, and the channel provider is told of success.
	 */
	boolean handle(START message);

	boolean handle(JobTransLink message);

	boolean handle(PreviewRecord message);

	boolean handle(XferCustHangup message);

	boolean handle(IicbOffline message);

	boolean handle(JobEnd message);

	boolean handle(JobTransRequest message);

	boolean handle(IicbFeNotify message);

	boolean handle(AutoReleaseLine message);

	boolean handle(ManCallAnswered message);

	boolean handle(SystemError message);

	boolean handle(HeadsetConnBroken message);

	boolean handle(XferTrunkHangup message);

	boolean handle(ReceiveMessage message);

	/**
	 * Catch-all for any IAvayaPCMessage. Overloads are resolved at compile time from the
	 * argument's declared type, so a caller holding a reference typed as IAvayaPCMessage reaches
	 * only this method. A specific overload above runs only when the caller passes the concrete
	 * class, for example from code inside that class or after a cast.
	 */
	boolean handle(IAvayaPCMessage message);
}
