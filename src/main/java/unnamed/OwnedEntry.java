package unnamed;

/** A menu entry that knows the element it was made for. */
public interface OwnedEntry extends MenuEntry {

	void setOwner(EvalContext owner);

	EvalContext getOwner();
}
