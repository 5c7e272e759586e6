package com.norlabex.common.kdi.state;

import java.io.Serializable;
import java.util.List;

/**
 * The fields of the plug-in contexts a process runs in.
 */
public interface IContextStateInformation extends Serializable {

	List getContextFields();
}
