// Stand-in for the Cisco CTI OS client library, which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

import com.cisco.cti.ctios.util.*;
import java.util.*;

public interface Call
{
	public void Alternate(Arguments a0);
	public void Answer(Arguments a0);
	public void ClearConnection(Arguments a0);
	public void Conference(Arguments a0);
	public Arguments GetCallData();
	public Arg GetValue(int a0);
	public Arguments GetValueArray(int a0);
	public Integer GetValueIntObj(String a0);
	public Integer GetValueIntObj(int a0);
	public String GetValueString(Integer a0);
	public String GetValueString(int a0);
	public void Hold(Arguments a0);
	public void MakeConsultCall(Arguments a0);
	public void Retrieve(Arguments a0);
	public void SetCallData(Arguments a0);
	public void SingleStepConference(Arguments a0);
	public void SingleStepTransfer(Arguments a0);
	public void Transfer(Arguments a0);
}
