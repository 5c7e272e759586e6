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
     * This method applies no range check to newVolume and does not test earOrMouth. Whatever the
     * caller passes, including a negative volume or null, reaches the AdjustHeadset constructor
     * unchanged.
     */
    public static AdjustHeadset createAdjustHeadset(int newVolume, String earOrMouth){
        AdjustHeadset message= new AdjustHeadset(newVolume,earOrMouth);
        return message;
    }
    
    public static AttachJob createAttachJob(String jobName){
        AttachJob message=new AttachJob(jobName);
        return message;
    }
    
    /**
     * Every method in this factory builds a new instance on each call and returns it directly, so
     * the result is never null. The class holds no fields, so calls share nothing with each other
     * or across threads here.
     */
    public static AvailWork createAvailWork(){
        AvailWork message= new AvailWork();
        return message;
    }
    
    public static CancelSearch createCancelSearch(){
        CancelSearch message= new CancelSearch();
        return message;
    }
    
    /**
     * The method name spells "Dataset" while the class is ClearDataSet. Callers depend on the
     * method name as written.
     */
    public static ClearDataSet createClearDataset(String listType){
        ClearDataSet message= new ClearDataSet(listType);
        return message;
    }
    
    public static ConnHeadset createConnHeadset(){
        ConnHeadset message= new ConnHeadset();
        return message;
    }
    
    public static DetachJob createDetachJob(){
        DetachJob message= new DetachJob();
        return message;
    }
    
    /**
     * The digit is taken as a String and passed on unchanged. This method does not limit it to a
     * single character.
     */
    public static DialDigit createDialDigit(String digit){
        DialDigit message= new DialDigit(digit);
        return message;
    }
    
    public static DisconnHeadset createDisconnHeadset(){
        DisconnHeadset message= new DisconnHeadset();
        return message;
    }
    
    public static DoNotCall createDoNotCall(){
        DoNotCall message= new DoNotCall();
        return message;
    }
    
    public static DumpData createDumpData(String listType){
        DumpData message=new DumpData(listType);
        return message;
    }
    
    public static EchoOff createEchoOff(){
        EchoOff message= new EchoOff();
        return message;
    }    
    
     public static EchoOn createEchoOn(){
        EchoOn message= new EchoOn();
        return message;
    } 
    
    public static FindFirstRecord createFindFirstRecord(String keyValue){
        FindFirstRecord message= new FindFirstRecord(keyValue);
        return message;
    } 
    
    public static FindNextRecord createFindNextRecord(String keyValue){
        FindNextRecord message= new FindNextRecord(keyValue);
        return message;
    } 
    
    public static FinishedItem createFinishedItem(String compCode){
        FinishedItem message=new FinishedItem(compCode);
        return message;
    }
    
    public static FreeHeadset createFreeHeadset(){
        FreeHeadset message= new FreeHeadset();
        return message;
    }
    
    public static GetHeadsetVol createGetHeadsetVol(){
        GetHeadsetVol message=new GetHeadsetVol();
        return message;
    }
    public static HangupCall createHangupCall(){
        HangupCall message = new HangupCall();
        return message;    
    }
    
    public static HoldCall createHoldCall(){
        HoldCall message = new HoldCall();
        return message;    
    }
    
    /**
     * The phone number is forwarded as given. No digit or format check is made in this method.
     */
    public static HookFlashLine createHookFlashLine(String phoneNumber){
        HookFlashLine message = new HookFlashLine(phoneNumber);
        return message;    
    }
    
    public static ListCallbackFmt createListCallbackFmt(){
        ListCallbackFmt message = new ListCallbackFmt();
        return message;    
    }
    
    public static ListCallFields createListCallFields(String callListName){
        ListCallFields message = new ListCallFields(callListName);
        return message;    
    }
    
    public static ListCallLists createListCallLists(){
        ListCallLists message = new ListCallLists();
        return message;    
    }
    
    public static ListDataFields createListDataFields(String callListName){
        ListDataFields message = new ListDataFields(callListName);
        return message;    
    }
    
    /**
     * typeJob is passed through as given. Which values are accepted is decided outside this
     * method.
     */
    public static ListJobs createListJobs(String typeJob){
        ListJobs message = new ListJobs(typeJob);
        return message;    
    }
    
    public static ListKeys createListKeys(){
        ListKeys message = new ListKeys();
        return message;    
    }
    
    
    public static ListState createListState(){
        ListState message = new ListState();
        return message;    
    }
    
    /**
     * The method is named createListUnit while the message type is ListUnits. Callers refer to the
     * method by this exact name, so renaming it changes every call site.
     */
    public static ListUnits createListUnit(){
        ListUnits message = new ListUnits();
        return message;    
    }
    
    public static LogIoStart createLogIoStart(){
        LogIoStart message = new LogIoStart();
        return message;    
    }
    
    public static LogIoStop createLogIoStop(){
        LogIoStop message = new LogIoStop();
        return message;    
    }
    
    public static Logoff createLogoff(){
        Logoff message = new Logoff();
        return message;    
    }
    
    public static LogoffAcd createLogoffAcd(){
        LogoffAcd message = new LogoffAcd();
        return message;    
    }
    
    /**
     * agentName, password and centinelaStr pass straight to the Logon constructor in that order.
     * This method makes no null or empty check and keeps no reference to the credentials after
     * returning.
     */
    public static Logon createLogon(String agentName, String password, String centinelaStr){
        Logon message = new Logon(agentName, password, centinelaStr);
        return message;    
    }
    
    /**
     * The order is extension and then PBX. Both are Strings with no check here, so their order at
     * the call site is the only thing that keeps them apart.
     */
    public static LogonAcd createLogonAcd(String extension, String PBX){
        LogonAcd message = new LogonAcd(extension, PBX);
        return message;    
    }
    
    public static ManagedCall createManagedCall(){
        ManagedCall message = new ManagedCall();
        return message;    
    }
    
    /**
     * As in createHookFlashLine and createTransferCall, the phone number string is forwarded
     * without change or validation.
     */
    public static ManualCall createManualCall(String phoneNumber){
        ManualCall message = new ManualCall(phoneNumber);
        return message;    
    }
    
    public static MoFlashBlind createMoFlashBlind(String jobName){
        MoFlashBlind message = new MoFlashBlind(jobName);
        return message;    
    }

    public static MoFlashSupv createMoFlashSupv(String jobName){
        MoFlashSupv message = new MoFlashSupv(jobName);
        return message;    
    }
    
    public static NoFurtherWork createNoFurtherWork(){
        NoFurtherWork message = new NoFurtherWork();
        return message;    
    }
    
    /**
     * jobName comes first and keyValue second. Both are Strings, so swapping them at a call site
     * still compiles.
     */
    public static ReadField createReadField(String jobName, String keyValue){
        ReadField message = new ReadField(jobName, keyValue);
        return message;    
    }
    
    
    public static ReadyNextItem createReadyNextItem(){
        ReadyNextItem message = new ReadyNextItem();
        return message;    
    }
    
    /**
     * The order is jobName and then fieldName. The second argument here is a field name, not a key
     * value as in the neighbouring two-argument factories.
     */
    public static ReleaseLine createReleaseLine(String jobName, String fieldName){
        ReleaseLine message = new ReleaseLine(jobName, fieldName);
        return message;    
    }
    
    public static ReserveHeadset createReserveHeadset(String headsetId){
        ReserveHeadset message = new ReserveHeadset(headsetId);
        return message;    
    }
    
    public static SendMessage createSendMessage(String messageToSend){
        SendMessage message = new SendMessage(messageToSend);
        return message;    
    }
    
    /**
     * All five parameters are Strings and reach the SetCallback constructor in the order declared
     * here. A caller that swaps two of them still compiles, so dateTime, ext, jobName, notifyKey
     * and notifyKeyValue must keep this order at both ends. No format check is made on dateTime in
     * this method.
     */
    public static SetCallback createSetCallback(String dateTime, String ext, String jobName, String notifyKey, String notifyKeyValue ){
        SetCallback message = new SetCallback(dateTime,ext,jobName,notifyKey,notifyKeyValue);
        return message;    
    }
    
    /**
     * SetDataField takes the same (jobName, keyValue) order as createReadField and
     * createSetNotifyKeyField.
     */
    public static SetDataField createSetDataField(String jobName, String keyValue){
        SetDataField message = new SetDataField(jobName, keyValue);
        return message;    
    }
    
    /**
     * The order is jobName and then keyValue, the same as createSetDataField. Both strings are
     * forwarded without change.
     */
    public static SetNotifyKeyField createSetNotifyKeyField(String jobName, String keyValue){
        SetNotifyKeyField message = new SetNotifyKeyField(jobName, keyValue);
        return message;    
    }
    
    /**
     * Like createLogon, this passes userName, oldPassword and newPassword on in that order. It
     * does not compare the old and new values and makes no null check.
     */
    public static SetPassword createSetPassword(String userName, String oldPassword, String newPassword){
        SetPassword message = new SetPassword(userName,oldPassword, newPassword);
        return message;    
    }
    
    public static SetUnit createSetUnit(String endPath){
        SetUnit message = new SetUnit(endPath);
        return message;    
    }
    
    public static SetWorkClass createSetWorkClass(String extension){
        SetWorkClass message = new SetWorkClass(extension);
        return message;    
    }
    
    public static TransferCall createTransferCall(String phoneNumber){
        TransferCall message = new TransferCall(phoneNumber);
        return message;    
    }
    
    public static UnholdCall createUnholdCall(){
        UnholdCall message = new UnholdCall();
        return message;    
    }
    
    /**
     * The order is jobName, keyValue, keyName, with the value before the name. All three are
     * Strings, so reordering them here or at a call site compiles without error and shows up only
     * in the built message.
     */
    public static UpdateField createUpdateField(String jobName, String keyValue, String keyName){
        UpdateField message = new UpdateField(jobName, keyValue, keyName);
        return message;    
    }
    
    
    
    
    
    
    
}
