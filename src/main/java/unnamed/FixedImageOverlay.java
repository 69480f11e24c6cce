/*
 * Overlay showing one fixed image held in its own field; getImage and createImage both return it,
 * bypassing the parent's lazy image creation.
 */
package unnamed;

import java.awt.Image;

public class FixedImageOverlay extends PredicateOverlay
{
    private Image image2;
    public FixedImageOverlay(final Image image)
    { setImage2(image); }

    @Override
    protected Image createImage()
    { return getImage(); }

    @Override
    public Image getImage()
    { return image2; }

    public void setImage2(Image image2)
    { this.image2 = image2; }
}
