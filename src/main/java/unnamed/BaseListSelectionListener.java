/*
 * Base selection listener that keeps a value, a name and the watched component in protected fields
 * for subclasses, which override valueChanged; the event is ignored here.
 */
package unnamed;

import java.awt.Component;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>
 * Listener for notification of changes to selections in lists
 * </p>
 */
public class BaseListSelectionListener
   implements ListSelectionListener {

   protected Object
      value = null;

   protected String
      name;

   /**
    * Subclasses cast this to JTable to read the selected row.
    */
   protected Component
      component;

   public BaseListSelectionListener(Object value,
                                    String name,
                                    Component component)
   {
      this.value = value;

      this.name = name;

      this.component = component;
   }

   @Override
   public void valueChanged(ListSelectionEvent e) {

   }
}
