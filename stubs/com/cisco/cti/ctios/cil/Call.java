// Stand-in for the Cisco CTI OS client library (CIL), which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

import standin.cti.Switch;

/**
 * A call known to a session. Its values are those its events carried; answer, hold, retrieve and
 * clear go to the stand-in switch (standin.cti.Switch). Consult, transfer and conference are not
 * offered by that switch.
 */
public class Call extends Arguments
{
	private static final long serialVersionUID = 1L;
	private final Arguments callData = new Arguments();

	Call(String id)
	{
		SetValue(468, id);
	}

	private String id() { return GetValueString(468); }
	private static void unsupported() { throw new UnsupportedOperationException("not offered by the stand-in switch"); }

	public void Answer(Arguments args) { Switch.get().answer(id()); }
	public void Hold(Arguments args) { Switch.get().hold(id()); }
	public void Retrieve(Arguments args) { Switch.get().retrieve(id()); }
	public void ClearConnection(Arguments args) { Switch.get().release(id()); }
	public void Alternate(Arguments args) { unsupported(); }
	public void Conference(Arguments args) { unsupported(); }
	public void MakeConsultCall(Arguments args) { unsupported(); }
	public void SingleStepConference(Arguments args) { unsupported(); }
	public void SingleStepTransfer(Arguments args) { unsupported(); }
	public void Transfer(Arguments args) { unsupported(); }
	public Arguments GetCallData() { return (Arguments) callData.Clone(); }
	public void SetCallData(Arguments args) { for (int i = 1; i <= args.NumElements(); i++) callData.put(args.GetElementKey(i), args.get(args.GetElementKey(i))); }
	public Arg GetValue(int key) { return arg(get(key)); }
	public String GetValueString(Integer key) { return GetValueString(key.intValue()); }
}
