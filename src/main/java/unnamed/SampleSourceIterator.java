package unnamed;

import java.util.Iterator;

/**
 * The points of a {@link SampleSource}: each record of its file in turn, as one reused point whose position is the
 * record's cartesian fields and whose data slots hold the fields the source's resolver gives a slot.
 */
final class SampleSourceIterator implements Iterator<PointState> {

	private final SampleSource source;
	private final Record point;
	private final Iterator<?> records;
	private int index;

	SampleSourceIterator(SampleSource source, Record point, Iterator<?> records) {
		this.source = source;
		this.point = point;
		this.records = records;
	}

	@Override
	public boolean hasNext() {
		return records.hasNext();
	}

	@Override
	public PointState next() {
		// Every record must be a Record4; any other kind throws ClassCastException.
		Record4 record = (Record4) records.next();
		// A missing cartesian field gives 0. The same point object is returned each time, so
		// callers must copy it before the next call.
		point.setAll((float) value(record, "cartesianX"), (float) value(record, "cartesianY"),
				(float) value(record, "cartesianZ"), 0xffffff, 0);
		for (int i = 0; i < record.header.count(); i++) {
			Integer slot = source.resolver.apply(record.header.names.get(i));
			// A field the resolver maps to null or to a negative slot is not stored.
			if (slot != null && slot >= 0) {
				point.setLong(record.getByIndex(i).longValue(), slot);
			}
		}
		// Indexes count from 0 in read order.
		point.setIndex(index++);
		return point;
	}

	private static double value(Record4 record, String name) {
		return record.header.names.contains(name) ? record.getByName(name).doubleValue() : 0;
	}
}
