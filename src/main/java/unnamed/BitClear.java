/*
 * Clears bits in the first word array, the masked bits of one word or whole words over a range;
 * the second array is never read.
 */
package unnamed;

public class BitClear extends BitOperation {
	protected BitClear() {
	}

	@Override
	protected int getOpCode() {
		return FLAG_ONE + FLAG_TWO;
		// 3;
	}

	@Override
	protected boolean validate(CacheState dest) {
		return true;
	}

	@Override
	protected boolean applyWord(int depth, int nextIndex, long[] tjay, long[] tk, long currentBit) {
		if ((tjay[nextIndex] &= ~currentBit) == 0L) {
			return true;
		}
		return false;
	}

	@Override
	protected boolean applyRange(int bitOp, int minVal, int maxVal, long[] cacheBits, long[] dividerBits) {
		Flags4[] flags = getSharedArray();
		// For exactly 0 to 32 nothing is written; otherwise each word from minVal up to maxVal is
		// zeroed, and the result is always true.
		if (!(minVal == 0 && maxVal == 32)) {
			int i = minVal;
			boolean checkLimit = flags == null;
			while (true) {
				if (checkLimit && i == maxVal) {
					return true;
				}
				cacheBits[i] = 0L;
				i++;
				checkLimit = true;
			}
		}
		return true;
	}
}
