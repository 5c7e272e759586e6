package com.norlabex.j2ee.comms.initialisation;

/** Singleton to create a BusinessProcessInitialiser object */
public class BusinessProcessInitialiserFactory {

	private static IBusinessProcessInitialiser s_initialiser;

	/**
	 * Set the initialiser.
	 * If not used the default initialiser will be used - com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiser
	 * @param initialiser
	 */
	public static void setInitialiser(IBusinessProcessInitialiser initialiser) {
		s_initialiser = initialiser;
	}

	/**
	* Get the initialiser
	* @return the business process initialiser
	*/
	public static IBusinessProcessInitialiser getInitialiser() {
		// The first call creates the default unless setInitialiser ran earlier. setInitialiser
		// replaces whichever instance is held at any time.
		if (s_initialiser == null) {
			s_initialiser = new BusinessProcessInitialiser();
		}
		return s_initialiser;
	}
}
