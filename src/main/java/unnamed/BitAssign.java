/*
 * Copies words from the second array into the first, masked for one word and whole for a range,
 * reporting whether the results are zero.
 */
package unnamed;

public class BitAssign extends BitOperation {
	protected BitAssign() {
	}

	@Override
	protected int getOpCode() {
		return FLAG_ONE + FLAG_FOUR;
		// 0x5;
	}

	@Override
	protected boolean validate(CacheState dest) {
		return true;
	}

	@Override
	protected boolean applyWord(int depth, int nextIndex, long[] tjay, long[] tk, long TM) {
		if ((tjay[nextIndex] = tk[nextIndex] & TM) == 0L) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean applyRange(int bitOp, int base, int dimension, long[] tjay, long[] tk) {
		boolean ret = true;
		Flags4[] flags = getSharedArray();
		int i = base;
		boolean checkLimit = flags == null;
		while (true) {
			if (checkLimit && i == dimension) {
				return ret;
			}
			// ret stays true only if every copied word is zero; with the shared array set, the
			// word at base is copied before the limit is checked.
			ret &= (tjay[i] = tk[i]) == 0L;
			i++;
			checkLimit = true;
		}
	}
}
