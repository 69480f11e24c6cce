/*
 * Base renderer that draws an image at a point chosen by subclasses through computeAnchor. paint
 * skips drawing when the anchor is null and otherwise draws the whole image unscaled with its
 * top-left corner at the anchor; both paths return false. shouldPaint reports the visible flag,
 * which the constructor sets to true.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;

public abstract class ImageOverlay implements Renderer
{
    private Image image;

    protected boolean visible;

    public void setVisible(boolean visible)
    { this.visible = visible; }

    public ImageOverlay(Image image)
    { this.image = image; this.visible = true; }

    @Override
    public boolean paint(final Graphics2D g, Measure2 d, final CaptureSource vc)
    {
        Point anchor = computeAnchor(vc);
        if(anchor == null) {return false;}
        Image image = getImage();
        Dimension size = measureImage(image);
        int x = anchor.x;
        int y = anchor.y;
        // Destination corners are the anchor plus the image size; a null image measures 0 by 0.
        int dx = x + size.width, dy = y + size.height;
        // The source rectangle covers the whole image, so it is drawn at its natural size.
        g.drawImage(image, x, y, dx, dy, 0, 0, size.width, size.height, null);
        return false;
    }

    /**
     * A null image measures 0 by 0; Image.getWidth and getHeight return -1 while the size is not
     * yet known.
     */
    protected static Dimension measureImage(final Image image)
    { return image != null ? new Dimension(image.getWidth(null), image.getHeight(null)) : new Dimension(0, 0); }

    @Override
    public boolean shouldPaint(CaptureSource vc)
    { return visible; }

    protected abstract Point computeAnchor(final CaptureSource vc);

    protected Image getImage()
    { return image; }

    protected void setImage(Image image)
    { this.image = image; }
}
