package unnamed;

import java.nio.file.Path;
import java.util.List;

import geom.DoublePoint3;
import geom.DoubleVector3;

/**
 * Runs the image jobs of {@link JobScheduler}: cuts the contour image tiles of the points around the job's place, on
 * the plane across the way the view looks at it ({@link ContourTile}), writes them to the job's output folder and
 * tells the scheduler's listeners how the scan went ({@link ScanJob}).
 */
public final class ContourBuilder {
	/** Side of a tile (metres) when the job's payload gives none. */
	public static final double DEFAULT_SIZE = 1.0;
	/** The search area around the tile, in tile sides. */
	private static final double MARGIN = 2.0;
	private static final int KERNEL_SIZE = 3;
	private static final String DEFAULT_NAME = "contour";

	private ContourBuilder() {
	}

	/**
	 * Makes the contour tiles of the job.
	 *
	 * @param grid    the place the tiles are cut around
	 * @param extra   the way from the view to the place: the tiles lie across it
	 * @param payload the side of a tile (a number), or anything else for {@link #DEFAULT_SIZE}
	 * @return the description of how the scan ended
	 */
	public static String build(RenderJob job, List<SettingsBase> items, DoublePoint3 grid, DoubleVector3 extra,
			Campaign source, int type, boolean mirrored, int level, Path outputPath, Object payload,
			ElementBuilder context, int threads) {
		ScanJob scan = new ScanJob(job);
		scan.setPhase(Phase.DETECT);
		// A payload that is not a positive number gives DEFAULT_SIZE. This covers null, 0,
		// negative values and NaN, since NaN > 0 is false.
		double size = payload instanceof Number && ((Number) payload).doubleValue() > 0 ? ((Number) payload).doubleValue()
				: DEFAULT_SIZE;
		scan.setScale(size);
		int saved = 0;
		try {
			// A finished job or a missing place returns null. The finally block still reports the
			// scan, as DONE_FAIL because nothing was saved.
			if (job.isFinished() || grid == null) {
				return null;
			}
			scan.setStatus(Status.ONGOING);
			JobScheduler.notifyListeners(new Job(scan));

			// With no usable view direction (null or zero length), the tiles lie across the z
			// axis.
			DoubleVector3 axis = extra != null && extra.lengthSquared() > 0 ? new DoubleVector3(extra)
					: new DoubleVector3(0, 0, 1);
			// The direction must have unit length before it is set as the frame's normal.
			axis.normalize();
			Transform frame = new Transform();
			frame.setNormal(axis, false);
			frame.setPosition(grid);

			ContourTile tile = new ContourTile(job);
			tile.setSceneItems(items);
			tile.initFromShape(frame, source);
			tile.setCurrentShape(frame);
			tile.mirrored = mirrored;
			tile.kernelSize = KERNEL_SIZE;
			tile.width = size;
			tile.height = size;
			// Example: tiles of 1.0 m give a minimum size of 0.1 m.
			tile.minSize = size / 10;
			tile.setWidthFactor(1);
			tile.setHeightFactor(1);
			tile.setMarginX(MARGIN);
			tile.setMarginY(MARGIN);
			tile.outputDir = outputPath;
			tile.baseName = job.label != null && !job.label.isEmpty() ? job.label : DEFAULT_NAME;
			// The search margin is MARGIN tile sides, so 0.5 m tiles search 1.0 m around. size *
			// size is the tile's area.
			ContourTile[] tiles = tile.generateTiles(true, 1, null, 1, MARGIN * size, size, false, false, "", 0,
					size * size, false, tile.threshold, new boolean[] { true, true }, null);
			if (tiles != null) {
				for (ContourTile made : tiles) {
					// Without an output folder nothing is written, so every tile made counts.
					// Otherwise only tiles that were saved count.
					if (made != null && (made.saved || outputPath == null)) {
						saved++;
					}
				}
			}
			scan.setValue(saved);
		} finally {
			// This runs on every exit, including exceptions and the early return. The listeners
			// always hear the end, and success means at least one tile.
			scan.setStatus(saved > 0 ? Status.DONE_SUCCESS : Status.DONE_FAIL);
			JobScheduler.notifyListeners(new Job(scan));
		}
		return scan.describe(false);
	}
}
