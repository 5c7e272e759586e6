// Stand-in for the Cisco CTI OS client library, which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

import com.cisco.cti.ctios.util.*;
import java.util.*;

public class Arguments implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	public void Clear() {  }
	public Object Clone() { return null; }
	public String GetElementKey(int a0) { return null; }
	public String GetElementString(int a0) { return null; }
	public Arg GetValue(String a0) { return null; }
	public Arguments GetValueArray(String a0) { return null; }
	public Arguments GetValueArray(int a0) { return null; }
	public Boolean GetValueBoolObj(int a0) { return null; }
	public Integer GetValueIntObj(String a0) { return null; }
	public Integer GetValueIntObj(int a0) { return null; }
	public Short GetValueShortObj(int a0) { return null; }
	public String GetValueString(String a0) { return null; }
	public String GetValueString(int a0) { return null; }
	public boolean IsValid(int a0) { return false; }
	public int NumElements() { return 0; }
	public void SetValue(String a0, String a1) {  }
	public void SetValue(String a0, int a1) {  }
	public void SetValue(int a0, Arguments a1) {  }
	public void SetValue(int a0, String a1) {  }
	public void SetValue(int a0, int a1) {  }
}
