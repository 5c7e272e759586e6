/*
 * jMock constraint that accepts a `QuestionForms` only when its info, main and response area forms
 * are all null. Any other candidate, including null, is rejected.
 */
package com.norlabex.pk.ecmas.extensions;

import com.norlabex.pk.comms.QuestionForms;

import org.jmock.core.Constraint;

class NullFormReference implements Constraint {

	public boolean eval(Object candidate) {
		if (candidate instanceof QuestionForms){
			QuestionForms forms = (QuestionForms) candidate;
			return forms.getInfoAreaForm() == null &&
			 forms.getMainAreaForm() == null &&
			 forms.getResponseAreaForm() == null;
		} else {
			return false;
		}
	}

	public StringBuffer describeTo(StringBuffer buffer) {
		buffer.append("<QuestionForms[main=null,info=null,response=null]>");
		return buffer;
	}

}
