/*
 * Supplies the next integer id for questions, answers or forms.
 */
package com.norlabex.pk.bpd.common;

public interface IIdPool {
	public int getNextQuestionId();
	public int getNextAnswerId();
	public int getNextFormId();
}
