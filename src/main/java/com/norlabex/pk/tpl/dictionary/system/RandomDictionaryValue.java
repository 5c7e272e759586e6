package com.norlabex.pk.tpl.dictionary.system;

import java.util.Random;

/**
 * Global variable that returns a random integer each time it is read.
 */

@SuppressWarnings("serial")
public class RandomDictionaryValue extends SystemIntegerDictionaryValue
{
	/**
	 * newRandom runs during field initialization, before any subclass constructor body. An
	 * override must not depend on subclass fields.
	 */
	private Random m_random = newRandom();

	protected Random newRandom()
	{
		return new Random();
	}

	public int asInteger()
	{
		// Covers the full int range, so negative values occur.
		return m_random.nextInt();
	}

}
