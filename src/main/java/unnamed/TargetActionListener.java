package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * <p>Runs the target's action only while it has a current value.</p> */
class TargetActionListener extends ActionBase {

   final ActionTarget
      target3;

   TargetActionListener(ActionTarget target,
                        Object value, String name,
                        Component component)
   {
      super(value, name, component);
      target3 = target;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      if (target3.model.getCurrent() != null)
         target3.runAction();
   }
}
