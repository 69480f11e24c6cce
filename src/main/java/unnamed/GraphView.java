package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.DoubleSummaryStatistics;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The point drawing of one 3D view as its developer settings page ({@link GraphViewSettings}) tunes it: how the point
 * tiles are culled ({@link Quality}) and walked ({@link Strategy}), the range of octree levels drawn, the view's
 * display model (point budget, bounds drawn), and the points and times of its recent refreshes, with a histogram
 * plot of the points drawn per refresh.
 */
public class GraphView {

	/** While set, the views keep the tiles they draw instead of choosing them again. */
	public static final AtomicBoolean freezeUpdate = new AtomicBoolean(false);
	private static volatile boolean showFrustum;
	private static volatile boolean colorizeNodes;
	/** How many refreshes the statistics and the plot keep. */
	static final int SAMPLES = 200;

	/**
	 * Keyed weakly by canvas, so a view goes when its canvas does. The view holds its canvas only
	 * weakly, or the entry would keep its own key alive.
	 */
	private static final Map<AppearanceFactory, GraphView> views = new WeakHashMap<>();

	private final WeakReference<AppearanceFactory> canvas;
	private final StatsRecorder ownStats = new StatsRecorder(null);
	/**
	 * Volatile so that a setting written on one thread is seen on another without locking.
	 */
	private volatile Quality cullMethod = Quality.DEFAULT;
	private volatile Strategy walkMethod = Strategy.BREADTH_FIRST;
	private volatile boolean oldSort;
	private volatile int rangeStart = 0;
	private volatile int rangeEnd = 50;
	/** points and nanoseconds of each recent refresh */
	private final Deque<long[]> refreshes = new ArrayDeque<>();
	private final Plot plot = new Plot();

	GraphView(AppearanceFactory canvas) {
		this.canvas = new WeakReference<>(canvas);
	}

	/** The point drawing of the view's canvas (one per canvas), or null without a canvas. */
	public static GraphView of(AppearanceFactory canvas) {
		if (canvas == null) {
			return null;
		}
		// WeakHashMap is not thread-safe. The lock also guarantees one view per canvas.
		synchronized (views) {
			return views.computeIfAbsent(canvas, GraphView::new);
		}
	}

	public static GraphView of(CaptureSource source) {
		return source != null ? of(source.getCanvas()) : null;
	}

	public static boolean isShowFrustum() {
		return showFrustum;
	}

	public static void setShowFrustum(boolean show) {
		showFrustum = show;
	}

	public static boolean isColorizeNodes() {
		return colorizeNodes;
	}

	public static void setColorizeNodes(boolean colorize) {
		colorizeNodes = colorize;
	}

	/** The rule by which tiles are culled. */
	public Quality getCullMethod() {
		return cullMethod;
	}

	public void setCullMethod(Quality method, boolean recompute) {
		cullMethod = method;
		if (recompute) {
			recompute();
		}
	}

	public boolean isOldSort() {
		return oldSort;
	}

	/**
	 * Keeps the settings page's choice of the older tile sort (walk order instead of nearest first); the drawing
	 * doesn't read it yet.
	 */
	public void setOldSort(boolean oldSort) {
		this.oldSort = oldSort;
	}

	/** The order in which the tiles are walked while the point budget lasts. */
	public Strategy getWalkMethod() {
		return walkMethod;
	}

	public void setWalkMethod(Strategy method) {
		walkMethod = method != null ? method : Strategy.BREADTH_FIRST;
	}

	/** The first octree level drawn. */
	public int getRangeStart() {
		return rangeStart;
	}

	public void setRangeStart(int level) {
		// Negative levels become 0. A start above the end is kept, and then no level is drawn.
		rangeStart = Math.max(0, level);
	}

	/** The last octree level drawn. */
	public int getRangeEnd() {
		return rangeEnd;
	}

	public void setRangeEnd(int level) {
		rangeEnd = Math.max(0, level);
	}

	/** Whether tiles of the level are drawn. */
	public boolean drawsLevel(int level) {
		return level >= rangeStart && level <= rangeEnd;
	}

	/** The display model of the view: its point budget and what the shapes draw. */
	public StatsRecorder getStats() {
		AppearanceFactory canvas = this.canvas.get();
		Scene3DView scene = canvas != null ? canvas.getScene() : null;
		// Without a canvas or scene the view falls back to its own model.
		return scene != null ? scene.getViewModel() : ownStats;
	}

	/** Notes a refresh of the view: how many points it drew and how long it took. */
	public void record(long points, long nanos) {
		synchronized (refreshes) {
			refreshes.addLast(new long[] { points, nanos });
			// Only the last SAMPLES refreshes are kept, and the oldest go first.
			while (refreshes.size() > SAMPLES) {
				refreshes.removeFirst();
			}
		}
	}

	/** Points drawn per millisecond, over the recent refreshes. */
	public DoubleSummaryStatistics getThroughputStats() {
		DoubleSummaryStatistics stats = new DoubleSummaryStatistics();
		synchronized (refreshes) {
			for (long[] r : refreshes) {
				// Refreshes that took no time are skipped to avoid dividing by zero. E.g. 30000
				// points in 15 000 000 ns = 15 ms gives 2000 points/ms.
				if (r[1] > 0) {
					stats.accept(r[0] / (r[1] / 1e6));
				}
			}
		}
		return stats;
	}

	/** Milliseconds per refresh, over the recent refreshes. */
	public DoubleSummaryStatistics getRenderSpeedStats() {
		DoubleSummaryStatistics stats = new DoubleSummaryStatistics();
		synchronized (refreshes) {
			for (long[] r : refreshes) {
				// Unlike the throughput, zero-time refreshes count here.
				stats.accept(r[1] / 1e6);
			}
		}
		return stats;
	}

	/** Has the view choose and draw its tiles again (not while the updates are frozen). */
	public void recompute() {
		AppearanceFactory canvas = this.canvas.get();
		Scene3DView scene = canvas != null ? canvas.getScene() : null;
		// Frozen or sceneless views do nothing.
		if (scene == null || freezeUpdate.get()) {
			return;
		}
		scene.markAllItemsDirty();
		if (scene.getOverlay() != null) {
			scene.getOverlay().refresh(true);
		}
		canvas.repaint();
	}

	/** Takes the recent refreshes into the plot. */
	public void redrawPlot() {
		synchronized (refreshes) {
			// The plot gets a copy made under the lock, so later refreshes don't change it.
			long[] points = new long[refreshes.size()];
			int i = 0;
			for (long[] r : refreshes) {
				points[i++] = r[0];
			}
			plot.setValues(points);
		}
	}

	public Plot getPlot() {
		return plot;
	}

	/** A histogram of the points drawn per refresh. */
	public static class Plot {
		/**
		 * Replaced whole, never changed in place, so readers see one consistent array.
		 */
		private volatile long[] values = new long[0];

		void setValues(long[] values) {
			this.values = values;
		}

		/**
		 * Draws the histogram: the range min..max of points split into bins of binWidth pixels, each as tall as the
		 * share of refreshes that fall into it.
		 *
		 * @param height the image's height in pixels
		 * @param color the bars' colour (null: blue)
		 * @param asPoints a dot at each bin's top instead of a bar
		 * @param binWidth the width of a bin in pixels
		 * @param spikes the share (0..1) cut off the top of the tallest bin (bins reaching into it are drawn full); 0 cuts none
		 * @param min the least number of points shown
		 * @param max the most points shown
		 * @param logScale bin heights by the logarithm of their counts
		 */
		public BufferedImage createImage(int height, Color color, boolean asPoints, int binWidth, double spikes,
				long min, long max, boolean logScale) {
			// Bins fill about 300 pixels. E.g. binWidth 4 gives 75 bins, and any binWidth over 300
			// gives 1.
			int bins = Math.max(1, 300 / Math.max(1, binWidth));
			int[] counts = new int[bins];
			// At least 1, so min == max doesn't divide by zero.
			long span = Math.max(1, max - min);
			for (long v : values) {
				// Values outside min..max land in the first or last bin. E.g. min 0, max 1000, 75
				// bins: 500 goes to bin 37.
				int bin = (int) Math.min(bins - 1, Math.max(0, (v - min) * bins / span));
				counts[bin]++;
			}
			double top = 0;
			for (int c : counts) {
				top = Math.max(top, scale(c, logScale));
			}
			if (spikes > 0 && top > 0) {
				// A lower top makes taller bins clip to full height below. E.g. top 50 with spikes
				// 0.2 gives 40, so a bin of 45 is drawn full.
				top *= 1 - Math.min(1, spikes);
			}
			BufferedImage image = new BufferedImage(bins * Math.max(1, binWidth), Math.max(1, height),
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = image.createGraphics();
			g.setColor(color != null ? color : Color.BLUE);
			for (int i = 0; i < bins; i++) {
				if (counts[i] == 0) {
					continue;
				}
				// Bar heights run 0..height-1.
				int h = (int) Math.round(Math.min(1, scale(counts[i], logScale) / top) * (height - 1));
				int x = i * binWidth;
				if (asPoints) {
					g.fillRect(x, height - 1 - h, Math.max(1, binWidth), 2);
				} else {
					g.fillRect(x, height - h, Math.max(1, binWidth), h);
				}
			}
			g.dispose();
			return image;
		}

		private static double scale(int count, boolean log) {
			// log1p keeps a count of 0 at 0, while a count of 1 still shows (ln 2).
			return log ? Math.log1p(count) : count;
		}
	}
}
