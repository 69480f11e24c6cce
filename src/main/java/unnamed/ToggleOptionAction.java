/*
 * Flips the application's show-grid flag on each trigger, then calls refreshAfterChange instead of
 * updateView so the change is applied.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleOptionAction extends AbstractAction {
   final ActionToolBar2 owner;

   ToggleOptionAction(ActionToolBar2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.application.setShowGrid(!this.owner.application.isShowGrid());
      this.owner.application.refreshAfterChange();
   }
}
