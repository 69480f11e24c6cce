/*
 * Intersects the first word array with the second, limited to masked bits for one word or over
 * whole words for a range.
 */
package unnamed;

public class BitAndOr extends BitOperation {

	protected BitAndOr() {
	}

	@Override
	protected int getOpCode() {
		return FLAG_ONE + FLAG_TWO + FLAG_FOUR;
		// 0x7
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
		// Bits outside the mask survive, and inside it only bits also in tk stay; e.g. 0b1111 with
		// tk 0b0011 and mask 0b1100 gives 0b0011.
		if ((tjay[nextIndex] &= (tk[nextIndex] | ~currentBit)) == 0L) {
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
			ret &= (tjay[i] &= tk[i]) == 0L;
			i += 1;
			checkLimit = true;
		}
	}
}
