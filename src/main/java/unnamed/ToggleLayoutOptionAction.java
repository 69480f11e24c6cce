/*
 * Flips the application's show-labels flag on each trigger, then calls updateView(false) so that
 * the view reflects the new setting.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleLayoutOptionAction extends AbstractAction {
   final ActionToolBar2 owner;

   ToggleLayoutOptionAction(ActionToolBar2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.application.setShowLabels(!this.owner.application.isShowLabels());
      this.owner.application.updateView(false);
   }
}
