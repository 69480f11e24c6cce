/*
 * Sets a separate target window's always-on-top state from the owner's alwaysOnTopButton. This
 * lets one owner's toggle control another AppContext2 window, which may differ from the owner.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class WindowAlwaysOnTopAction extends AbstractAction {
   final AppContext2 owner;
   private final AppContext2 window;

   WindowAlwaysOnTopAction(AppContext2 owner, String name, AppContext2 window) {
      super(name);
      this.owner = owner;
      this.window = window;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.window.setAlwaysOnTop(this.owner.alwaysOnTopButton.isSelected());
   }
}
