package unnamed;

public class Schedule {

	public Formatter frequency;
	double total;
	double frequencyWidth;
	int index;
	public int count;
	int offset;
	int limit;
	String label;
	String note;
	final ModelDefaults os;

	Schedule(ModelDefaults modelDefaults, Formatter initialFrequency) {
		os = modelDefaults;
		frequency = Formatter.MONTHLY;
		total = 0.0D;
		index = 0;
		count = 0;
		offset = 0;
		limit = 0;
		label = "";
		note = "";
		frequency = initialFrequency;
	}

	/** x of a time on a timeline that starts at origin and shows width pixels a unit. */
	public static double toX(java.util.Calendar time, java.util.Calendar origin, Formatter unit, int width) {
		return ModelDefaults.timeToPixel(time, origin, unit, width);
	}

	public Formatter getFrequency() {
		return frequency;
	}
}
