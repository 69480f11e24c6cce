package unnamed;

import geom.DoublePoint3;
import geom.DoubleVector3;

import java.util.Iterator;
import java.util.List;
import java.util.function.BiPredicate;

/**
 * Utility class for performing simple statistical operations on vectors (or arrays or lists of floating-point real numbers).
 */
public class VectorStats {

	/**
	 * Mean of the entries of {@code vector}; if {@code entryValidity} is given, only entries marked 1 are counted.
	 */
	private static double mean(double[] vector, 
						short[] entryValidity) {
		double sumOfEntries = 0.0d;
		int entryCounter = 0;
		if(entryValidity == null) {
			for(int i = 0; i < vector.length; i++) {
				sumOfEntries += vector[i];
				entryCounter++;
			}
		} else {
			for(int i = 0; i < vector.length; i++) {
				if(entryValidity[i] == 1) {
					sumOfEntries += vector[i];
					entryCounter++;
				}
			}
		}
		return sumOfEntries / entryCounter;
	}
	
	/**
	 * Normalizes the sum of a list of 3D vectors (e.g. to approximate the average direction of those vectors).
	 * The sum is created by adding all x-components, all y-components and all-z-components putting each component
	 * in its own sum of that component, but this sum is not the average.
	 * @return the normalized sum, or null if the list is empty
	 */
	public static DoubleVector3 sumNormalized(List<DoubleVector3> listOfVectors) {
		if(CollectionUtil.isEmpty(listOfVectors)) return null;
		DoubleVector3 sum = new DoubleVector3();
		//sum each component of each vector (x,y,z) across all vectors (creating 3 sums which dont get averaged)
		for(DoubleVector3 vector : listOfVectors) {
			sum.x += vector.x;
			sum.y += vector.y;
			sum.z += vector.z;
		}

		sum.normalize();
		
		return sum;
	} 
	
	/**
	 * Finds the average of each component of a list of vectors as if it were a List&lt;double[]&lt;.
	 * The average of a component at index in consists of sum(component@index) / length of component.
	 * @param listOfVectors list of vectors
	 * @param entryValidity states whether each entry in the list is valid or not
	 * @param out the length of this array dictates how long the returned double[] (average) should be
	 * @return whether the list could be averaged - false if the list is empty, its entries cannot be read
	 *         or no valid entry was summed
	 */
	public static boolean averageComponents(final List<?> listOfVectors, 
			short[] entryValidity,  
			final double[] out
			) {
		if(CollectionUtil.isEmpty(listOfVectors)) return false;

		final BiPredicate<Object,double[]> getAsDoubleArray = CollectionUtil.vectorReaderFor(listOfVectors);
		if(getAsDoubleArray == null) return false;

		/**
		 * Fill with 0s to 
		 * default the values to 0.0d for addition (sum = average * length).
		 * These entries will not be overwritten unless valid data is copied to them.
		 */
		for(int i = 0; i < out.length; i++) {
			out[i] = 0d;
		}

		int entryCounter = 0;

		final Iterator<?> arrayIterator = listOfVectors.iterator();
		/**
		 * A reusable storage array of three components.
		 * Reusing the array instead of initializing a new array on each iteration reduces memory allocations.
		 */
		double[] outBuffer = new double[3];
		
		for(int i = 0; i < listOfVectors.size(); i++) {
			try{
				//skip invalid entries
				if(entryValidity != null && entryValidity[i] != 1) {
					continue;
				} 

				if(!getAsDoubleArray.test(listOfVectors.get(i), outBuffer)){
					continue;
				}
				for(int comp = 0; comp < out.length && comp < outBuffer.length; comp++) {
					out[comp] = out[comp] + outBuffer[comp];
				}
				entryCounter++;
			}catch(Exception e){
				Log.logger.error(failureMessage);
				Log.logger.error(Log.getStackTrace(e));
			}
		}
		
		if(entryCounter == 0) return false; // no valid entry was summed
		
		//divide each summed component value by number of entries to get average
		for(int i = 0; i < out.length; i++) {
			out[i] = out[i] / entryCounter;
		}
		return true;
	}

	/**
	 * wraps average components into a DoublePoint3 using 'out'
	 * @return the averaged point, or null if the list could not be averaged
	 */
	public static DoublePoint3 summarize(final List<?> listOfVectors, short[] entryValidity) {
		double[] out = new double[3];
		if(!averageComponents(listOfVectors, entryValidity, out)) return null;
		return new DoublePoint3(out);
	}

	/**
	 * Attempts to sum and average each member of a list of vectors together to find the approximate average vector.
	 * All entries are treated as valid.
	 * @return a DoublePoint3 summarizing all the vectors in the list
	 */
	public static DoublePoint3 summarizeAll(final List<?> listOfVectors) {
		return summarize(listOfVectors, null);
	}


	/**
	 * Attempts to find the standard deviation of a vector treated as a {@code double[]}.
	 */
	public static double stdDev(double[] vector) {
		return stdDev(vector, null);
	}
	
	/**
	 * Attempts to find the standard deviation of a vector treated as a {@code Double[]}.
	 */
	public static double stdDevOfList(List<Double> vector) {
		double[] values = new double[vector.size()];
		for(int i = 0; i < vector.size(); i++) {
			values[i] = vector.get(i);
		}
		return stdDev(values);
	}

	/**
	 * Standard deviation of {@code vector}; if {@code entryValidity} is given, only entries marked 1 are counted.
	 * @return 0 for a null or empty vector
	 */
	public static double stdDev(double[] vector, 
						short[] entryValidity) {
		if(vector == null || vector.length == 0) return 0;
		double squareDifferenceSum = 0;
		int entryCounter = 0;
		double mean = mean(vector, entryValidity);
		for(int i = 0; i < vector.length; i++) {
			if(entryValidity == null || entryValidity[i] == 1) { 
				//sqrt(1/n * sum from i=0 to N((x-y)^2)) || y = average
				squareDifferenceSum += ( (vector[i] - mean)  * (vector[i] - mean) );
				entryCounter++;
			}
		}
		return Math.sqrt(squareDifferenceSum / entryCounter);
	}

	// decodes the message with a position-dependent XOR mask
	private static String getStatisticsFailureMessage(){
		char[] array = "".toCharArray();
		for (int i = 0; i < array.length; i++) {
			int mask;
			switch (i % 7) {
			case 0: mask = 127; break;
			case 1: mask = 98; break;
			case 2: mask = 81; break;
			case 3: mask = 43; break;
			case 4: mask = 124; break;
			case 5: mask = 121; break;
			default: mask = 86;
			}
			array[i] = (char)(array[i] ^ (23 ^ mask));
		}
		return new String(array).intern();
	}

	private static final String failureMessage = getStatisticsFailureMessage();
}
