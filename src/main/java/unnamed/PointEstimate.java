package unnamed;

import java.util.List;

/**
 * How many points a render layer will stream: the points of the tiles the layer's cull filter keeps in each of its
 * clouds (at most the given number of tiles a cloud), capped by the point budget. The ratio is the share of the
 * sampled points the budget lets through.
 */
public class PointEstimate {
	private final int maxTiles;
	private final List<?> items;
	private long sampleCount;
	private long budget = Long.MAX_VALUE;

	/** @param maxTiles the most tiles of a cloud that are looked at */
	public PointEstimate(int maxTiles, List<?> items) {
		this.maxTiles = maxTiles;
		this.items = items;
	}

	/** Counts the points of the tiles the filter keeps, each cloud seen through the filter moved into its frame. */
	public void sample(Filter3 filter) {
		// Reset, so each sample counts from zero.
		sampleCount = 0;
		for (Object each : items) {
			// Items that are not render filters are skipped.
			if (!(each instanceof RenderFilter item)) {
				continue;
			}
			Filter3 seen = item.adjustFilter(filter);
			// A one-slot array, so the lambda can count. It is made anew per cloud, so maxTiles
			// caps each cloud separately.
			int[] tiles = { 0 };
			item.forEachShape(node -> {
				// A null adjusted filter keeps every tile up to the cap.
				if (tiles[0] >= maxTiles || (seen != null && !seen.test(node))) {
					return false;
				}
				tiles[0]++;
				// Assumes every visited node is a CachedShape.
				sampleCount += ((CachedShape) node).getPointCount();
				return true;
			});
		}
	}

	/** The points counted by the last {@link #sample}. */
	public long getSampleCount() {
		return sampleCount;
	}

	/** Caps the estimate at that many points. */
	public void setBudget(long budget) {
		this.budget = budget;
	}

	/** The points the layer will stream: the sampled ones, at most the budget. */
	public long getCount() {
		// With 2,000,000 points sampled and a budget of 500,000, the count is 500,000.
		return Math.min(sampleCount, budget);
	}

	/** The share of the sampled points within the budget (1 when nothing was sampled). */
	public double getRatio() {
		// In that example the ratio is 0.25. No samples gives 1, which avoids dividing by zero.
		return sampleCount == 0 ? 1 : (double) getCount() / sampleCount;
	}
}
