package unnamed;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/*
 * This is an example of how to generate the combinations of n numbers taken k at a time for any arbitrary n and k values
 */
public class Combinations {

	// generated combinations of {1, 2, ..., n}
	private Map<Integer, int[]> combinations = new HashMap<>();

	// current index into 'combinations'
	private int index;

	// number of numbers to choose from
	private int n;

	// size of each tuple
	private int k;

	// total number of combinations
	private int total;

	public int getTotal() {
		return total;
	}

	public int getN() {
		return n;
	}

	public int getK() {
		return k;
	}

	public int[] getCombination(int i) {
		return combinations.get(i);
	}

	public Collection<int[]> getCombinations() {
		return combinations.values();
	}

	public Combinations(int n, int k) {
		this.n = n;
		this.k = k;

		// calculate the number of combinations, ie nCk = n!/(k!(n-k)!)
		int totalNum = 1;
		int count = 1;
		for (int i = n; i > n - k; i--) {
			totalNum *= i;
			totalNum /= count;
			count++;
		}

		// total number of non-repeating tuples
		total = totalNum;
		index = 0;

		// current tuple
		int[] currentTuple = new int[k];

		// current set
		int[] currentSet = new int[n];
		for (int i = 0; i < n; i++) {
			currentSet[i] = i;
		}

		// calculate the combinations
		generate(0, currentTuple, currentSet, n);
	}

	private void generate(int pos, int[] tuple, int[] currentSet, int setSize) {

		// shortcut variables
		int n = this.n;
		int k = this.k;

		// shortcut variables for fast access
		int[] elements = currentSet;

		// set of the elements after the current one, reused by every iteration below
		int[] newSet = new int[n];

		/* check if the current set is sufficient for generating combinations (k choose n)
		* if k > n then it fails. Also if there is not enough numbers to fill the tuple it fails too */
		if (setSize < (k - pos)) {
			return;
		}

		// when a position in a tuple reaches its last location then we register the tuple in 'combinations'
		if (pos == k) {

			// add tuple to collection
			int[] arr = new int[k];

			// register combination in map
			combinations.put(index, arr);

			int[] tmp = arr;

			// copy array
			for (int i = 0; i < k; i++) {
				tmp[i] = tuple[i] + 1;
			}

			index++;
			return;
		}

		/* use the ith element as part of the combination. Then recurse and use the i+1 elements of the current set
		* as a new set for this part */

		// iterate over the current set
		for (int i = 0; i < setSize; i++) {

			// register element
			tuple[pos] = elements[i];

			// copy only the elements after this one for next iteration
			for (int l = i + 1; l < setSize; l++) {
				newSet[l - (i + 1)] = elements[l];
			}

			// recursive call
			generate(pos + 1, tuple, newSet, setSize - (i + 1));
		}
	}

	public static void main(String[] args) {

		Combinations combs = new Combinations(8, 5);
		for (int i = 0; i < combs.getTotal(); i++) {
			int comb[] = combs.getCombination(i);
			System.out.print("");
			for (int j = 0; j < combs.getK(); j++) {
				System.out.print(comb[j]);
				if (j < combs.getK() - 1) {
					System.out.print(texts[0]);
				}
			}
			System.out.println(texts[1]);
		}
		System.out.println("\n");
	}
// ***************************************************************************************************************************
// String data
private static final String[] texts;

static {

	final String[] strings = new String[2];

	int i = 0;
	String str = "";
	int strLen = str.length();
	char chunkLength = '\u0002';
	int index = -1;
	int key = 50;

	while (strLen > 0) {

		index++;
		char[] charArray = str.substring(index, index + chunkLength).toCharArray();

		for (int j = 0; j < charArray.length; j++) {
			int mask;
			switch (j % 7) {
				case 0:
					mask = 42;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 101;
					break;
				case 3:
					mask = 119;
					break;
				case 4:
					mask = 127;
					break;
				case 5:
					mask = 88;
					break;
				default:
					mask = 85;
					break;
			}
			charArray[j] = (char) (charArray[j] ^ (key ^ mask));
		}

		strings[i++] = new String(charArray).intern();

		// each chunk is followed by the length of the next one
		if ((index += chunkLength) < strLen) {
			chunkLength = str.charAt(index);
			continue;
		}
		break;
	}
	texts = strings;
}
}
