/*
 * Provides one static builder for each outbound dialler command, so callers can create any command
 * message from a single class instead of importing and constructing each command type themselves.
 * Each method only calls the matching class's constructor with its own arguments, in the order
 * received, and returns the result. No state is kept and no factory instance is needed. Because
 * each call uses new, it returns a fresh object, so two calls never share a message. Arguments are
 * not checked, copied or changed here, so null, empty or out-of-range values reach the
 * constructors as given.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler;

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

/**
 * This class simplify the way of creationg PCdialler outbound messages.
 */
public class AvayaPCOutboundMessageFactory {
    
    /**
     * Passes newVolume and then earOrMouth to the AdjustHeadset constructor. Nothing here limits
     * the volume or the earOrMouth text, so a zero or negative volume is forwarded as it is.
     */
    public static AdjustHeadset createAdjustHeadset(int newVolume, String earOrMouth){
        return new AdjustHeadset(newVolume,earOrMouth);
    }
    
    /**
     * jobName is forwarded unchanged. This method does not reject a null or empty name.
     */
    public static AttachJob createAttachJob(String jobName){
        return new AttachJob(jobName);
    }
    
    public static AvailWork createAvailWork(){
        return new AvailWork();
    }
    
    public static CancelSearch createCancelSearch(){
        return new CancelSearch();
    }
    
    /**
     * The method name spells Dataset with a lowercase s, but the class it builds is ClearDataSet.
     * listType is passed through untouched.
     */
    public static ClearDataSet createClearDataset(String listType){
        return new ClearDataSet(listType);
    }
    
    public static ConnHeadset createConnHeadset(){
        return new ConnHeadset();
    }
    
    public static DetachJob createDetachJob(){
        return new DetachJob();
    }
    
    /**
     * digit is a String rather than a char, so this method accepts text of any length, including
     * empty. Only the constructor can limit what it takes.
     */
    public static DialDigit createDialDigit(String digit){
        return new DialDigit(digit);
    }
    
    public static DisconnHeadset createDisconnHeadset(){
        return new DisconnHeadset();
    }
    
    public static DoNotCall createDoNotCall(){
        return new DoNotCall();
    }
    
    public static DumpData createDumpData(String listType){
        return new DumpData(listType);
    }
    
    public static EchoOff createEchoOff(){
        return new EchoOff();
    }    
    
     public static EchoOn createEchoOn(){
        return new EchoOn();
    } 
    
    /**
     * The factory keeps no record of earlier searches, so nothing here forces this call to come
     * before createFindNextRecord. Any such order must be kept by the caller.
     */
    public static FindFirstRecord createFindFirstRecord(String keyValue){
        return new FindFirstRecord(keyValue);
    } 
    
    /**
     * Takes the same single keyValue argument as createFindFirstRecord and forwards it the same
     * way. Each call builds an independent message.
     */
    public static FindNextRecord createFindNextRecord(String keyValue){
        return new FindNextRecord(keyValue);
    } 
    
    /**
     * compCode stays a String. This method makes no numeric conversion or range check.
     */
    public static FinishedItem createFinishedItem(String compCode){
        return new FinishedItem(compCode);
    }
    
    public static FreeHeadset createFreeHeadset(){
        return new FreeHeadset();
    }
    
    public static GetHeadsetVol createGetHeadsetVol(){
        return new GetHeadsetVol();
    }
    public static HangupCall createHangupCall(){
        return new HangupCall();
    }
    
    public static HoldCall createHoldCall(){
        return new HoldCall();
    }
    
    /**
     * phoneNumber is forwarded without any formatting, trimming or character stripping. The same
     * holds for createManualCall and createTransferCall.
     */
    public static HookFlashLine createHookFlashLine(String phoneNumber){
        return new HookFlashLine(phoneNumber);
    }
    
    public static ListCallbackFmt createListCallbackFmt(){
        return new ListCallbackFmt();
    }
    
    /**
     * callListName is forwarded unchanged. createListDataFields takes a parameter with the same
     * name and treats it the same way.
     */
    public static ListCallFields createListCallFields(String callListName){
        return new ListCallFields(callListName);
    }
    
    public static ListCallLists createListCallLists(){
        return new ListCallLists();
    }
    
    public static ListDataFields createListDataFields(String callListName){
        return new ListDataFields(callListName);
    }
    
    /**
     * typeJob is passed straight to the ListJobs constructor with no check against any set of
     * allowed values.
     */
    public static ListJobs createListJobs(String typeJob){
        return new ListJobs(typeJob);
    }
    
    public static ListKeys createListKeys(){
        return new ListKeys();
    }
    
    
    public static ListState createListState(){
        return new ListState();
    }
    
    /**
     * The method name is singular, but it builds a ListUnits. A search by the class name alone
     * will not find this builder.
     */
    public static ListUnits createListUnit(){
        return new ListUnits();
    }
    
    public static LogIoStart createLogIoStart(){
        return new LogIoStart();
    }
    
    public static LogIoStop createLogIoStop(){
        return new LogIoStop();
    }
    
    public static Logoff createLogoff(){
        return new Logoff();
    }
    
    public static LogoffAcd createLogoffAcd(){
        return new LogoffAcd();
    }
    
    /**
     * All three parameters are Strings and are passed in the order agentName, password,
     * centinelaStr. A caller that swaps two of them still compiles and gets a message built with
     * the values in the wrong places.
     */
    public static Logon createLogon(String agentName, String password, String centinelaStr){
        return new Logon(agentName, password, centinelaStr);
    }
    
    /**
     * extension comes before PBX. Both are Strings, so swapping them compiles without warning.
     */
    public static LogonAcd createLogonAcd(String extension, String PBX){
        return new LogonAcd(extension, PBX);
    }
    
    public static ManagedCall createManagedCall(){
        return new ManagedCall();
    }
    
    public static ManualCall createManualCall(String phoneNumber){
        return new ManualCall(phoneNumber);
    }
    
    /**
     * jobName is forwarded as it is. createMoFlashSupv below has the same shape and differs only
     * in the class it builds.
     */
    public static MoFlashBlind createMoFlashBlind(String jobName){
        return new MoFlashBlind(jobName);
    }

    public static MoFlashSupv createMoFlashSupv(String jobName){
        return new MoFlashSupv(jobName);
    }
    
    public static NoFurtherWork createNoFurtherWork(){
        return new NoFurtherWork();
    }
    
    /**
     * Passes jobName and then keyValue. createSetDataField and createSetNotifyKeyField share this
     * exact parameter order.
     */
    public static ReadField createReadField(String jobName, String keyValue){
        return new ReadField(jobName, keyValue);
    }
    
    
    public static ReadyNextItem createReadyNextItem(){
        return new ReadyNextItem();
    }
    
    /**
     * The second argument here is fieldName, not keyValue as in the neighbouring builders. The
     * order is jobName then fieldName.
     */
    public static ReleaseLine createReleaseLine(String jobName, String fieldName){
        return new ReleaseLine(jobName, fieldName);
    }
    
    /**
     * headsetId is a String, so no numeric parsing or range check happens here.
     */
    public static ReserveHeadset createReserveHeadset(String headsetId){
        return new ReserveHeadset(headsetId);
    }
    
    /**
     * messageToSend is forwarded as given. Any length limit or escaping would have to happen in
     * the SendMessage constructor.
     */
    public static SendMessage createSendMessage(String messageToSend){
        return new SendMessage(messageToSend);
    }
    
    /**
     * Five String parameters are passed by position in the order dateTime, ext, jobName,
     * notifyKey, notifyKeyValue. The compiler cannot catch a swapped pair, so mixing up notifyKey
     * and notifyKeyValue silently produces a message with the two values reversed. dateTime is not
     * parsed here, so its format is whatever the caller supplies.
     */
    public static SetCallback createSetCallback(String dateTime, String ext, String jobName, String notifyKey, String notifyKeyValue ){
        return new SetCallback(dateTime,ext,jobName,notifyKey,notifyKeyValue);
    }
    
    public static SetDataField createSetDataField(String jobName, String keyValue){
        return new SetDataField(jobName, keyValue);
    }
    
    /**
     * The signature matches createSetDataField, so calling the wrong one of the two still
     * compiles. The class built is the only difference.
     */
    public static SetNotifyKeyField createSetNotifyKeyField(String jobName, String keyValue){
        return new SetNotifyKeyField(jobName, keyValue);
    }
    
    /**
     * The order is userName, oldPassword, newPassword. Passing the new password first compiles and
     * builds the message with the two values swapped.
     */
    public static SetPassword createSetPassword(String userName, String oldPassword, String newPassword){
        return new SetPassword(userName,oldPassword, newPassword);
    }
    
    /**
     * endPath is forwarded without any change.
     */
    public static SetUnit createSetUnit(String endPath){
        return new SetUnit(endPath);
    }
    
    /**
     * extension is passed straight through. It is the same kind of value that createLogonAcd takes
     * first.
     */
    public static SetWorkClass createSetWorkClass(String extension){
        return new SetWorkClass(extension);
    }
    
    public static TransferCall createTransferCall(String phoneNumber){
        return new TransferCall(phoneNumber);
    }
    
    public static UnholdCall createUnholdCall(){
        return new UnholdCall();
    }
    
    /**
     * The order is jobName, keyValue, keyName, so the value comes before the name. Passing the
     * name first still compiles, because all three are Strings, and builds the message with the
     * two swapped.
     */
    public static UpdateField createUpdateField(String jobName, String keyValue, String keyName){
        return new UpdateField(jobName, keyValue, keyName);
    }
    
    
    
    
    
    
    
}
