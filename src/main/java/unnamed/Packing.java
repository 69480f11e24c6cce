package unnamed;

import java.util.List;

/** The outcome of packing rectangles into a bin: those placed (with their places) and those left over. */
public class Packing {

	public final List<Rect> placed;
	public final List<Rect> remaining;
	/** The same list as {@link #placed}. */
	public final List<Rect> placements;
	/** The same list as {@link #remaining}. */
	public final List<Rect> leftover;

	/**
	 * The lists are kept as given. placements and leftover are the same objects as placed and
	 * remaining, so a change through one name shows in the other.
	 */
	public Packing(List<Rect> placed, List<Rect> remaining) {
		this.placed = placed;
		this.remaining = remaining;
		this.placements = placed;
		this.leftover = remaining;
	}
}
