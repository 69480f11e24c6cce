package unnamed;

/** A row event of the click-count table: the row's item and its index. */
public class RowEvent {

	private final Object item;
	private final int index;

	/**
	 * Keeps the item and index as given, without checks, so the item may be null and the index may
	 * be any int.
	 */
	public RowEvent(Object item, int index) {
		this.item = item;
		this.index = index;
	}

	public Object getItem() { return item; }

	public int getIndex() { return index; }
}
