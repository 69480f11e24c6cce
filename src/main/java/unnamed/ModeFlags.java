package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A tile of a scan's points: the points whose distance lies in one range, sampled from the scan's images
 * ({@link ImageSampleIterator}) and kept when their kind passes a filter. Also the flags that say how the pixels
 * become points; they combine.
 */
public class ModeFlags {

	/** the points are moved by the candidate's transform into the project's frame */
	public static final int MASKED = 1;

	/** the pixels are read column by column (down each column first) */
	public static final int ROW_FIRST = 2;

	/** pixels without a point give an empty point instead of being skipped */
	public static final int FILL_MISSING = 4;

	/** how a tile samples unless told otherwise: its points in the project's frame */
	public static final int DEFAULT = MASKED;

	/** the bytes a point of a tile takes: its position (three floats) and its colour */
	static final int BYTES_PER_POINT = 16;

	private final Candidate candidate;

	private final Filter filter;

	/** the campaign the tile's points belong to */
	private final Campaign campaign;

	private final double min;

	private final double max;

	private final int flags;

	/**
	 * The points list is synchronized, so it can be read while render fills it.
	 */
	private final List<PointState> points = Collections.synchronizedList(new ArrayList<>());

	public ModeFlags(Candidate candidate, Filter filter, Campaign campaign, double min, double max, int flags) {
		this.candidate = candidate;
		this.filter = filter;
		this.campaign = campaign;
		this.min = min;
		this.max = max;
		this.flags = flags;
	}

	/** Samples the tile's points anew: those of the candidate's images at a distance from min up to max. */
	public void render() {
		// Long.MAX_VALUE works as no limit.
		renderWithLimit(Long.MAX_VALUE);
	}

	/** As {@link #render()}, stopping once the points take {@code limit} bytes. */
	public void renderWithLimit(long limit) {
		// Cleared first, so each render replaces the points instead of adding to them.
		points.clear();
		final ImageSampleIterator samples = new ImageSampleIterator(candidate, null, null, 0, new DoubleRange(min, max),
				false, flags);
		// The limit is checked before each sample, so the last point may pass it. With a limit of
		// 40 and 16 bytes a point, sampling stops at 3 points (48 bytes).
		while (samples.hasNext() && getByteSize() < limit) {
			final PointState point = samples.next();
			// Null samples and kinds the filter rejects are dropped.
			if (point != null && filter.test(point.getFormat()))
				points.add(new SampleRecord(point));
		}
	}

	/** The bytes the tile's points take. */
	public long getByteSize() {
		// The long cast keeps a large count from overflowing int.
		return (long) points.size() * BYTES_PER_POINT;
	}

	@Override
	public String toString() {
		return candidate.getName() + " [" + min + ", " + max + ") in " + campaign + ": " + points.size() + " points";
	}
}
