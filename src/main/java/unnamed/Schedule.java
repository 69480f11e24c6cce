package unnamed;

public class Schedule {

	public DateConverter frequency;
	double total;
	int index;
	public int count;
	int offset;
	int limit;
	String label;
	String note;
	final ModelDefaults os;

	Schedule(ModelDefaults modelDefaults, DateConverter initialFrequency) {
		os = modelDefaults;
		frequency = DateConverter.MONTHLY;
		total = 0.0D;
		index = 0;
		count = 0;
		offset = 0;
		limit = 0;
		label = "";
		note = "";
		frequency = initialFrequency;
	}

	public DateConverter getFrequency() {
		return frequency;
	}
}
