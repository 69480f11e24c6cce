package unnamed;

/** Statistics of a graph cell and its neighbourhood: neighbour cells, points in them, and their volume. */
public record CellStatistics(int neighborCount, int pointCount, int volume) {
	/** Points per unit of volume (0 for an empty volume). */
	public double density() {
		// Divides as double, so 3 points in a volume of 2 give 1.5.
		return volume == 0 ? 0 : (double) pointCount / volume;
	}
}
