package com.norlabex.common.kdi.state;

import java.io.Serializable;
import java.util.List;

/**
 * The fields of a process.
 */
public interface IProcessStateInformation extends Serializable {

	List getProcessFields();
}
