// Stand-in for the Cisco CTI OS client library, which no registry serves: only the members this project calls.
package com.cisco.cti.ctios.cil;

import com.cisco.cti.ctios.util.*;
import java.util.*;

public interface Arg
{
	public Integer GetValueIntObj();
	public String GetValueString();
}
