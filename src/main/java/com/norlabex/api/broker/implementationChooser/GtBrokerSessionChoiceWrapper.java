package com.norlabex.api.broker.implementationChooser;

/**
 * Chooses between the native (JNI) broker library and the Java one. The
 * choice can be made until the first broker session is built; from then on
 * it is frozen. No native library ships with this build, so the Java
 * library is used whatever is asked for.
 */
public final class GtBrokerSessionChoiceWrapper
{
	private static boolean frozen = false;
	private static boolean useNativeLibrary = false;

	private GtBrokerSessionChoiceWrapper()
	{
	}

	public static synchronized boolean isLibraryImplementationChoiceFrozen()
	{
		return frozen;
	}

	/**
	 * Asks for the native library; ignored once the choice is frozen.
	 */
	public static synchronized void setUseNativeLibraryIfPossible(boolean useNative)
	{
		if (!frozen)
		{
			// no native library ships with this build
			useNativeLibrary = false;
		}
	}

	/**
	 * Freezes the choice; called when a broker session is built.
	 *
	 * @return whether the native library is used
	 */
	public static synchronized boolean freezeChoice()
	{
		frozen = true;
		return useNativeLibrary;
	}
}
