package com.norlabex.common.util;

import FESI.Util.IAppendable;

/**
 * Makes the character buffers the kernel builds text in.
 */
public final class AppendableFactory {

	private AppendableFactory() {
	}

	/**
	 * @param parts
	 *        how many pieces are expected
	 * @param partSize
	 *        the expected length of a piece
	 */
	public static IAppendable createAppendable(int parts, int partSize) {
		return new ArrayStringBuilder(Math.max(16, Math.min(parts * partSize, 1 << 20)));
	}
}
