/*
 * Clears from the first word array the bits set in the second, one masked word or a whole range at
 * a time.
 */
package unnamed;

public class BitAndNot extends BitOperation {
	protected BitAndNot() {
	}

	@Override
	protected int getOpCode() {
		return FLAG_TWO + FLAG_EIGHT + FLAG_ONE;
		// 0xB;
	}

	@Override
	protected boolean validate(CacheState dest) {
		if (dest == null) {
			throw new NullPointerException();
		}
		return true;
	}

	@Override
	protected boolean applyWord(int depth, int nextIndex, long[] tjay, long[] tk, long currentBit) {
		// Only bits set in both tk and the mask are cleared; e.g. 0b1111 with tk 0b0101 and mask
		// 0b0110 becomes 0b1011, so this returns false.
		if ((tjay[nextIndex] &= ~(tk[nextIndex] & currentBit)) == 0L) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean applyRange(int depth, int i, int limit, long[] tjay, long[] tk) {
		boolean ret = true;
		Flags4[] flags = getSharedArray();
		boolean checkLimit = flags == null;
		while (true) {
			if (checkLimit && i == limit) {
				return ret;
			}
			ret &= (tjay[i] &= ~tk[i]) == 0L;
			i += 1;
			checkLimit = true;
		}
	}
}
