/*
 * Produces pseudo-random numbers from a 48-bit state that is scrambled by setSeed and advanced
 * once per next call.
 */
package unnamed;

/**
 * Linear congruential generator with the same 48-bit state and constants as
 * {@code java.util.Random}.
 */
public final class SeededRandom {
	private long seed;

	public SeededRandom(long seed) {
		setSeed(seed);
	}

	public void setSeed(long seed) {
		this.seed = (seed ^ 0x5deece66dL) & ((1L << 48) - 1);
	}

	public int next(int bits) {
		seed = ((seed * 0x5deece66dL) + 0xbL) & ((1L << 48) - 1);
		return (int) (seed >>> (48 - bits));
	}

	public int nextInt(int bound) {
		// For powers of two, scales the top bits: bound 16 keeps the top 4; other bounds reject
		// high draws to avoid bias.
		if ((bound & -bound) == bound) {
			return (int) ((bound * (long) next(31)) >> 31);
		}
		int bits, value;
		do {
			bits = next(31);
			value = bits % bound;
		} while (bits - value + (bound - 1) < 0);
		return value;
	}
}
