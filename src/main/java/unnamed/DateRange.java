/*
 * Describes a titled span of time by its start, end and total length in milliseconds.
 */
package unnamed;

import java.util.Calendar;

public interface DateRange {

	Calendar getStartDate();

	Calendar getEndDate();

	long getTotalMillis();

	String getTitle();

	String getSubtitle();

}
