/*
 * Runs the toolbar's primary command by forwarding each trigger to the owner's application, which
 * copies the current selection to its list.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ExecutePrimaryAction extends AbstractAction {
   final ActionToolBar2 owner;

   ExecutePrimaryAction(ActionToolBar2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.application.copySelectedToList();
   }
}
