/*
 * Groups the form instances for a question's main, info and response areas. Any of them may be
 * null. MainScreenState shows the non-null ones in the "_entire", "_info" and "_responses" frames.
 */
package com.norlabex.pk.comms;

import com.norlabex.pk.ecmas.common.IClientFormInstance;

public class QuestionForms {
	private IClientFormInstance mainAreaForm;
	private IClientFormInstance infoAreaForm;
	private IClientFormInstance responseAreaForm;
	public void setMainAreaForm(IClientFormInstance mainAreaForm) {
		this.mainAreaForm = mainAreaForm;
	}

	public IClientFormInstance getMainAreaForm() {
		return mainAreaForm;
	}

	public void setInfoAreaForm(IClientFormInstance infoAreaForm) {
		this.infoAreaForm = infoAreaForm;
	}

	public IClientFormInstance getInfoAreaForm() {
		return infoAreaForm;
	}

	public void setResponseAreaForm(IClientFormInstance responseAreaForm) {
		this.responseAreaForm = responseAreaForm;
	}

	public IClientFormInstance getResponseAreaForm() {
		return responseAreaForm;
	}
}
