package unnamed;

/** A scene element that belongs to a parent element; its full label names the parent too. */
public interface ArchiveNode extends Archive {

	Archive getParent();

	/** @return the label, after the parent's label when asked and there is a parent */
	default String getLabel(boolean withParent) {
		Archive parent = getParent();
		// Uses the parent's plain label, so only one level is named, e.g. "Site / Scan 1".
		return withParent && parent != null ? parent.getLabel() + " / " + getLabel() : getLabel();
	}
}
