/*
 * Holds an image with an optional anchor point and selected and highlighted flags, and hit-tests
 * or draws a vertical marker band at the anchor. paintMarker has two modes: with highlightOnly
 * false it maps the mouse location through the inverse transform and reports whether that point
 * lies in the band; with highlightOnly true it paints the band on the Graphics2D and then restores
 * the colour and composite. A null anchor makes paintMarker return false before anything else
 * runs.
 */
package unnamed;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import geom.Point3;

public class AnchoredImage
{ 
  private BufferedImage image = null;
  private boolean highlighted = false; 
  private boolean selected = false; 
  private Point3 anchor = null;

  public Point3 getAnchor()
  { return anchor; } 

 public AnchoredImage(BufferedImage image)
 { 
   setImage(image); 
 } 

  public void setImage(BufferedImage image)
  { this.image = image; }


  public boolean isHighlighted()
  { return this.highlighted; } 

  public void setHighlighted(boolean value)
  { this.highlighted = value; }

  public boolean isSelected()
  { return this.selected; } 

  public void setSelected(boolean value)
  { this.selected = value; }
 
  public void setAnchor(Point3 value)
  { this.anchor = new Point3(value); } 

  public boolean paintMarker(boolean highlightOnly, Point3 canvasMouseLocation
  , Graphics2D g, float scale, AffineTransform inverse)
  { 
    // Both modes also need the image, because its height sets the bottom of the band.
    if (anchor == null) return false; 
    boolean result = false; 
    Color c = Color.WHITE;
    if (g != null) c = g.getColor();

    Point3 p0 = null; 
    Point2D.Double v = null;       
    Point2D.Double w = null;

    if (!highlightOnly)
    { 
    v = new Point2D.Double(canvasMouseLocation.x, canvasMouseLocation.y);    
    w = new Point2D.Double();
    inverse.transform(v, w);    
    p0 = new Point3((float)w.getX(), (float)w.getY());
    } 
 
    // p2 and p3 share the anchor's x and sit at y 0 and at the image height, so the band spans the
    // full height of the image.
    Point3 p1 = FeatureFlags2.transform(anchor, inverse); 
    Point3 p2 = FeatureFlags2.transform(new Point3(anchor.x, 0), inverse);
    Point3 p3 = FeatureFlags2.transform(new Point3(anchor.x, image.getHeight()), inverse);

    double k = inverse.getScaleX(); 

    Color white = new Color(255, 255, 255); 
    Color red = new Color(255, 0, 0); 

    float k0 = 20.0f;
    float k1 = 10.0f;
 
    float k2 = k1;
    // Sizes follow the inverse transform's x scale: with k of 0.5, k3 is 10 (half the band width)
    // and k4 is 5 (the outline stroke width).
    float k3 =(float)k * k0;
    float k4 =(float)k * k2; 

    double x1 = p1.x - k3;
    double y1 = p1.y - k3;
    double w1 = 2.0f * k3; 

    Line2D.Double L0 = new Line2D.Double(p1.x, p2.y, p1.x, p3.y);

    Rectangle2D R0 = new Rectangle2D.Double(x1, 
    p2.y, w1, p3.y - p2.y);

    // R1 widens R0 by half the stroke on each side, so in that example it starts 2.5 further left
    // and is 25 wide instead of 20.
    Rectangle2D R1 = new Rectangle2D.Double(x1 - (0.5) * k4, 
    p2.y, w1 + k4, p3.y - p2.y);

    // Hit testing uses R0 only, and result can become true only here, so paint mode always returns
    // false.
    if (!highlightOnly)
    if (R0.contains(p0.x, p0.y)) 
    { 
      result = true; 
    } 

    Composite cp = null;
    if (highlightOnly)
    { 
      cp = g.getComposite(); 
      float kα = 0.2f; 

      // Selection takes precedence over highlighting and widens the band 2.5 times; highlighting
      // alone widens it 1.5 times.
      if (isSelected())
      { 
        float s = 2.5f;
        x1 = p1.x - s * k3;
        y1 = p1.y - s * k3;
        w1 = 2.0f * s * k3; 

        R0.setFrame(x1,p2.y, w1, p3.y - p2.y);
        R1.setFrame(x1 - (0.5) * k4,  p2.y, w1 + k4, p3.y - p2.y);
      } 
      else if (isHighlighted())
      { 
        float s = 1.5f;
        x1 = p1.x - s * k3;
        y1 = p1.y - s * k3;
        w1 = 2.0f * s * k3; 
        R0.setFrame(x1,p2.y, w1, p3.y - p2.y);
        R1.setFrame(x1 - (0.5) * k4,  p2.y, w1 + k4, p3.y - p2.y);
      } 

       AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, kα);
       g.setComposite(ac);
       g.setPaint(white); 
       g.fill(R0); 
       g.setPaint(red); 
       g.setStroke(new BasicStroke(k4));
       g.draw(R1); 
       g.setPaint(white); 
       g.setStroke(new BasicStroke(1));
       g.draw(L0);
       g.setPaint(c);
       g.setComposite(cp);              
      } 
      return result; 
    } 

    public Dimension getImageSize()
    { 
      if (image != null) 
      {
        return new Dimension(image.getWidth(), image.getHeight()); 
      } 

      return null; 
    } 

}
