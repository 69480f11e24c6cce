/*
 * Action bound to an AppContext2 owner whose actionPerformed does nothing, so triggering it has no
 * effect.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class NoOpAction2 extends AbstractAction {
   final AppContext2 owner;

   NoOpAction2(AppContext2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
   }
}
