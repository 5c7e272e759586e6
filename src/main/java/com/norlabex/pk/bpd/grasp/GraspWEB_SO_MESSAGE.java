/*
 * Carries a web SO message as an event: form ID, object name, method name, parameter string and
 * the translator that produced it. It is never a data-modification event, and it defines value
 * equality over all five fields, so equal messages can be found in hash-based collections.
 */
package com.norlabex.pk.bpd.grasp;

import com.norlabex.common.client.grasp.WEB_SO_MESSAGE_Transportable;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;

public class GraspWEB_SO_MESSAGE implements IEvent {

	private int formID;
	private String objName;
	private String methodName;
	private String parameters;
	private IEventTranslator translator;

	public GraspWEB_SO_MESSAGE() {
		super();
	}

	/**
	 * Copies each transportable field as is, so any null string in the transportable stays null
	 * here.
	 */
	public GraspWEB_SO_MESSAGE(WEB_SO_MESSAGE_Transportable transportable,
			IEventTranslator translator) {
		this.formID = transportable.FormID;
		this.objName = transportable.ObjectName;
		this.methodName = transportable.MethodName;
		this.parameters = transportable.Parameters;
		this.translator = translator;
	}

	/**
	 * Returns the same field as getTranslator.
	 */
	public IEventTranslator getEventTranslator() {
		return translator;
	}

	/**
	 * Both flags are fixed at false, so this event never reports data changes.
	 */
	public boolean isDataModificationEvent() {
		return false;
	}

	public boolean hasModifiedData() {
		return false;
	}

	public int getFormID() {
		return formID;
	}

	public String getMethodName() {
		return methodName;
	}

	/**
	 * The setters change fields that equals and hashCode read, so an instance must not be changed
	 * while it sits in a hash-based collection.
	 */
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getObjectName() {
		return objName;
	}

	public void setObjectName(String objName) {
		this.objName = objName;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameterString) {
		this.parameters = parameterString;
	}

	public IEventTranslator getTranslator() {
		return translator;
	}

	@Override
	public boolean equals(Object obj) {
		// The exact class is compared rather than using instanceof, so a subclass instance is
		// never equal to this class.
		if (obj != null && obj.getClass() == GraspWEB_SO_MESSAGE.class) {
			GraspWEB_SO_MESSAGE g = (GraspWEB_SO_MESSAGE) obj;
			if (g.formID != formID)
				return false;

			// Each field check is null-safe: two nulls match, while null against a value does not;
			// the translator takes part too, so identical messages from different translators are
			// unequal.
			if (methodName == null ? g.methodName != null : !methodName
					.equals(g.methodName))
				return false;

			if (objName == null ? g.objName != null : !objName
					.equals(g.objName))
				return false;

			if (parameters == null ? g.parameters != null : !parameters
					.equals(g.parameters))
				return false;

			if (translator == null ? g.translator != null : !translator
					.equals(g.translator))
				return false;

			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Summing the hashes keeps it consistent with equals, but the order is lost: form 5 with
		// method "a" and object "b" hashes the same as form 5 with method "b" and object "a", even
		// though equals is false.
		return formID + (methodName != null ? methodName.hashCode() : 0)
				+ (objName != null ? objName.hashCode() : 0)
				+ (parameters != null ? parameters.hashCode() : 0)
				+ (translator != null ? translator.hashCode() : 0);
	}

}
