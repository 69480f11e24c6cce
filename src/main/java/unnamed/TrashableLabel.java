package unnamed;

/** A label item that can be moved to the trash (and back); trashed labels are hidden from the pickers. */
public interface TrashableLabel extends Item2 {

	boolean isTrashed();

	/** Moves the label to the trash, or with false out of it. */
	void setTrashed(boolean trashed);

	/** The scene item the label marks. */
	Node7 getTarget();

	/** Makes the item the current one of the session (the item list's "activate" for an item that is no label). */
	static void activate(ItemNode item, Object environment) {
		// The environment is not used; this only sets the session's current item.
		Session.getSelection().setItem(item);
	}
}
