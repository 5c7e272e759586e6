/*
 * Checked exception whose only content is a wrapped cause; its message comes from that cause's
 * toString.
 */
package com.norlabex.j2ee.comms.mux;

public class SendGraspException extends Exception {
	private static final long serialVersionUID = -3256479826563347390L;

	public SendGraspException(Exception originalException) {
		super(originalException);
	}
}
