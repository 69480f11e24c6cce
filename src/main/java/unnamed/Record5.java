package unnamed;

import java.util.Calendar;

/**
 * A dated entry saved with a timeline track ({@link ItemGroup3}): a tag whose description and start and end times
 * {@link MainWindow3} edits; a new entry starts and ends now.
 */
public class Record5 extends Tag2 {

	public Record5() {
		// Start and end get separate Calendar objects, so editing one leaves the other.
		setStart(Calendar.getInstance());
		setEnd(Calendar.getInstance());
	}
}
