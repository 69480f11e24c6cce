/*
 * Package-private panel that paints one fixed image, scaled by ImageWriter.scaleToFit to the
 * panel's current size and anchored at the top-left corner.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

final class ImagePanel4 extends JPanel
{
    private final BufferedImage image;

    ImagePanel4(final BufferedImage image)
    {
        this.image = image;
    }

    @Override
    public void paint(final Graphics g)
    {
        super.paint(g);
        final Dimension size = getSize();
        final Dimension dimension = ImageWriter.scaleToFit(image.getWidth(), image.getHeight(), size);
        final int imageWidth  = image.getWidth();
        final int imageHeight = image.getHeight();
        // Maps the whole source rectangle onto the scaled destination, filling transparent pixels
        // with black.
        g.drawImage(image, 0, 0, dimension.width, dimension.height, 0, 0, imageWidth, imageHeight, Color.black, null);
    }
}
