/*
 * Flips the application's show-axes flag on each trigger, then calls updateView(false) so that the
 * change takes effect in the view.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ToggleDetailOptionAction extends AbstractAction {
   final ActionToolBar2 owner;

   ToggleDetailOptionAction(ActionToolBar2 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.application.setShowAxes(!this.owner.application.isShowAxes());
      this.owner.application.updateView(false);
   }
}
