/*
 * Applies the Bit* operations to the word arrays of CacheState objects, either over a range of
 * words or to one word under a mask. The return value reports whether the result is empty.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The bit-set operations applied to the words of a cache cell's voxel state. */
class BitOperationTest {

	/**
	 * Writes the values into the start of the state's own array and returns that array, so changes
	 * made through it are seen by the state, for example by isEmpty.
	 */
	private static long[] words(CacheState state, long... values) {
		long[] w = state.getWords();
		System.arraycopy(values, 0, w, 0, values.length);
		return w;
	}

	@Test
	void rangeOperationsCombineTheWordsOfTwoStates() {
		CacheState left = new CacheState(128), right = new CacheState(128);
		long[] l = words(left, 0b1100L, 0b1010L);
		long[] r = words(right, 0b1010L, 0b1010L);

		// AndNot clears the right-hand bits: 1100 and not 1010 gives 0100, and 1010 and not 1010
		// gives 0. The result is not all zero, so it returns false.
		assertFalse(new BitAndNot().applyRange(0, 0, 2, l, r));
		assertArrayEquals(new long[] { 0b0100L, 0L }, l);

		words(left, 0b1100L, 0b1010L);
		// After resetting the left words, both words come out as their AND with the right: 1100
		// and 1010 give 1000, and 1010 stays 1010.
		new BitAndOr().applyRange(0, 0, 2, l, r);
		assertArrayEquals(new long[] { 0b1000L, 0b1010L }, l);

		// Assign copies the right words, and it reports false because they are not zero.
		assertFalse(new BitAssign().applyRange(0, 0, 2, l, r));
		assertArrayEquals(r, l);

		// A range of one word changes only word 0, to the complement of 1010; word 1 keeps 1010.
		new BitXor().applyRange(0, 0, 1, l, r);
		assertArrayEquals(new long[] { ~0b1010L, 0b1010L }, l);

		// Clear zeroes both words and reports true, and the state then counts as empty.
		assertTrue(new BitClear().applyRange(0, 0, 2, l, r));
		assertTrue(left.isEmpty());
	}

	@Test
	void wordOperationsUseTheMaskAndReportAnEmptyWord() {
		long[] l = { 0b1111L };
		long[] r = { 0b0110L };
		// The mask 0011 clears the two low bits of 1111, leaving 1100, so the word is not empty.
		assertFalse(new BitClear().applyWord(0, 0, l, r, 0b0011L));
		assertArrayEquals(new long[] { 0b1100L }, l);
		// The masked assign leaves the word at 0 and reports it empty.
		assertTrue(new BitAssign().applyWord(0, 0, l, r, 0b1001L));
		assertArrayEquals(new long[] { 0L }, l);

		BitCompare compare = new BitCompare();
		// A fresh 64-bit state is refused by validate.
		assertFalse(compare.validate(new CacheState(64)));
		long[] a = { 0b0101L };
		// Under mask 0101 both words hold 0101, so flag is set. Under mask 0010 the left holds 0
		// and the right holds 0010, so flag clears.
		compare.applyWord(0, 0, a, new long[] { 0b0111L }, 0b0101L);
		assertTrue(compare.flag);
		compare.applyWord(0, 0, a, new long[] { 0b0111L }, 0b0010L);
		assertFalse(compare.flag);
	}

	@Test
	void operationsThatNeedATargetRefuseNone() {
		// These operations read their target in validate and throw on null, while BitXor accepts
		// null.
		assertThrows(NullPointerException.class, () -> new BitAndNot().validate(null));
		assertThrows(NullPointerException.class, () -> new BitAndOr().validate(null));
		assertThrows(NullPointerException.class, () -> new BitCompare().validate(null));
		assertTrue(new BitXor().validate(null));
	}
}
