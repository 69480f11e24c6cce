package unnamed;

/** Tables of the equirectangular projection a panorama is rendered in. */
public final class ProjectionTables {

	private ProjectionTables() {
	}

	/**
	 * The elevation of the centre of each of {@code height} rows, in radians: the rows span half a turn from
	 * {@code startAngle} on.
	 */
	public static double[] buildTable(int height, double startAngle) {
		double[] table = new double[height];
		for (int y = 0; y < height; y++)
			table[y] = startAngle + Math.PI * (y + 0.5) / height;
		return table;
	}
}
