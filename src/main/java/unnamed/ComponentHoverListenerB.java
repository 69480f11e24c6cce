/*
 * Calls the owning control panel's showHandCursor when the mouse enters and its resetState when
 * the mouse leaves; clicks are ignored.
 */
package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ComponentHoverListenerB extends MouseAdapter {
   final ControlPanel2 owner;

   ComponentHoverListenerB(ControlPanel2 owner) {
      this.owner = owner;
   }

   @Override
   public void mouseEntered(MouseEvent event) {
      this.owner.showHandCursor();
   }

   @Override
   public void mouseExited(MouseEvent event) {
      this.owner.resetState();
   }
}
