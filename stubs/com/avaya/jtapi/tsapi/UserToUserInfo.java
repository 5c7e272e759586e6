// Stand-in for the Avaya JTAPI/TSAPI client library, which no registry serves: only the members this project calls.
package com.avaya.jtapi.tsapi;

import javax.telephony.*;
import javax.telephony.callcenter.*;
import javax.telephony.callcenter.events.*;
import javax.telephony.callcontrol.*;
import javax.telephony.callcontrol.events.*;
import javax.telephony.events.*;
import java.util.*;

public class UserToUserInfo implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private String text;

	public UserToUserInfo() { }
	public UserToUserInfo(String text) { this.text = text; }
	public String getString() { return text; }
}
