/*
 * Runs the toolbar's secondary command: each trigger asks the owner's application to activate
 * whatever is currently selected there.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExecuteSecondaryAction extends AbstractAction {
   final ActionToolBar2 owner;

   ExecuteSecondaryAction(ActionToolBar2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.application.activateSelected();
   }
}
