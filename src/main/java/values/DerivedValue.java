package values;

/**
 * An integer setting whose value may be derived from a parent value (for instance a size that is a share of its
 * parent's). Subclasses say how the value is computed, its step and its minimum.
 */
public abstract class DerivedValue {

	/** The value this one is derived from, or null. */
	protected DerivedValue parent;

	/** Whether the value follows its parent rather than being set by itself. */
	private boolean derived;

	/** Whether the value can be read now (false while it is being computed). */
	protected abstract boolean isAvailable();

	/**
	 * Callers should check isAvailable first, since the value can be mid-computation.
	 */
	public abstract int getValue();

	/** The amount the value moves by in one step. */
	public abstract int getStep();

	protected abstract int getMinimum();

	public void setDerived(boolean derived) {
		// Only the flag changes; the value itself is not recomputed here.
		this.derived = derived;
	}
}
