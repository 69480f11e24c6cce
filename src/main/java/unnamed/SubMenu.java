package unnamed;

/** A menu entry that opens a menu of its own; it can be shown highlighted. */
public interface SubMenu extends MenuEntry {

	/**
	 * Marks or unmarks the entry as shown highlighted, and isHighlighted reads that mark.
	 */
	void setHighlighted(boolean highlighted);

	boolean isHighlighted();
}
