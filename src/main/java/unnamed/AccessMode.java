package unnamed;

/**
 * How the point layout of an index build treats the attributes of its record set: DEFAULT stores every point with
 * its colour and intensity, ENABLED only with the fields the record set names. {@link #create} makes the record set
 * (the partition table) of a build.
 */
public enum AccessMode {
	DEFAULT, ENABLED;

	/**
	 * The record set of a build bound to a slot: a source-id entry (a 4-byte unsigned id) when sourceId is set,
	 * and flagCount one-byte flag entries (ids 0..flagCount-1) when flags is set.
	 */
	public static RecordSet create(boolean sourceId, int slot, boolean flags, int flagCount) {
		RecordSet set = new RecordSet(slot);
		// One range object is shared by every entry of the set.
		IntRange all = new IntRange();
		if (sourceId)
			set.addEntry(new Record2(RecordType.SOURCE_ID, 0, ValueType.UNSIGNED, all, RecordType.SOURCE_ID.name()));
		if (flags)
			for (int id = 0; id < flagCount; id++)
				set.addEntry(new Record2(RecordType.FLAG, id, ValueType.BYTE, all, RecordType.FLAG.name() + id));
		return set;
	}
}
