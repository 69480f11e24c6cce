/*
 * Flips the application's show-hidden flag on each trigger; unlike its sibling toggles, it makes
 * no view-update call itself.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleExtraOptionAction extends AbstractAction {
   final ActionToolBar2 owner;

   ToggleExtraOptionAction(ActionToolBar2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.application.setShowHidden(!this.owner.application.isShowHidden());
   }
}
