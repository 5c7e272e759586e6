package com.norlabex.interactionManager.providers.cisco.express.constants;

/**
 * Field identifiers, each a char and so an unsigned 16-bit value. The trailing comment gives the
 * kind each field holds: String, Numeric, or a String with a named structure such as
 * Device_ID_Information or NumTableEntry. Code reading a field by its identifier should decode it
 * as that kind.
 */
public interface FieldDataIDs
{

	public static final char ClientID = 0x0001; /* String */
	public static final char ClientPassword = 0x0002; /* String */
	public static final char ClientSignature = 0x0003; /* String */
	public static final char AgentExtension = 0x0004; /* String */
	public static final char Reserved5 = 0x0005; /* String */
	public static final char AgentInstrument = 0x0006; /* String */
	public static final char Text = 0x0007; /* String */
	public static final char ANI = 0x0008; /* String */
	public static final char UserToUserInfo = 0x0009; /* String */
	public static final char DNIS = 0x000A; /* String */
	public static final char DialedNumber = 0x000B; /* String */
	public static final char CallerEnteredDigits = 0x000C; /* String */
	/**
	 * CallVar1 to CallVar10 take consecutive identifiers from 0x000D to 0x0016, so CallVarN is
	 * 0x000C plus N. For example, CallVar7 is 0x000C + 7 = 0x0013.
	 */
	public static final char CallVar1 = 0x000D; /* String */
	public static final char CallVar2 = 0x000E; /* String */
	public static final char CallVar3 = 0x000F; /* String */
	public static final char CallVar4 = 0x0010; /* String */
	public static final char CallVar5 = 0x0011; /* String */
	public static final char CallVar6 = 0x0012; /* String */
	public static final char CallVar7 = 0x0013; /* String */
	public static final char CallVar8 = 0x0014; /* String */
	public static final char CallVar9 = 0x0015; /* String */
	public static final char CallVar10 = 0x0016; /* String */
	public static final char CTIClientSignature = 0x0017; /* String / NumTableEntry */
	public static final char CTIClientTimeStamp = 0x0018; /* String / NumTableEntry */
	/**
	 * From here to 0x0026 the fields hold device identifiers, with Device_ID_Information named as
	 * the structure behind the String.
	 */
	public static final char ConnectionDeviceID = 0x0019; /* String / Device_ID_Information */
	public static final char AlertingDeviceID = 0x001A; /* String / Device_ID_Information */
	public static final char CallingDeviceID = 0x001B; /* String / Device_ID_Information */
	public static final char CalledDeviceID = 0x001C; /* String / Device_ID_Information */
	public static final char LastRedirectDeviceID = 0x001D; /* String / Device_ID_Information */
	public static final char AnsweringDeviceID = 0x001E; /* String / Device_ID_Information */
	public static final char HoldingDeviceID = 0x001F; /* String / Device_ID_Information */
	public static final char RetrievingDeviceID = 0x0020; /* String / Device_ID_Information */
	public static final char ReleasingDeviceID = 0x0021; /* String / Device_ID_Information */
	public static final char FailingDeviceID = 0x0022; /* String / Device_ID_Information */
	public static final char PrimaryDeviceID = 0x0023; /* String / Device_ID_Information */
	public static final char SecondaryDeviceID = 0x0024; /* String / Device_ID_Information */
	public static final char ControllerDeviceID = 0x0025; /* String / Device_ID_Information */
	public static final char AddedPartyDeviceID = 0x0026; /* String / Device_ID_Information */
	/**
	 * Connected party details come as a trio: call ID 0x0027, device type 0x0028 and device ID
	 * 0x0029.
	 */
	public static final char ConnectedPartyCallID = 0x0027; /* String / NumTableEntry */
	/**
	 * Device type fields like this one are Numeric, while the matching device ID fields are
	 * String.
	 */
	public static final char ConnectedPartyDeviceType = 0x0028; /* Numeric */
	public static final char ConnectedPartyDeviceID = 0x0029; /* String / Device_ID_Information */
	public static final char TransferringDeviceID = 0x002A; /* String / Device_ID_Information */
	public static final char TransferredDeviceID = 0x002B; /* String / Device_ID_Information */
	public static final char DivertingDeviceID = 0x002C; /* String / Device_ID_Information */
	public static final char QueuedDeviceID = 0x002D; /* String / Device_ID_Information */
	public static final char CallWrapupData = 0x002E; /* String */
	public static final char NewConnectionDeviceID = 0x002F; /* String / Device_ID_Information */
	public static final char AgentPassword = 0x0031; /* String */
	public static final char ActiveConnectionDeviceID = 0x0032; /* String / Device_ID_Information */
	public static final char OtherConnectionDeviceID = 0x0034; /* String / Device_ID_Information */
	public static final char HeldConnectionDeviceID = 0x0035; /* String / Device_ID_Information */
	/**
	 * The call connection follows the same trio pattern: call ID 0x0038, device type 0x0039 and
	 * device ID 0x003A.
	 */
	public static final char CallConnectionCallID = 0x0038; /* String / NumTableEntry */
	public static final char CallConnectionDeviceType = 0x0039; /* Numeric */
	public static final char CallConnectionDeviceID = 0x003A; /* String / Device_ID_Information */
	/**
	 * Call device fields: type 0x003B, ID 0x003C and connection state 0x003D.
	 */
	public static final char CallDeviceType = 0x003B; /* Numeric */
	public static final char CallDeviceID = 0x003C; /* String / Device_ID_Information */
	public static final char CallDeviceConnectionState = 0x003D; /* String / ConnectionState */
	public static final char CSQID = 0x003E; /* String / NumTableEntry */
	public static final char Reserved63 = 0x003F; /* String */
	public static final char Reserved64 = 0x0040; /* String */
	public static final char CSQState = 0x0041; /* String / CSQState */
	public static final char DTMFString = 0x0043; /* String */
	public static final char AccountCode = 0x004E; /* String */
	public static final char ClientAddress = 0x0051; /* String / NetworkAddress */
	public static final char NamedVariable = 0x0052; /* String */
	public static final char NamedArray = 0x0053; /* String */
	public static final char SupervisorInstrument = 0x0055; /* String */
	public static final char AgentFlags = 0x0057; /* String */
	public static final char AgentConnectionDeviceID = 0x005A; /* String / Device_ID_Information */
	public static final char SupervisorConnectionDeviceID = 0x005B; /* String / Device_ID_Information */
	public static final char CustomerPhoneNumber = 0x005F; /* String */
	public static final char CustomerAccountNumber = 0x0060; /* String */
	/**
	 * Identifiers jump to 0x007B here. The values are not contiguous, so never derive one
	 * identifier from another by adding an offset.
	 */
	public static final char NextAgentState = 0x007B; /* String */
	public static final char SendingPort = 0x007E; /* Numeric */
	public static final char MaxQueued = 0x0081; /* Numeric */
	public static final char PreviousApplicationID = 0x0084; /* String */
	public static final char ApplicationName = 0x0085; /* String */
	public static final char Description = 0x0086; /* String */
	public static final char FirstName = 0x0089; /* String */
	public static final char LastName = 0x008A; /* String */
	public static final char Duration = 0x0096; /* String */
	public static final char Extension = 0x00AD; /* String */
	/**
	 * The config key fields 0x00B1 to 0x00B4 are Numeric, one each for application, CSQ, agent and
	 * device.
	 */
	public static final char ApplicationConfigKey = 0x00B1; /* Numeric */
	public static final char CSQConfigKey = 0x00B2; /* Numeric */
	public static final char AgentConfigKey = 0x00B3; /* Numeric */
	public static final char DeviceConfigKey = 0x00B4; /* Numeric */
	public static final char RecordType = 0x00B7; /* Numeric */
	public static final char ApplicationID = 0x00B8; /* Numeric */
	public static final char AutoWork = 0x00B8; /* Numeric */
	public static final char AgentType = 0x00BD; /* Numeric */
	public static final char LoginID = 0x00BE; /* String */
	public static final char NumCSQs = 0x00BF; /* Numeric */
	public static final char DeviceField1 = 0x00C1; /* Numeric */
	public static final char AgentID = 0x00C2; /* String */
	public static final char DeviceType = 0x00C3; /* Numeric (DEVICETYPE) */
	public static final char SecondaryConnectionCallID = 0x00CA; /* String */
	public static final char TeamName = 0x00CC; /* String */
	public static final char MemberType = 0x00CD; /* Numeric */
	public static final char EventDeviceID = 0x00CE; /* String / Device_ID_Information */
	public static final char FltPeripheralID = 0x00D0; /* Numeric */
	public static final char MultilineAgentControl = 0x00E0; /* Numeric */
	public static final char NumPeripherals = 0x00E4; /* Numeric */

}
