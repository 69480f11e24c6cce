package unnamed;

import java.util.EventListener;

public interface ModelListener extends EventListener {

    public void onModelAdded(AttributeEvent e);

    public void onModelRemoved(AttributeEvent e);

    public void onModelChanged(AttributeEvent e);

}
