package geom;

import org.jogamp.vecmath.Vector4f;

/**
 * A position handed to a shader: x, y, z and a fourth (w) component, as Java3D's shader attributes take them.
 *
 * @see Vector4f
 */
public class Vec3 extends Vector4f
{
  /**
   * This value is part of the serialized form; changing it breaks reading older serialized
   * vectors.
   */
  private static final long serialVersionUID = 1L;

  /** The zero vector. */
  public Vec3() { super(); }
  /** The vector (x, y, z, w). */
  public Vec3(final float x, final float y, final float z, final float w) { super(x, y, z, w); }
}
