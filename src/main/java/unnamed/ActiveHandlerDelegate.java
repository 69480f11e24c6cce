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
    public boolean shouldPaint(AppContext2 context)
    {
        ClipSubject subject = AppContext4.x();
        
        return subject instanceof Renderer ? ((Renderer) subject).shouldPaint(context) : false;
    }
    @Override
    public boolean paint(Graphics2D graphics, ViewType view, AppContext2 context)
    {
        ClipSubject subject = AppContext4.x();

        if (subject instanceof Renderer)
        {
            ((Renderer) subject).paint(graphics, view, context);
        }
        return false;
    }
}
