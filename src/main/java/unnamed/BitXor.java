/*
 * Flips bits in the first word array, the masked bits of one word or every bit of each word in a
 * range.
 */
package unnamed;

public class BitXor extends BitOperation {
	protected BitXor() {
	}

	@Override
	protected int getOpCode() {
		return 0;
	}

	@Override
	protected boolean validate(CacheState dest) {
		return true;
	}

	@Override
	protected boolean applyWord(int depth, int nextIndex, long[] tjay, long[] tk, long currentBit) {
		if ((tjay[nextIndex] ^= currentBit) == 0L) {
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
			// ret stays true only if every word was all ones before the flip, e.g. -1L becomes 0.
			ret &= (tjay[i] ^= 0xffffffffffffffffL) == 0L;
			i += 1;
			checkLimit = true;
		}
	}
}
