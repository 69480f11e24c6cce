package geom;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Vector2d;

/**
 * Implementation of {@code Vector2d} using double values.
 *
 * @see Vector2d
 */
public class DoubleVector2 extends Vector2d implements Vector2Source
{
  /**
   * The serial version UID used for serialization.
   */
  private static final long serialVersionUID = -5235292775665234315L;

  /**
   * Constructor for {@code Vector2d}.
   */
  public DoubleVector2() { super(); }
  /**
   * Constructor that takes a {@code Tuple2d} object as its parameter.
   *
   * @param p1	the Tuple2d object
   */
  public DoubleVector2(final Tuple2d p1) { super(p1); }
  /**
   * Constructor that takes a {@code Tuple2f} object as its parameter.
   *
   * @param p1	the Tuple2f object
   */
  public DoubleVector2(final Tuple2f p1) { super(p1); }
  /**
   * Constructor for {@code Vector2d} that takes in two doubles as its parameters.
   *
   * @param x	the x coordinate
   * @param y	the y coordinate
   */
  public DoubleVector2(final double x, final double y) { super(x, y); }
  /**
   * Constructor for {@code Vector2d} that takes an array of doubles as its parameter.
   *
   * @param p	the array of length 2 containing x, and y in order
   */
  public DoubleVector2(final double[] p) { super(p); }
  /**
   * Constructor for {@code Vector2d} that takes an array of floats as its parameter.
   *
   * @param p	the array of length 2 containing x, y in order
   */
  public DoubleVector2(final float[] p) { super(p[0], p[1]); }



  @Override
  public float getFloatX() { return (float) this.x; }

  @Override
  public float getFloatY() { return (float) this.y; }



  @Override
  public void setX(final float value) { this.x = value; }

  @Override
  public void setY(final float value) { this.y = value; }

  @Override
  public double magnitude() { return super.length(); }

  /** Returns whether the vector is longer than the threshold. */
  public boolean exceeds(final double threshold) { return magnitude() > threshold; }

  @Override
  public double magnitudeSquared() { return super.lengthSquared(); }

  @Override
  public void normalizeSelf() { super.normalize(); }

  @Override
  public void normalize(final Vector2Source other)
  {
    // The tag is read once on entry, so a change made to it during normalization does not alter
    // which branch runs.
    final String tag = StringHolder.getTag();
    // a float vector is copied into a double vector first
    if (other instanceof FloatVector2)
    {
      // Normalizes a double copy of the float vector, so a FloatVector2 argument never reaches the
      // DoubleVector2 cast below.
      super.normalize(new DoubleVector2(
          (FloatVector2) other));
      // With a non-null tag control falls through to the cast below, which throws
      // ClassCastException for a FloatVector2.
      if (tag == null) { return; }
    }
    // Any argument that is not a DoubleVector2 fails this cast; a null argument passes the cast
    // and fails inside normalize.
    super.normalize((DoubleVector2) other);
  }

  /**
   * Returns the squared length of this vector.
   *
   * @return x * x + y * y
   */
  public final double squaredNorm()
  {
    // Example: for (3, 4) this returns 9 + 16 = 25, the square of the length 5, with no square
    // root taken.
    return (this.x * this.x) + (this.y * this.y);
  }

  /**
   * Returns a copy of the given {@code Vector2Source} as a {@code DoubleVector2}
   *
   * @param vector	the given {@code Vector2Source}
   * @return <strong>null</strong> if {@code vector} is <strong>null</strong>, otherwise a {@code DoubleVector2}
   */
  public static DoubleVector2 copyOf(final Vector2Source vector)
  {
    // A null argument gives null rather than a zero vector, so callers must check the result.
    if (vector == null) { return null; }
    return new DoubleVector2(vector.x(), vector.y());
  }
}
