/*
 * jMock constraint that accepts a `QuestionForms` whose form, chosen by the subclass, is non-null.
 * Any other candidate, including null, is rejected.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.pk.comms.QuestionForms;
import com.norlabex.pk.ecmas.common.IClientFormInstance;

import org.jmock.core.Constraint;

abstract class NotNullFormReference implements Constraint {

	public boolean eval(Object candidate) {
		if (candidate instanceof QuestionForms){
			QuestionForms forms = (QuestionForms) candidate;
			return getFormInstance(forms) != null;
		} else {
			return false;
		}
	}

	public StringBuffer describeTo(StringBuffer buffer) {
		buffer.append("<QuestionForms:[main=null,info=not null,response=null]>");
		return buffer;
	}

	/**
	 * A subclass picks which area's form this constraint checks.
	 */
	protected abstract IClientFormInstance getFormInstance(QuestionForms forms);

}
