/*
 * Gives dialler operations a base visitor whose handle overloads all return false and do nothing
 * else, so a subclass overrides only the message types its operation waits for. Incoming messages
 * enter through onMessageReceived, which passes this visitor to the message's accept method and
 * returns whatever accept returns. There are overloads for command types from the cancelSearch,
 * connection, jobSetup, system and working packages, for event types, and one for the plain
 * IAvayaPCMessage interface. The class holds no state, and onConnectionFailed ignores the failure
 * unless a subclass overrides it.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.operations;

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
 * A no-op implementation of {@link IAvayaPCVisitor} for subclasses.
 * 
 *
 */
public abstract class BaseAvayaPCVisitor implements IAvayaPCVisitor {

    /**
     * Entry point for a received message: accept gets this visitor, and its boolean comes back
     * unchanged, so the result depends on which handle overload the message reaches and whether a
     * subclass overrode it. A null response throws NullPointerException here, before any handle
     * runs.
     */
    public boolean onMessageReceived(IAvayaPCMessage response) {
        return response.accept(this);
    }

    public boolean handle(AdjustHeadset message) {
        return false;
    }

    public boolean handle(AORNotify message) {
        return false;
    }

    public boolean handle(AttachJob message) {
        return false;
    }

    public boolean handle(AutoReleaseLine message) {
        return false;
    }

    public boolean handle(AvailWork message) {
        return false;
    }

    /**
     * CallNotify comes from the events package, not the commands packages; like the command
     * overloads it is ignored unless a subclass overrides it.
     */
    public boolean handle(CallNotify message) {
        return false;
    }

    public boolean handle(CancelSearch message) {
        return false;
    }

    public boolean handle(ClearDataSet message) {
        return false;
    }

    /**
     * ConnectHeadsetOperation overrides this to clean up on a complete ConnHeadset reply and
     * return true; any visitor that does not override it keeps this false.
     */
    public boolean handle(ConnHeadset message) {
        return false;
    }

    public boolean handle(DetachJob message) {
        return false;
    }

    public boolean handle(DialDigit message) {
        return false;
    }

    public boolean handle(DialerMode message) {
        return false;
    }

    public boolean handle(DisconnHeadset message) {
        return false;
    }

    /**
     * CallOperationTestCase expects handleDoNotCallSuccess on the provider, and this default calls
     * nothing, so an operation tested that way has to override the handle overload for its own
     * message type.
     */
    public boolean handle(DoNotCall message) {
        return false;
    }

    public boolean handle(DumpData message) {
        return false;
    }

    public boolean handle(EchoOff message) {
        return false;
    }

    public boolean handle(EchoOn message) {
        return false;
    }

    /**
     * FindFirstRecord and FindNextRecord have separate overloads, so overriding one leaves the
     * other returning false.
     */
    public boolean handle(FindFirstRecord message) {
        return false;
    }

    public boolean handle(FindNextRecord message) {
        return false;
    }

    public boolean handle(FinishedItem message) {
        return false;
    }

    public boolean handle(FreeHeadset message) {
        return false;
    }

    public boolean handle(GetHeadsetVol message) {
        return false;
    }

    public boolean handle(GetScreen message) {
        return false;
    }

    public boolean handle(HangupCall message) {
        return false;
    }

    public boolean handle(HeadsetConnBroken message) {
        return false;
    }

    public boolean handle(HoldCall message) {
        return false;
    }

    public boolean handle(HookFlashLine message) {
        return false;
    }

    /**
     * IicbAbort, IicbFeNotify, IicbOffline and IicbOnline each have an overload of their own; a
     * subclass that cares about several of them must override each one.
     */
    public boolean handle(IicbAbort message) {
        return false;
    }

    public boolean handle(IicbFeNotify message) {
        return false;
    }

    public boolean handle(IicbOffline message) {
        return false;
    }

    public boolean handle(IicbOnline message) {
        return false;
    }

    /**
     * Overload for the interface type itself. Java chooses among overloads by the argument's
     * static type at compile time, so a call with an argument declared as IAvayaPCMessage lands
     * here even when the object is a ManualCall; the specific overloads are reached only when the
     * concrete type is known where handle is called.
     */
    public boolean handle(IAvayaPCMessage response) {
        return false;
    }

    public boolean handle(JobEnd message) {
        return false;
    }

    public boolean handle(JobTransLink message) {
        return false;
    }

    public boolean handle(JobTransRequest message) {
        return false;
    }

    public boolean handle(LogIoStart message) {
        return false;
    }

    public boolean handle(LogIoStop message) {
        return false;
    }

    public boolean handle(ListCallbackFmt message) {
        return false;
    }

    public boolean handle(ListCallFields message) {
        return false;
    }

    public boolean handle(ListCallLists message) {
        return false;
    }

    public boolean handle(Logoff message) {
        return false;
    }

    /**
     * LogoffAcd has its own overload, so a LogoffAcd passed with its own static type reaches this
     * one, not handle(Logoff), and overriding handle(Logoff) does not cover it.
     */
    public boolean handle(LogoffAcd message) {
        return false;
    }

    public boolean handle(Logon message) {
        return false;
    }

    public boolean handle(ListDataFields message) {
        return false;
    }

    public boolean handle(ListJobs message) {
        return false;
    }

    public boolean handle(ListKeys message) {
        return false;
    }

    public boolean handle(ListState message) {
        return false;
    }

    public boolean handle(ListUnits message) {
        return false;
    }

    /**
     * Same for LogonAcd versus Logon: the more specific overload is chosen, so each needs its own
     * override.
     */
    public boolean handle(LogonAcd message) {
        return false;
    }

    public boolean handle(ManCallAnswered message) {
        return false;
    }

    /**
     * ConnectOperation overrides this and returns true for every ManualCall reply, complete, data
     * or neither.
     */
    public boolean handle(ManualCall message) {
        return false;
    }

    public boolean handle(ManagedCall message) {
        return false;
    }

    public boolean handle(MoFlashBlind message) {
        return false;
    }

    public boolean handle(MoFlashSupv message) {
        return false;
    }

    public boolean handle(NoFurtherWork message) {
        return false;
    }

    public boolean handle(ReadField message) {
        return false;
    }

    public boolean handle(ReadyNextItem message) {
        return false;
    }

    public boolean handle(ReceiveMessage message) {
        return false;
    }

    /**
     * ConsultConferenceHookFlashLineExecuteOperation overrides this and reports conference success
     * when a complete ReleaseLine reply arrives.
     */
    public boolean handle(ReleaseLine message) {
        return false;
    }

    public boolean handle(ReserveHeadset message) {
        return false;
    }

    public boolean handle(PreviewRecord message) {
        return false;
    }

    public boolean handle(SendMessage message) {
        return false;
    }

    public boolean handle(SetCallback message) {
        return false;
    }

    public boolean handle(SetDataField message) {
        return false;
    }

    public boolean handle(SetNotifyKeyField message) {
        return false;
    }

    public boolean handle(SetPassword message) {
        return false;
    }

    public boolean handle(SetUnit message) {
        return false;
    }

    public boolean handle(SetWorkClass message) {
        return false;
    }

    public boolean handle(START message) {
        return false;
    }

    /**
     * SystemError is an event type with no special default: it is ignored here like any other
     * message, so an operation that needs to react to it must override this overload itself.
     */
    public boolean handle(SystemError message) {
        return false;
    }

    /**
     * ConsultConferenceExecuteOperation overrides this and reports conference success on a
     * complete TransferCall reply.
     */
    public boolean handle(TransferCall message) {
        return false;
    }

    public boolean handle(UnholdCall message) {
        return false;
    }

    public boolean handle(UnitEnd message) {
        return false;
    }

    public boolean handle(UpdateField message) {
        return false;
    }

    /**
     * XferCustHangup and XferTrunkHangup are distinct event types, each with its own overload.
     */
    public boolean handle(XferCustHangup message) {
        return false;
    }

    public boolean handle(XferTrunkHangup message) {
        return false;
    }

    /**
     * Called without any message, so no handle overload runs; by default nothing is cleaned up or
     * reported, and a subclass that must react to a lost connection overrides this.
     */
    public void onConnectionFailed() {
        //ignore
    }

}
