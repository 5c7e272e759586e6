// Stand-in for the Cisco CTI OS client library, which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

import com.cisco.cti.ctios.util.*;
import java.util.*;

public class CtiOsSession implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	public int AddEventListener(Object a0, int a1) { return 0; }
	public int Connect(Arguments a0) { return 0; }
	public void Disconnect(Arguments a0) {  }
	public Agent GetCurrentAgent() { return null; }
	public Call GetCurrentCall() { return null; }
	public Object GetObjectFromObjectID(String a0) { return null; }
	public int GetSystemStatus() { return 0; }
	public Integer GetValueIntObj(int a0) { return null; }
	public String GetValueString(int a0) { return null; }
	public int RemoveEventListener(Object a0, int a1) { return 0; }
	public void RequestDesktopSettings(Arguments a0) {  }
	public int SetAgent(Agent a0) { return 0; }
	public void SetCurrentCall(Call a0) {  }
}
