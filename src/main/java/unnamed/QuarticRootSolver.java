/*
 * Finds the real roots of a quartic polynomial with the Commons Math Laguerre solver, and main
 * prints them for one fixed polynomial. solveRealRoots passes the five coefficients to the solver
 * and keeps only the roots whose imaginary part is exactly zero. It returns them in an array sized
 * to their count, or null when the solver throws or no root qualifies. main prints the count and
 * each root, using text from the messages table that the static initializer fills when the class
 * loads.
 */
package unnamed;

import java.io.IOException;

import org.apache.commons.math3.analysis.solvers.LaguerreSolver;
import org.apache.commons.math3.complex.Complex;

public class QuarticRootSolver {
	
	/**
	 * Solves c4·x^4 + c3·x^3 + c2·x^2 + c1·x + c0 = 0, since each coefficient's array index equals
	 * its power.
	 */
	public static double[] solveRealRoots(double c4, double c3, double c2, double c1, double c0){
		try {
			String[] table = StringTables.getStringTable();
			LaguerreSolver laguerreSolver = new LaguerreSolver();
			double[] arr = new double[5];
			int count, i;
			boolean checkBounds;
			// LaguerreSolver takes the coefficients in ascending order of power
			arr[0] = c0;
			arr[1] = c1;
			arr[2] = c2;
			arr[3] = c3;
			arr[4] = c4;
			Complex[] roots = null;
			try{
				// The second argument, 0, is the starting point of the search; any solver
				// exception is logged and ends the call with null.
				roots = laguerreSolver.solveAllComplex(arr, 0);
			}catch (Exception e){
				Log.logger.error(e.getMessage());
				return null;
			}
			double[] realRoots = new double[roots.length];
			if (realRoots == null)
				try { 
					return null;
				}catch(Exception e) { throw(e); }
			count = 0;
			i = 0;
			// Without a table the first element is taken before the bounds are checked
			checkBounds = table != null;
			while (!checkBounds || i < roots.length) {
				// The comparison is exact, so a root whose imaginary part is tiny but nonzero from
				// rounding is dropped.
				if(roots[i].getImaginary() == 0)
				{
					realRoots[count++] = roots[i].getReal();
				}
				i++;
				checkBounds = true;
			}
			if (count == 0)
				try { 
					return null;
				} catch(Exception e) { throw(e); }
			// Copying only the first count entries lets callers read the number of real roots from
			// the array length.
			double[] finalRoots = new double[count];
			i = 0;
			checkBounds = table != null;
			while (!checkBounds || i < count) {
				finalRoots[i] = realRoots[i];
				i++;
				checkBounds = true;
			}
			return finalRoots;
      } catch (Throwable ex) { throw ex; }
	}
	
	public static void main(String[] args) throws IOException {
		try {
			String[] table = StringTables.getStringTable();
			// Solves 4x^4 + x^3 - 3x^2 + 10x = 0, so the solver receives [0, 10, -3, 1, 4].
			double[] roots = solveRealRoots(4, 1, -3, 10, 0);
			if (roots == null) {
				System.out.println(messages[2]);
				if (table != null) {
					return;
				}
			}
			System.out.println(roots.length + messages[0]);
			int i = 0;
			boolean checkBounds = table != null;
			while (!checkBounds || i < roots.length) {
				System.out.println(messages[1] + roots[i]);
				i++;
				checkBounds = true;
			}
	     } catch (Throwable ex) { throw ex; }
	}
	
	private static final String[] messages;

	// Decodes the XOR-encoded message table; every chunk after the first is preceded by its length
	static {
		String[] strings = new String[3];
		int stringsIndex = 0;
		String encoded = "";
		int size = encoded.length();
		// The first chunk is 12 characters long, since '\f' is char 12.
		char chunkLength = '\f';
		int pos = -1;
		while (size > 0) {
			pos++;
			char[] newString = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int key;
				// The key repeats every 7 characters within a chunk and is XORed with 97 before it
				// is applied.
				switch (j % 7) {
					case 0:
						key = 37;
						break;
					case 1:
						key = 7;
						break;
					case 2:
						key = 40;
						break;
					case 3:
						key = 112;
						break;
					case 4:
						key = 19;
						break;
					case 5:
						key = 58;
						break;
					default:
						key = 48;
						break;
				}
				newString[j] = (char) (newString[j] ^ (97 ^ key));
				j++;
			} while (j < newString.length);
			strings[stringsIndex++] = new String(newString).intern();
			// The character that follows each chunk is read as the next chunk's length, and
			// decoding stops once pos reaches the end of the input.
			if ((pos += chunkLength) >= size) {
				break;
			}
			chunkLength = encoded.charAt(pos);
		}
		messages = strings;
	}
	
}
