package unnamed;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import geom.DoublePoint3;
import geom.Point2;

/**
 * Renders the points near a frame (a plane with its axes) into two images of the frame's area, and maps pixels back
 * to points. The picture shades each pixel by the count of points in it; the distance field holds in each pixel the
 * mean distance of its points from the plane, along the frame's normal (the float's bits as the pixel's ARGB value),
 * and {@link #EMPTY} where no point fell. Pixel (i, j) covers the frame's x from (i - columns / 2) cells on and its y
 * from (rows / 2 - j) cells down: the frame's origin is the image's centre, x runs right and y up.
 */
public class ImageRenderer {
	/** The pixel value of a distance field where no point fell (a NaN that no distance takes). */
	public static final int EMPTY = 0x7fc00001;

	private static final int BACKGROUND = 0xffffffff;

	private final Transform frame;
	private final Campaign campaign;
	private final double cellSize;
	private final int columns;
	private final int rows;
	private final boolean flipX;
	private final boolean flipY;
	private final boolean fillGaps;
	private final int blurRadius;
	private boolean trim;

	private final int[] counts;
	private final double[] depths;

	private String overlayKey;
	private int overlayCount;

	private BufferedImage image;
	private BufferedImage distanceField;

	/**
	 * @param frame    the plane the points are rendered on; its origin is the image's centre
	 * @param width    the width of the area (along the frame's x axis)
	 * @param height   the height of the area (along the frame's y axis)
	 * @param cellSize the size of a pixel
	 * @param samples  the most pixels along either side
	 * @param flipX    whether the image's columns run against the frame's x axis
	 * @param flipY    whether the image's rows run along the frame's y axis (bottom row first)
	 * @param fillGaps whether empty pixels of the distance field take the mean of the filled ones around them
	 * @param blurRadius the radius of the box blur of the picture, 0 for none
	 */
	public ImageRenderer(Transform frame, Campaign campaign, double width, double height, double cellSize, int samples,
			boolean flipX, boolean flipY, boolean fillGaps, int blurRadius) {
		this.frame = frame;
		this.campaign = campaign;
		// When no cell size is given, the longer side is split into samples cells. Example: width
		// 10, height 4, cellSize 0, samples 50 gives a cell of 0.2.
		double cell = cellSize > 0 ? cellSize : Math.max(width, height) / Math.max(1, samples);
		int max = Math.max(1, samples);
		// Each side is capped at samples pixels, so a small cell on a large area gives fewer
		// pixels than the area needs. The next line then widens the cell instead.
		this.columns = Math.max(1, Math.min(max, (int) Math.ceil(width / cell)));
		this.rows = Math.max(1, Math.min(max, (int) Math.ceil(height / cell)));
		// The cell grows until the capped grid covers the whole area. Example: width 10, height 4,
		// cellSize 0.05, samples 100 gives 100 by 80 pixels, and the cell becomes max(0.05,
		// 10/100, 4/80) = 0.1.
		this.cellSize = Math.max(cell, Math.max(width / columns, height / rows));
		this.flipX = flipX;
		this.flipY = flipY;
		this.fillGaps = fillGaps;
		this.blurRadius = Math.max(0, blurRadius);
		this.counts = new int[columns * rows];
		this.depths = new double[columns * rows];
	}

	/** The width of the picture in pixels. */
	public int getWidth() {
		return columns;
	}

	/** The height of the picture in pixels. */
	public int getHeight() {
		return rows;
	}

	/** With trim, pixels that only one point fell in are left out of the distance field. */
	public void setTrim(boolean trim) {
		this.trim = trim;
	}

	/**
	 * Registers the label the picture is marked with (the best class of the tile) and the count of points its
	 * profiles gave; with overlay the label and count are drawn in the picture's corner.
	 */
	public void register(Map<SettingsBase, Map<Integer, Integer>> profileCounts, String key, boolean overlay) {
		int total = 0;
		if (profileCounts != null)
			for (Map<Integer, Integer> perClass : profileCounts.values())
				if (perClass != null)
					for (Integer count : perClass.values())
						total += count != null ? count : 0;
		this.overlayCount = total;
		this.overlayKey = overlay ? key : null;
	}

	/** The size of a pixel the renderer uses (at least the one asked, so that the area fits in the samples). */
	public double computeThreshold() {
		return cellSize;
	}

	/**
	 * Adds the points that lie on the frame's area within tol of its plane. False when the work was cancelled
	 * (the panel finished).
	 */
	public boolean check(List<PointState> points, Campaign style, double tol, boolean project, boolean confirm,
			ProgressPanel panel) {
		if (points == null)
			return true;
		for (PointState p : points) {
			// Tested before each point, so a cancel stops at once, but the points added up to then
			// stay in the counts.
			if (ProgressPanel.isActive(panel))
				return false;
			double depth = frame.localZ(p.getX(), p.getY(), p.getZ());
			// A tol of 0 or less keeps every point.
			if (tol > 0 && Math.abs(depth) > tol)
				continue;
			add(frame.localX(p.getX(), p.getY(), p.getZ()), frame.localY(p.getX(), p.getY(), p.getZ()),
					project ? 0 : depth);
		}
		return true;
	}

	/**
	 * Adds a disc of the radius around each ranked candidate's place, sampled every spacing, at the candidate's
	 * distance from the plane. False when no sample fell on the area or the work was cancelled.
	 */
	public boolean collect(List<ScoredItem<Candidate, Integer, Double>> ranking, double radius, double spacing,
			boolean project, boolean confirm, ProgressPanel panel) {
		if (ranking == null)
			return false;
		double step = spacing > 0 ? spacing : cellSize;
		boolean any = false;
		for (ScoredItem<Candidate, Integer, Double> item : ranking) {
			if (ProgressPanel.isActive(panel))
				return false;
			Candidate candidate = item != null ? item.getFirst() : null;
			DoublePoint3 at = candidate != null ? candidate.getPosition() : null;
			if (at == null)
				continue;
			double cx = frame.localX(at.x, at.y, at.z), cy = frame.localY(at.x, at.y, at.z);
			double depth = project ? 0 : frame.localZ(at.x, at.y, at.z);
			// A radius of 0 gives the single sample at the candidate's place.
			for (double dx = -radius; dx <= radius; dx += step)
				for (double dy = -radius; dy <= radius; dy += step)
					if (dx * dx + dy * dy <= radius * radius)
						any |= add(cx + dx, cy + dy, depth);
		}
		return any;
	}

	/** Adds one point in frame coordinates; false when it lies outside the area. */
	private boolean add(double x, double y, double depth) {
		// floor, unlike an int cast, sends points just left of or above the area to -1, so the
		// bounds test below drops them. Example: 100 columns, cell 0.1, x = -5 gives i = 0, and x
		// = 4.99 gives i = 99.
		int i = (int) Math.floor(x / cellSize + columns / 2.0);
		int j = (int) Math.floor(rows / 2.0 - y / cellSize);
		if (flipX)
			i = columns - 1 - i;
		if (flipY)
			j = rows - 1 - j;
		if (i < 0 || j < 0 || i >= columns || j >= rows)
			return false;
		// Cells are stored row by row: index j * columns + i.
		counts[j * columns + i]++;
		depths[j * columns + i] += depth;
		return true;
	}

	/** Makes the picture and the distance field from the points added so far. */
	public void render() {
		int max = 0;
		for (int count : counts)
			max = Math.max(max, count);
		float[] field = new float[counts.length];
		for (int k = 0; k < counts.length; k++)
			field[k] = counts[k] > (trim ? 1 : 0) ? (float) (depths[k] / counts[k]) : Float.NaN;
		if (fillGaps)
			field = fill(field);

		image = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_RGB);
		distanceField = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_ARGB);
		int[] shades = new int[counts.length];
		for (int k = 0; k < counts.length; k++)
			shades[k] = counts[k] == 0 || max == 0 ? 255 : 255 - (int) Math.round(255.0 * Math.sqrt(counts[k] / (double) max));
		// The blur runs after the empty cells get 255, so it lightens the edges of filled areas.
		if (blurRadius > 0)
			shades = blur(shades);
		for (int j = 0; j < rows; j++)
			for (int i = 0; i < columns; i++) {
				int k = j * columns + i;
				int shade = shades[k];
				// Only shade 255 becomes the white background, which renderMatchingPoints skips
				// when reading a picture back.
				image.setRGB(i, j, shade == 255 ? BACKGROUND : ColorMapper.toArgb(255, shade, shade, shade));
				// floatToIntBits writes every NaN as 0x7fc00000, so no stored distance equals
				// EMPTY.
				distanceField.setRGB(i, j, Float.isNaN(field[k]) ? EMPTY : Float.floatToIntBits(field[k]));
			}
		if (overlayKey != null) {
			Graphics2D g = image.createGraphics();
			g.setColor(Color.RED);
			// The baseline is kept within the image, so the label stays at least partly visible on
			// pictures fewer than 12 rows high.
			g.drawString(overlayKey + " (" + overlayCount + ")", 2, Math.min(rows, 12));
			g.dispose();
		}
	}

	/** Empty cells take the mean of the filled cells next to them. */
	private float[] fill(float[] field) {
		// Gaps are filled from the unfilled field, so one pass never spreads a filled value
		// further.
		float[] out = field.clone();
		for (int j = 0; j < rows; j++)
			for (int i = 0; i < columns; i++) {
				if (!Float.isNaN(field[j * columns + i]))
					continue;
				double sum = 0;
				int n = 0;
				for (int dj = -1; dj <= 1; dj++)
					for (int di = -1; di <= 1; di++) {
						int x = i + di, y = j + dj;
						if (x >= 0 && y >= 0 && x < columns && y < rows && !Float.isNaN(field[y * columns + x])) {
							sum += field[y * columns + x];
							n++;
						}
					}
				// A gap with only one filled neighbour stays empty, so lone points do not grow.
				if (n > 1)
					out[j * columns + i] = (float) (sum / n);
			}
		return out;
	}

	private int[] blur(int[] shades) {
		int[] out = new int[shades.length];
		for (int j = 0; j < rows; j++)
			for (int i = 0; i < columns; i++) {
				int sum = 0, n = 0;
				for (int y = Math.max(0, j - blurRadius); y <= Math.min(rows - 1, j + blurRadius); y++)
					for (int x = Math.max(0, i - blurRadius); x <= Math.min(columns - 1, i + blurRadius); x++) {
						sum += shades[y * columns + x];
						n++;
					}
				// The window always holds the cell itself, so n is at least 1.
				out[j * columns + i] = sum / n;
			}
		return out;
	}

	/** The picture, drawn from the points added so far when it is first asked for. */
	public BufferedImage getImage() {
		// The picture is rendered only once; points added afterwards appear only after release.
		// getDistanceField gives null until this has run.
		if (image == null)
			render();
		return image;
	}

	public BufferedImage getDistanceField() {
		return distanceField;
	}

	public Campaign getCampaign() {
		return campaign;
	}

	/** Drops the pictures rendered so far (the layer made from them keeps none). */
	public void release() {
		image = null;
		distanceField = null;
	}

	/**
	 * The layer derived from a batch's flat layer: its shape is the outline of the layer (its first item list, in
	 * the world's frame) as a mesh {@link Model}, which the batch marks derived. Null for an outline of fewer than
	 * three points. The settings and the trim flag are not read.
	 */
	public static AbstractLayer render(TextBlockLayer layer, Campaign campaign, RouteContext settings, boolean trim) {
		List<geom.FloatPoint3> outline = layer == null ? null : layer.getTransformedItems(false);
		// Fewer than three points enclose no area.
		if (outline == null || outline.size() < 3)
			return null;
		return new AbstractLayer(layer.getName(), layer.getLog()) {
			@Override
			protected Node7 buildMesh(boolean fullDetail, AppContext3 app, Campaign target, boolean update,
					boolean selected) {
				return ShapeFactory.fromOutline(outline, null).build(false, app, target != null ? target : campaign,
						true, false);
			}
		};
	}

	// ---------------------------------------------------------------- reading images back

	/** The distance a distance field holds at the pixel; infinite where it holds none or the pixel is outside. */
	public static double sampleDistance(BufferedImage field, int x, int y) {
		if (field == null || x < 0 || y < 0 || x >= field.getWidth() || y >= field.getHeight())
			return Double.POSITIVE_INFINITY;
		int value = field.getRGB(x, y);
		float distance = Float.intBitsToFloat(value);
		// Any NaN counts as no distance, not only EMPTY.
		return value == EMPTY || Float.isNaN(distance) ? Double.POSITIVE_INFINITY : distance;
	}

	/** The point a pixel of a distance field laid on the frame stands for, or null where the field holds none. */
	public static DoublePoint3 pixelToPoint(BufferedImage field, Transform frame, double pixelSize, int i, int j) {
		double depth = sampleDistance(field, i, j);
		if (depth == Double.POSITIVE_INFINITY)
			return null;
		// This is the pixel's centre, the inverse of add's mapping when neither flip is set.
		return frame.toWorld((i + 0.5 - field.getWidth() / 2.0) * pixelSize, (field.getHeight() / 2.0 - j - 0.5) * pixelSize,
				depth);
	}

	/** The point of the field under frame coordinates (x, y), or null. */
	private static DoublePoint3 pointAt(BufferedImage field, Transform frame, double pixelSize, double x, double y) {
		int i = (int) Math.floor(x / pixelSize + field.getWidth() / 2.0);
		int j = (int) Math.floor(field.getHeight() / 2.0 - y / pixelSize);
		return pixelToPoint(field, frame, pixelSize, i, j);
	}

	/**
	 * The points of a distance field laid on the frame, sampled every spacing over a rectangle of the size centred
	 * on the frame's origin (moved by offset when given); accept, when given, picks among them.
	 */
	public static List<DoublePoint3> sampleRectangle(BufferedImage field, double pixelSize, Transform frame, double spacing,
			Predicate<DoublePoint3> accept, Point2 size, Point2 offset) {
		List<DoublePoint3> samples = new ArrayList<>();
		if (field == null || size == null || spacing <= 0)
			return samples;
		double ox = offset != null ? offset.x : 0, oy = offset != null ? offset.y : 0;
		for (double x = -size.x / 2; x <= size.x / 2; x += spacing)
			for (double y = -size.y / 2; y <= size.y / 2; y += spacing)
				keep(samples, pointAt(field, frame, pixelSize, ox + x, oy + y), accept);
		return samples;
	}

	/**
	 * The points of a distance field laid on the frame, sampled every spacing over the ring between the inner radius
	 * and the radius around the frame's origin; accept, when given, picks among them.
	 */
	public static List<DoublePoint3> sampleCircle(BufferedImage field, double pixelSize, Transform frame, double spacing,
			Predicate<DoublePoint3> accept, double radius, double innerRadius) {
		List<DoublePoint3> samples = new ArrayList<>();
		if (field == null || spacing <= 0)
			return samples;
		for (double x = -radius; x <= radius; x += spacing)
			for (double y = -radius; y <= radius; y += spacing) {
				double r2 = x * x + y * y;
				if (r2 <= radius * radius && r2 >= innerRadius * innerRadius)
					keep(samples, pointAt(field, frame, pixelSize, x, y), accept);
			}
		return samples;
	}

	private static void keep(List<DoublePoint3> samples, DoublePoint3 point, Predicate<DoublePoint3> accept) {
		if (point != null && (accept == null || accept.test(point)))
			samples.add(point);
	}

	/**
	 * The edge points along the line of pixels from start to end of a picture whose frame maps pixel coordinates
	 * (x right, y down, moved by yOffset) onto the world: where the luminance changes by at least the threshold from
	 * one pixel to the next, a point is placed at the depth of the scanner's origin in the picture's frame.
	 */
	public static List<DoublePoint3> renderPoints(BufferedImage pixels, double contrastThreshold, Transform imageFrame,
			double yOffset, Transform scanner, Point2 start, Point2 end) {
		List<DoublePoint3> points = new ArrayList<>();
		if (pixels == null || start == null || end == null)
			return points;
		DoublePoint3 origin = scanner.getOrigin();
		double depth = imageFrame.localZ(origin.x, origin.y, origin.z);
		// One step per pixel along the longer axis. Example: start (0, 0) and end (10, 3) give 10
		// steps and 11 samples.
		int steps = (int) Math.ceil(Math.max(Math.abs(end.x - start.x), Math.abs(end.y - start.y)));
		int previous = -1;
		for (int s = 0; s <= steps; s++) {
			double t = steps == 0 ? 0 : s / (double) steps;
			double x = start.x + t * (end.x - start.x), y = start.y + t * (end.y - start.y);
			int i = (int) Math.round(x), j = (int) Math.round(y);
			if (i < 0 || j < 0 || i >= pixels.getWidth() || j >= pixels.getHeight())
				continue;
			int luminance = ImageWriter.luminance(pixels.getRGB(i, j));
			// previous is set only by pixels inside the picture, so the first pixel never makes an
			// edge.
			if (previous >= 0 && Math.abs(luminance - previous) >= contrastThreshold)
				points.add(imageFrame.toWorld(x, y + yOffset, depth));
			previous = luminance;
		}
		return points;
	}

	/**
	 * The points of a picture laid centred on the scanner's frame with the pixel size: every pixel that is not the
	 * background (transparent or white) that the test accepts.
	 */
	public static List<DoublePoint3> renderMatchingPoints(BufferedImage image, double pixelSize, Transform scanner,
			Predicate<DoublePoint3> test) {
		List<DoublePoint3> points = new ArrayList<>();
		if (image == null)
			return points;
		for (int j = 0; j < image.getHeight(); j++)
			for (int i = 0; i < image.getWidth(); i++) {
				int argb = image.getRGB(i, j);
				// White counts as background whatever its alpha.
				if ((argb >>> 24) == 0 || (argb | 0xff000000) == BACKGROUND)
					continue;
				DoublePoint3 point = scanner.toWorld((i + 0.5 - image.getWidth() / 2.0) * pixelSize,
						(image.getHeight() / 2.0 - j - 0.5) * pixelSize, 0);
				if (test == null || test.test(point))
					points.add(point);
			}
		return points;
	}
}
