package unnamed;

import java.io.Serializable;
import java.util.Arrays;

/** The voxel occupancy of a cache cell: one bit per voxel, kept in 64-bit words. */
public class CacheState implements Serializable {
	private static final long serialVersionUID = 1L;

	private final int size;
	private final long[] words;

	/** A state of size voxels, all clear. */
	public CacheState(int size) {
		this.size = size;
		// Words are rounded up. For example, 100 voxels give 2 words of 128 bits, and the top 28
		// bits are spare.
		this.words = new long[(size + 63) / 64];
	}

	/** The number of voxels. */
	public int size() {
		return size;
	}

	/**
	 * Returns the live array, so changes to it show in this state.
	 */
	public long[] getWords() {
		return words;
	}

	/**
	 * The word is index >> 6 and the bit is index & 63; voxel 70 is bit 6 of word 1. The index is
	 * checked only against the array, not against size.
	 */
	public boolean get(int index) {
		return (words[index >> 6] & (1L << (index & 63))) != 0;
	}

	public void set(int index, boolean value) {
		if (value)
			words[index >> 6] |= 1L << (index & 63);
		else
			words[index >> 6] &= ~(1L << (index & 63));
	}

	/** The number of set voxels. */
	public int count() {
		int n = 0;
		for (long w : words)
			n += Long.bitCount(w);
		return n;
	}

	public boolean isEmpty() {
		for (long w : words)
			if (w != 0)
				return false;
		return true;
	}

	public void clear() {
		Arrays.fill(words, 0L);
	}
}
