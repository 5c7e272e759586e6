package com.norlabex.pk.nav;

import com.norlabex.pk.ecmas.common.IKernelSession;

/**
 * this class is responsible for creating instances of IKernelSession
 */
public class KernelSessionFactory {

	/** Instance of the KernelSessionFactory */
	private static KernelSessionFactory factoryInstance = null;
	

	/**
	 * return a new Kernel session; the given session ID is not used
	 * @param sessionID
	 */
	public IKernelSession getInstance(String sessionID) {
		return new KernelSession();
	}


	/**
		* Get The default KernelSessionFactory (which
		* should be the LOCAL session factory in a LOCAL
		* scenario)
		*/
	public static KernelSessionFactory getDefault() {
			return getDefaultFactoryImpl();
	}
		
	

	/**
		* Set the default KernelSessionFactory.
		* This should ONLY be called by the
		* server.
		*/
	public static void setDefault(KernelSessionFactory theFactory) {
			factoryInstance = theFactory;
	}


	/**
		* This method is used by getDefault and creates the
		* default factory on first use
		*/	
	public static synchronized KernelSessionFactory getDefaultFactoryImpl() {
			if (factoryInstance == null) {
				factoryInstance = new KernelSessionFactory();
			}
			
			return factoryInstance;
	}
}
