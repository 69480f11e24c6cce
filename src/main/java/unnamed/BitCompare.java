/*
 * Compares two word arrays without changing them: validate resets flag to true, then each word
 * step ANDs in whether the arrays agree, so flag ends true only if every compared word matched.
 */
package unnamed;

public class BitCompare extends BitOperation {
	boolean flag;

	protected BitCompare() {
	}

	@Override
	protected int getOpCode() {
		return FLAG_ONE;
		// 0x1;
	}

	@Override
	protected boolean validate(CacheState dest) {
		if (dest == null) {
			throw new NullPointerException();
		}
		flag = true;
		return false;
	}

	@Override
	protected boolean applyWord(int depth, int nextIndex, long[] tjay, long[] tk, long bitmask) {
		long ijay = tjay[nextIndex];
		flag &= (ijay & bitmask) == (tk[nextIndex] & bitmask);
		// The return tells whether the whole first word is zero, not just its masked bits.
		if (!(ijay != 0)) {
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
			long ijay = tjay[i];
			flag &= ijay == tk[i];
			ret &= ijay == 0L;
			i++;
			checkLimit = true;
		}
	}
}
