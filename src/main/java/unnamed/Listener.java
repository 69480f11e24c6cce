package unnamed;

/** An item event of the model browser's table: the item that was opened, changed or removed. */
public class Listener {

	private final Object item;

	public Listener(Object item) {
		// The item is held as given and may be null.
		this.item = item;
	}

	public Object getItem() { return item; }
}
