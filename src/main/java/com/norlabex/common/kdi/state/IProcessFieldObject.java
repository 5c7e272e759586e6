package com.norlabex.common.kdi.state;

import java.util.List;

/**
 * A field holding an object, with the object's own fields.
 */
public interface IProcessFieldObject extends IProcessFieldPrimitive {

	void setObjectFields(List fields);

	List getObjectFields();
}
