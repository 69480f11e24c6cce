/*
 * Defines bitwise operations over two long-word arrays: an op code summed from the flag constants,
 * a destination check, a masked one-word step and a whole-word range step, both reporting whether
 * written words are zero. A static Flags4 array shared by every subclass makes their loops handle
 * the first word before checking the limit.
 */
package unnamed;

public abstract class BitOperation {
	static final int FLAG_ONE = 1;
	static final int FLAG_TWO = 2;
	static final int FLAG_FOUR = 4;
	static final int FLAG_EIGHT = 8;

	private static Flags4[] sharedArray;
	
	static {
		if (getSharedArray() != null)
			setSharedArray(new Flags4[2]);
	}

	protected BitOperation() {
	};

	abstract protected int getOpCode();

	abstract protected boolean validate(CacheState dest);

	abstract protected boolean applyWord(int depth, int wordIndex, long[] right, long[] left, long mask);

	abstract protected boolean applyRange(int depth, int length, int width, long[] right, long[] left);

	protected void onRange(int low, int high) {
	}

	protected final boolean isZero(long[] w) {
		Flags4[] flags = getSharedArray();
		int k = 0;
		// with the shared array set, the first word is read before the bounds check
		boolean checkBound = flags == null;
		while (true) {
			if (checkBound && k >= w.length) {
				return true;
			}
			if (w[k] != 0L) {
				return false;
			}
			k++;
			checkBound = true;
		}
	}

	public static void setSharedArray(Flags4[] sharedArray2) {
		sharedArray = sharedArray2;
	}

	public static Flags4[] getSharedArray() {
		return sharedArray;
	}
}
