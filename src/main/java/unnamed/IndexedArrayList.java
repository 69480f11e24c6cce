/*
 * An ArrayList that also carries a current index, which starts at -1 in the no-argument
 * constructor.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class IndexedArrayList<T> extends ArrayList<T> {

	private int index;
	private static final String separator = "".intern();

	public int getIndex() {
		return index;
	}

	/**
	 * Clamps the value to -1..size()-1. On a 3-element list, 7 stores 2 and -5 stores -1, and on
	 * an empty list every value stores -1.
	 */
	public void setIndex(int index) {
        int[] is = Callback.getState();
        int newsliderVal = index;
		if (index < 0)
			newsliderVal = -1;
		if (index >= size())
			newsliderVal = size() - 1;
		this.index = newsliderVal;
	}

	public IndexedArrayList() {
		index = -1;
	}

	public IndexedArrayList(List<T> c, int index) {
		super(c);
		// This constructor stores the index as given, without clamping.
		this.index = index;
	}

	@Override
	public String toString() {
		return "" + index + separator
				+ super.toString();
	}

}
