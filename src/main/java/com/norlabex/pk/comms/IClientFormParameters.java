package com.norlabex.pk.comms;

/**
 * Identifiers for a client form: the component name, the 4GL form ID and the window ID.
 */
public interface IClientFormParameters {
		
		public abstract String getComponentName();
		
		public abstract void setComponentName(String pcomponentName);

		/**
		 * Returns the first level 4GL form ID.
		 * @return a <CODE>int</CODE> containing the 4GLForm ID.
		 */
		public abstract int getFormID();
		public abstract void setFormID(int pformID);

		/**
		 * Returns the windows environment identifier.
		 * @return a <CODE>String</CODE> containing the window identifier.
		 */
		public abstract String getWindowID();
		public abstract void setWindowID(String pwindowID);
	
}
