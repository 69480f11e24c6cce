package geom;

/** A double-precision point with a packed ARGB colour. */
public class ColoredPoint3d extends DoublePoint3 {
	private static final long serialVersionUID = 1L;

	/**
	 * The packed ARGB value is kept exactly as given, with no check.
	 */
	private int color;

	public ColoredPoint3d(double x, double y, double z, int color) {
		super(x, y, z);
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
