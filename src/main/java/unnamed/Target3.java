package unnamed;

/** An entry of a {@link Registry2}: the group (document) it is registered under, its element there and its status. */
public class Target3 {
	Document3 parentNode;
	ElementBuilder parentEntry;
	int status;

	public Target3(ElementBuilder parentEntry) {
		this.parentEntry = parentEntry;
		// An entry without an element has no group, so its parent node is null.
		this.parentNode = parentEntry == null ? null : parentEntry.getParentNode();
	}

	/** Whether the group the entry was registered under has been removed. */
	public boolean isDeleted() {
		return status == SystemInfo2.DELETED;
	}
}
