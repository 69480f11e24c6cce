package unnamed;

/**
 * The cells of a rendered panorama, one a ray, row by row ({@code x + width * y}): where each cell lies in the image,
 * whether its ray hit, its colour, shade (alpha) and depth, and the elevation of each row ({@link #table}).
 * {@link ScanImageWriter} writes it as a scan image.
 */
public class RenderBuffer {
	/** The size of the rendered grid, and the size of the image it stands for. */
	public int width, height, outWidth, outHeight;
	/** The column and the row of each cell in the image. */
	public int[] columns, rows;
	/** The alpha of each cell, and its shade (the alpha the scan image takes). */
	public byte[] alphaBytes, shadeBytes;
	/** The colour of each cell (ARGB), and the colours written out. */
	public int[] colors, colorsCopy;
	/** The depth of each cell (0: none). */
	public int[] depths;
	/** Whether the ray of each cell hit something. */
	public boolean[] hit;
	/** The elevation of each row, in radians (see {@link ProjectionTables#buildTable}). */
	public double[] table;
	/** How many rows of each column hold cells. */
	public int[] columnHeights;
}
