package unnamed;

import geom.ClickEvent;
import geom.Coord;
import geom.IntPoint;
import geom.Point3;

import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.jogamp.vecmath.Tuple2d;

/**
 * A plane grid of square cells laid over 2D points: each cell keeps the indices (in the list they came from) of the
 * points that fall into it. Cells are numbered row by row ({@code row * columns + column}); an image of the grid has
 * one pixel per cell with row 0 at the bottom. The static helpers number the pixels of an image the same way.
 */
public class Grid {
	private final double originX;
	private final double originY;
	private final int columns;
	private final int rows;
	private final double cellSize;
	private final boolean clampOutside;
	/**
	 * Point indices per cell number, waiting for build. cells holds only built entries.
	 */
	private final Map<Integer, List<Integer>> pending = new HashMap<>();
	private final Map<Integer, List<Flags3>> cells = new HashMap<>();

	/**
	 * @param corner       the lower left corner of the grid
	 * @param columns      the number of cells across
	 * @param rows         the number of cells up
	 * @param cellSize     the side of a cell
	 * @param clampOutside whether points outside the grid go into its border cells (else they are left out)
	 */
	public Grid(Point3 corner, int columns, int rows, double cellSize, boolean clampOutside) {
		this.originX = corner.getX();
		this.originY = corner.getY();
		// At least one column and row, so numbering and clamping stay defined.
		this.columns = Math.max(1, columns);
		this.rows = Math.max(1, rows);
		this.cellSize = cellSize;
		this.clampOutside = clampOutside;
	}

	// ---- pixel numbering of an image of the given width

	public static int indexOf(int x, int y, int width) {
		// Row-major. E.g. width 10: (3, 2) is 23, and xOf/yOf give 3 and 2 back.
		return y * width + x;
	}

	public static int xOf(int index, int width) {
		return index % width;
	}

	public static int yOf(int index, int width) {
		return index / width;
	}

	/** The distance between two pixels of an image of the given width. */
	public static double distance(int a, int b, int width) {
		return Math.hypot(xOf(a, width) - xOf(b, width), yOf(a, width) - yOf(b, width));
	}

	// ---- filling

	/**
	 * Puts points into their cells.
	 *
	 * @param points the points (grid points, 3-component values read as x and y, vecmath or AWT 2D points)
	 * @param step   every step-th point is taken
	 * @param filter the points to take, or null for all
	 * @param append whether the points are added to those the grid holds (else the grid is emptied first)
	 * @param skipUnreadable whether points whose coordinates cannot be read are passed over (else they stop the fill)
	 * @return the number of points put into cells
	 */
	public int populate(List<?> points, int step, Predicate<Object> filter, boolean append, boolean skipUnreadable) {
		// Without append, both pending and built cells are emptied.
		if (!append) {
			pending.clear();
			cells.clear();
		}
		int added = 0;
		if (points == null) {
			return added;
		}
		// A step below 1 counts as 1. The stored index is the point's position in the list.
		for (int i = 0; i < points.size(); i += Math.max(1, step)) {
			Object point = points.get(i);
			// Filtered-out points are never read, so an unreadable one among them doesn't throw.
			if (filter != null && !filter.test(point)) {
				continue;
			}
			double[] xy = coordinates(point);
			if (xy == null) {
				if (skipUnreadable) {
					continue;
				}
				throw new IllegalArgumentException("no plane coordinates in " + point);
			}
			IntPoint cell = cellAt(xy[0], xy[1]);
			// cellAt clamps, so this test alone drops outside points. The grid is half-open: with
			// 10 cells of side 1 from 0, x = 10 is outside, or in column 9 when clamped.
			if (!clampOutside && !isInside(xy[0], xy[1])) {
				continue;
			}
			// Adding the same list twice with append stores each index twice.
			pending.computeIfAbsent(indexOf(cell.x, cell.y, columns), k -> new ArrayList<>()).add(i);
			added++;
		}
		return added;
	}

	public int addPoints(List<?> points, int step, Predicate<Object> filter, boolean append, boolean skipUnreadable) {
		return populate(points, step, filter, append, skipUnreadable);
	}

	private static double[] coordinates(Object point) {
		// The first matching type wins.
		if (point instanceof Coord c) {
			return new double[] { c.getX(), c.getY() };
		}
		if (point instanceof ClickEvent c) {
			return new double[] { c.x(), c.y() };
		}
		if (point instanceof Tuple2d t) {
			return new double[] { t.x, t.y };
		}
		if (point instanceof Point2D p) {
			return new double[] { p.getX(), p.getY() };
		}
		return null;
	}

	/** Makes the cells of the points put in so far: one cell entry per occupied cell. */
	public void build() {
		// Every cell keeps a single entry. Later builds add to it rather than adding entries.
		for (Map.Entry<Integer, List<Integer>> entry : pending.entrySet()) {
			List<Flags3> entries = cells.computeIfAbsent(entry.getKey(), k -> new ArrayList<>());
			if (entries.isEmpty()) {
				entries.add(new Flags3());
			}
			entries.get(0).getIndices().addAll(entry.getValue());
		}
		// Cleared so the next build doesn't add these indices again.
		pending.clear();
	}

	// ---- reading

	/** The occupied cells by cell number. */
	public Map<Integer, List<Flags3>> getCells() {
		// The grid's own map. Changing it changes the grid.
		return cells;
	}

	public Map<Integer, List<Flags3>> cellMap() {
		return cells;
	}

	public int getWidth() {
		return columns;
	}

	public int width() {
		return columns;
	}

	public int getHeight() {
		return rows;
	}

	public int height() {
		return rows;
	}

	private boolean isInside(double x, double y) {
		return x >= originX && y >= originY && x < originX + columns * cellSize && y < originY + rows * cellSize;
	}

	/** The cell (column, row) a plane point falls into; a point outside lies in the nearest border cell. */
	public IntPoint cellAt(double x, double y) {
		// floor rounds down for negative offsets too, before clamping.
		int column = (int) Math.floor((x - originX) / cellSize);
		int row = (int) Math.floor((y - originY) / cellSize);
		return new IntPoint(Math.max(0, Math.min(columns - 1, column)), Math.max(0, Math.min(rows - 1, row)));
	}

	public IntPoint toCell(double x, double y) {
		return cellAt(x, y);
	}

	/** The numbers of the occupied cells at most rangeX columns and rangeY rows away from the given cell. */
	public List<Integer> neighborsOf(int column, int row, int rangeX, int rangeY) {
		List<Integer> result = new ArrayList<>();
		// Clipped to the grid. Only built cells count, row by row.
		for (int r = Math.max(0, row - rangeY); r <= Math.min(rows - 1, row + rangeY); r++) {
			for (int c = Math.max(0, column - rangeX); c <= Math.min(columns - 1, column + rangeX); c++) {
				int index = indexOf(c, r, columns);
				if (cells.containsKey(index)) {
					result.add(index);
				}
			}
		}
		return result;
	}

	public List<Integer> cellsAround(int column, int row, int rangeX, int rangeY) {
		return neighborsOf(column, row, rangeX, rangeY);
	}

	/**
	 * An image of the given cells, one pixel per cell (row 0 at the bottom): white where a cell is empty, darker the
	 * more points it holds, black from {@code saturation} points on.
	 */
	public BufferedImage renderCells(Map<Integer, List<Flags3>> cellsToDraw, int width, int height, int saturation) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Every pixel starts white.
				image.setRGB(x, y, 0xFFFFFF);
			}
		}
		if (cellsToDraw == null) {
			return image;
		}
		for (Map.Entry<Integer, List<Flags3>> entry : cellsToDraw.entrySet()) {
			// Keys are decoded with this grid's columns. Cells beyond the image are skipped.
			int column = xOf(entry.getKey(), columns);
			int row = yOf(entry.getKey(), columns);
			if (column >= width || row >= height || entry.getValue() == null) {
				continue;
			}
			int count = 0;
			for (Flags3 cell : entry.getValue()) {
				count += cell.getIndices().size();
			}
			// E.g. saturation 10 and 5 points: 255 - 127 = grey 128.
			int grey = 255 - (int) (255.0 * Math.min(1.0, count / (double) Math.max(1, saturation)));
			// Rows are flipped so that row 0 lands at the image's bottom.
			image.setRGB(column, height - 1 - row, (grey << 16) | (grey << 8) | grey);
		}
		return image;
	}

	public BufferedImage renderImage(Map<Integer, List<Flags3>> cellsToDraw, int width, int height, int saturation) {
		return renderCells(cellsToDraw, width, height, saturation);
	}
}
