/*
 * Single-slot handoff between threads. setObject waits until the slot is empty and then fills it.
 * getObject waits until the slot is filled, empties it and wakes any waiting setter. Interrupts
 * are ignored while waiting.
 */
package com.norlabex.win.v6;

class ObjectRendezvous {
	private Object m_object = null;
	private boolean m_set = false;

	public synchronized Object getObject() {
		Object object = null;

		while (!m_set) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}

		object = m_object;

		m_object = null;
		m_set = false;

		notifyAll();

		return object;
	}

	public synchronized void setObject(Object object) {
		while (m_object != null) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}

		m_object = object;
		m_set = true;

		notifyAll();
	}
}
