/*
 * Base item listener that keeps a value, a name and a component in protected fields for
 * subclasses, and ignores item events itself; each construction flips the Flags4 flag whenever
 * ActionBase has no shared text.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public class BaseItemListener implements ItemListener {

   protected Object
      value = null;

   protected String
      name;

   protected Component
      component;

   public BaseItemListener(Object value,
                           String name,
                           Component component)
   {
      if (ActionBase.getSharedText() == null) {
         Flags4.setFlag(!Flags4.getFlag());
      }

      this.value = value;

      this.name = name;

      this.component = component;
   }

   /**
    * This is just an empty method.
    */
   @Override
   public void itemStateChanged(ItemEvent itemEvent) {

   }
}
