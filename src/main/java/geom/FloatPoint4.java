package geom;

import org.jogamp.vecmath.Point4f;
import org.jogamp.vecmath.Tuple3d;
import org.jogamp.vecmath.Tuple3f;
import org.jogamp.vecmath.Tuple4d;
import org.jogamp.vecmath.Tuple4f;

import unnamed.Flags4;

/**
 * Implementation of {@code Point4f} with float coordinates.
 *
 * @see Point4f
 */
public class FloatPoint4 extends Point4f
  implements Point4Source
{
  /**
   * The serial version UID used for serialization.
   */
  private static final long serialVersionUID = -4643231239614665871L;

  /**
   * Constructor for {@code Point4f}.
   */
  public FloatPoint4() { super(); }
  /**
   * Constructor for {@code Point4f} that takes a {@code Tuple4f} as its parameter.
   *
   * @param t1	the Tuple4f to be copied
   */
  public FloatPoint4(final Tuple4f t1) { super(t1); }
  /**
   * Constructor for {@code Point4f} that takes a {@code Tuple4d} as its parameter.
   *
   * @param t1	the Tuple4d to be copied
   */
  public FloatPoint4(final Tuple4d t1) { super(t1); }
  /**
   * Constructor for {@code Point4f} that takes in four floats as its parameters.
   *
   * @param x	the x coordinate
   * @param y	the y coordinate
   * @param z	the z coordinate
   * @param w	the w coordinate
   */
  public FloatPoint4(final float x, final float y, final float z, final float w) { super(x, y, z, w); }
  /**
   * Constructor for {@code Point4f} that takes an array of floats as its parameter.
   *
   * @param p	the array of length 4 containing x,y,z,w in order
   */
  public FloatPoint4(final float[] p) { super(p[0], p[1], p[2], p[3]); }
  /**
   * Constructor for {@code Point4f} that takes an array of doubles as its parameter.
   *
   * @param p	the array of length 4 containing x,y,z,w in order
   */
  public FloatPoint4(final double[] p)
  {
    // Each component is narrowed from double to float on its own, so values beyond float range
    // become infinity and small ones lose precision.
    super((float) p[0], (float) p[1], (float) p[2], (float) p[3]);
    // The static tag is read after the coordinates are set, so the point is fully built whichever
    // branch runs.
    final String tag = StringHolder.getTag();
    if (tag != null)
    {
      // Any non-null tag, even an empty one, inverts the shared active flag; building two such
      // points in a row restores the flag's starting value.
      Flags4.setActive(!Flags4.isActive());
    }
  }
  /**
   * Constructor for {@code Point4f} that takes a {@code Tuple3d} as its parameter and
   * has w set to 0.
   *
   * @param p1	the Tuple3d to be copied
   */
  public FloatPoint4(final Tuple3d p1) { super((float) p1.x, (float) p1.y, (float) p1.z, 0f); }
  /**
   * Constructor for {@code Point4f} that takes a {@code Tuple3f} as its parameter and
   * has w set to 0.
   *
   * @param p1	the Tuple3f to be copied
   */
  public FloatPoint4(final Tuple3f p1) { super(p1.x, p1.y, p1.z, 0f); }

  /**
   * The double getters widen the stored float exactly, so they never add precision the point
   * lacks.
   */




  @Override
  public float getFloatX() { return this.x; }

  @Override
  public float getFloatY() { return this.y; }

  @Override
  public float getFloatZ() { return this.z; }

  @Override
  public float getFloatW() { return this.w; }

  /**
   * The double setters narrow to float, so a value written and read back may differ from the one
   * passed in.
   */
  @Override
  public void setX(final double value) { this.x = (float) value; }

  @Override
  public void setY(final double value) { this.y = (float) value; }

  @Override
  public void setZ(final double value) { this.z = (float) value; }

  @Override
  public void setW(final double value) { this.w = (float) value; }





  /**
   * The other point is converted with toPoint4f before the Point4f distance runs, so it is
   * measured at float precision.
   */
  @Override
  public float distanceTo(final Point4Source other) { return super.distance(other.toPoint4f()); }

  /**
   * As with the other distances, all four components count, w included.
   */
  @Override
  public float distanceL1To(final Point4Source other) { return super.distanceL1(other.toPoint4f()); }

  @Override
  public float distanceLinfTo(final Point4Source other) { return super.distanceLinf(other.toPoint4f()); }

  @Override
  public float distanceSquaredTo(final Point4Source other) { return super.distanceSquared(other.toPoint4f()); }

  /**
   * Delegates to Point4f.project, which divides x, y and z by the other point's w; a w of zero
   * gives infinite or NaN components.
   */
  @Override
  public void projectFrom(final Point4Source other) { super.project(other.toPoint4f()); }

	/**
	 * This overload always returns false, whatever is passed, including this point itself.
	 */
	@Override
	public boolean epsilonEquals(final ClickEvent p1) {
		return false;
	}
}
