/*
 * Keeps the owner frame's always-on-top state in step with its own alwaysOnTopButton, reading the
 * button's selection each time the action fires.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OptionsAlwaysOnTopAction extends AbstractAction {
   final MainFrame4 owner;

   OptionsAlwaysOnTopAction(MainFrame4 owner, String name) {
      super(name);
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.owner.setAlwaysOnTop(this.owner.alwaysOnTopButton.isSelected());
   }
}
