/*
 * Hands painting on to the object returned by AppContext4.x(), but only when that object is a
 * Renderer; otherwise shouldPaint answers false and nothing is drawn.
 */
package unnamed;

import java.awt.Graphics2D;

class ActiveHandlerDelegate implements Renderer
{
    final App2 __OWNER;
    
    ActiveHandlerDelegate(App2 owner)
    {
        this.__OWNER = owner;
    }

    @Override
    public boolean shouldPaint(CaptureSource context)
    {
        ClipSubject subject = AppContext4.x();
        
        return subject instanceof Renderer ? ((Renderer) subject).shouldPaint(context) : false;
    }
    @Override
    public boolean paint(Graphics2D graphics, Measure2 view, CaptureSource context)
    {
        ClipSubject subject = AppContext4.x();

        if (subject instanceof Renderer)
        {
            ((Renderer) subject).paint(graphics, view, context);
        }
        // The result of the delegate's paint is ignored, so this method reports false even when
        // the delegate painted.
        return false;
    }
}
