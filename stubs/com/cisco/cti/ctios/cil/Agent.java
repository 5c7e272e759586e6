// Stand-in for the Cisco CTI OS client library, which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

import com.cisco.cti.ctios.util.*;
import java.util.*;

public class Agent implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	public int GetAgentState() { return 0; }
	public Object GetValue(int a0) { return null; }
	public Boolean GetValueBoolObj(int a0) { return null; }
	public String GetValueString(int a0) { return null; }
	public void Login(Arguments a0) {  }
	public void Logout(Arguments a0) {  }
	public void MakeCall(Arguments a0) {  }
	public void SetAgentState(Arguments a0) {  }
	public void SetValue(int a0, String a1) {  }
	public void SetValue(int a0, int a1) {  }
}
