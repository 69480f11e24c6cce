/*
 * Action listener that passes every action event to its AppContext6 target's handleAction without
 * reading the event; value, name and component go to ActionBase.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;

class TxActionListener extends ActionBase {

   final AppContext6
      target2;

   TxActionListener(AppContext6 target,
                    Object value, String name,
                    Component component)
   {
      super(value, name, component);
      target2 = target;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      target2.handleAction();
   }
}
