package com.norlabex.win.v6;

class ObjectRendezvous {
	private Object m_object = null;

	public synchronized Object getObject() {
		Object object = null;

		if (m_object == null) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}

		object = m_object;

		m_object = null;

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

		notifyAll();
	}
}
