package geom;

import java.awt.Color;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Tuple3f;

/**
 * An RGB colour with float components from 0 to 1, as Java3D appearances take it.
 */
public class Attribute extends Color3f
{
  private static final long serialVersionUID = 1L;

  public Attribute() { super(); }
  public Attribute(final float r, final float g, final float b) { super(r, g, b); }
  public Attribute(final Tuple3f t) { super(t); }
  /**
   * Alpha is dropped, and 255 maps to 1; for example, a red of 128 gives about 0.502.
   */
  public Attribute(final Color color) { super(color.getRed() / 255f, color.getGreen() / 255f, color.getBlue() / 255f); }

  /**
   * toColor clamps components to 0..1, but red(), green() and blue() do not, so an x of 1.2 gives
   * red() 306.
   */
  public static Attribute of(final Color color) { return new Attribute(color); }

  /** @return the colour as an AWT colour */
  public Color toColor() { return new Color(Math.min(1f, Math.max(0f, x)), Math.min(1f, Math.max(0f, y)), Math.min(1f, Math.max(0f, z))); }

  /** @return the red component from 0 to 255 */
  public int red() { return Math.round(this.x * 255f); }
  /** @return the green component from 0 to 255 */
  public int green() { return Math.round(this.y * 255f); }
  /** @return the blue component from 0 to 255 */
  public int blue() { return Math.round(this.z * 255f); }
}
