/*
 * Image overlay that follows the mouse and paints only in views accepted by a predicate. The
 * constructors build that predicate: one view by identity, views whose view type equals a given
 * value, or every view. The anchor is the mouse position limited so the image does not pass the
 * view's right and bottom edges, and is null while the pointer is outside. When no image is
 * stored, getImage asks the subclass's createImage, and setVisible reports changes to the scene
 * captured at construction.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.util.function.Predicate;

public abstract class PredicateOverlay extends ImageOverlay
{
    private final Predicate<CaptureSource> filter;
    private final AppContext3 scene;

    protected PredicateOverlay(final Predicate<CaptureSource> pred)
    { super(null); filter = pred; scene = AppContext3.current(); }

    /**
     * Matches the given view by identity, not by equals.
     */
    public PredicateOverlay(CaptureSource vc)
    { this(vcX -> (vcX == vc)); }

    public PredicateOverlay(final Measure2 p)
    { this(vc -> (vc.getViewType() == p)); }

    public PredicateOverlay()
    { this(vc -> true); }

    private final Point clampToBounds(final Point s, final Dimension bounds)
    {
        if(s == null) return null;
        Dimension sz = getSize();
        Point res = new Point();
        // Limits only from above: with a view 800 wide, an image 100 wide and the mouse at x 750,
        // x becomes 700; smaller positions pass unchanged.
        res.x = Math.min(s.x, bounds.width - sz.width);
        res.y = Math.min(s.y, bounds.height - sz.height);

        return res;
    }

    protected Dimension getSize()
    { return measureImage(getImage()); }

    @Override
    protected Point computeAnchor(final CaptureSource vc)
    { return vc.isPointerInside() ? clampToBounds(vc.getMousePosition(), vc.getSize()) : null; }

    @Override
    protected Image getImage()
    { Image im = super.getImage(); if(im == null) return createImage(); return im; }

    protected abstract Image createImage();

    @Override
    public boolean shouldPaint(CaptureSource vc)
    { return filter.test(vc); }

    @Override
    public void setVisible(boolean visible)
    {
        int[] temp = CursorSpec.getKeys();
        // Setting the current value returns early and leaves the scene untouched.
        if(visible == this.visible) return;
        super.setVisible(visible);
        // The scene comes from AppContext3.current() at construction; when it was null only the
        // flag changes.
        if(scene != null)
        {
            if(visible) { scene.register(this); if(temp != null) return; }
            scene.refresh();
        }
    }
}
