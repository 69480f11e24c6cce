package geom;

import org.jogamp.vecmath.Tuple2d;
import org.jogamp.vecmath.Tuple2f;
import org.jogamp.vecmath.Vector2f;

/**
 * Implementation of {@code Vector2f} using float values.
 *
 * @see Vector2f
 */
public class FloatVector2 extends Vector2f
  implements Vector2Source
{
  /**
   * The serial version UID used for serialization.
   */
  private static final long serialVersionUID = 7657952100211680048L;

  /**
   * Constructor for {@code Vector2f}.
   */
  public FloatVector2() { super(); }
  /**
   * Constructor that takes a {@code Tuple2f} object as its parameter.
   *
   * @param p1	the Tuple2f object
   */
  public FloatVector2(final Tuple2f p1) { super(p1); }
  /**
   * Constructor that takes a {@code Tuple2d} object as its parameter.
   *
   * @param p1	the Tuple2d object
   */
  public FloatVector2(final Tuple2d p1) { super(p1); }
  /**
   * Constructor for {@code Vector2f} that takes in two floats as its parameters.
   *
   * @param x	the x coordinate
   * @param y	the y coordinate
   */
  public FloatVector2(final float x, final float y) { super(x, y); }
  /**
   * Constructor for {@code Vector2f} that takes an array of floats as its parameter.
   *
   * @param p	the array of length 2 containing x, and y in order
   */
  public FloatVector2(final float[] p) { super(p); }
  /**
   * Constructor for {@code Vector2f} that takes an array of doubles as its parameter.
   *
   * @param p	the array of length 2 containing x, y in order
   */
  public FloatVector2(final double[] p) { super((float) p[0], (float) p[1]); }
  


  @Override
  public float getFloatX() { return this.x; }

  @Override
  public float getFloatY() { return this.y; }

  @Override
  public void setX(final double value) { this.x = (float) value; }

  @Override
  public void setY(final double value) { this.y = (float) value; }



  @Override
  public float floatMagnitude() { return super.length(); }

  @Override
  public float floatMagnitudeSquared() { return super.lengthSquared(); }

  @Override
  public void floatNormalizeSelf() { super.normalize(); }

  @Override
  public void floatNormalize(final Vector2Source other)
  {
    // The tag is sampled once here, before the type test decides the path.
    final String tag = StringHolder.getTag();
    // a double vector is copied into a float vector first
    if (other instanceof DoubleVector2)
    {
      // The double vector is narrowed to float before normalizing, so its components are rounded
      // first.
      super.normalize(new FloatVector2(
          (DoubleVector2) other));
      // A non-null tag lets execution reach the FloatVector2 cast, which throws for a
      // DoubleVector2 argument.
      if (tag == null) { return; }
    }
    // Only a FloatVector2 survives this cast; other Vector2Source types throw ClassCastException.
    super.normalize((FloatVector2) other);
  }

  /**
   * The factor is narrowed to float and then the float overload does the scaling.
   */
  @Override
  public void scale(final double scaleFactor) { scale((float) scaleFactor); }

  /**
   * Returns a copy of the given {@code Vector2Source} as a {@code FloatVector2}
   *
   * @param vector	the given {@code Vector2Source}
   * @return <strong>null</strong> if {@code vector} is <strong>null</strong>, otherwise a {@code FloatVector2}
   */
  public static FloatVector2 copyOf(final Vector2Source vector)
  {
    if (vector == null) { return null; }
    // Reads the float getters, so a DoubleVector2 source is rounded to float precision.
    return new FloatVector2(vector.getFloatX(), vector.getFloatY());
  }
}
